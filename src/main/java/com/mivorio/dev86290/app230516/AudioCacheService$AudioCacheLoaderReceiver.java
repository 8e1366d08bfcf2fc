package com.mivorio.dev86290.app230516;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * AudioCacheLoaderReceiver
 * <p/>
 * BroadcastReceiver used to receive broadcasts from the AudioCacheLoader
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    /**
     * Broadcasts for any file other than loadingFile are ignored, so a result from an earlier load
     * cannot replace the cache.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app230516.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
                service.loadedFile = filename;
                // The loaded map replaces the service's cache outright. Any changes made to the
                // old map since its last save are dropped.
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
                // On CANCELLED or ERROR, cache and loadedFile keep their previous values.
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
