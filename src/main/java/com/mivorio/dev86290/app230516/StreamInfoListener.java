/*
 * Callback contract for stream lookups, delivering one StreamInfo per lookup.
 */
package com.mivorio.dev86290.app230516;

/**
 * Receives the result of a stream lookup on the main thread; the result is StreamInfo.empty()
 * when the stream could not be reached at all.
 */
public interface StreamInfoListener {
	void onStreamInfo(StreamInfo stream);
}
