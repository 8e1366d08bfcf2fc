/*
 * Stand-in for the Google Analytics SDK for Android (v3), which no package registry serves. Only
 * the members the app calls exist, under the SDK's public names; every hit is logged and nothing
 * is sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Tracker of one property: builds screen view and event hits and logs them. While the app is
 * opted out (see GoogleAnalytics) hits are dropped.
 */
public final class Tracker {
	private final String trackingId;
	private boolean anonymizeIp;
	private String appVersion;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	/**
	 * Sets whether hits are marked to anonymize the sender's IP address.
	 */
	public void setAnonymizeIp(boolean anonymize) {
		anonymizeIp = anonymize;
	}

	/**
	 * Sets the app version carried by every hit.
	 */
	public void setAppVersion(String version) {
		appVersion = version;
	}

	/**
	 * Screen view hit.
	 */
	public void sendView(String screenName) {
		send("screen view", "screen=" + screenName);
	}

	/**
	 * Event hit; label and value may be null.
	 */
	public void sendEvent(String category, String action, String label, Long value) {
		send("event", "category=" + category + ", action=" + action + ", label=" + label
				+ ", value=" + value);
	}

	/**
	 * Package-private and taking the fields as one text, whereas the SDK's public send takes a hit
	 * type and a map of parameters.
	 */
	void send(String hitType, String fields) {
		if (GoogleAnalytics.optOut) {
			Log.d(EasyTracker.TAG, hitType + " hit dropped, app opted out");
			return;
		}
		Log.i(EasyTracker.TAG, hitType + " hit for " + trackingId + " (version " + appVersion
				+ ", anonymizeIp " + anonymizeIp + "): " + fields + "; not sent");
	}
}
