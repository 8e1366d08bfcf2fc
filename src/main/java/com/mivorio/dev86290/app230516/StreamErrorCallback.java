/*
 * Reacts to a stream failure using the fetched stream info. An offline stream shows the offline
 * error. An online stream gets a retry, with the refresher posted after 100 ms and status updates
 * stopped, unless streamRetried is already set. Missing or empty info shows the generic access
 * error.
 */
package com.mivorio.dev86290.app230516;

final class StreamErrorCallback implements StreamInfoListener{
	final AudioService service;
	StreamErrorCallback(AudioService service) {
		this.service=service;
	}

	@Override
	public void onStreamInfo(StreamInfo stream) {
		if (stream!=null && stream!=StreamInfo.empty()) {
			if (!stream.isOnline()) {
				service.showError(service.getString(R.string.shoutcast_stream_offline));
			} else {
				if (!service.streamRetried) {
					service.handler.postDelayed(service.streamRefresher, 100);
					service.statusUpdater.stop();
					service.retryStream();
				} else {
					service.showError(service.getString(R.string.error_accessing_audio_file));
				}
			}
		} else {
			service.showError(service.getString(R.string.error_accessing_audio_file));
		}
	}		
}
