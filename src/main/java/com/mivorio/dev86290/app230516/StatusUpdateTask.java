/*
 * Defers AudioService.updateStatus: each run makes one call on the service held since
 * construction.
 */
package com.mivorio.dev86290.app230516;

	/**
	 * Runnable that runs the service's status update when posted.
	 */
	final class StatusUpdateTask implements Runnable {
		final AudioService service;
		StatusUpdateTask(AudioService service) {
			this.service=service;
		}
		
		@Override	
		public void run() {service.updateStatus();}
	}
