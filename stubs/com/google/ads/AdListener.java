/*
 * Stand-in for the Google AdMob Ads SDK (legacy), which no package registry serves. Only the
 * members the app calls exist, under the SDK's public names.
 */
package com.google.ads;

/**
 * Ad listener: hears the outcome of an ad request and clicks on the ad.
 */
public interface AdListener {
	/**
	 * An ad was received.
	 */
	void onReceiveAd();

	/**
	 * No ad was received; errorCode says why.
	 */
	void onFailedToReceiveAd(AdRequest.ErrorCode errorCode);

	/**
	 * The user opened the ad.
	 */
	void onPresentScreen();
}
