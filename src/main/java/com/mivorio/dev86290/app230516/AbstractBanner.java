/*
 * Base for banners, where a subclass supplies a layout id, a stub id, an enabled flag and a
 * setupView step. showInStub inflates the layout into a ViewStub in the activity and hides the
 * stub when the banner can't be shown. showAnimated instead inflates a free-standing view, appends
 * it to a given parent and, when animation is supported, schedules it to slide out of sight 20
 * seconds later. Both return false without touching the UI when isEnabled() is false.
 */
package com.mivorio.dev86290.app230516;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class AbstractBanner{
	BannerHost host;


	protected abstract boolean isEnabled();

	protected abstract int getLayoutId();
	protected abstract int getStubId();
	/**
	 * Returns whether the banner is ready; showInStub returns this value, while inflateView
	 * ignores it.
	 */
	protected abstract boolean setupView(View view);
	boolean shown=false;

	public View inflateView(LayoutInflater inflater) {
		View banner=null;
		int resId=getLayoutId();
		if (isEnabled() && inflater!=null) {
			// Inflated with no parent; showAnimated attaches it afterwards with addView.
			banner=inflater.inflate(resId, null);
			if (banner!=null) setupView(banner);
		}
		return banner;
	}
	
	public boolean showInStub(Activity activity) {
		if (!isEnabled() || activity==null) return false;

		ViewStub bannerStub=(ViewStub)activity.findViewById(getStubId());

		boolean bannerResult=false;

		if (activity!=null && bannerStub!=null) {
			if (BannerSupport.isSupported(activity)) {
				int minBannerHeight=0;
				float density=activity!=null?activity.getResources().getDisplayMetrics().density:1.0f;
				// Converts 50dp to pixels with rounding: at density 2.0, 50*2.0+0.5 = 100.5, which
				// becomes 100 px.
				minBannerHeight=(int)(50.0f*density + 0.5f);   //1.0 = mdpi
				bannerStub.setLayoutResource(getLayoutId());
				// NO_ID lets the inflated root keep its own layout id instead of taking a
				// replacement id.
				bannerStub.setInflatedId(View.NO_ID);
				View banner=bannerStub.inflate();
				if (banner!=null) {
					if (minBannerHeight>0) banner.setMinimumHeight(minBannerHeight);
					bannerResult=setupView(banner);
				}
			}
			// Also hides the stub when BannerSupport reports no support or setupView returns
			// false.
			if (!bannerResult) bannerStub.setVisibility(View.GONE);  //Hide the banner if it isn't shown

		}
		return bannerResult;
	}

	
	public boolean showAnimated(Activity activity, ViewGroup parent, ExitEdge exitEdge) {
		if (activity==null || parent==null) return false;
		
		View bannerView=this.inflateView(activity.getLayoutInflater());
		
		
		if (bannerView!=null) {
			parent.addView(bannerView);
			
			// Only DOWN and UP schedule a slide; in both cases the method returns true once the
			// view has been added.
			switch (exitEdge) {
			case DOWN:
				if (AnimationSupport.isSupported(activity)) {
					Handler queue=new Handler();


					long delay=20000;
					// The Y offset goes from 0 to 1.0 of the banner's own height, so it slides
					// down by its full height over 500 ms.
					TranslateAnimation anim=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f);
					anim.setDuration(500);
					anim.setInterpolator(new AccelerateInterpolator(1.0f));
					anim.setAnimationListener(new BannerAnimationListener(bannerView));

					// new Handler() binds to the calling thread's Looper, so the call must come
					// from a Looper thread such as the UI thread.
					queue.postDelayed(new AnimationStarter(bannerView,anim), delay);    

					return true;
				}
				break;
			case UP:
				if (AnimationSupport.isSupported(activity)) {
					Handler queue=new Handler();


					long delay=20000;
					// A Y target of -1.0 slides the banner up by its own height.
					TranslateAnimation anim=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f);
					anim.setDuration(500);
					anim.setInterpolator(new AccelerateInterpolator(1.0f));
					anim.setAnimationListener(new BannerAnimationListener(bannerView));

					queue.postDelayed(new AnimationStarter(bannerView,anim), delay);    

				}
				break;
			}
			return true;
		}
		
		
		return false;
	}
}
