/*
 * Keeps an in-memory audio cache map inside an Android Service and exposes it through CacheStore,
 * passing each CacheStore call on to that map and returning fixed defaults once it is null. Saving
 * the map to a file, loading it back, and downloading or deleting audio files are handed to other
 * services or tasks. Those report back by broadcast to three receivers registered in onCreate. The
 * receivers update the shared fields savingFile, loadingFile, loadedFile, pendingFile and cache,
 * and relay each outcome as an AudioCache broadcast. Switching cache files is a chain: save the
 * current file, load the pending file when the saver reports, then replace the map when the loader
 * reports.
 */
package com.mivorio.dev86290.app230516;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    /**
     * The map that the CacheStore methods delegate to. The loader receiver replaces it outright,
     * and onDestroy sets it to null, after which the delegating methods fall back to their
     * defaults.
     */
    CacheStore cache;
    /**
     * Name of the file the current map was loaded from. It stays empty until a matching LOADED
     * broadcast arrives, and while it is empty switchCacheFile loads directly instead of saving
     * first.
     */
    String loadedFile = "";
    /**
     * Filenames of the save and the load in flight. Each one stops a second save or load of the
     * same file from starting, and incoming broadcasts are compared with it so that results for
     * other files are dropped. Both are null until onCreate sets them to empty, and equals()
     * handles the null.
     */
    String savingFile, loadingFile;
    /**
     * File queued by switchCacheFile, to be loaded once the save of the current file reports back.
     * It is empty when nothing is waiting.
     */
    String pendingFile = "";
    /**
     * Set when a save or load is started, and cleared when its result broadcast is handled or the
     * receivers are unregistered.
     */
    boolean saving;
    boolean loading;
    /**
     * Stored by setListener only. It is not handed to the map, which gets its own listener in
     * onCreate and after each load.
     */
    CacheListener listener;

    private final Handler handler = new Handler();

    /**
     * A map is created here so that delegation works even before onCreate. onCreate keeps this map
     * unless it is null or the shared EMPTY instance.
     */
    public AudioCacheService() {
        this.cache = new AudioCacheMap();
    }

    @Override
    public CacheItem getItem(String key) {
        // Each delegating method checks cache for null first, because onDestroy clears it. The
        // fallbacks are a default item, an empty string, -1, NONE or false, and writes are dropped
        // without error.
        return cache != null ? cache.getItem(key) : CacheItem.createDefault();
    }

    @Override
    public String getPath() {
        return cache != null ? cache.getPath() : "";
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void putInt(String url, int position) {
        if (cache != null) {
            cache.putInt(url, position);
        }
    }

    @Override
    public void putItem(String url, int position, ItemStatus status) {
        if (cache != null) {
            cache.putItem(url, position, status);
        }
    }

    @Override
    public void putItem(String url, ItemStatus status) {
        if (cache != null) {
            cache.putItem(url, status);
        }
    }

    @Override
    public void putString(String url, String value) {
        if (cache != null) {
            cache.putString(url, value);
        }
    }

    @Override
    public void putBoolean(String url, boolean value) {
        if (cache != null) {
            cache.putBoolean(url, value);
        }
    }

    @Override
    public boolean hasKey(String key) {
        return cache != null && cache.hasKey(key);
    }

    @Override
    public boolean isCached(String url) {
        return cache != null && cache.isCached(url);
    }

    @Override
    public int getInt(String url) {
        return cache != null ? cache.getInt(url) : -1;
    }

    @Override
    public ItemStatus getStatus(String url) {
        return cache != null ? cache.getStatus(url) : ItemStatus.NONE;
    }

    @Override
    public String getStringValue(String url) {
        return cache != null ? cache.getStringValue(url) : "";
    }

    @Override
    public String getStoredPath(String url) {
        return cache != null ? cache.getStoredPath(url) : "";
    }

    @Override
    public String getPathOrDefault(String url) {
        return cache != null ? cache.getPathOrDefault(url) : "";
    }

    /**
     * Starts AudioCacheSaver with the whole map parcelled into the intent plus the target
     * filename, and records the file in savingFile; the result comes back to
     * AudioCacheSaverReceiver. A call for the file already being saved does nothing, and a null or
     * empty name is ignored, so onDestroy's call with an empty loadedFile has no effect.
     */
    void saveCache(String filename) {
        // check that the filename was set and the cache is loaded
        // also ensure we are not currently saving the cache
        if (filename != null && filename.length() > 0 && cache != null) {
            if (!filename.equals(savingFile)) {
                // start the AudioCacheSaver
                Intent saveIntent = new Intent(this, AudioCacheSaver.class);
                // The cast needs the map to be an AudioCacheMap, which is the only type the shown
                // code assigns to cache.
                saveIntent.putExtra("com.mivorio.dev86290.app230516.extra.AUDIO_CACHE", (AudioCacheMap)cache);
                saveIntent.putExtra("com.mivorio.dev86290.app230516.extra.FILENAME", filename);
                saving = true;
                savingFile = filename;
                startService(saveIntent);
            }
        }
    }

    /**
     * Starts AudioCacheLoader for the file but does not touch the map. The map is replaced only
     * later, by AudioCacheLoaderReceiver, on a LOADED broadcast whose filename matches
     * loadingFile. A repeated request for the file already loading is ignored.
     */
    void loadCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null) {
            if (!filename.equals(loadingFile)) {
                // start the AudioCacheLoader
                Intent loadIntent = new Intent(this, AudioCacheLoader.class);
                loadIntent.putExtra("com.mivorio.dev86290.app230516.extra.FILENAME", filename);
                loading = true;
                loadingFile = filename;
                startService(loadIntent);
                // Starting the load of the pending file consumes it, so the saver receiver will
                // not request the same load again.
                if (filename.equals(pendingFile))
                    pendingFile = "";
            }
        }
    }

    /**
     * Example: with loadedFile "a.dat", switching to "b.dat" puts "b.dat" in pendingFile and saves
     * "a.dat". When the saver reports SAVED, CANCELLED or ERROR for "a.dat", the saver receiver
     * loads "b.dat", and its LOADED broadcast then sets loadedFile to "b.dat". Switching to the
     * file already loaded clears any pending switch.
     */
    public void switchCacheFile(String filename) {
        if (filename != null && filename.length() > 0) {
            // If no cache file is loaded yet, load the new file.
            // Otherwise save the current file before loading a new one.
            if (loadedFile == null  || loadedFile.length() == 0)
                loadCache(filename);
            else if (!filename.equals(loadedFile)) {
                // Set before saveCache so that the load still happens when a save of loadedFile is
                // already running, in which case saveCache itself does nothing.
                pendingFile = filename;
                saveCache(loadedFile);
            }
            else
                pendingFile = "";
        }
    }

    /**
     * Sends the CANCEL action only when the item's status is DOWNLOADING; queued items and items
     * in any other status are left alone. The status becomes CANCELLED only when FileDownloader
     * later broadcasts back to FileDownloaderReceiver.
     */
    public void cancelDownload(String fromUri) {
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            ItemStatus status = cache.getStatus(fromUri);
            if (status != ItemStatus.QUEUED && status == ItemStatus.DOWNLOADING) {
                Intent intent = new Intent("com.mivorio.dev86290.app230516.FileDownloader.action.CANCEL");
                intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", fromUri);
                startService(intent);
            }
        }
    }

    /**
     * Returns true when the file is already on disk, after broadcasting ALREADY_IN_CACHE, or when
     * a download was queued. Returns false for a null cache, an empty URI or no network. An item
     * marked cached whose file has since vanished falls through to a fresh download.
     */
    public boolean startDownload(String fromUri, boolean overwrite, boolean autoplay) {
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            // first check whether the item is already cached.  If it is then send an
            // ALREADY_IN_CACHE broadcast and exit the function.
            if (!overwrite && cache.isCached(fromUri)) {
                // The string value stored for a URI is the local path written by the download
                // branch below.
                String toPath = cache.getStringValue(fromUri);
                if (new File(toPath).exists()) {
                    cache.putItem(fromUri, ItemStatus.READY);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", fromUri);
                    intent.putExtra("com.mivorio.dev86290.app230516.extra.TO_PATH", toPath);
                    intent.putExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);
                    return true;
                }
            }
            // Only starting a download needs the network; the already-cached path above works
            // offline.
            if (NetworkUtils.isAvailable(this)) {
                // QUEUED is recorded before the intent goes out, so cancelDownload and status
                // readers see the item at once. It also puts the URI in the map, which
                // FileDownloaderReceiver requires (hasKey) before it moves the item to
                // DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
                cache.putItem(fromUri, ItemStatus.QUEUED);
                // create the output directory if it doesn't exist
                new File(cache.getPath()).mkdirs();
                // store the target filename in the cache
                String toPath = cache.getPathOrDefault(fromUri);
                // Storing the chosen path lets later calls to startDownload and deleteCachedItem
                // find the file. TO_PATH below is read back from the map, not taken from the local
                // variable.
                cache.putString(fromUri, toPath);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", fromUri);
                intent.putExtra("com.mivorio.dev86290.app230516.extra.TO_PATH", cache.getStringValue(fromUri));
                intent.putExtra("com.mivorio.dev86290.app230516.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", autoplay);
                intent.putExtra("com.mivorio.dev86290.app230516.extra.OVERWRITE", false); // done in this method
                ArrayList<String> mimeTypes = new ArrayList<String>();
                mimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev86290.app230516.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
                startService(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when cache is null, the URI is empty, no network is available or the item is
     * not cached, and true otherwise, including when the stored filename is empty and nothing is
     * done. An existing file is deleted on a background FileDeleter task, whose callback gets the
     * URI and filename. A missing file only has its entry marked not cached and READY, straight
     * away.
     */
    public boolean deleteCachedItem(String fromUri) {
        boolean result = true;
        if (cache != null && fromUri != null && fromUri.length() > 0
                && NetworkUtils.isAvailable(this) && cache.isCached(fromUri)) {
            String filename = cache.getStringValue(fromUri);
            if (filename != null && filename.length() > 0) {
                File file = new File(filename);
                if (file.exists()) {
                    FileDeleter deleter = new FileDeleter(new FileDeleteCallback(this, fromUri, filename));
                    deleter.execute(new String[]{filename});
                } else {
                    // the file is already gone, so only the cache entry is updated
                    cache.putBoolean(fromUri, false);
                    cache.putItem(fromUri, ItemStatus.READY);
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * These helpers relay service-level outcomes. Each adds CATEGORY_DEFAULT, so only receivers
     * whose filters declare that category match them.
     */
    void sendSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    void sendCancelledBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    void sendLoadedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Error with no detail: the FILE extra is empty.
     */
    void sendErrorBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FILE", "");
        sendBroadcast(intent);
    }

    /**
     * The message itself, not a file name, goes into the FILE extra, and no ERROR_MESSAGE extra is
     * set.
     */
    void sendErrorForFile(String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FILE", message);
        sendBroadcast(intent);
    }

    void sendErrorMessageBroadcast(String file, String message) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FILE", file);
        sendBroadcast(intent);
    }

    void sendDownloadingBroadcast(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    void sendDownloadedBroadcast(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    void sendDeletedBroadcast(String fromUri, String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.TO_PATH", filename);
        sendBroadcast(intent);
    }

    /**
     * The status is sent as its enum constant name, so receivers can rebuild it with
     * ItemStatus.valueOf. The URI travels in the FILE extra.
     */
    void sendStatusChangeBroadcast(String fromUri, ItemStatus status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app230516.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev86290.app230516.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev86290.app230516.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new LocalBinder wrapping this service.
        return new LocalBinder(this);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The overload taking a flag exists only from API 33. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app, and older versions register without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onCreate() {
        // A null or EMPTY map is replaced, so the service starts with a map of its own to write
        // to.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        // A listener is attached here and again after each load, because the loaded map is a new
        // object.
        cache.setListener(new AudioCacheServiceListener(this));
        // listen for FileDownloader broadcasts
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app230516.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app230516.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev86290.app230516.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app230516.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
                registerAppReceiver(downloaderReceiver, filter);
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app230516.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev86290.app230516.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app230516.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                // The save state is reset together with registering its receiver, so no save
                // counts as in flight at start; the load state below is reset the same way.
                saving = false;
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app230516.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app230516.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app230516.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    /**
     * Receivers are unregistered first, which also empties savingFile, so the final saveCache of
     * loadedFile is not blocked by an earlier save with the same name; its result is no longer
     * received here. Nothing is saved when no file was ever loaded. The save must run before cache
     * is nulled, since saveCache needs a non-null map.
     */
    @Override
    public void onDestroy() {
        // stop listening for broadcasts
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        saveCache(loadedFile);
        if (cache != null)
            cache.setListener(null);
        // From here on, every CacheStore method returns its default value.
        cache = null;
    }

    /**
     * Returns true so that onRebind() is called when clients bind again.
     *
     * @param intent the intent that was used to bind to this service
     *
     * @return boolean (true = onRebind() is called on later binds)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.mivorio.dev86290.app230516.AudioCache.action.START")) {
            // nothing to do
        } else if (action.equals("com.mivorio.dev86290.app230516.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
            if (filename == null || filename.length() == 0)
                filename = "com.mivorio.dev86290.app230516_cache.dat";
            saveCache(filename);
        } else if (action.equals("com.mivorio.dev86290.app230516.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
            if (filename == null || filename.length() == 0)
                filename = "com.mivorio.dev86290.app230516_cache.dat";
            loadCache(filename);
        } else if (action.equals("com.mivorio.dev86290.app230516.AudioCache.action.SET_ITEM")) {
            // nothing to do
        } else if (action.equals("com.mivorio.dev86290.app230516.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app230516.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", false);
            startDownload(fromUri, overwrite, autoplay);
        } else if (action.equals("com.mivorio.dev86290.app230516.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
            deleteCachedItem(fromUri);
        }
        // START_NOT_STICKY: the system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    /**
     * AudioCacheLoaderReceiver
     * <p/>
     * BroadcastReceiver used to receive broadcasts from the AudioCacheLoader
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app230516.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    service.loadedFile = filename;
                    // The loaded map arrives parcelled in the broadcast and replaces the current
                    // map object, so anything written to the old map is not carried over.
                    service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app230516.extra.AUDIO_CACHE");
                    if (filename.equals(service.pendingFile))
                        service.pendingFile = "";
                    // set the listener to be from the service BEFORE relaying the
                    // broadcast and setting the file switching flag to false.
                    service.cache.setListener(new CacheLoadForwarder(this));
                    service.sendLoadedBroadcast(filename);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else if ("com.mivorio.dev86290.app230516.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    // A cancelled or failed load leaves loadedFile and the current map unchanged.
                    service.sendCancelledBroadcast(filename);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else if ("com.mivorio.dev86290.app230516.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    service.sendErrorBroadcast();
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
        }
    }

    /**
     * AudioCacheSaverReceiver
     * <p/>
     * BroadcastReceiver used to receive broadcasts from the AudioCacheSaver
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {

        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app230516.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFile)) {
                    service.sendSavedBroadcast(filename);
                    service.saving = false;
                    service.savingFile = "";
                    // loadCache clears pendingFile itself when it starts. Clearing it here also
                    // drops the pending name when loadCache declines, for example because that
                    // file is already loading.
                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            } else if ("com.mivorio.dev86290.app230516.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFile)) {
                    service.sendCancelledBroadcast(filename);
                    service.saving = false;
                    service.savingFile = "";
                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            } else if ("com.mivorio.dev86290.app230516.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
                if (filename != null && filename.equals(service.savingFile)) {
                    service.sendErrorBroadcast();
                    service.saving = false;
                    service.savingFile = "";
                    if (service.pendingFile != null && service.pendingFile.length() > 0) {
                        service.loadCache(service.pendingFile);
                        service.pendingFile = "";
                    }
                }
            }
        }
    }

    /**
     * FileDownloaderReceiver
     * <p/>
     * This is a Receiver that updates the AudioCache service when FileDownloader broadcasts
     * are received.
     * <p/>
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev86290.app230516.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.hasKey(fromUri)) {
                    String toPath = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.TO_PATH");
                    service.cache.putItem(fromUri, ItemStatus.DOWNLOADING);
                    service.sendDownloadingBroadcast(fromUri, toPath);
                }
            }
            // Plain if rather than else-if is harmless here, because an intent has one action, so
            // at most one branch runs.
            if ("com.mivorio.dev86290.app230516.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.hasKey(fromUri)) {
                    String toPath = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.TO_PATH");
                    // update the cache entry for the downloaded item
                    service.cache.putBoolean(fromUri, true);
                    service.cache.putItem(fromUri, ItemStatus.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", false);
                    service.sendDownloadedBroadcast(fromUri, toPath, autoplay);
                }
            } else if ("com.mivorio.dev86290.app230516.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.hasKey(fromUri)) {
                    // A cancellation only updates the status; no AudioCache broadcast is relayed.
                    service.cache.putItem(fromUri, ItemStatus.CANCELLED);
                }
            } else if ("com.mivorio.dev86290.app230516.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && service.cache.hasKey(fromUri)) {
                    service.cache.putItem(fromUri, ItemStatus.ERROR);
                    String message = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.ERROR_MESSAGE");
                    // A non-empty message is relayed in the FILE extra through sendErrorForFile;
                    // otherwise the plain error broadcast goes out.
                    if (message != null && message.length() > 0)
                        service.sendErrorForFile(message);
                    else
                        service.sendErrorBroadcast();
                }
            }
        }
    }
}
