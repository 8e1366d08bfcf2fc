/*
 * Stand-in for the Google Analytics SDK for Android (v3), which no package registry serves. Only
 * the members the app calls exist, under the SDK's public names; every hit is logged and nothing
 * is sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Service manager: the dispatch of queued hits. The stand-in queues nothing, so a dispatch only
 * logs.
 */
public final class GAServiceManager {
	private static final GAServiceManager INSTANCE = new GAServiceManager();

	private int dispatchPeriod;

	private GAServiceManager() {
	}

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the dispatch period in seconds.
	 */
	public void setDispatchPeriod(int seconds) {
		// Stored and logged only; no periodic dispatch is scheduled, whereas the SDK dispatches
		// queued hits every period.
		dispatchPeriod = seconds;
		Log.i(EasyTracker.TAG, "dispatch period " + dispatchPeriod + " s");
	}

	/**
	 * Dispatches the queued hits now.
	 */
	public void dispatch() {
		Log.i(EasyTracker.TAG, "dispatch: no hits queued, nothing sent");
	}
}
