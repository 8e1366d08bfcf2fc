/*
 * Stand-in for the Google Analytics SDK for Android (v3), which no package registry serves. Only
 * the members the app calls exist, under the SDK's public names; every hit is logged and nothing
 * is sent.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Easy tracker: the app-wide front with activity start and stop hits and the default tracker.
 */
public final class EasyTracker {
	static final String TAG = "AnalyticsStandIn";

	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker DEFAULT_TRACKER = new Tracker("default");

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * The default tracker.
	 */
	public static Tracker getTracker() {
		return DEFAULT_TRACKER;
	}

	/**
	 * Sets the context tracking runs in.
	 */
	public void setContext(Context context) {
		// Only logs; the SDK's setContext also reads the tracking settings from the app's
		// analytics resources.
		Log.i(TAG, "tracking set up for " + context.getPackageName());
	}

	/**
	 * Activity start: a screen view hit named after the activity's class.
	 */
	public void activityStart(Activity activity) {
		DEFAULT_TRACKER.sendView(activity.getClass().getName());
	}

	/**
	 * Activity stop.
	 */
	public void activityStop(Activity activity) {
		Log.i(TAG, "activity stopped: " + activity.getClass().getName());
	}
}
