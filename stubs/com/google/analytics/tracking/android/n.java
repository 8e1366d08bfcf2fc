/*
 * Stand-in for the Google Analytics SDK for Android (v3, obfuscated names), which no package
 * registry serves. Only the members the app calls exist; every hit is logged and nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Easy tracker: the app-wide front with activity start and stop hits and the default tracker.
 */
public final class n {
	static final String TAG = "AnalyticsStandIn";

	private static final n INSTANCE = new n();
	private static final bn DEFAULT_TRACKER = new bn("default");

	private n() {
	}

	public static n a() {
		return INSTANCE;
	}

	/**
	 * The default tracker.
	 */
	public static bn b() {
		return DEFAULT_TRACKER;
	}

	/**
	 * Sets the context tracking runs in.
	 */
	public void a(Context context) {
		Log.i(TAG, "tracking set up for " + context.getPackageName());
	}

	/**
	 * Activity start: a screen view hit named after the activity's class.
	 */
	public void a(Activity activity) {
		DEFAULT_TRACKER.c(activity.getClass().getName());
	}

	/**
	 * Activity stop.
	 */
	public void b(Activity activity) {
		Log.i(TAG, "activity stopped: " + activity.getClass().getName());
	}
}
