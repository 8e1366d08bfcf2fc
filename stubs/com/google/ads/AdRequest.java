/*
 * Stand-in for the Google AdMob Ads SDK (legacy), which no package registry serves. Only the
 * members the app calls exist, under the SDK's public names.
 */
package com.google.ads;

/**
 * Ad request. The stand-in's AdView.loadAd takes none, so only its error codes are here.
 */
public final class AdRequest {
	/**
	 * Why an ad request failed. The stand-in never has an ad, so NO_FILL is the only answer it
	 * gives.
	 */
	public enum ErrorCode {
		NO_FILL("No ad to show.");

		private final String description;

		ErrorCode(String description) {
			this.description = description;
		}

		@Override
		public String toString() {
			return description;
		}
	}
}
