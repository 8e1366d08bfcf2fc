/*
 * Shares two fields with the podcast activity, audioService and audioServiceBound, which this
 * callback sets on binding and clears on disconnection. Other activity code reads those fields to
 * know whether a service can be used. Binding stores both fields before it syncs the playlist and
 * redraws the list and menu, so that work already sees the service.
 */
package com.mivorio.dev86290.app230516;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * The list screen's connection to the audio service: on binding it hands the service the list's
 * playlist (keeping a compatible one's current track) and redraws the list and menu.
 */
final class PodcastAudioServiceConnection implements ServiceConnection {
    final Podcast3405 podcast;

    PodcastAudioServiceConnection(Podcast3405 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the binder is the app's LocalBinder; any other binder type throws
        // ClassCastException.
        LocalBinder binder = (LocalBinder) service;
        podcast.audioService = (AudioService) binder.getService();
        podcast.audioServiceBound = true;
        // The bound flag is set even when getService returns null; only a non-null service leads
        // to the sync and the redraw.
        if (podcast.audioService != null) {
            podcast.syncServicePlaylist(podcast.playlist);
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
            podcast.invalidateOptionsMenu();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.audioServiceBound = false;
        podcast.audioService = null;
    }
}
