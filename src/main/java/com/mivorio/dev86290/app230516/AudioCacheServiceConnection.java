/*
 * Writes the binding result straight into the Podcast3405 screen's fields, so that screen has no
 * cache service until onServiceConnected runs.
 */
package com.mivorio.dev86290.app230516;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The list screen's connection to the cache service: on binding it switches the cache to the
 * podcast's cache file and re-attaches the list adapter to the service.
 */
final class AudioCacheServiceConnection implements ServiceConnection {
    final Podcast3405 podcast;

    AudioCacheServiceConnection(Podcast3405 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the cache service's onBind to hand out a LocalBinder.
        LocalBinder binder = (LocalBinder) service;
        podcast.audioCacheService = (AudioCacheService) binder.getService();
        podcast.audioCacheBound = true;
        // With no service from the binder, the bound flag stays true but neither the cache file
        // nor the adapter is set up.
        if (podcast.audioCacheService != null) {
            // The cache file is switched before the adapter is restored, so the list is rebuilt
            // against the podcast's own cache.
            podcast.audioCacheService.switchCacheFile("Podcast3405_cache.dat");
            podcast.restoreListAdapter(podcast.getListView());
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioCacheBound = false;
        podcast.audioCacheService = null;
    }
}
