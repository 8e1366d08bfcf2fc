/*
 * Runnable that starts a stored animation on a weakly held view when it runs. It does nothing if
 * the view was collected, the animation is null or the view is GONE. An INVISIBLE view still gets
 * the animation.
 */
package com.mivorio.dev86290.app230516;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
	private final WeakReference<View> viewRef;
	private final Animation animation;

	public AnimationStarter(View view, Animation animation) {
		viewRef = new WeakReference<View>(view);
		this.animation = animation;
	}

	@Override
	public final void run() {
		final View view = viewRef.get();
		final Animation anim = animation;

		if ((view != null) && (anim != null)
				&& (view.getVisibility() != View.GONE)) {
			view.startAnimation(anim);
		}
	}
}
