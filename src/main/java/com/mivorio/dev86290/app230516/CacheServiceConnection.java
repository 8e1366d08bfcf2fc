/*
 * Binds the episode screen to the audio cache service. On connect, it stores the service, marks it
 * bound and switches to this podcast's cache file. It then refreshes status, progress and the
 * download menu for the episode's current track. On disconnect, it clears the reference so the
 * episode's null checks skip cache work.
 */
package com.mivorio.dev86290.app230516;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Podcast3405_Episode episode;

    CacheServiceConnection(Podcast3405_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder) service;
        episode.audioCache = (AudioCacheService) binder.getService();
        episode.cacheServiceBound = true;
        if(episode.audioCache != null) {
            // Switched before any lookup, so the status and progress reads below come from this
            // podcast's file.
            episode.audioCache.switchCacheFile("Podcast3405_cache.dat");
            if(episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if(item != null) {
                    episode.updateStatus(item.getUrl());
                    if(episode.audioService != null) {
                        boolean isSamePlaylist =
                                episode.playlist.isSamePlaylist(episode.audioService.getCurrentPlaylist());
                        boolean isSameTrack =
                                isSamePlaylist &&
                                        episode.audioService.getCurrentTrackIndex() == episode.trackIndex;
                        // Stored progress is loaded only when the service is not on this track;
                        // otherwise ProgressUpdateRunnable drives the bar from the live position.
                        if(!isSameTrack) {
                            episode.updateProgressFor(item.getUrl());
                        }
                    } else {
                        // Audio service is not connected
                        episode.updateProgressFor(item.getUrl());
                    }
                }
                // Runs whenever a playlist exists, even if the track index gave no item.
                episode.updateDownloadMenu();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheServiceBound = false;
        episode.audioCache = null;
    }
}
