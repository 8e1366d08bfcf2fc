/*
 * Immutable result of resolving a track: its playable URL alone, with one shared blank instance
 * for failure.
 */
package com.mivorio.dev86290.app230516;

/**
 * The playable URL a track resolved to.
 */
final class TrackInfo {
	private static final TrackInfo EMPTY = new TrackInfo("");

	final String url;

	TrackInfo(String url) {
		this.url = url;
	}

	/**
	 * The shared result for a track that could not be resolved.
	 */
	static TrackInfo empty() {
		return EMPTY;
	}

	String getUrl() {
		return url;
	}
}
