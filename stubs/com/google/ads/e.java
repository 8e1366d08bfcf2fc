/*
 * Stand-in for the Google AdMob Ads SDK (legacy, obfuscated names), which no package registry
 * serves. Only the members the app calls exist.
 */
package com.google.ads;

/**
 * Why an ad request failed. The stand-in never has an ad, so NO_FILL is the only answer it gives.
 */
public enum e {
	NO_FILL("No ad to show.");

	private final String description;

	e(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
