/*
 * Handles audio-service broadcasts for a Podcast3405_Episode. State changes drive the play
 * buttons, seek bar, progress updates and status text. Position changes move the seek bar and are
 * saved to the audio cache. Track changes make the screen follow the service's new track, and
 * errors set an error status only while the service is bound. The receiver holds only the episode
 * reference and works entirely through that screen's fields and methods.
 */
package com.mivorio.dev86290.app230516;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors audio service broadcasts on the episode screen while it is started.
 */
public class EpisodeAudioServiceReceiver extends BroadcastReceiver {
	final Podcast3405_Episode episode;

	public EpisodeAudioServiceReceiver(Podcast3405_Episode episode) {
		super();
		
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev86290.app230516.broadcast.STATE_CHANGED".equals(action)) { 
			String state = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.STATE");
			
			// A missing extra gives 0, which matches only if PLAYER_TYPE is itself 0.
			int playerId = intent.getIntExtra("com.mivorio.dev86290.app230516.extra.PLAYER_TYPE", 0);
			
			// A missing item gives null, which makes the broadcast count as not for this track.
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app230516.extra.CURRENT_ITEM");

			// A state change counts for this screen only when it comes from player type 2, the
			// playlist's current index is the shown track, and the broadcast item matches that
			// entry. Otherwise the screen is reset to not playing.
			boolean curTrackPlaying = ((playerId == AudioService.PLAYER_TYPE) &&
					(episode.playlist != null) &&
					(item != null) && 
					(episode.playlist.getCurrentIndex() == episode.trackIndex) &&
					(item.isSameAs(episode.playlist.getCurrentItem())));
			
			if (curTrackPlaying) {
				// The state extra must name a PlaybackState constant. valueOf throws for any other
				// name and for null.
				PlaybackState st = PlaybackState.valueOf(state);
				
				// Only Playing shows the playing buttons; Paused, Stopped and Preparing all show
				// the not-playing ones.
				episode.updateButtons(st == PlaybackState.Playing);

				if (st == PlaybackState.Playing) {
					episode.updateSeekBar();
					// In this handler progress updates run only after Paused. Playing, Stopped and
					// Preparing each stop them.
					episode.stopProgressUpdates();
					// PLAYING is passed to resolveState as the fallback, and whatever it returns
					// becomes the status.
					ItemStatus status = episode.resolveState(episode.getCurrentUrl(), ItemStatus.PLAYING);
					episode.setStatusState(status);
				} else if (st == PlaybackState.Paused) {
					episode.startProgressUpdates();
					episode.setStatusState(ItemStatus.PAUSED);
				} else if (st == PlaybackState.Stopped) {
					// Stopped clears the shown progress before stopping updates, so the seek bar
					// does not keep the old position.
					episode.resetProgress();
					episode.stopProgressUpdates();
					ItemStatus status = episode.resolveState(episode.getCurrentUrl(), ItemStatus.STOPPED);
					episode.setStatusState(status);
				} else if (st == PlaybackState.Preparing) {
					episode.stopProgressUpdates();
					if (episode.playlist != null) {
						AudioItem track = episode.playlist.getItem(episode.trackIndex);
						if (track != null) {
							// The buffering message appears only for a remote track that is not
							// cached. A local file or a cached URL leaves the status as it is.
							if (track.isRemote() && ((episode.audioCache == null) || (!episode.audioCache.isCached(track.getUrl())))) {
								episode.setStatusMessage(episode.getString(R.string.buffering));
							}
						}
					}
				}

				// The state is parsed again here; Playing also refreshes the goto menu item.
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					episode.updateGotoMenuItem();
				}
			} else {
				// Any state broadcast that is not for this track resets the screen. For example,
				// another player's state change clears this screen's progress and buttons.
				episode.resetProgress();
				episode.updateButtons(false);
				episode.stopProgressUpdates();
			}

		} else if ("com.mivorio.dev86290.app230516.broadcast.POSITION_CHANGED".equals(action)) { 
			String file = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILE");
			
			// Position updates for other files are ignored.
			if (episode.isCurrentEpisode(file)) {
				// seekPos is in milliseconds, and a missing extra gives 0.
				int seekPos = intent.getIntExtra("com.mivorio.dev86290.app230516.extra.SEEK_POSITION", 0);
				
				if (episode.getSeekBar() != null) {
					episode.seekBar.setProgress(seekPos);
					episode.setCurrentTime(FormatUtils.formatMillis(seekPos));
				}
				
				// Every position update is stored, so the episode resumes from it later.
				if (episode.audioCache != null) episode.audioCache.putInt(file, seekPos);
			}
		} else if ("com.mivorio.dev86290.app230516.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) { 
			
		} else if ("com.mivorio.dev86290.app230516.broadcast.TRACK_CHANGED".equals(action)) { 
			// A missing extra gives -1, which still reaches showTrack unless trackIndex is also
			// -1.
			int n = intent.getIntExtra("com.mivorio.dev86290.app230516.extra.TRACK_INDEX", -1);
			
			// Follows the service to its new track only when it differs from the one shown.
			if (n != episode.trackIndex) episode.showTrack(n);
		} else if ("com.mivorio.dev86290.app230516.broadcast.ERROR".equals(action)) { 
			// A service error changes the status only while the service is bound.
			if (episode.audioService != null) episode.setStatusState(ItemStatus.ERROR);
		}
	}
}
