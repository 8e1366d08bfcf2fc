/*
 * Turns cache-service broadcasts into updates of a Podcast3405_Episode's status text, download
 * menu and progress bar. Most actions are matched by comparing their FROM_URI extra with
 * getCurrentUrl(); LOADED is matched by file name and STATUS_CHANGE by a FILE extra. When a
 * download finishes or is already cached, the receiver also writes the new status, plus the bound
 * service's position, into the audio cache, and with autoplay it starts the player service. The
 * receiver keeps no state of its own; it reads and writes the episode's fields directly, and each
 * nullable one is checked before use.
 */
package com.mivorio.dev86290.app230516;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

// Update the view if the download state changes while running.
public class EpisodeAudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Acts on cache service broadcasts only for the URL currently shown; others are ignored.
	 */
	final Podcast3405_Episode episode;

	public EpisodeAudioCacheServiceReceiver(Podcast3405_Episode episode) {
		super();
		
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// LOADED is the one action keyed to the fixed cache file name rather than to the current
		// URL.
		if ("com.mivorio.dev86290.app230516.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");

			// Only loads of this screen's cache file refresh the menu.
			if ((filename != null) && (filename.equals("Podcast3405_cache.dat"))) {
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev86290.app230516.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
			
			// A missing or empty URI never matches, so broadcasts for other episodes change
			// nothing.
			if ((fromUri != null) && (fromUri.length() > 0) && 
					(fromUri.equals(episode.getCurrentUrl()))) {
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev86290.app230516.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev86290.app230516.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");

			if ((fromUri != null) && (fromUri.length() > 0) && 
					(fromUri.equals(episode.getCurrentUrl()))) {
				// The progress bar is looked up once and stored on the episode. If the layout has
				// no such view, it stays null and the hide is skipped.
				if (episode.downloadProgress == null) {
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
				}
				
				if (episode.downloadProgress != null) {
					episode.downloadProgress.setVisibility(View.GONE);
				}
				
				// The menu is refreshed before the status and cache record change below.
				episode.updateDownloadMenu();
				
				// With autoplay, the finished file is played at once through the audio service.
				// Otherwise it is marked DOWNLOADED. Either way, the cache record takes the
				// service's current position when the service is bound.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", false);
				
				if (autoplay) {
					Intent playIntent = new Intent("com.mivorio.dev86290.app230516.audio.action.PLAY");
					
					episode.setStatusState(ItemStatus.PLAYING);
					// The cache is written only when both audioCache and playlist are set. For
					// example, a bound service at 73000 ms gives putItem(uri, 73000, PLAYING); an
					// unbound service gives the two-argument putItem with the status alone.
					if ((fromUri != null) && (episode.audioCache != null) && (episode.playlist != null)) {
						// -1 means no audio service is bound, so only the status is stored.
						int position = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
						
						if (position != -1) {
							episode.audioCache.putItem(fromUri, position, ItemStatus.PLAYING);
						} else {
							episode.audioCache.putItem(fromUri, ItemStatus.PLAYING);
						}
					}
					// The shown track index and this receiver's player type go as extras with the
					// PLAY action.
					playIntent.putExtra("com.mivorio.dev86290.app230516.extra.TRACK_INDEX", episode.trackIndex);
					playIntent.putExtra("com.mivorio.dev86290.app230516.extra.PLAYER_TYPE", AudioService.PLAYER_TYPE);
					episode.startPlayerService(playIntent);
				} else {
					// This branch mirrors the autoplay branch but stores DOWNLOADED and starts
					// nothing.
					episode.setStatusState(ItemStatus.DOWNLOADED);
					
					if ((fromUri != null) && (episode.audioCache != null) && (episode.playlist != null)) {
						int position = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
						
						if (position != -1) {
							episode.audioCache.putItem(fromUri, position, ItemStatus.DOWNLOADED);
						} else {
							episode.audioCache.putItem(fromUri, ItemStatus.DOWNLOADED);
						}
					}
				}
			}
		} else if ("com.mivorio.dev86290.app230516.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
			
			if ((fromUri != null) && (fromUri.length() > 0) && 
					(fromUri.equals(episode.getCurrentUrl()))) {
				// The deleted message is shown at once. The CacheUpdateRunnable built from this
				// receiver follows 4500 ms later, and only when the episode has a handler; the
				// toast is shown either way.
				episode.setStatusMessage(context.getString(R.string.status_deleted));
				
				if (episode.handler != null) {
					// Delay so user sees the 'Deleted' message.
					episode.handler.postDelayed(new CacheUpdateRunnable(this), 4500);
				}
				
				// The episode activity is the toast's context; the text comes from the broadcast's
				// context.
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev86290.app230516.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");

			if ((fromUri != null) && (fromUri.length() > 0) && 
					(fromUri.equals(episode.getCurrentUrl()))) {
				// The status is set before the menu refresh, so the menu is rebuilt after the
				// status has already changed.
				episode.setStatusState(ItemStatus.CANCELLED);
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev86290.app230516.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");

			if ((fromUri != null) && (fromUri.length() > 0) && 
					(fromUri.equals(episode.getCurrentUrl()))) {
				String error = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.ERROR_MESSAGE");

				// For example, ERROR_MESSAGE "timeout" shows "Error: timeout"; a missing or empty
				// message falls back to the plain ERROR state.
				if ((error != null) && (error.length() > 0)) {
					episode.setStatusMessage("Error: " + error);
				} else {
					episode.setStatusState(ItemStatus.ERROR);
				}
				
				episode.updateDownloadMenu();
			}
		} else if ("com.mivorio.dev86290.app230516.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE names its item in the FILE extra, not FROM_URI, and it is still
			// compared with the current URL.
			String file = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILE");

			if ((file != null) && (file.length() > 0) && 
					(file.equals(episode.getCurrentUrl()))) {
				String stat = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.STATUS");
				if (stat != null) {
					// The status extra must name an ItemStatus constant. valueOf throws
					// IllegalArgumentException for any other name.
					ItemStatus state = ItemStatus.valueOf(stat);
					episode.setStatusState(state);
					episode.updateDownloadMenu();
				}
			}
		}
	}
}
