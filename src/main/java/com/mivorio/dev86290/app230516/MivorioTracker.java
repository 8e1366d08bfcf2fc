/*
 * Singleton, reached through TrackerHolder, that wraps a Google Analytics tracker. On first setup,
 * start creates the tracker, its opt-out callback, dispatch period and exception reporter; the
 * send methods then forward to it. Everything is gated on debugEnabled, which starts false. In
 * that state start creates no tracker and the other methods do nothing.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;

public final class MivorioTracker {
	private static boolean debugEnabled = false;

	MivorioTracker() {
	}

	public static MivorioTracker getInstance() {
		return TrackerHolder.INSTANCE;
	}

	Context context = null;
	@SuppressWarnings("deprecation")
	private com.google.analytics.tracking.android.GoogleAnalytics googleAnalytics;
	private com.google.analytics.tracking.android.Tracker tracker;

	@SuppressWarnings("deprecation")
	public final void start(Context c) {
		// Read before context is assigned, so setup runs only on a call that finds context still
		// null and ends with a tracker present.
		boolean setupCallbacks = (this.context == null);

		if (c != null && debugEnabled) {
			// The application context is kept in place of the one passed in.
			this.context = c.getApplicationContext();

			googleAnalytics = com.google.analytics.tracking.android.GoogleAnalytics
					.getInstance(c);
			tracker = googleAnalytics.getTracker("UA-XXXXXXXX-X");
			tracker.setAnonymizeIp(true);
			tracker.setAppVersion("3.2.9");
		}

		if (setupCallbacks && tracker != null) {
			// Set track callback
			setOptOutCallback(new OptInCallback(this));

			int dispatchInterval = DISPATCH_INTERVAL;

			// The service manager takes this period in seconds, so 300 means a dispatch every five
			// minutes.
			com.google.analytics.tracking.android.GAServiceManager.getInstance()
			.setDispatchPeriod(dispatchInterval);
			
			// Enable in-built Uncaught exception handler
			Thread.setDefaultUncaughtExceptionHandler(
					new com.google.analytics.tracking.android.ExceptionReporter(
							tracker,
							com.google.analytics.tracking.android.GAServiceManager.getInstance(), Thread
							.getDefaultUncaughtExceptionHandler(),
						this.context));
		}
	}
	
	@SuppressWarnings("deprecation")
	public final void setOptOutCallback(
			com.google.analytics.tracking.android.GoogleAnalytics.AppOptOutCallback callback) {
		if (googleAnalytics != null) {
			googleAnalytics.requestAppOptOut(callback);
		}
	}

	private static final int DISPATCH_INTERVAL = 300;

	public final void trackScreen(String name) {
		if (tracker != null && debugEnabled) {
			tracker.sendView(name);
		}
	}

	public final void trackEvent(String category, String action, String label,
			Long value) {
		if (tracker != null && debugEnabled) {
			// A null label becomes the package id; trackDefault sends empty strings with value 0.
			String newLabel = (label == null) ? PACKAGE_ID : label;

			tracker.sendEvent(category, action, newLabel, value);
		}
	}

	public final void setOptOut(boolean optOut) {
		if (googleAnalytics != null) {
			googleAnalytics.setAppOptOut(optOut);
		}
	}

	public final void trackDefault() {
		trackEvent("", "", "", 0L);
	}

	private static final String PACKAGE_ID = "com.mivorio.dev86290.app230516";
}
