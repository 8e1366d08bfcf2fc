/*
 * Stand-in for the banner view of the Google AdMob Ads SDK, which no package registry serves.
 * It is an empty FrameLayout that answers every ad request with "no ad".
 */
package com.google.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Banner view. loadAd answers on the main thread, as the SDK does, by calling the listener's
 * failure method with NO_FILL.
 */
public class AdView extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable noAdAnswer = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onFailedToReceiveAd(AdRequest.ErrorCode.NO_FILL);
			}
		}
	};
	private AdListener listener;

	/**
	 * Takes only a context, unlike the SDK's banner view, which also needs an ad size and an ad
	 * unit id.
	 */
	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Requests an ad; a request still pending is replaced.
	 */
	public void loadAd() {
		handler.removeCallbacks(noAdAnswer);
		handler.post(noAdAnswer);
	}

	/**
	 * Drops a pending request, so its answer never comes.
	 */
	public void stopLoading() {
		handler.removeCallbacks(noAdAnswer);
	}

	/**
	 * Drops any pending request and the listener.
	 */
	public void destroy() {
		stopLoading();
		listener = null;
	}
}
