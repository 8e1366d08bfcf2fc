/*
 * Callback through which a metadata task hands back the audio tags it has read.
 */
package com.mivorio.dev86290.app230516;

/**
 * Receives the tags read by a metadata task.
 */
public interface MetadataListener {
	void onMetadataLoaded(AudioMetadata metadata);
}
