/*
 * Stand-in for the Google Analytics SDK for Android (v3, obfuscated names), which no package
 * registry serves. Only the members the app calls exist; every hit is logged and nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics singleton: one tracker per property id, and the app-wide opt-out.
 */
public final class ap {
	private static ap instance;

	/**
	 * App-wide opt-out; trackers drop their hits while it is set.
	 */
	static volatile boolean optOut;

	private final Map<String, bn> trackers = new HashMap<String, bn>();

	private ap() {
	}

	public static synchronized ap a(Context context) {
		if (instance == null) {
			instance = new ap();
		}
		return instance;
	}

	/**
	 * The tracker for trackingId, created on first request.
	 */
	public synchronized bn a(String trackingId) {
		bn tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new bn(trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}

	/**
	 * Tells callback whether the app is opted out.
	 */
	public void a(as callback) {
		callback.a(optOut);
	}

	/**
	 * Sets the app-wide opt-out.
	 */
	public void b(boolean optedOut) {
		optOut = optedOut;
	}
}
