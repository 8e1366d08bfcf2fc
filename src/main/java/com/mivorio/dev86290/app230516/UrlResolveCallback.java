/*
 * Handles the result of resolving the current item's URL and schedules the next check. A usable
 * new URL replaces the item's URL when it differs and reports success. A null, empty or
 * "unspecified" result restores the old URL if that one is usable, adds a failure and switches to
 * the retry interval. No further check is scheduled once urlFailureCount reaches the network's
 * maximum.
 */
package com.mivorio.dev86290.app230516;

final class UrlResolveCallback implements UrlResolveListener
{
	final AudioService service;
	UrlResolveCallback(AudioService service)
	{
		this.service=service;
	}
	@Override
	public void onUrlResolved(String newUrl, String oldUrl)
	{
		boolean wifi=NetworkUtils.isWifiConnected(service);
		long nextCheckDelay=(wifi?AudioService.URL_CHECK_INTERVAL_WIFI:AudioService.URL_CHECK_INTERVAL_MOBILE);
		// Normal checks are never scheduled sooner than 10 seconds, whatever the constant says.
		if (nextCheckDelay<10000L) nextCheckDelay=10000L;
		
		if (newUrl==null || "".equals(newUrl) || "unspecified".equalsIgnoreCase(newUrl)) {
			//Error condition
			if (oldUrl!=null && !"".equals(oldUrl) && !"unspecified".equalsIgnoreCase(oldUrl)) {				
				// Puts the old URL back only when the item is missing or holds a different URL.
				if (service.currentItem==null || !oldUrl.equals(service.currentItem.getUrl())) {
					AudioItemBuilder builder=new AudioItemBuilder(service.currentItem);
					builder.url=oldUrl;
					service.currentItem=builder.build(); 
					service.updateNowPlaying(service.getNowPlaying());
					service.notifyItemChanged();
				}				
			}
			
			//Increment the failure count
			++service.urlFailureCount;
			nextCheckDelay=(wifi?AudioService.URL_RETRY_INTERVAL_WIFI:AudioService.URL_RETRY_INTERVAL_MOBILE);
			// Caps the retry delay at 60 seconds; the 10-second floor above no longer applies to
			// this value.
			if (nextCheckDelay>60000L) nextCheckDelay=60000L;
			
		} else {			
			//Successfully got a URL
			if (service.currentItem==null || !newUrl.equals(service.currentItem.getUrl())) {
				AudioItemBuilder builder=new AudioItemBuilder(service.currentItem);
				builder.url=newUrl;
				service.currentItem=builder.build(); 
				service.updateNowPlaying(service.getNowPlaying());
				service.notifyItemChanged();
			}			
						
			service.onUrlResolveSucceeded();
		}
		
		service.clearUrlResolve();
		
		int maxFailures=(wifi?AudioService.MAX_URL_FAILURES_WIFI:AudioService.MAX_URL_FAILURES_MOBILE);
		// Compared after any increment: with a maximum of 3, once the count reaches 3 no further
		// resolve is scheduled, though onUrlResolveCompleted still runs.
		if (service.urlFailureCount<maxFailures) {
			service.scheduleUrlResolve(service.currentItem.getId(),nextCheckDelay);
		}
		service.onUrlResolveCompleted();
	}
}
