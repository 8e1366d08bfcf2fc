/*
 * Callback reporting one URL resolution, with both the original and resolved URLs.
 */
package com.mivorio.dev86290.app230516;

/**
 * Receives the URL that oldUrl leads to on the main thread; newUrl is empty when it could not be
 * resolved.
 */
public interface UrlResolveListener {
	void onUrlResolved(String newUrl, String oldUrl);
}
