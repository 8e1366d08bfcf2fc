/*
 * Connects Podcast3405_Episode to the in-process AudioService. On connect it stores the service,
 * marks it bound, refreshes the seek bar and settles which playlist object both sides use. With a
 * requested playlist, that playlist is loaded and played into an empty or idle service, or the
 * service's matching instance is adopted. Without one, the service's playing playlist is taken
 * over when its target points at this screen. Disconnect clears the reference again.
 */
package com.mivorio.dev86290.app230516;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, reconciles the playlist this screen requested with the one the service already
 * holds.
 */
final class EpisodeAudioServiceConnection implements ServiceConnection {

    /**
     * The connection writes the episode's audioService, serviceBound and playlist fields, and the
     * episode's receivers and runnables later read them.
     */
    final Podcast3405_Episode episode;

    EpisodeAudioServiceConnection(Podcast3405_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Works only for a same-process bind; any other binder type throws ClassCastException.
        LocalBinder binder = (LocalBinder) service;
        episode.audioService = (AudioService) binder.getService();
        // If getService yields null, the episode is not marked bound and no playlist work happens.
        if(episode.audioService != null) {
            episode.serviceBound = true;
            episode.updateSeekBar();
            if (episode.playlist != null) {
                Playlist servicePlaylist = episode.audioService.getCurrentPlaylist();
                // A null or zero-size service playlist counts as empty, so the requested playlist
                // replaces it and playback starts.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // If the loaded playlist is empty, load the requested one
                    episode.audioService.load(episode.playlist);
                    episode.audioService.play();
                } else if(episode.playlist.isSamePlaylist(servicePlaylist)) {
                    // If the requested playlist matches what is loaded, reset our reference
                    // to the loaded playlist.
                    episode.playlist = servicePlaylist;
                } else {
                    // Otherwise, unless it is preparing, playing or paused,
                    // load the requested playlist and start playback.
                    PlaybackState state = servicePlaylist.getPlaybackState();
                    // For example, a different playlist that is Playing in the service is left
                    // alone, and the requested one is not loaded. If that playlist is Stopped, it
                    // is replaced and playback starts.
                    if (state != PlaybackState.Preparing && state != PlaybackState.Playing &&
                            state != PlaybackState.Paused) {
                        episode.audioService.load(episode.playlist);
                        episode.audioService.play();
                    }
                }
                // Reached in all three branches above, after the playlist choice is settled.
                episode.invalidateOptionsMenu();
                // Worked case: current index 3, trackIndex 3 and a Paused service with the same
                // item restart progress updates. A Playing service restarts nothing here.
                if(episode.audioService != null) {
                    // Restore progress bar & progress updates if appropriate
                    if(episode.playlist.getCurrentIndex() == episode.trackIndex &&
                            episode.audioService.getState() == PlaybackState.Paused) {
                        // Index equality alone is not enough; the item must also be the service's
                        // current one before progress updates restart.
                        AudioItem item = episode.playlist.getCurrentItem();
                        if(item != null && item.isSameAs(episode.audioService.getCurrentItem())) {
                            episode.startProgressUpdates();
                        }
                    }
                }
            } else {
                // Check if the currently running playlist is relevant to us
                Playlist servicePlaylist = episode.audioService.getCurrentPlaylist();
                // With no requested playlist, the service's playlist is adopted only if it is
                // non-empty, the service is playing, and its target class equals this class name or that name
                // contains the target name.
                if(servicePlaylist != null && servicePlaylist.size() > 0 &&
                        episode.audioService.getStatus() == PlaybackState.Playing.ordinal()) {
                    // getClass() gives the runtime class, so a subclass compares its own name.
                    String className = episode.getClass().getName();
                    // Either test is enough. An exact match on the target class adopts the
                    // playlist, as does a class name that only contains the target name.
                    if(className.equals(servicePlaylist.getTargetClass()) ||
                            className.contains(servicePlaylist.getTargetName())) {
                        // Restore playlist and show playing track
                        episode.playlist = servicePlaylist;
                        // Shows the track at the service playlist's index.
                        episode.showTrack(episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Nulling audioService makes every null-checked path in the listeners and runnables skip
        // service calls.
        episode.serviceBound = false;
        // The bound flag and the service reference are cleared together, so the flag never reports
        // a bind without a service.
        episode.audioService = null;
    }

};
