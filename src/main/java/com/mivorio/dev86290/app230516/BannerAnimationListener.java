/*
 * Sets the view it was built with to GONE when the animation ends, which also takes it out of
 * layout. The start and repeat callbacks do nothing.
 */
package com.mivorio.dev86290.app230516;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the banner (or the sliding panel) once it has slid out, so it does not spring back into
 * place.
 */
final class BannerAnimationListener implements Animation.AnimationListener {
	private final View bannerView;

	BannerAnimationListener(View bannerView) {
		this.bannerView = bannerView;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		bannerView.setVisibility(View.GONE);
	}
}
