/*
 * Wraps AudioManager focus requests for the music stream and maps each focus-change code to a
 * callback method. requestFocus and abandonFocus return true only when the system answers
 * AUDIOFOCUS_REQUEST_GRANTED. The helper registers itself as the listener, so focus must be
 * abandoned through the same instance that requested it.
 */
package com.mivorio.dev86290.app230516;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
	AudioManager audioManager;
	AudioFocusCallback listener;
	
	public AudioFocusHelper(Context context,AudioFocusCallback listener) {
		audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		this.listener=listener;
	}
	
	public boolean abandonFocus() {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
	}
	
	public boolean requestFocus(int focusType) {
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this,AudioManager.STREAM_MUSIC, focusType);		
	}

    @Override
	public void onAudioFocusChange(int focusChange) {
        // With a null callback every change is ignored, and so is any code not listed below.
        if (listener!=null)
        	switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_GAIN:
                	listener.onFocusGained();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                	listener.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                	listener.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                	listener.onFocusLost(true);
                    break;
            }
    }
}
