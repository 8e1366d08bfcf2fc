/*
 * When Google Analytics reports its opt-out state, stores the inverse as the analytics-enabled
 * preference; a null tracker context makes this do nothing.
 */
package com.mivorio.dev86290.app230516;

final class OptInCallback implements
		com.google.analytics.tracking.android.GoogleAnalytics.AppOptOutCallback {
	final MivorioTracker tracker;

	OptInCallback(MivorioTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public final void reportAppOptOut(boolean disabled) {
		AnalyticsTracker.setAnalyticsEnabled(tracker.context, !disabled);
	}

}
