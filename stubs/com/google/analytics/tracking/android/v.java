/*
 * Stand-in for the Google Analytics SDK for Android (v3, obfuscated names), which no package
 * registry serves. Only the members the app calls exist; every hit is logged and nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Service manager: the dispatch of queued hits. The stand-in queues nothing, so a dispatch only
 * logs.
 */
public final class v {
	private static final v INSTANCE = new v();

	private int dispatchPeriod;

	private v() {
	}

	public static v a() {
		return INSTANCE;
	}

	/**
	 * Sets the dispatch period in seconds.
	 */
	public void a(int seconds) {
		dispatchPeriod = seconds;
		Log.i(n.TAG, "dispatch period " + dispatchPeriod + " s");
	}

	/**
	 * Dispatches the queued hits now.
	 */
	public void c() {
		Log.i(n.TAG, "dispatch: no hits queued, nothing sent");
	}
}
