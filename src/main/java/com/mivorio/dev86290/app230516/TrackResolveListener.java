/*
 * Callback for a finished track resolution, receiving the resolved TrackInfo.
 */
package com.mivorio.dev86290.app230516;

/**
 * Receives the playable form of a track on the main thread; TrackInfo.empty() when it could not
 * be resolved.
 */
public interface TrackResolveListener {
	void onTrackResolved(TrackInfo track);
}
