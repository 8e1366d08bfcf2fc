/*
 * Receives audio focus changes; canDuck says whether quieter playback may continue.
 */
package com.mivorio.dev86290.app230516;

public interface AudioFocusCallback
{
	void onFocusGained();
	void onFocusLost(boolean canDuck);
}
