/*
 * Stand-in for the Google Analytics SDK for Android (v3, obfuscated names), which no package
 * registry serves. Only the members the app calls exist; every hit is logged and nothing is sent.
 */
package com.google.analytics.tracking.android;

/**
 * Receives the app's opt-out state.
 */
public interface as {
	void a(boolean optedOut);
}
