/*
 * Provides a LinearLayout panel that slides up from the bottom of a RelativeLayout parent when
 * opened, and slides down while fading when closed. The constructor reads the slide duration from
 * the first styleable attribute, defaulting to 300 ms. setOpen keeps the state in isOpen and
 * ignores calls that do not change it. SavedState carries a single int through a Parcel.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout {
	private int duration = 300;
	private boolean isOpen = false;
	private Animation fadeAnimation = null;
	Animation.AnimationListener animationListener = new BannerAnimationListener(this);

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleableAttrs.SlidingPanel, 0, 0);
		// Index 0 is the first attribute of StyleableAttrs.SlidingPanel. It is used as the
		// animation length in milliseconds.
		duration = a.getInt(0, 300);
		a.recycle();
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
		String message = "SlidingPanel construct isOpen: " + isOpen;
	}

	public final void setOpen(boolean bVisible, boolean bAnimate) {
		if (bVisible != isOpen) {
			Rect hitRect = new Rect();
			// bViewVis is false when no part of the panel is on screen. In that case a close skips
			// the animation and sets the panel GONE right away.
			boolean bViewVis = this.getLocalVisibleRect(hitRect);
			String message = " display bVisible: " + bVisible + " View vis: "
					+ bViewVis + "rect " + hitRect;
			TranslateAnimation trans = null;
			AnimationSet animSet = new AnimationSet(true);
			
			// The state is updated before any layout or animation work, so a repeated call with
			// the same value returns at once.
			isOpen = bVisible;
			if (isOpen) {
				// Opening forces full width, wrapped height and a pin to the parent's bottom,
				// which assumes the parent is a RelativeLayout.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				this.setLayoutParams(params);
				this.setVisibility(View.VISIBLE);
				// The slide starts one full panel height below the resting position; for example,
				// a 120 px panel rises from y=120 to 0.
				if (bAnimate)
					trans = new TranslateAnimation(0, 0, this.getHeight(), 0);
			} else {
				if (bAnimate && bViewVis) {
					trans = new TranslateAnimation(0, 0, 0, this.getHeight());
					// On this path the panel is not set GONE and stays VISIBLE. The end of the
					// slide-out is reported to animationListener instead.
					trans.setAnimationListener(animationListener);
					animSet.addAnimation(fadeAnimation);
				} else {
					this.setVisibility(View.GONE);
				}
			}
			// trans stays null for every non-animated call and for a close of an off-screen panel,
			// so nothing is played then.
			if (bAnimate && trans != null) {
				animSet.addAnimation(trans);
				animSet.setDuration(duration);
				// AnimationSet(true) shares this interpolator with every child, so the fade
				// accelerates too.
				animSet.setInterpolator(new AccelerateInterpolator(1.0f));
				this.startAnimation(animSet);
			}
		}
	}

	static class SavedState extends View.BaseSavedState {
		int savedValue;

		@SuppressWarnings("rawtypes")
		public static final Parcelable.Creator CREATOR = new SlidingPanelSavedStateCreator();

		/**
		 * Reads the parent state first and then one int, in the same order that writeToParcel
		 * writes them.
		 */
		private SavedState(Parcel in) {
			super(in);
			this.savedValue = in.readInt();
		}

		SavedState(Parcel in, byte b) {
			this(in);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(this.savedValue);
		}
	}
}
