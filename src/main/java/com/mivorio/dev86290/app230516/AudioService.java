/*
 * Runs as a started and bound service: screens bind through LocalBinder to hand over a Playlist
 * and call methods directly, while notifications and other senders drive it with action intents
 * through onStartCommand. All playback goes through one PlaybackController whose prepared,
 * completion and error callbacks are this service: loadTrack and prepareItem set a source and
 * prepare asynchronously, onPrepared starts the player, and onCompletion moves through the
 * playlist. playerState is the central shared state; setPlayerState mirrors it on the playlist and
 * broadcasts it, and the hooks record matching statuses in the cache service. A URL request
 * (streamRequest) bypasses the playlist and resolves its stream address through StreamInfo lookups
 * on a background thread whose results return on the main handler.
 */
package com.mivorio.dev86290.app230516;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the playlist a screen hands it through one PlaybackController, or a single stream sent
 * with the URL action. Remote items play by URL, cached ones from the cache service's stored
 * path, bundled ones from the playlist's assets folder. Every change is broadcast for the
 * screens' receivers. Subclasses change the actions and the hooks (on...) where the work is done.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev86290.app230516.broadcast.STATE_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev86290.app230516.broadcast.POSITION_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev86290.app230516.broadcast.TRACK_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev86290.app230516.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_ERROR = "com.mivorio.dev86290.app230516.broadcast.ERROR";
	static final String EXTRA_STATE = "com.mivorio.dev86290.app230516.extra.STATE";
	static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev86290.app230516.extra.PLAYER_TYPE";
	static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev86290.app230516.extra.CURRENT_ITEM";
	static final String EXTRA_FILE = "com.mivorio.dev86290.app230516.extra.FILE";
	static final String EXTRA_SEEK_POSITION = "com.mivorio.dev86290.app230516.extra.SEEK_POSITION";
	static final String EXTRA_TRACK_INDEX = "com.mivorio.dev86290.app230516.extra.TRACK_INDEX";
	static final String EXTRA_SEEK_TO = "com.mivorio.dev86290.app230516.extra.SEEK_TO";
	static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app230516.extra.ERROR_MESSAGE";
	static final String EXTRA_TEXT = "com.mivorio.dev86290.app230516.extra.TEXT";
	static final String EXTRA_URL = "com.mivorio.dev86290.app230516.extra.URL";
	static final String EXTRA_TITLE = "com.mivorio.dev86290.app230516.extra.TITLE";

	/** The player type the screens look for in STATE_CHANGED. */
	static final int PLAYER_TYPE = 2;

	// Stream lookups and URL checks while a stream from the URL action plays (ms, and counts).
	static final long STREAM_LOOKUP_INTERVAL_WIFI = 60000L;
	/**
	 * Mobile intervals are twice the Wi-Fi ones; onPrepared picks by NetworkUtils.isWifiConnected,
	 * so a URL stream is first looked up 60 s after it starts on Wi-Fi, 120 s on mobile.
	 */
	static final long STREAM_LOOKUP_INTERVAL_MOBILE = 120000L;
	static final long URL_CHECK_INTERVAL_WIFI = 300000L;
	static final long URL_CHECK_INTERVAL_MOBILE = 600000L;
	static final long URL_RETRY_INTERVAL_WIFI = 15000L;
	static final long URL_RETRY_INTERVAL_MOBILE = 30000L;
	static final int MAX_URL_FAILURES_WIFI = 10;
	static final int MAX_URL_FAILURES_MOBILE = 5;

	private static final String CHANNEL_ID = "playback";

	/**
	 * Created during construction on the main thread, so everything posted to it, lookup results
	 * included, runs there and touches the fields without locking.
	 */
	final Handler handler = new Handler();
	/** Broadcasts the position while playing; streamRefresher does the same once. */
	final PeriodicRunner statusUpdater = new PeriodicRunner(new StatusUpdateTask(this));
	final Runnable streamRefresher = new StatusUpdateTask(this);
	private final ServiceConnection cacheConnection = new AudioServiceConnection(this);

	PlaybackController controller;
	AudioFocusHelper audioFocusHelper;
	/**
	 * Starts without focus; onFocusGained requests it before each start, and AudioFocusForwarder
	 * writes the loss states.
	 */
	AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;
	AudioCacheService cacheService;
	boolean cacheServiceBound;

	Playlist playlist;
	AudioItem currentItem;
	PlaybackState playerState = PlaybackState.Stopped;
	String nowPlaying = "";
	/**
	 * -1 means no seek; prepareItem sets it, seekTo updates it while preparing, and onPrepared
	 * consumes it.
	 */
	int pendingSeek = -1;
	boolean autoPlay = true;
	/**
	 * Set by screens through setActive; onUnbind only stops a service that is not active.
	 */
	boolean active;

	/** The item the URL action asked for; null while a playlist track is current. */
	AudioItem streamRequest;
	/**
	 * Marks that the one retry of the current URL request has been used; processUrlIntent clears
	 * it for each new request.
	 */
	boolean streamRetried;
	/**
	 * True from a URL request until its first resolve completes, so later resolves do not restart
	 * playback.
	 */
	boolean urlPending;
	/**
	 * Back to 0 for each new URL request and after each successful resolve.
	 */
	int urlFailureCount;
	private Runnable streamLookup;
	private Runnable urlResolve;

	@Override
	public void onCreate() {
		super.onCreate();
		// The listeners are set before anything is prepared, so the first track's callbacks
		// already reach this service.
		controller = new PlaybackController();
		controller.preparedListener = this;
		controller.completionListener = this;
		controller.errorListener = this;
		audioFocusHelper = new AudioFocusHelper(this, new AudioFocusForwarder(this));
		// BIND_AUTO_CREATE creates the cache service if needed; until the connection fills
		// cacheService, items play by URL and the cache hooks do nothing.
		bindService(new Intent("com.mivorio.dev86290.app230516.AudioCache.action.START"), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		// Stopped before release, so the cache records STOPPED and the notification goes while the
		// controller can still be used.
		stopPlayback();
		controller.release();
		handler.removeCallbacks(streamRefresher);
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheService = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new LocalBinder for this instance, through which clients call the
		// service's methods directly.
		return new LocalBinder(this);
	}

	/**
	 * A service no screen has marked active stops once its last client leaves while it is stopped.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// Example: a screen unbinding after a stop with setActive(false) ends the service; while
		// paused or playing it keeps running.
		if (!active && playerState == PlaybackState.Stopped) stopSelf();
		// Returning true makes later binds go to onRebind rather than onBind.
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent matches no action and does nothing; START_NOT_STICKY keeps the system from
		// restarting the service after killing it.
		String action = intent != null ? intent.getAction() : null;
		if (getPlayAction().equals(action)) {
			handlePlayIntent(intent);
		} else if (getPauseAction().equals(action)) {
			pausePlayback();
		} else if (getStopAction().equals(action)) {
			stopPlayback();
		} else if (getPrevAction().equals(action)) {
			previousTrack();
		} else if (getSkipAction().equals(action)) {
			skipTrack();
		} else if (getRewindAction().equals(action)) {
			rewindPlayback();
		} else if ("com.mivorio.dev86290.app230516.audio.action.URL".equals(action)) {
			processUrlIntent(intent);
		}
		// audio.action.START only binds.
		return START_NOT_STICKY;
	}

	/**
	 * Subclasses override these getters to answer to their own actions; onStartCommand compares
	 * against them, so an overridden action replaces the one here.
	 */
	public String getPlayAction() {
		return "com.mivorio.dev86290.app230516.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.mivorio.dev86290.app230516.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.mivorio.dev86290.app230516.audio.action.STOP";
	}

	public String getPrevAction() {
		return "com.mivorio.dev86290.app230516.audio.action.PREV";
	}

	public String getSkipAction() {
		return "com.mivorio.dev86290.app230516.audio.action.NEXT";
	}

	public String getRewindAction() {
		return "com.mivorio.dev86290.app230516.audio.action.REWIND";
	}

	/**
	 * Kept apart from the error id, so cancelNotification never removes an error notice.
	 */
	int getNotificationId() {
		return 3;
	}

	int getErrorNotificationId() {
		return 4;
	}

	// ---- the playlist screens hand over

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Readies the handed playlist as the queue: it shows the service's playback state when it holds
	 * the item being played, else Stopped.
	 */
	void prepareQueue() {
		// Example: handing over a playlist that holds the paused item shows Paused on it; any
		// other playlist shows Stopped, even while something plays.
		if (playlist != null)
			playlist.setPlaybackState(currentItem != null && playlist.indexOf(currentItem) != -1 ? playerState : PlaybackState.Stopped);
	}

	void load(Playlist playlist) {
		setPlaylist(playlist);
		prepareQueue();
	}

	/**
	 * Plays the playlist's current track, resuming it when it is the one already playing or paused.
	 */
	void play() {
		// Passing -1 lets playTrack resume the same item in place or prepare a new one from the
		// beginning.
		if (playlist != null) playTrack(playlist.getCurrentIndex(), -1);
	}

	/**
	 * Whether a finished track moves on through the playlist (by its repeat mode) or playback stops.
	 */
	void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Stops and returns the player to idle, so the next PLAY loads its track afresh from SEEK_TO.
	 */
	void reset() {
		// After a stop the player cannot start again without preparing; resetting to idle and
		// clearing streamRequest makes the next PLAY go through loadTrack.
		stopPlayback();
		controller.reset();
		streamRequest = null;
	}

	Playlist getCurrentPlaylist() {
		return playlist;
	}

	int getCurrentTrackIndex() {
		return playlist != null ? playlist.getCurrentIndex() : -1;
	}

	/**
	 * Never null: AudioItem.empty() when there is no track.
	 */
	AudioItem getCurrentItem() {
		return currentItem != null ? currentItem : AudioItem.empty();
	}

	boolean hasTrack() {
		return currentItem != null;
	}

	String getTrackTitle() {
		return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
	}

	/**
	 * The title, followed by the artist when the item has one.
	 */
	String getNowPlaying() {
		String artist = currentItem != null ? currentItem.getArtist() : "";
		// Example: title Intro with artist A gives "Intro - A"; a null or empty artist gives just
		// "Intro".
		return getTrackTitle() + (artist != null && artist.length() > 0 ? " - " + artist : "");
	}

	RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) playlist.setRepeatMode(repeatMode);
	}

	ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	PlaybackState getState() {
		return playerState;
	}

	/**
	 * The playback state as a number in PlaybackState order: 0 stopped, 1 preparing, 2 playing,
	 * 3 paused.
	 */
	int getStatus() {
		// Tied to declaration order, so reordering PlaybackState changes the numbers callers
		// receive.
		return playerState.ordinal();
	}

	boolean isPlaying() {
		return controller.isPlaying();
	}

	boolean isPaused() {
		return controller.isPaused();
	}

	boolean isPrepared() {
		// "Prepared" is read as GET_DURATION being allowed, leaving the controller's own state
		// rules to decide.
		return controller.isAllowed(PlayerCommand.GET_DURATION);
	}

	boolean isStreaming() {
		// Reads the controller's source, so a cached file played from disk does not count as
		// streaming.
		return controller.isStreamingUrl();
	}

	boolean isPlayingCachedFile() {
		return controller.isFileSource();
	}

	int getPosition() {
		return controller.getCurrentPosition();
	}

	int getDuration() {
		return controller.getDuration();
	}

	/**
	 * Seeks now when the player allows it; while preparing, the track starts there instead.
	 */
	void seekTo(int position) {
		// Outside preparing, a seek the controller does not allow is dropped; for example a rewind
		// while stopped does nothing.
		if (controller.isAllowed(PlayerCommand.SEEK_TO)) controller.seekTo(position);
		else if (playerState == PlaybackState.Preparing) pendingSeek = position;
	}

	// ---- actions

	/**
	 * PLAY: TRACK_INDEX (default the playlist's current index; with none, its first track) and
	 * optional SEEK_TO.
	 */
	void handlePlayIntent(Intent intent) {
		// Math.max turns the -1 of a missing playlist, or any negative extra, into 0; playTrack
		// still ignores the request when there is no playlist.
		int index = Math.max(0, intent.getIntExtra(EXTRA_TRACK_INDEX, getCurrentTrackIndex()));
		playTrack(index, intent.getIntExtra(EXTRA_SEEK_TO, -1));
	}

	private void playTrack(int index, int seekTo) {
		// No playlist or an out-of-range index ignores the request without changing any state.
		if (playlist == null || !playlist.isValidIndex(index)) return;
		// The index is made current before the check, so the playlist moves even when the same
		// item only resumes.
		playlist.setCurrentIndex(index);
		// Resume path: same item, no URL request, playing or paused; the player is not prepared
		// again, so its position stays unless seekTo asks otherwise.
		if (streamRequest == null && playlist.getItem(index).isSameAs(currentItem)
				&& (playerState == PlaybackState.Playing || playerState == PlaybackState.Paused)) {
			if (seekTo >= 0) seekTo(seekTo);
			// Focus and cache status come before the start, in the same order onPrepared uses.
			onFocusGained();
			onPlaybackStarted();
			setPlayerState(PlaybackState.Playing);
			updateNotification(getNowPlaying());
			startPlayer();
		} else {
			// Everything else, including the same item while stopped or preparing, is prepared
			// from scratch.
			loadTrack(seekTo);
		}
	}

	void pausePlayback() {
		// Pausing while not playing does nothing, so a second PAUSE keeps the position the first
		// one saved.
		if (controller.isPlaying()) {
			controller.pause();
			statusUpdater.stop();
			setPlayerState(PlaybackState.Paused);
			// The ongoing notification goes on pause, so a paused player shows none.
			cancelNotification();
			onPlaybackPaused();
		}
	}

	void stopPlayback() {
		// Pending lookups and resolves are removed first so no late result can restart playback.
		statusUpdater.stop();
		clearStreamLookup();
		clearUrlResolve();
		urlPending = false;
		if (controller.isAllowed(PlayerCommand.STOP)) controller.stop();
		else controller.reset();
		audioFocusHelper.abandonFocus();
		audioFocusState = AudioFocusState.NoFocusNoDuck;
		cancelNotification();
		// State and the STOPPED cache status change only on a real transition, so repeated stops
		// broadcast nothing.
		if (playerState != PlaybackState.Stopped) {
			setPlayerState(PlaybackState.Stopped);
			onPlaybackStopped();
		}
	}

	void skipTrack() {
		// A new track starts at 0; when advance returns false, playback is left as it is.
		if (playlist != null && playlist.advance(PlaylistAdvance.MANUAL)) loadTrack(0);
	}

	void previousTrack() {
		if (playlist != null && playlist.previous()) loadTrack(0);
	}

	void rewindPlayback() {
		seekTo(0);
	}

	/**
	 * URL: plays the single stream at extra URL (titled by extra TITLE) once its URL is resolved.
	 */
	void processUrlIntent(Intent intent) {
		String url = intent.getStringExtra(EXTRA_URL);
		// An empty URL is ignored and does not stop current playback.
		if (url == null || url.length() == 0) return;
		String title = intent.getStringExtra(EXTRA_TITLE);
		// Stopped before currentItem changes, so the item left behind is the one marked STOPPED in
		// the cache.
		stopPlayback();
		AudioItemBuilder builder = new AudioItemBuilder();
		// The URL serves as both id and url, and as the title when no TITLE extra is sent.
		builder.id = url;
		builder.url = url;
		builder.name = title != null ? title : url;
		builder.type = AudioItemType.STREAM;
		streamRequest = builder.build();
		currentItem = streamRequest;
		streamRetried = false;
		urlFailureCount = 0;
		urlPending = true;
		// Preparing is announced though nothing is prepared until a resolve returns;
		// setPlayerState leaves the playlist alone because streamRequest is now set.
		setPlayerState(PlaybackState.Preparing);
		updateNowPlaying(getNowPlaying());
		// Playback starts only when a resolve reaches onUrlResolveCompleted while urlPending still
		// holds.
		runUrlResolve(url);
	}

	// ---- playing

	/**
	 * Makes the playlist's current item the current track and prepares it; it starts at seekTo.
	 * The item left behind is stopped in the cache, as a stop leaves it.
	 */
	private void loadTrack(int seekTo) {
		AudioItem item = playlist.getCurrentItem();
		// Compared with isSameAs, so reloading the same item neither sends TRACK_CHANGED nor marks
		// it STOPPED.
		boolean changed = !item.isSameAs(currentItem);
		// Called before currentItem is replaced, so the old item is the one marked STOPPED.
		if (changed) onPlaybackStopped();
		currentItem = item;
		// A playlist track ends any URL request along with its pending resolve.
		streamRequest = null;
		clearUrlResolve();
		urlPending = false;
		if (changed) {
			Intent intent = new Intent(BROADCAST_TRACK_CHANGED);
			intent.putExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
			broadcast(intent);
		}
		updateNowPlaying(getNowPlaying());
		prepareItem(seekTo);
	}

	private void prepareItem(int seekTo) {
		// Periodic updates and lookups belonging to the old source are cancelled before the reset.
		statusUpdater.stop();
		clearStreamLookup();
		// Reset to idle because MediaPlayer accepts setDataSource only in that state.
		controller.reset();
		pendingSeek = seekTo;
		String url = currentItem.getUrl();
		try {
			if (currentItem.isLocalFile()) {
				// FILE items open from assets as folder/url, for example folder pod and url a.mp3
				// open pod/a.mp3.
				AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + url);
				// The offset and length pick the item out of the packed asset file the descriptor
				// points into.
				controller.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else if (cacheService != null && cacheService.isCached(url)
					&& new File(cacheService.getStringValue(url)).exists()) {
				// A cached item plays from disk only when the cache marks it complete and its
				// stored file still exists; otherwise it streams by URL.
				controller.setDataSource("file://" + cacheService.getStringValue(url));
			} else {
				controller.setDataSource(url);
			}
			// Set after the source is in place, so a failing source goes straight to showError
			// without announcing Preparing.
			setPlayerState(PlaybackState.Preparing);
			controller.prepareAsync();
		} catch (IOException e) {
			// Any failure to open or set the source stops playback with one message; onPrepared
			// never runs for it.
			showError(getString(R.string.error_accessing_audio_file));
		} catch (IllegalArgumentException e) {
			showError(getString(R.string.error_accessing_audio_file));
		} catch (IllegalStateException e) {
			showError(getString(R.string.error_accessing_audio_file));
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// Only positive positions seek, so 0 and -1 both start from the beginning.
		if (pendingSeek > 0) controller.seekTo(pendingSeek);
		// Cleared so the next prepare does not inherit this seek.
		pendingSeek = -1;
		onFocusGained();
		onPlaybackStarted();
		setPlayerState(PlaybackState.Playing);
		updateNotification(getNowPlaying());
		startPlayer();
		// Only URL requests schedule periodic stream lookups; playlist tracks never do.
		if (streamRequest != null)
			scheduleStreamInfoLookup(currentItem.getId(), NetworkUtils.isWifiConnected(this) ? STREAM_LOOKUP_INTERVAL_WIFI : STREAM_LOOKUP_INTERVAL_MOBILE);
	}

	void startPlayer() {
		controller.start();
		// Posts the first tick one interval after the start; the running flag keeps a resume after
		// pause from posting a second chain of ticks.
		if (!statusUpdater.running) {
			statusUpdater.handler.postDelayed(statusUpdater.repeater, statusUpdater.interval);
			statusUpdater.running = true;
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// Updates stop first, so no position is broadcast for the finished track.
		statusUpdater.stop();
		onPlayComplete();
	}

	/**
	 * A failing stream is first checked: StreamErrorCallback decides between a retry and an error.
	 */
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		statusUpdater.stop();
		if (streamRequest != null) lookup(streamRequest.getUrl(), new StreamErrorCallback(this));
		else showError(getString(R.string.error_accessing_audio_file));
		// Returning true tells MediaPlayer the error is handled, so onCompletion is not called as
		// well.
		return true;
	}

	/**
	 * Stops, then broadcasts ERROR and shows the message as a notification.
	 */
	void showError(String message) {
		// Stopping first cancels the ongoing notice; the error uses its own id, so it stays
		// visible.
		stopPlayback();
		getNotificationManager().notify(getErrorNotificationId(), buildNotification(message, false));
		Intent intent = new Intent(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		broadcast(intent);
	}

	/**
	 * Sets the state, mirrors it on the playlist when a playlist track is current, and broadcasts
	 * STATE_CHANGED with the current item.
	 */
	void setPlayerState(PlaybackState state) {
		playerState = state;
		// A URL stream is not in the playlist, so the playlist's state is left alone while one is
		// current.
		if (playlist != null && streamRequest == null) playlist.setPlaybackState(state);
		Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE);
		// The item is Parcelable, so receivers get their own copy of it.
		if (currentItem != null) intent.putExtra(EXTRA_CURRENT_ITEM, currentItem);
		broadcast(intent);
	}

	/**
	 * Tells the screens that the current item changed (for example its URL).
	 */
	void notifyItemChanged() {
		setPlayerState(playerState);
	}

	void updateNowPlaying(String text) {
		// Unchanged text is dropped, so repeated calls neither rebroadcast nor rebuild the
		// notification.
		if (!text.equals(nowPlaying)) {
			nowPlaying = text;
			onTitleChanged(text);
			// While preparing or paused no notification is shown, so only the stored text changes
			// until onPrepared posts it.
			if (playerState == PlaybackState.Playing) updateNotification(text);
		}
	}

	/**
	 * The statusUpdater's tick: broadcasts the position while playing.
	 */
	void updateStatus() {
		// Checks isPlaying because a tick already posted can arrive after a pause or completion.
		if (currentItem != null && controller.isPlaying()) onProgressChanged(currentItem.getUrl(), controller.getCurrentPosition());
	}

	/**
	 * Takes audio focus when it is not held, and restores full volume.
	 */
	void onFocusGained() {
		// A denied request leaves the focus state as it was, yet playback still starts.
		if (audioFocusState != AudioFocusState.Focused && audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN))
			audioFocusState = AudioFocusState.Focused;
		// Restores full volume after a duck lowered it to 0.1.
		if (controller.isAllowed(PlayerCommand.SET_VOLUME)) controller.setVolume(1.0f, 1.0f);
	}

	// ---- the hooks

	protected void onTitleChanged(String text) {
		Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_TEXT, text);
		broadcast(intent);
	}

	protected void onProgressChanged(String file, long position) {
		Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
		intent.putExtra(EXTRA_FILE, file);
		// The long is cut to int, which holds milliseconds up to about 24.8 days.
		intent.putExtra(EXTRA_SEEK_POSITION, (int) position);
		broadcast(intent);
	}

	/**
	 * Marks the item STREAMING or PLAYING in the cache, as its PAUSED and STOPPED are; a download
	 * in progress keeps its status.
	 */
	protected void onPlaybackStarted() {
		if (cacheService == null || currentItem == null) return;
		ItemStatus status = cacheService.getStatus(currentItem.getUrl());
		// isStreaming reads the controller, so a cached file played from disk is marked PLAYING, a
		// URL source STREAMING.
		if (status != ItemStatus.QUEUED && status != ItemStatus.DOWNLOADING)
			cacheService.putItem(currentItem.getUrl(), isStreaming() ? ItemStatus.STREAMING : ItemStatus.PLAYING);
	}

	protected void onPlaybackStopped() {
		if (cacheService != null && currentItem != null) cacheService.putItem(currentItem.getUrl(), ItemStatus.STOPPED);
	}

	/**
	 * Keeps the position in the cache, so a later PLAY resumes there.
	 */
	protected void onPlaybackPaused() {
		if (cacheService != null && currentItem != null)
			cacheService.putItem(currentItem.getUrl(), controller.getCurrentPosition(), ItemStatus.PAUSED);
	}

	/**
	 * The finished track's saved position goes back to 0. With autoPlay the playlist moves on by
	 * its repeat mode (OFF stops after the last track); otherwise playback stops.
	 */
	protected void onPlayComplete() {
		// Only the position goes back to 0, so a later resume of this item starts from the
		// beginning.
		if (cacheService != null && currentItem != null) cacheService.putInt(currentItem.getUrl(), 0);
		// URL streams never advance; for them, without autoPlay, or when advance finds no next
		// track, stopPlayback ends playback.
		if (autoPlay && playlist != null && streamRequest == null && playlist.advance(PlaylistAdvance.COMPLETION)) loadTrack(0);
		else stopPlayback();
	}

	/**
	 * Plays quietly when ducking is allowed, else pauses.
	 */
	protected void onAudioFocusLost() {
		if (audioFocusState == AudioFocusState.NoFocusCanDuck) {
			// The ducked volume is 10%; onFocusGained sets it back to full.
			if (controller.isAllowed(PlayerCommand.SET_VOLUME)) controller.setVolume(0.1f, 0.1f);
		} else {
			pausePlayback();
		}
	}

	// ---- stream lookups (URL action only)

	void scheduleStreamInfoLookup(String key, long delay) {
		// Only one lookup is pending at a time; scheduling again replaces the earlier one.
		clearStreamLookup();
		streamLookup = new StreamInfoLookupTask(this, key);
		handler.postDelayed(streamLookup, delay);
	}

	void clearStreamLookup() {
		if (streamLookup != null) handler.removeCallbacks(streamLookup);
		streamLookup = null;
	}

	void runStreamInfoLookup(String key) {
		lookup(key, new StreamLookupCallback(this));
	}

	void scheduleUrlResolve(String key, long delay) {
		// Likewise only one resolve is pending; a new schedule drops the earlier one.
		clearUrlResolve();
		urlResolve = new UrlResolveTask(this, key);
		handler.postDelayed(urlResolve, delay);
	}

	void clearUrlResolve() {
		if (urlResolve != null) handler.removeCallbacks(urlResolve);
		urlResolve = null;
	}

	void runUrlResolve(String key) {
		lookup(key, new UrlResolveCallback(this));
	}

	void onUrlResolveSucceeded() {
		urlFailureCount = 0;
	}

	/**
	 * The first resolve of a URL request starts playback.
	 */
	void onUrlResolveCompleted() {
		if (urlPending) {
			urlPending = false;
			prepareItem(0);
		}
	}

	/**
	 * One more try for a stream that failed while its server is up: its URL is resolved again.
	 */
	void retryStream() {
		streamRetried = true;
		lookup(streamRequest.getUrl(), new TrackResolveCallback(this));
	}

	void onTrackResolveCompleted() {
		prepareItem(0);
	}

	/**
	 * Runs StreamInfo.lookup off the main thread and hands the result to listener (a
	 * StreamInfoListener, UrlResolveListener or TrackResolveListener) on it, unless the stream has
	 * stopped or given way to a playlist track meanwhile.
	 */
	private void lookup(final String url, final Object listener) {
		// A new thread per lookup runs StreamInfo.lookup; only the result handling is posted to
		// the main handler, where the service's fields are read and written.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final StreamInfo info = StreamInfo.lookup(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Results arriving after a stop, or after a playlist track took over, are
						// dropped, so an old lookup cannot restart playback.
						if (playerState == PlaybackState.Stopped || streamRequest == null) return;
						// Dispatch is by listener type; anything that is neither of the first two
						// is cast to TrackResolveListener.
						if (listener instanceof StreamInfoListener)
							((StreamInfoListener) listener).onStreamInfo(info);
						else if (listener instanceof UrlResolveListener)
							((UrlResolveListener) listener).onUrlResolved(info.isOnline() ? info.getStreamUrl() : "", url);
						else
							((TrackResolveListener) listener).onTrackResolved(info.isOnline() ? new TrackInfo(info.getStreamUrl()) : TrackInfo.empty());
					}
				});
			}
		}).start();
	}

	// ---- notification and broadcasts

	void updateNotification(String text) {
		getNotificationManager().notify(getNotificationId(), buildNotification(text, true));
	}

	private void cancelNotification() {
		getNotificationManager().cancel(getNotificationId());
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	private Notification buildNotification(String text, boolean ongoing) {
		Notification.Builder builder;
		// Channels exist only from Android O on; creating an existing channel id again does not
		// add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getNotificationManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// Playback notices pass ongoing true so they cannot be swiped away; error notices pass
		// false.
		return builder.setSmallIcon(R.drawable.ic_launcher_icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(ongoing)
				.build();
	}

	private void broadcast(Intent intent) {
		// Every broadcast here carries the default category, the one the screens' receivers match
		// on.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}
