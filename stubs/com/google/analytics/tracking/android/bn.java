/*
 * Stand-in for the Google Analytics SDK for Android (v3, obfuscated names), which no package
 * registry serves. Only the members the app calls exist; every hit is logged and nothing is sent.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Tracker of one property: builds screen view and event hits and logs them. While the app is
 * opted out (see ap) hits are dropped.
 */
public final class bn {
	private final String trackingId;
	private boolean anonymizeIp;
	private String appVersion;

	bn(String trackingId) {
		this.trackingId = trackingId;
	}

	/**
	 * Sets whether hits are marked to anonymize the sender's IP address.
	 */
	public void a(boolean anonymize) {
		anonymizeIp = anonymize;
	}

	/**
	 * Sets the app version carried by every hit.
	 */
	public void b(String version) {
		appVersion = version;
	}

	/**
	 * Screen view hit.
	 */
	public void c(String screenName) {
		send("screen view", "screen=" + screenName);
	}

	/**
	 * Event hit; label and value may be null.
	 */
	public void a(String category, String action, String label, Long value) {
		send("event", "category=" + category + ", action=" + action + ", label=" + label
				+ ", value=" + value);
	}

	void send(String hitType, String fields) {
		if (ap.optOut) {
			Log.d(n.TAG, hitType + " hit dropped, app opted out");
			return;
		}
		Log.i(n.TAG, hitType + " hit for " + trackingId + " (version " + appVersion
				+ ", anonymizeIp " + anonymizeIp + "): " + fields + "; not sent");
	}
}
