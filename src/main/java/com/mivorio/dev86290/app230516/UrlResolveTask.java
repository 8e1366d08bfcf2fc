/*
 * Binds an AudioService and a key so that a later run calls runUrlResolve for that key.
 */
package com.mivorio.dev86290.app230516;

	/**
	 * Deferred task that runs URL resolution for the given key.
	 */
	final class UrlResolveTask implements Runnable {
		final AudioService service;
		final String key;
		UrlResolveTask(AudioService service,String key) {
			this.service=service;
			this.key=key;
		}
		@Override
		public void run() {
			service.runUrlResolve(key);
		}		
	}
