package com.mivorio.dev86290.app230516;

/**
 * How much audio focus is currently held.
 */
enum AudioFocusState {
	NoFocusNoDuck,  // we don't have audio focus, and can't duck
    NoFocusCanDuck, // we don't have focus, but can play at a low volume
                    // ("ducking")
    Focused         // we have full audio focus
}
