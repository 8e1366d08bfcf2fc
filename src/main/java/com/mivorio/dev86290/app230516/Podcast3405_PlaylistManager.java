/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, reporting each
 * outcome by broadcast. onHandleIntent dispatches on the action: LOAD reads a file through
 * PlaylistStore and checks its age, EXPAND builds a Playlist from four string-array resources with
 * PlaylistExpander and can then save it, and SAVE writes a Playlist through PlaylistStore. Status
 * changes go through setStatus, which keeps them in a field and in private shared preferences, so
 * the static helpers can read them from another context. CANCEL is acted on in onStartCommand by
 * flagging the shared store and expander, which the worker checks after each step.
 */
package com.mivorio.dev86290.app230516;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast3405_PlaylistManager
extends IntentService {
    public static final String ACTION_LOAD = "com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_ERROR = "com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String EXTRA_FILENAME = "com.mivorio.dev86290.app230516.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST = "com.mivorio.dev86290.app230516.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev86290.app230516.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev86290.app230516.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev86290.app230516.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev86290.app230516.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev86290.app230516.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev86290.app230516.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev86290.app230516.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.mivorio.dev86290.app230516.PlaylistManager.extra.STATUS";
    /**
     * Equals 86,400,000 ms and is used when a LOAD intent carries no max-age extra.
     */
    public static final int DEFAULT_MAX_AGE_MILLISECS = 24*60*60*1000; // One day
    /**
     * Preferences file and key under which setStatus persists the status name and readStatus reads
     * it back.
     */
    private static final String SHARED_PREFS = "com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager";
    private static final String SHARED_PREF_STATUS = "STATUS";
    /**
     * These fields are volatile because onStartCommand and onDestroy write them on the main thread
     * while onHandleIntent reads them on the worker thread.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the NOT_LOADED broadcast read
     * it to report why a request ended.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Podcast3405_PlaylistManager() {
        super("Podcast3405_PlaylistManager");
    }

    /**
     * Returns a Playlist only when the load succeeded and the file is fresh; otherwise it returns
     * null with status STALE, NOT_FOUND or ERROR_LOADING, or left unchanged when the store ended
     * cancelled or in ERROR.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist result = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // The time is taken before loading, so the age is measured from when the request
                // started.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // A load can return without an exception yet leave the store cancelled or in
                // ERROR; that case yields null with no new status.
                boolean loadSucceeded = (!store.isCancelled() && !(store.state == TaskState.ERROR));
                if (loadSucceeded) {
                    long fileAge = now-store.timestamp;
                    // A max age of zero or less turns the check off. With the one-day default, a
                    // timestamp 25 hours old gives fileAge 90,000,000 > 86,400,000, so it is
                    // stale; a timestamp in the future gives a negative age, which also counts as
                    // stale.
                    boolean isStale = ((maxAgeMilliSecs > 0)&&((fileAge<0)||(fileAge>maxAgeMilliSecs)));
                    if (isStale) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = new Playlist(store, this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * A null playlist or a null or empty filename skips writing, so success stays false and the
     * method reports ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    DataOutputStream dataOut = null;
                    // The store moves from RUNNING to DONE or ERROR, which onDestroy uses to
                    // decide whether a write is still in progress.
                    store.state = TaskState.RUNNING;
                    try {
                        dataOut = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
                        store.write(dataOut);
                        store.state = TaskState.DONE;
                    }
                    catch (IOException e) {
                        store.state = TaskState.ERROR;
                        // Rethrowing lets the outer catch run, so success stays false.
                        throw e;
                    }
                    finally {
                         // Flushing pushes the buffered bytes out before closing, and the file is
                         // closed even when it fails. An exception here reaches the outer catch, so
                         // success stays false.
                         if (dataOut != null) {
                             try {
                                dataOut.flush();
                             }
                             finally {
                                 dataOut.close();
                             }
                         }
                    }
                    // Reached only when the write, flush and close all succeeded.
                    success = true;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (success) {
            setStatus(PlaylistStatus.SAVED);
            final Intent response = new Intent();
            response.setAction(BROADCAST_PLAYLIST_SAVED);
            response.addCategory(Intent.CATEGORY_DEFAULT);
            response.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(response);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is assigned first so broadcastError sees the new value. commit writes
     * synchronously, so readStatus in another component sees the value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        if (sharedPrefs != null) {
            final SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(SHARED_PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status name is always included; the filename and the playlist ID are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent response = new Intent();
        response.setAction(BROADCAST_ERROR);
        response.addCategory(Intent.CATEGORY_DEFAULT);
        response.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            response.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            response.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(response);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here, and isSaving below counts it as saving too.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING|| status == PlaylistStatus.EXPANDING);
    }

    /**
     * A missing key gives UNKNOWN. A stored value must be a PlaylistStatus constant name, because
     * valueOf rejects any other string; setStatus only ever stores names.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        final SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        return ((sharedPrefs != null && sharedPrefs.contains(SHARED_PREF_STATUS))
                ? PlaylistStatus.valueOf(sharedPrefs.getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()))
                : PlaylistStatus.UNKNOWN
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While status is SAVING the store is not marked cancelled, so a write under way is left
        // to finish; an expander still pending or running is cancelled either way.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.state == TaskState.PENDING || store.state == TaskState.RUNNING)) {
                store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist;
        if (intent != null) {
            final String action = intent.getAction();
            // An empty or missing filename skips loading and reports ERROR_LOADING.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,DEFAULT_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked first, so a cancelled request reports
                    // CANCELLED_LOADING even when a playlist came back. The expander here may be
                    // the one left from an earlier EXPAND request.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        final Intent response = new Intent();
                        response.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        response.addCategory(Intent.CATEGORY_DEFAULT);
                        response.putExtra(EXTRA_STATUS, status.name());
                        response.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(response);
                    } else if (playlist != null) {
                        final Intent response = new Intent();
                        response.setAction(BROADCAST_PLAYLIST_LOADED);
                        response.addCategory(Intent.CATEGORY_DEFAULT);
                        response.putExtra(EXTRA_PLAYLIST, playlist);
                        response.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(response);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist source = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (source != null) {
                    playlist = null;
                    final String playlistId = source.getId();
                    // Each ID must name a string-array resource, because getStringArray throws
                    // Resources.NotFoundException for an ID it can't resolve, and 0 is the
                    // default.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // False when the filename is empty or the flag is absent. A null filename
                    // passes this test, but savePlaylist then rejects it and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        playlist = null;
                    } else {
                        if (source != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                // The expander is kept in the field so onStartCommand and
                                // onDestroy can cancel it while it builds.
                                expander = new PlaylistExpander(source.getId(), source.getName());
                                if (expander != null) {
                                    final String[] files = (res.getStringArray(filesResId));
                                    final String[] titles = (res.getStringArray(titlesResId));
                                    final String[] descriptions = (res.getStringArray(descriptionsResId));
                                    final String[] trackTypes = (res.getStringArray(trackTypesResId));
                                    // Title, description, image URL and last-updated time are
                                    // copied from the source, and the four resource arrays are
                                    // passed to addTracks before build.
                                    playlist = expander.setTitle(source.getTitle()).setDescription(source.getDescription()).setImageUrl(source.getImageUrl()).setLastUpdated(source.getLastUpdated()).addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Cancellation of the expander takes precedence over any playlist it returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        final Intent response = new Intent();
                        response.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        response.addCategory(Intent.CATEGORY_DEFAULT);
                        response.putExtra(EXTRA_PLAYLIST, playlist);
                        response.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(response);
                        // The EXPANDED broadcast goes out before saving, so receivers get it first
                        // and then either SAVED or an error.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Setting SAVING here as well means a concurrent onDestroy won't mark the store
                // cancelled.
                setStatus(PlaylistStatus.SAVING);
                playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * This runs on the main thread before the intent is queued, so CANCEL takes effect while an
     * earlier request is still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Nothing in the class resets this flag, so every later LOAD or EXPAND handled by
                // this instance also reports cancellation.
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy; the super call still queues the CANCEL intent, and
                // onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
