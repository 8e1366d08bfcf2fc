/*
 * For a usable track, rebuilds the current item with the track's URL and refreshes now-playing and
 * listeners. onTrackResolveCompleted runs for every result, including null or empty ones.
 */
package com.mivorio.dev86290.app230516;

final class TrackResolveCallback implements TrackResolveListener
{
	final AudioService service;
	TrackResolveCallback(AudioService service) {
		this.service=service;
	}
	@Override
	public void onTrackResolved(TrackInfo track) {
		if (track!=null && track!=TrackInfo.empty()) {
			AudioItemBuilder builder=new AudioItemBuilder(service.currentItem);
			builder.url=track.getUrl();
			service.currentItem=builder.build();
			service.updateNowPlaying(service.getNowPlaying());
			service.notifyItemChanged();
		}
		service.onTrackResolveCompleted();
	}
}
