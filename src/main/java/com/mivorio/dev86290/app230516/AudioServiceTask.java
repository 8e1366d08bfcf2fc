package com.mivorio.dev86290.app230516;

	/**
	 * Runnable that runs the service's scheduled task when posted.
	 */
	final class AudioServiceTask implements Runnable {
		final AudioService service;
		AudioServiceTask(AudioService service) {
			this.service=service;
		}
		
		@Override	
		public void run() {service.runScheduledTask();}
	}
