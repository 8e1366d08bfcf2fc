/*
 * Relays each cache item change to its service: the status broadcast is sent first, then the
 * service's own listener is told if one is set.
 */
package com.mivorio.dev86290.app230516;

final class AudioCacheServiceListener implements CacheListener {
	final AudioCacheService service;

	AudioCacheServiceListener(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public final void onItemChanged(String key, ItemStatus status) {
		service.sendStatusChangeBroadcast(key, status);
		
		if (service.listener != null) {
			service.listener.onItemChanged(key, status);
		}
	}
}
