/*
 * Applies a stream lookup result to AudioService. A usable URL replaces the current item's URL
 * when it differs, then the next lookup is scheduled with the Wi-Fi or mobile interval. A null,
 * empty or blank result instead falls back to resolving the pending stream request's URL.
 */
package com.mivorio.dev86290.app230516;

	final class StreamLookupCallback implements StreamInfoListener
	{
		final AudioService service;
		StreamLookupCallback(AudioService service) {
			this.service=service;
		}
		@Override
		public void onStreamInfo(StreamInfo stream) {
			// The finished lookup is cleared first, before either branch may start a new lookup or
			// resolve.
			service.clearStreamLookup();
			
			String streamUrl=(stream==null || stream==StreamInfo.empty())?null:stream.getStreamUrl();
			if (streamUrl==null || "".equals(streamUrl)) {
				//Error condition
				if (service.streamRequest!=null)
					service.runUrlResolve(service.streamRequest.getUrl());
							
			} else {
				// The item is rebuilt only when the URL changes, which avoids needless now-playing
				// updates and notifications.
				if (service.currentItem==null || !streamUrl.equals(service.currentItem.getUrl())) {
					AudioItemBuilder builder=new AudioItemBuilder(service.currentItem);
					builder.url=streamUrl;
					service.currentItem=builder.build(); 
					service.updateNowPlaying(service.getNowPlaying());
					service.notifyItemChanged();
				}
				

				long lookupInterval=NetworkUtils.isWifiConnected(service)?AudioService.STREAM_LOOKUP_INTERVAL_WIFI:AudioService.STREAM_LOOKUP_INTERVAL_MOBILE;	
				service.scheduleStreamInfoLookup(service.currentItem.getId(),lookupInterval);
			}
		}		
	}
