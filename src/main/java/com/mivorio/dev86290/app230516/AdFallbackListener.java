/*
 * Listens to one ad view's AdMob events and to clicks. A received ad is counted and resets the
 * fallback chain. A failure hides the fallback view and asks the chain for the next network, and a
 * click opens a fixed web page. The view and the handler are held through weak references, so this
 * listener does not keep them alive.
 */
package com.mivorio.dev86290.app230516;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;

import java.lang.ref.WeakReference;

public final class AdFallbackListener implements View.OnClickListener,
		AdListener {

	final WeakReference<View> adViewRef;
	final WeakReference<AdFallbackHandler> fallbackRef;
	final int fallbackViewId;
	final int adViewId;

	public AdFallbackListener(View adView, int fallbackId,
			AdFallbackHandler fallbackHandler) {
		super();

		// adViewId is fixed at 0; fallbackViewId is the id looked up under the ad view when a
		// request fails.
		adViewRef = new WeakReference<View>(adView);
		adViewId = 0;
		fallbackViewId = fallbackId;

		String usage = "adFallbackHandler "
				+ ((fallbackHandler == null) ? "" : "!") + "= null";

		fallbackRef = new WeakReference<AdFallbackHandler>(fallbackHandler);
	}

	@Override
	public final void onReceiveAd() {
		AnalyticsTracker.trackAdReceived();

		final AdFallbackHandler fallbackHandler = fallbackRef.get();
		if (fallbackHandler != null) {
			fallbackHandler.resetIndex();
		}
	}

	@Override
	public final void onFailedToReceiveAd(AdRequest.ErrorCode errorCode) {
		String message = "onFailedToReceiveAd error" + errorCode;

		// If the ad view has been collected the chain is not asked, but the failure is still
		// tracked.
		if (adViewRef != null) {
			final View adView = adViewRef.get();

			if (adView != null) {
				final View fallbackView = adView.findViewById(fallbackViewId);
				if (fallbackView != null) {
					// Hide the existing ad view, just in case it is showing
					fallbackView.setVisibility(View.GONE);
				}

				final AdFallbackHandler chain = fallbackRef.get();
				if (chain != null) {
					chain.loadNextFallback(adView);
				}
			}
		}

		AnalyticsTracker.trackAdFailed();
	}

	@Override
	public final void onPresentScreen() {
		AnalyticsTracker.trackAdClick();
	}

	@Override
	public final void onClick(View view) {
		Context context = view.getContext();

		if (context != null) {
			try {
				UrlLauncher
						.openUrl(context, "http://www.appbuilder.example");
			} catch (ActivityNotFoundException err) {
				Toast.makeText(context, "Error loading URL", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

}
