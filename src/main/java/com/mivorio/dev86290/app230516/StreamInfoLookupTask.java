/*
 * Binds an AudioService and a key so that a later run performs runStreamInfoLookup for exactly
 * that key.
 */
package com.mivorio.dev86290.app230516;

	/**
	 * Deferred task that runs a stream info lookup for the given key.
	 */
	final class StreamInfoLookupTask implements Runnable {
		final AudioService service;
		final String key;
		StreamInfoLookupTask(AudioService service,String key) {
			this.service=service;
			this.key=key;
		}		
		@Override
		public void run() {
			service.runStreamInfoLookup(key);
		}
	}
