/*
 * Stand-in for the Google Analytics SDK for Android (v3), which no package registry serves. Only
 * the members the app calls exist, under the SDK's public names; every hit is logged and nothing
 * is sent.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics singleton: one tracker per property id, and the app-wide opt-out.
 */
public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	/**
	 * App-wide opt-out; trackers drop their hits while it is set.
	 */
	static volatile boolean optOut;

	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * The tracker for trackingId, created on first request.
	 */
	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	/**
	 * Tells callback whether the app is opted out.
	 */
	public void requestAppOptOut(AppOptOutCallback callback) {
		// Answers at once on the caller's thread, whereas the SDK answers asynchronously.
		callback.reportAppOptOut(optOut);
	}

	/**
	 * Sets the app-wide opt-out.
	 */
	public void setAppOptOut(boolean optedOut) {
		// Held only in memory, so it resets with the process; the SDK keeps it across launches.
		optOut = optedOut;
	}

	/**
	 * Receives the app's opt-out state.
	 */
	public interface AppOptOutCallback {
		void reportAppOptOut(boolean optedOut);
	}
}
