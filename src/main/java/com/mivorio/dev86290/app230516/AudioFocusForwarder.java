/*
 * Writes the service's audioFocusState field directly, then calls its hooks.
 */
package com.mivorio.dev86290.app230516;

/**
 * Passes AudioFocusHelper's focus changes on to the service: a loss records how much focus is
 * left before the service reacts to it.
 */
final class AudioFocusForwarder implements AudioFocusCallback {
	final AudioService service;

	AudioFocusForwarder(AudioService service) {
		this.service = service;
	}

	@Override
	public void onFocusGained() {
		service.onFocusGained();
	}

	@Override
	public void onFocusLost(boolean canDuck) {
		// Set before onAudioFocusLost because that hook reads it to choose between lowering the
		// volume and pausing.
		service.audioFocusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
		service.onAudioFocusLost();
	}
}
