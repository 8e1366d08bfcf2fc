/*
 * Stand-in for the Google AdMob Ads SDK (legacy, obfuscated names), which no package registry
 * serves. Only the members the app calls exist.
 */
package com.google.ads;

/**
 * Ad listener: hears the outcome of an ad request and clicks on the ad.
 */
public interface c_2 {
	/**
	 * An ad was received.
	 */
	void a();

	/**
	 * No ad was received; errorCode says why.
	 */
	void a(e errorCode);

	/**
	 * The user opened the ad.
	 */
	void b();
}
