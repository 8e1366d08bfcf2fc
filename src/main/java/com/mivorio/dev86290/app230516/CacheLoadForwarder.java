/*
 * Relays each cache item status change, first as a broadcast from the receiver's
 * AudioCacheService, then to that service's listener when one is set.
 */
package com.mivorio.dev86290.app230516;

	final class CacheLoadForwarder implements CacheListener
	{
		final AudioCacheService.AudioCacheLoaderReceiver receiver;
		
		CacheLoadForwarder(AudioCacheService.AudioCacheLoaderReceiver receiver) {
			this.receiver=receiver;
		}
		
		@Override
		public void onItemChanged(String key, ItemStatus newStatus) {
			receiver.service.sendStatusChangeBroadcast(key, newStatus);
			if (receiver.service.listener!=null) receiver.service.listener.onItemChanged(key, newStatus);
		}
	}
