/*
 * Adapts AudioService to a soundboard. It maps each incoming intent action to a playback method
 * and supplies its own action strings. It also provides notification ids and leaves most progress
 * and state callbacks empty. Playing while a sound is already playing rewinds it to the start
 * before the base class handles the request. Binding returns a LocalBinder wrapping this service.
 */
package com.mivorio.dev86290.app230516;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder(this);
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// The state is set to Playing before the notification text is built and the player is
		// started.
		setPlayerState(PlaybackState.Playing);
		updateNotification(getTrackTitle() + " (playing)");
		startPlayer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each branch compares against the same strings that the get*Action methods return. An
		// action that matches none of them does nothing.
		String action = intent.getAction();
		if (action.equals("com.mivorio.dev86290.app230516.soundboard.action.PLAY")) {
			this.handlePlayIntent(intent);
		} else if (action.equals("com.mivorio.dev86290.app230516.soundboard.action.PAUSE")) {
			pausePlayback();
		} else if (action.equals("com.mivorio.dev86290.app230516.soundboard.action.SKIP")) {
			skipTrack();
		} else if (action.equals("com.mivorio.dev86290.app230516.soundboard.action.STOP")) {
			stopPlayback();
		} else if (action.equals("com.mivorio.dev86290.app230516.soundboard.action.REWIND")) {
			rewindPlayback();
		} else if (action.equals("com.mivorio.dev86290.app230516.soundboard.action.URL")) {
			processUrlIntent(intent);
		}
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// new start intents are pending.
		return Service.START_NOT_STICKY;
	}

	@Override
	final int getNotificationId() {
		// The ids 1 and 2 are distinct, so the playback notification and the error notification
		// never replace each other.
		return 1;
	}

	@Override
	final int getErrorNotificationId() {
		return 2;
	}

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev86290.app230516.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev86290.app230516.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev86290.app230516.soundboard.action.STOP";
	}

	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev86290.app230516.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev86290.app230516.soundboard.action.REWIND";
	}

	@Override
	final void handlePlayIntent(Intent intent) {
		// Restart the current sound from the beginning when played again
		if (playerState == PlaybackState.Playing && controller != null) {
			// The rewind happens only when the controller permits SEEK_TO. Otherwise the base
			// handling runs without a rewind.
			if (controller.isAllowed(PlayerCommand.SEEK_TO)) {
				controller.seekTo(0);
			}
		}
		super.handlePlayIntent(intent);
	}

	@Override
	final void onFocusGained() {
		// Focus is requested only when it is not already held and a helper exists. The state
		// becomes Focused only if the request is granted, so a denied request leaves it unchanged
		// and a later call tries again.
		if (audioFocusState != AudioFocusState.Focused && audioFocusHelper != null 
				&& audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
			audioFocusState = AudioFocusState.Focused;
		}
	}

	/**
	 * This hook and the ones below are deliberately empty, so these base-class notifications have
	 * no effect in this service.
	 */
	@Override
	protected final void onTitleChanged(String text) {
	}

	@Override
	protected final void onProgressChanged(String file, long position) {
	}

	@Override
	protected final void onPlaybackStopped() {
	}

	@Override
	protected final void onPlaybackPaused() {
	}

	@Override
	protected final void onPlayComplete() {
	}

	@Override
	protected final void onAudioFocusLost() {
	}
}
