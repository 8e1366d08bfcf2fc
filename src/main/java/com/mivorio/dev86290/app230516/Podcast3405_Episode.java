/*
 * Shows one episode of a playlist and drives its playback, download and cache actions. In onStart
 * it binds to an audio playback service and an audio cache service and registers three broadcast
 * receivers; onStop undoes all of these, so the service references are null while the activity is
 * stopped. The receivers call back into the package-visible methods here (setStatusState,
 * setStatusMessage, updateDownloadMenu and others) to keep the screen in step with the services.
 * showTrack renders the chosen track and syncs status, seek bar, buttons and menus; startPlayback
 * chooses between playing a local or cached file, streaming, or queueing a download. The playlist
 * and trackIndex fields are the shared state most methods read, and the URL of the shown item is
 * the key for every cache lookup.
 */
package com.mivorio.dev86290.app230516;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast3405_Episode extends SherlockActivity {
	// ----------------------------------------------
	// Constants
	// ----------------------------------------------

	private static final String EXTRA_TRACK_INDEX = 
		"com.mivorio.dev86290.app230516.extra.TRACK_INDEX";

	private static final String EXTRA_PLAYER_TYPE = 
		"com.mivorio.dev86290.app230516.extra.PLAYER_TYPE";

	private static final String EXTRA_SEEK_PROGRESS = 
		"com.mivorio.dev86290.app230516.extra.SEEK_TO";

	private static final String EXTRA_FILENAME = 
		"com.mivorio.dev86290.app230516.extra.FILENAME";

	private static final String ACTION_PLAY = 
		"com.mivorio.dev86290.app230516.audio.action.PLAY";

	private static final String ACTION_PAUSE = 
		"com.mivorio.dev86290.app230516.audio.action.PAUSE";

	private static final String ACTION_STOP = 
		"com.mivorio.dev86290.app230516.audio.action.STOP";

	private static final String ACTION_START = 
		"com.mivorio.dev86290.app230516.audio.action.START";

	private static final String CACHE_FILENAME = "Podcast3405_cache.dat";

	private static final long PROGRESS_INTERVAL = 1000;

	// ----------------------------------------------
	// Member data
	// ----------------------------------------------

	int activityIndex = -1;

	/**
	 * Shared with EpisodeFileDownloaderReceiver, which looks it up on first use and stores it
	 * here.
	 */
	ProgressBar downloadProgress;

	/**
	 * The menu item fields are set in onCreateOptionsMenu and stay null until the options menu is
	 * created, so each user checks them for null.
	 */
	private MenuItem gotoCurrentItem;

	private MenuItem downloadItem;

	private MenuItem cancelDownloadItem;

	private MenuItem deleteItem;

	SeekBar seekBar;

	TextView currentTimeText;

	private TextView totalTimeText;

	private TextView statusText;

	private ImageView frostingImage;
	
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean shareEnabled = false;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	
	/**
	 * Index into playlist of the track on screen; -1 means none shown yet. It is saved under
	 * "Track" in onSaveInstanceState and restored in onCreate.
	 */
	int trackIndex = -1;

	/**
	 * Phase of the blinking current time while paused.
	 */
	boolean blinkPhase;

	/**
	 * Read from the "PLAYLIST" parcelable extra in onStart or onNewIntent; null until then, and
	 * most methods do nothing without it.
	 */
	Playlist playlist;

	/**
	 * Created while the activity is constructed on the main thread, so anything posted through it
	 * runs on that thread.
	 */
	final Handler handler = new Handler();

	/**
	 * With bindRequested, keeps onStart and startPlayerService from issuing a second bind; onStop
	 * clears both.
	 */
	boolean serviceBound;

	private boolean bindRequested;

	/**
	 * Null while the playback service is not connected; it is cleared in onStop, and every use
	 * checks it first.
	 */
	AudioService audioService;

	boolean cacheServiceBound;

	private boolean cacheBindRequested;

	/**
	 * Null while the cache service is not connected; several actions then fall back to sending an
	 * intent to the cache service instead.
	 */
	AudioCacheService audioCache;

	/**
	 * Replaced from preferences on every onStart; STREAM until then.
	 */
	PlayMode playMode = PlayMode.STREAM;

	private PlayClickListener playClickListener = new PlayClickListener();

	private PlayPauseClickListener pauseClickListener = new PlayPauseClickListener();

	private EpisodeAudioServiceReceiver audioReceiver;

	private EpisodeFileDownloaderReceiver fileDownloadReceiver;

	private EpisodeAudioCacheServiceReceiver cacheReceiver;

	/**
	 * One connection object per service is reused for every bind and unbind, since unbindService
	 * must be given the same instance that was bound.
	 */
	private ServiceConnection audioServiceConnection = new EpisodeAudioServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
	// ----------------------------------------------
	// Helper methods
	// ----------------------------------------------

	final SeekBar getSeekBar() {
		// Lazily finds the seek bar; the field is cleared in onStop, so the view is found again
		// after a restart.
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Prefers the cache's own status for the file and falls back to the given state when the cache
	 * is unbound or reports NONE; for example a cache status of DOWNLOADED wins over a suggested
	 * PLAYING.
	 */
	final ItemStatus resolveState(String file, ItemStatus state) {
		ItemStatus status = ItemStatus.NONE;
		if (audioCache != null) status = audioCache.getStatus(file);
		if (status == ItemStatus.NONE) status = state;
		return status;
	}

	void showTrack(int track) {
		if (playlist == null) return;
		AudioItem item = playlist.getItem(track);
		// An index that yields no item leaves trackIndex and the screen unchanged.
		if (item == null) return;

		trackIndex = track;

		String title = item.getTitle();
		String description = item.getDescription();
		String date = "";

		if (item.getDate() != null && item.getDate().length() > 0) {
			// A parsable date is shown relative to now, at minute resolution and abbreviated; an
			// unparsable one is shown as the raw string.
			Date d = DateParser.parse(item.getDate());
			Date now = new Date();

			if (d != null) {
				date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
			} else {
				date = item.getDate();
			}
		}

		TextView titleView = (TextView)findViewById(R.id.title_text);
		if (titleView != null) titleView.setText(title);
		
		TextView trackView = (TextView)findViewById(R.id.track_text);
		if ((trackIndex != -1) && (playlist != null)) {
			// The index is shown one-based, so index 0 in a playlist of 5 reads as the first of 5.
			String text = getString(R.string.x_of_y, (trackIndex+1), playlist.size());
			if (trackView != null) {
				trackView.setText(text);
				trackView.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackView != null) trackView.setVisibility(View.GONE);
		}
		
		TextView dateView = (TextView)findViewById(R.id.date_text);
		if ((date != null) && (date.length() > 0)) { 
			if (dateView != null) {
				dateView.setText(date);
				dateView.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateView != null) dateView.setVisibility(View.GONE);
		}
		
		TextView descriptionView = (TextView)findViewById(R.id.description_text);
		if (descriptionView != null) {
			if (description != null) {
				descriptionView.setText(description);
			} else {
				descriptionView.setText(getString(R.string.no_description));
			}
		}
		
		TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView)findViewById(R.id.artist_text);
		
		String artist = null;
		
		if (artist != null && artist.length() > 0) {
			if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
			if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
			if (artistText != null) {
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeading != null) artistHeading.setVisibility(View.GONE);
			if (artistLine != null) artistLine.setVisibility(View.GONE);
			if (artistText != null) artistText.setVisibility(View.GONE);
		}
		
		// The item URL is the key under which the cache stores both the status and the saved
		// playback position.
		String file = item.getUrl();
		updateStatus(file);
		updateProgressFor(file);
		
		// The duration is in seconds while seek positions are in milliseconds, so 90 seconds gives
		// a bar max of 90000.
		if (item.getDuration() > 0) {
			setTotalTime(FormatUtils.formatSeconds(item.getDuration()));
			if (getSeekBar() != null) seekBar.setMax(item.getDuration() * 1000);
		}
		
		// Menu and button state depend on the new trackIndex, so they are refreshed after it is
		// set.
		updateGotoMenuItem();
		updateDownloadMenu();
		
		// These branches mirror the STATE_CHANGED handling in
		// EpisodeAudioServiceReceiver, so keep the two in step. The periodic runner
		// runs only while Paused.
		if (audioService != null) {
			updateButtons(audioService.isPlaying());
			
			// In Preparing state, "buffering" is shown only for a remote track that is not cached,
			// since a local or cached file needs no network wait.
			PlaybackState st = audioService.getState();
			if (st == PlaybackState.Playing) {
				updateSeekBar();
				stopProgressUpdates();
				ItemStatus state = resolveState(getCurrentUrl(), ItemStatus.PLAYING);
				setStatusState(state);
			} else if (st == PlaybackState.Paused) {
				startProgressUpdates();
				setStatusState(ItemStatus.PAUSED);
			} else if (st == PlaybackState.Stopped) {
				resetProgress();
				stopProgressUpdates();
				ItemStatus state = resolveState(getCurrentUrl(), ItemStatus.STOPPED);
				setStatusState(state);
			} else if (st == PlaybackState.Preparing) {
				stopProgressUpdates();
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null) {
						if (trackItem.isRemote() && ((audioCache == null) || (!audioCache.isCached(trackItem.getUrl())))) {
							setStatusMessage(getString(R.string.buffering));
						}
					}
				}
			}
		}
		
		// The event category includes the activity's title, found from activityIndex.
		AnalyticsTracker.trackEvent("Podcast ("+ThemeHelper.getActivityTitle(this, activityIndex)+")", 
				"Show Track", title);
	}

	/**
	 * Plays the shown track. A local file or resource plays at once; a remote track plays from the
	 * cache when cached, streams when mode is STREAM, and otherwise starts a download through the
	 * cache. Unavailable items, items that are neither local nor remote, and remote tracks with no
	 * bound cache are not played.
	 */
	void startPlayback(PlayMode mode) {
		if (playlist == null) return;
		
		if (playlist.isValidIndex(trackIndex)) {
			// The service gets this playlist and is reset before the play intent is sent, so the
			// track index in that intent refers to this playlist.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.reset();
				audioService.setActive(true);
			}
			
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				Intent intent = null;
				
				if (item.isLocalFile() || item.isLocalResource()) {
					intent = new Intent(ACTION_PLAY);
					intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
					intent.putExtra(EXTRA_PLAYER_TYPE, AudioService.PLAYER_TYPE);
					
					// The seek bar position, in milliseconds, is passed as the start point and
					// also saved to the cache so it can be restored later.
					int seekTo = getSeekPosition();
					intent.putExtra(EXTRA_SEEK_PROGRESS, seekTo);
					if (audioCache != null) audioCache.putInt(item.getUrl(), seekTo);
					
					setStatusState(ItemStatus.PLAYING);
					startPlayerService(intent);
					
					return;
				}
				
				if (item.isUnavailable()) return;
				if (!item.isRemote()) return;
				
				if (audioCache != null) {
					if (audioCache.isCached(item.getUrl())) {
						intent = new Intent(ACTION_PLAY);
						intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
						intent.putExtra(EXTRA_PLAYER_TYPE, AudioService.PLAYER_TYPE);
						
						int seekTo = getSeekPosition();
						intent.putExtra(EXTRA_SEEK_PROGRESS, seekTo);
						if (audioCache != null) audioCache.putInt(item.getUrl(), seekTo);
						
						// A cached file normally shows PLAYING, but if the service is already on
						// this URL and still streaming it shows STREAMING.
						ItemStatus status = ItemStatus.PLAYING;
						
						if ((audioService != null) && (isCurrentEpisode(audioService.getCurrentItem().getUrl()))) {
							if (audioService.isStreaming()) {
								status = ItemStatus.STREAMING;
							}
						}
						
						setStatusState(status);
						startPlayerService(intent);
					} else {
						if (mode == PlayMode.STREAM) {
							intent = new Intent(ACTION_PLAY);
							intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
							intent.putExtra(EXTRA_PLAYER_TYPE, AudioService.PLAYER_TYPE);

							int seekTo = getSeekPosition();
							intent.putExtra(EXTRA_SEEK_PROGRESS, seekTo);

							if (audioCache != null) audioCache.putInt(item.getUrl(), seekTo);

							// The reverse holds for streaming: if the service is already on this
							// URL and playing a cached file, PLAYING is shown instead.
							ItemStatus status = ItemStatus.STREAMING;

							if ((audioService != null) && (isCurrentEpisode(audioService.getCurrentItem().getUrl()))) {
								if (audioService.isPlayingCachedFile()) {
									status = ItemStatus.PLAYING;
								}
							}

							setStatusState(status);
							startPlayerService(intent);
						} else {
							// Only when the cache status allows a download; a track already
							// queued, downloading, downloaded or playing is left alone.
							if (isDownloadable(item.getUrl())) {
								String fromUri = item.getUrl();
								if ((fromUri != null) && (fromUri.length() > 0)) {
									if (StorageUtils.isExternalStorageAvailable()) {
										int seekTo = getSeekPosition();
										if (audioCache != null) audioCache.putInt(item.getUrl(), seekTo);
										
										// The third argument is true here, as in the context
										// menu's download-and-play entry, which sends AUTOPLAY
										// true in its intent fallback.
										if (!audioCache.startDownload(fromUri, false, true)) {
											Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
				} else {
					Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * The service is started as well as bound so it keeps running after this activity unbinds in
	 * onStop. Only the first call binds; once bound, the seek bar is refreshed at once.
	 */
	void startPlayerService(Intent i) {
		startService(i);

		if (serviceBound) {
			updateSeekBar();
		} else {
            bindRequested = true;
        	bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Shows either the play or the pause button and points the shared buttons container at the
	 * matching listener, so tapping it pauses while playing and plays otherwise.
	 */
	void updateButtons(boolean playing) {
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		
		if (buttonsView != null) buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		
		if (playButton != null) playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton != null) pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	private class PlayClickListener implements View.OnClickListener {
		public void onClick(View v) {
			startPlayback(playMode);
		}
	}

	private class PlayPauseClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// A pause tap is ignored unless the service is on this playlist and on the track shown
			// here.
			if (isCurrentTrackPlaying()) {
				pausePlayback();
			}
		}
	}

	/**
	 * True when the service holds this playlist, whatever track it is on.
	 */
	private boolean isPlaylistPlaying() {
		if (audioService == null) return false;
		if (playlist == null) return false;

		return playlist.isSamePlaylist(audioService.getCurrentPlaylist());
	}

	/**
	 * False when the cache is unbound; otherwise true for any status other than QUEUED,
	 * DOWNLOADING, DOWNLOADED or PLAYING, such as NONE, ERROR or CANCELLED.
	 */
	private boolean isDownloadable(String url) {
		boolean downloadable = false;

		if (audioCache != null) {
			ItemStatus cacheState = audioCache.getStatus(url);
			if ((cacheState != ItemStatus.QUEUED) &&
					(cacheState != ItemStatus.DOWNLOADING) &&
					(cacheState != ItemStatus.DOWNLOADED) &&
					(cacheState != ItemStatus.PLAYING)) {
				downloadable = true;
			}
		}

		return downloadable;
	}

	/**
	 * Counts QUEUED as well as DOWNLOADING, which is what the cancel entries use in
	 * onPrepareOptionsMenu and the context menu.
	 */
	private boolean isDownloading(String url) {
		boolean downloading = false;
		
		if (audioCache != null) {
			ItemStatus cacheState = audioCache.getStatus(url);
			if ((cacheState == ItemStatus.QUEUED) ||
					(cacheState == ItemStatus.DOWNLOADING)) downloading = true;
		}
		
		return downloading;
	}

	/**
	 * Skips ids already in the menu, so building the context menu again never duplicates an entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		if (menu.findItem(id) == null) menu.add(Menu.NONE, id, Menu.NONE, titleId);
	}

	private boolean isCurrentTrackPlaying() {
		if (audioService == null) return false;
		if (playlist == null) return false;

		return (playlist.isSamePlaylist(audioService.getCurrentPlaylist()) &&
				(audioService.getCurrentTrackIndex() == trackIndex));
	}

	/**
	 * A null or empty URI never matches.
	 */
	final boolean isCurrentEpisode(String uri) {
		return ((uri != null) && (uri.length() > 0) &&
				(uri.equals(getCurrentUrl())));
	}

	final void pausePlayback() {
		if (audioService == null) return;
		if (playlist == null) return;

		// Pauses only when the service is on this playlist and this track; a pause request for
		// another episode does nothing.
		boolean onThisTrack = playlist.isSamePlaylist(audioService.getCurrentPlaylist()) &&
		(audioService.getCurrentTrackIndex() == trackIndex);

		if (onThisTrack) {
			// The cache records PAUSED before the pause intent goes out, so status lookups see it
			// at once.
			if (audioCache != null) audioCache.putItem(getCurrentUrl(), ItemStatus.PAUSED);
			startService(new Intent(ACTION_PAUSE));
		}
	}

	private int getSeekPosition() {
		// Position in milliseconds, or 0 when there is no seek bar, which means playback starts
		// from the beginning.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	final void setStatusState(ItemStatus state) {
		if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			// STOPPED and READY clear the text instead of showing a label.
			if ((state == ItemStatus.STOPPED) || (state == ItemStatus.READY)) {
				statusText.setText("");
			} else {
				statusText.setText(state.getLabel(this));
			}
		}
	}

	final void setStatusMessage(String msg) {
		if (statusText == null) statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) statusText.setText(msg);
	}

	final void updateStatus(String url) {
		if (audioCache != null) {
			ItemStatus state = audioCache.getStatus(url);
			setStatusState(state);
		}
	}

	final String getCurrentUrl() {
		// An empty string without a playlist, which isCurrentEpisode and the receivers treat as no
		// match.
		return (playlist != null) ? playlist.getItem(trackIndex).getUrl() : "";
	}

	final void updateProgressFor(String url) {
		if (audioCache != null) {
			int pos = audioCache.getInt(url);
			// Only a positive saved position is applied; 0 leaves the bar and time text as they
			// are.
			if ((pos > 0) && (getSeekBar() != null)) {
				seekBar.setProgress(pos);
				setCurrentTime(FormatUtils.formatMillis(pos));
			}
		}
	}

	final void updateGotoMenuItem() {
		if (gotoCurrentItem != null) {
			boolean vis = gotoCurrentItem.isVisible();
			
			// Visible only when the service plays this playlist but its current index differs from
			// the shown track. The menu is invalidated only on a real change, which avoids
			// needless menu rebuilds.
			boolean newVis = (audioService != null) &&
			(trackIndex != -1) &&
			(isPlaylistPlaying()) &&
			((playlist != null) && (playlist.getCurrentIndex() != trackIndex));
			
			if (vis != newVis) {
				gotoCurrentItem.setVisible(newVis);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeText == null) totalTimeText = (TextView)findViewById(R.id.time_total);
		if (totalTimeText != null) totalTimeText.setText(time);
	}

	/**
	 * Applies the same visibility rules as onPrepareOptionsMenu, except that cancel shows only for
	 * DOWNLOADING here, not QUEUED. The dirty flag makes at most one invalidateOptionsMenu call.
	 */
	final void updateDownloadMenu() {
		boolean dirty = false;
		
		if ((audioCache != null) && (playlist != null)) {
			String url = getCurrentUrl();
			
			AudioItem ci = playlist.getItem(trackIndex);
			
			// ok means a remote track not yet cached; download and cancel depend on it, while
			// delete needs only a cached file.
			boolean ok = (ci != null) && (ci.isRemote()) && !(audioCache.isCached(url));
			
			if (downloadItem != null) {
				boolean vis = downloadItem.isVisible();
				
				boolean newVis = ok && isDownloadable(url);
				if (vis != newVis) {
					downloadItem.setVisible(newVis);
					dirty = true;
				}
			}
			
			if (cancelDownloadItem != null) {
				boolean vis = cancelDownloadItem.isVisible();
				
				boolean newVis = ok && ((audioCache != null) && 
						(audioCache.getStatus(url) == ItemStatus.DOWNLOADING));
				
				if (vis != newVis) {
					cancelDownloadItem.setVisible(newVis);
					dirty = true;
				}
			}
			
			if (deleteItem != null) {
				boolean vis = deleteItem.isVisible();
				
				boolean newVis = (ci != null) && (audioCache.isCached(getCurrentUrl()));
				
				if (vis != newVis) {
					deleteItem.setVisible(newVis);
					dirty = true;
				}
			}
		} else {
			if ((downloadItem != null) && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				dirty = true;
			}
			
			if ((cancelDownloadItem != null) && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				dirty = true;
			}
			
			if ((deleteItem != null) && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				dirty = true;
			}
		}
		
		if (dirty) invalidateOptionsMenu();
	}

	final void setCurrentTime(String time) {
		if (currentTimeText == null) currentTimeText = (TextView)findViewById(R.id.time_current);
		if (currentTimeText != null) currentTimeText.setText(time);
	}

	/**
	 * Used when playback stops, so the screen shows the start of the track.
	 */
	final void resetProgress() {
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) seekBar.setProgress(0);

		setCurrentTime("0:00");
	}

	final void updateSeekBar() {
		// Always finds the view again instead of trusting the field, since onStop clears it.
		// Returns early when the service is not yet connected, which is the case when onStart runs
		// before the bind completes.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if ((seekBar == null) || (audioService == null)) return;

		boolean curTrackPlaying = ((playlist != null) &&
				playlist.isSamePlaylist(audioService.getCurrentPlaylist()) &&
				(audioService.getCurrentTrackIndex() == trackIndex));

		// Live values from the service are used only when it is prepared and on this track;
		// otherwise the position saved in the cache for the shown URL is shown.
		if (audioService.isPrepared() && curTrackPlaying) {
			seekBar.setMax(audioService.getDuration());

			int pos = audioService.getPosition();
			if (pos > 0) {
				seekBar.setProgress(pos);
				setCurrentTime(FormatUtils.formatMillis(pos));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}

			int total = audioService.getDuration();
			if (total > 0) {
				setTotalTime(FormatUtils.formatMillis(total));
			} else {
				setTotalTime("0:00");
			}

			// The progress runnable is posted 1000 ms later, and only while playing.
			if (audioService.isPlaying()) {
				seekBar.postDelayed(progressRunnable, PROGRESS_INTERVAL);
			}
		} else {
			AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;

			if ((audioCache != null) && (item != null)) {
				int pos = audioCache.getInt(item.getUrl());
				if (pos > 0) {
					seekBar.setProgress(pos);
					setCurrentTime(FormatUtils.formatMillis(pos));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
		}

		// The listener is attached again on every refresh, so a seek bar found again after a
		// restart gets one.
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

		// The pause button shows only when this very track is playing, not merely this playlist.
		updateButtons(curTrackPlaying && audioService.isPlaying());
	}

	/**
	 * Used while paused to blink the current time. The running flag keeps repeated calls from
	 * posting the repeater twice.
	 */
	final void startProgressUpdates() {
		if (progressTicker != null) {
			PeriodicRunner ticker = progressTicker;
			if (!ticker.running) {
				ticker.handler.postDelayed(ticker.repeater, ticker.interval);
				ticker.running = true;
			}
		}
	}

	private PeriodicRunner progressTicker = new PeriodicRunner(new BlinkRunnable(this));

	/**
	 * Does nothing until the current time text has been looked up. Otherwise it cancels the ticker
	 * and makes the time visible again, since a blink may have left it hidden.
	 */
	final void stopProgressUpdates() {
		if ((progressTicker != null) && (currentTimeText != null)) {
			PeriodicRunner ticker = progressTicker;
			ticker.handler.removeCallbacks(ticker.repeater);
			ticker.running = false;
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	Runnable progressRunnable = new ProgressUpdateRunnable(this);

	// ----------------------------------------------
	// Activity methods
	// ----------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast3405);
		AnalyticsTracker.initTracking(this);

		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) { 
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) registerForContextMenu(buttonsView);

		// Finds this screen's position in the activity_classes array by prefixing each entry with
		// the package name and comparing with the full class name; it stays -1 if nothing matches,
		// and the title then falls back to the app name.
		if (activityIndex == -1) {
			String[] activityClasses = getResources().getStringArray(R.array.activity_classes);
			String packagePrefix = getPackageName()+"."; 

			for (int i = 0, n = activityClasses.length; i < n; ++i) {
				if ("com.mivorio.dev86290.app230516.Podcast3405".equals(packagePrefix+activityClasses[i])) {
					activityIndex = i;
					break;
				}
			}
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ThemeHelper.setHomeEnabled(ab, true);
			
			if (activityIndex >= 0) {
				ThemeHelper.setTitle(ab, ThemeHelper.getActivityTitle(this, activityIndex));
			} else {
				ThemeHelper.setTitle(ab, getString(R.string.app_name));
			}
		}

		View view = findViewById(R.id.background_frosting);
		if (view != null) view.setBackgroundColor(0x7f333333);

		// *** BEGIN HANDLE INTENT ***

		// Instance state should overwrite intent values.
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");

			// showTrack needs a playlist; when there is none yet, onStart shows the restored index
			// once the playlist is read.
			if ((playlist != null) && (trackIndex != -1)) showTrack(trackIndex);
		}

		// Handle intent info as for onNewIntent for initial creation.
		if ((playlist != null) && (trackIndex == -1)) {
			Intent intent = getIntent();
			if (intent != null) {
				int i = intent.getIntExtra("TRACK_INDEX", -1);

				playlist = intent.getParcelableExtra("PLAYLIST");

				showTrack(i);
			}
		}

		// *** END HANDLE INTENT ***

		AdManager.attachBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		// Volume keys then adjust the music stream, which is what playback uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.startAds();

		// The playlist is read from the intent only once; a later onStart keeps the one already
		// loaded.
		if (playlist == null) {
			Intent intent = getIntent();
			playlist = intent.getParcelableExtra("PLAYLIST");
		}

		if (playlist != null) {
			// A track index restored or set earlier wins over the intent's TRACK_INDEX.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int i = intent.getIntExtra("TRACK_INDEX", -1);
					if (i != -1) showTrack(i);
				}
			}
		}

		playMode = PodcastPreferences.getPlayMode(this);

		// The audio service is bound with the START action and the player type, so the service can
		// be reached before any track is played.
		if (!serviceBound && !bindRequested) {
            bindRequested = true;
        	Intent intent = new Intent(ACTION_START);
        	intent.putExtra(EXTRA_PLAYER_TYPE, AudioService.PLAYER_TYPE);
        	bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
		
		if (!cacheServiceBound && !cacheBindRequested) {
			cacheBindRequested = true;

			Intent intent = new Intent("com.mivorio.dev86290.app230516.AudioCache.action.START");
			bindService(intent, cacheServiceConnection, BIND_AUTO_CREATE);
		}

		// Receivers are nulled in onStop, so each onStart registers them again and they only
		// receive while the activity is started.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app230516.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev86290.app230516.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev86290.app230516.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev86290.app230516.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev86290.app230516.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new EpisodeAudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (fileDownloadReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app230516.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app230516.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev86290.app230516.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app230516.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloadReceiver = new EpisodeFileDownloaderReceiver(this);
			if (fileDownloadReceiver != null) {
				registerReceiver(fileDownloadReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app230516.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheReceiver = new EpisodeAudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		// Before the audio service connects this returns early, since updateSeekBar needs the
		// service.
		updateSeekBar();
		
		AnalyticsTracker.startActivityTracking(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The cache is saved through the bound service when available; otherwise a SAVE_CACHE
		// intent with the file name asks the cache service to do it.
		if (audioCache != null) {
			audioCache.saveCache(CACHE_FILENAME);
		} else {
			Intent intent = new Intent("com.mivorio.dev86290.app230516.AudioCache.action.SAVE_CACHE");
			intent.putExtra(EXTRA_FILENAME, CACHE_FILENAME);
			startService(intent);
		}
		// A pending bind is undone too. Flags are cleared so the next onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
			audioService = null;
		}
		
		if (cacheServiceBound || cacheBindRequested) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindRequested = false;
			audioCache = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (fileDownloadReceiver != null) {
			unregisterReceiver(fileDownloadReceiver);
			fileDownloadReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Cached view references are cleared so they are looked up again after the next start.
		statusText = null;
		seekBar = null;

		AdManager.destroyAds();
		
		AnalyticsTracker.stopActivityTracking(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AdManager.resumeAds(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		AdManager.pauseAds();
		AdManager.stopAds();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		// Only the track index is saved; the playlist is read from the intent again.
		state.putInt("Track", trackIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	@Override
	public void onBackPressed() {
		AdManager.showExitAd(this);
		// finish runs right after the exit ad is requested, so the activity closes without waiting
		// for the ad.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// References kept so updateDownloadMenu and updateGotoMenuItem can change visibility
		// outside menu callbacks.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// The share text has the form "prefix title (artist, album, date) url", with empty parts
		// left out; an item with only an artist gives "prefix title (artist) url". Without a
		// playlist only the prefix and the activity title are shared.
		if (shareEnabled) {
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
	            ShareActionProvider sap = (ShareActionProvider)item.getActionProvider();
	            sap.setShareHistoryFileName("share_history.xml");
	            
	            String text = "";
	            
	            String pre = getString(R.string.listening_to);
	            String activity = getTitle().toString();

	            if (playlist != null) {
	            	AudioItem shownItem = playlist.getItem(trackIndex);
	            	
	            	if (shownItem != null) {
	            		text = pre+" "+shownItem.getTitle();
	            		
	            		String artist = shownItem.getArtist();
	            		String album = shownItem.getAlbum();
	            		String dateText = shownItem.getDate();
	            		
	            		if (((artist != null) && (artist.length() > 0)) ||
	            				((album != null) && (album.length() > 0)) ||
	            				((dateText != null) && (dateText.length() > 0))) {
	            			text += " (";
	            			
	            			if ((artist != null) && (artist.length() > 0)) {
	            				text += artist;
	            			
	            				if ((album != null) && (album.length() > 0)) {
	            					text += ", "+album;
	            				}

	            				if ((dateText != null) && (dateText.length() > 0)) {
		            				Date date = DateParser.parse(dateText);
		            				if (date != null) {
			            				text += ", "+DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
		            				}
		            			}
	            			} else {
	            				if ((album != null) && (album.length() > 0)) {
	            					text += album;
	            					
	            					if ((dateText != null) && (dateText.length() > 0)) {
			            				Date date = DateParser.parse(dateText);
			            				if (date != null) {
				            				text += ", "+DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
			            				}
			            			}
	            				}
	            			}

	            			if ((dateText != null) && (dateText.length() > 0)) {
		            			Date date = DateParser.parse(dateText);
          			
		            			if (date != null) {
		            				text += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
		            			}
	            			}
	            			
	            			text += ")";
	            		}
	            		
	            		text += " "+shownItem.getUrl();
	            	}
	            } else {
	            	text = pre+" "+activity;
	            }

	            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	            intent.setType("text/plain");
	            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
	            
	            sap.setShareIntent(intent);
	        }
		} else {
			menu.removeItem(R.id.share);
		}
				
		ThemeHelper.applyMenuTheme(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			if ((playlist != null) && (audioService != null)) {
				// Unlike updateGotoMenuItem, this also hides the item when the playlist has no
				// current index (-1).
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getCurrentPlaylist());
				int current = playlist.getCurrentIndex();

				gotoCurrentItem.setVisible(playingPlaylist &&
						(current != -1) && (current != trackIndex));
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
		
		if ((audioCache != null) && (playlist != null)) {
			String url = getCurrentUrl();
			
			AudioItem ci = playlist.getItem(trackIndex);
			
			// Download shows for a remote uncached track whose status allows it; cancel shows
			// while it is queued or downloading; delete shows whenever the file is cached.
			boolean ok = (ci != null) && (ci.isRemote()) && !(audioCache.isCached(url));
			
			if (downloadItem != null) {
				downloadItem.setVisible(ok && isDownloadable(url));
			}
			
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(ok && isDownloading(url));
			}
			
			if (deleteItem != null) {
				deleteItem.setVisible((ci != null) && (audioCache.isCached(getCurrentUrl())));
			}
		} else {
			if (downloadItem != null) downloadItem.setVisible(false);
			if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
			if (deleteItem != null) deleteItem.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.stop:
			// Stop is sent only when the service holds this playlist.
			if (isPlaylistPlaying()) startService(new Intent(ACTION_STOP));

			return true;

		case R.id.rewind:
			if (isPlaylistPlaying()) {
				// Rewind seeks the service to 0 and clears the saved position of the playlist's
				// current item. The seek bar is reset only if that item is the track on screen.
				audioService.seekTo(0);
				
				if ((audioCache != null) && (playlist != null)) {
					AudioItem ci = playlist.getCurrentItem();
					if (ci != null) audioCache.putInt(ci.getUrl(), 0);
				}

				if ((getSeekBar() != null) && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;

		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));

			return true;

		case R.id.download:
			// With no bound cache, a DOWNLOAD intent with AUTOPLAY false asks the cache service to
			// download the file.
			if (audioCache != null) {
				audioCache.startDownload(getCurrentUrl(), false, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev86290.app230516.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", false);
				startService(intent);
			}

			return true;

		case R.id.cancel_download:
			if (audioCache != null) {
				// Cancel has no intent fallback, so it does nothing while the cache is unbound.
				audioCache.cancelDownload(getCurrentUrl());
			}
			return true;

		case R.id.delete:
			if (audioCache != null) {
				audioCache.deleteCachedItem(getCurrentUrl());
			} else {
				Intent intent = new Intent("com.mivorio.dev86290.app230516.AudioCache.action.DELETE");
				intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			return true;

		case R.id.goto_current_track:
			if (playlist != null) {
				int track = playlist.getCurrentIndex();
				if (track != -1) {
					showTrack(track);
				} else {
					Toast.makeText(this, R.string.error_no_current_track, 
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}

			return true;

		default:
			// Items handled by ThemeHelper return true; anything else goes to the superclass.
			if (!ThemeHelper.handleMenuItem(this, item)) {
				return super.onOptionsItemSelected(item);
			}
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			// The context menu is built only when both the cache and a playlist are present;
			// otherwise it shows just the header title.
			if ((audioCache != null) && (playlist != null)) {
				AudioItem track = playlist.getItem(trackIndex);
				
				// Streamable means remote and not cached; a cached or local track gets the plain
				// play, pause and stop entries instead.
				boolean streamable = ((track != null) && (track.isRemote()) && !(audioCache.isCached(getCurrentUrl())));
				
				if (streamable) {
					boolean downloadable = isDownloadable(getCurrentUrl());
					
					boolean downloading = isDownloading(getCurrentUrl());

					if (downloadable) {
						addMenuItem(menu, 11, R.string.podcast_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.podcast_context_menu_download);
					}

					if (downloading) {
						addMenuItem(menu, 13, R.string.podcast_context_menu_cancel_download);
					}

					String url = getCurrentUrl();
					ItemStatus cacheState;
					
					boolean canStream = false;
					if (audioCache != null) {
						cacheState = audioCache.getStatus(url);
						// Streaming is offered only while the status is none of STREAMING,
						// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED.
						if ((cacheState != ItemStatus.STREAMING) && 
								(cacheState != ItemStatus.DOWNLOADING) &&
								(cacheState != ItemStatus.DOWNLOADED) &&
								(cacheState != ItemStatus.PLAYING) &&
								(cacheState != ItemStatus.PAUSED)) {
							canStream = true;
						}
					}

					if (canStream) {
						addMenuItem(menu, 14, R.string.podcast_context_menu_stream);
					}

					if (isCurrentTrackPlaying() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
					}

					if (isCurrentTrackPlaying() && 
							(audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.podcast_context_menu_play);
						}

						if (isCurrentTrackPlaying() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.podcast_context_menu_pause);
						}

						if (isCurrentTrackPlaying() && 
								(audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.podcast_context_menu_stop);
						}
					} else {
						// audioService is null here, so isCurrentTrackPlaying returns false and
						// the play entry is always added.
						if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.podcast_context_menu_play);
						}
					}
				}

				// Rewind is offered only when the seek bar is past 0.
				if ((seekBar != null) && (seekBar.getProgress() > 0)) {
					addMenuItem(menu, 18, R.string.podcast_context_menu_rewind);
				}

				if (audioCache.isCached(getCurrentUrl())) {
					addMenuItem(menu, 19, R.string.podcast_context_menu_delete);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {

		// Ids 11 to 19 match the entries added in onCreateContextMenu: 11 downloads with autoplay,
		// 12 downloads only, 13 cancels, 14 streams, 15 plays in the preferred mode, 16 pauses, 17
		// stops, 18 rewinds, 19 deletes.
		case 11:
			if (audioCache != null) {
				audioCache.startDownload(getCurrentUrl(), false, true);
			} else {
				Intent intent = new Intent("com.mivorio.dev86290.app230516.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", true);
				startService(intent);
			}
			AnalyticsTracker.trackEvent("Podcast Episode", "Play", "Podcast3405");
			return true;

		case 12:
			if (audioCache != null) {
				audioCache.startDownload(getCurrentUrl(), false, false);
			} else {
				Intent intent = new Intent("com.mivorio.dev86290.app230516.AudioCache.action.DOWNLOAD");
				intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", getCurrentUrl());
				intent.putExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", false);
				startService(intent);
			}

			return true;

		case 13:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentUrl());
			}
			return true;

		case 14:
			// Forces STREAM mode whatever the preference, so an uncached remote track plays
			// without a download.
			startPlayback(PlayMode.STREAM);
			AnalyticsTracker.trackEvent("Podcast Episode", "Play", "Podcast3405");
			return true;

		case 15:
			startPlayback(playMode);
			AnalyticsTracker.trackEvent("Podcast Episode", "Play", "Podcast3405");
			return true;

		case 16:
			if (isCurrentTrackPlaying()) pausePlayback();
			return true;

		case 17:
			if (isPlaylistPlaying()) startService(new Intent(ACTION_STOP));
			return true;

		case 18:
			// Same steps as the rewind entry of the options menu.
			if (isPlaylistPlaying()) {
				audioService.seekTo(0);
				
				if ((audioCache != null) && (playlist != null)) {
					AudioItem ci = playlist.getCurrentItem();
					if (ci != null) audioCache.putInt(ci.getUrl(), 0);
				}

				if ((getSeekBar() != null) && isCurrentTrackPlaying()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;

		case 19:
			if (audioCache != null) {
				audioCache.deleteCachedItem(getCurrentUrl());
			} else {
				Intent intent = new Intent("com.mivorio.dev86290.app230516.AudioCache.action.DELETE");
				intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", getCurrentUrl());
				startService(intent);
			}
			return true;

		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
		// Dialog 0 is built and refreshed by AboutDialogs.
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch(id) {
		case 0:
			// Each time the dialog is shown, its analytics notice is updated again.
			AboutDialogs.refreshAnalyticsNotice(dialog);
			break;
		default:
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent makes later getIntent calls, as in onStart, see this new intent.
			setIntent(intent);
				Playlist p = intent.getParcelableExtra("PLAYLIST");

				// A new intent without a playlist keeps the current one.
				if (p != null) {
					playlist = p;
				}

			int i = intent.getIntExtra("TRACK_INDEX", -1);
			// The track is shown only when the intent names one.
			if (i != -1) showTrack(i);
		}
	}
}
