/*
 * Handles the four playlist manager broadcasts for the podcast activity. LOADED and EXPANDED take
 * the same path: decide from the service's current playlist whether it should get the new one,
 * install the parcelled playlist on the activity, sync it, restore the list adapter, requeue the
 * service when needed and rebuild the menu. Only LOADED saves the result. NOT_LOADED starts an
 * expansion whose outcome arrives later as EXPANDED or as ERROR, and an ERROR with status
 * ERROR_EXPANDING hides the refresh progress.
 */
package com.mivorio.dev86290.app230516;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results. The loaded or expanded playlist replaces the activity's, has
 * its repeat and shuffle reset, is synced to the service, and is re-attached to the list.
 */
public class PodcastPlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast3405 activity;

    public PodcastPlaylistManagerReceiver(Podcast3405 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so it compares the service with the
            // previous playlist.
            boolean isPlaying = activity.audioService != null && (activity.audioService.getCurrentPlaylist() == null ||
                    activity.audioService.getCurrentPlaylist().isCompatibleWith(activity.playlist));
            // Repeat is always switched off on a new playlist, while the shuffle setting is taken
            // from the activity's playback order so it carries over.
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlaybackOrder();
            // Without the playlist extra the LOADED broadcast changes nothing.
            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev86290.app230516.PlaylistManager.extra.PLAYLIST");
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.restoreListAdapter(activity.getListView());

                activity.savePlaylist();
                // isPlaying is true when a service is bound and it either has no playlist yet or
                // its playlist was compatible with the one just replaced. For example, with no
                // service bound it is false and only the activity's copy changes; with a bound,
                // empty service the new playlist is set and its queue prepared.
                if (isPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepareQueue();
                }

                activity.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Nothing usable was loaded, so the playlist is rebuilt from resources.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same test as for LOADED, again measured against the playlist about to be replaced.
            boolean isPlaying = activity.audioService != null && (activity.audioService.getCurrentPlaylist() == null ||
                    activity.audioService.getCurrentPlaylist().isCompatibleWith(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getPlaybackOrder();
            Playlist playlist = intent.getParcelableExtra("com.mivorio.dev86290.app230516.PlaylistManager.extra.PLAYLIST");
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.restoreListAdapter(activity.getListView());

                // No save here: expansion was requested with SAVE_AFTER_EXPANDING.
                if (isPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepareQueue();
                }

                activity.invalidateOptionsMenu();
            }
            // Hidden even when the broadcast carries no playlist, so the spinner never stays
            // stuck.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev86290.app230516.Podcast3405.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusStr = intent.getStringExtra("com.mivorio.dev86290.app230516.PlaylistManager.extra.STATUS");
            // A missing status extra is skipped, which also keeps valueOf from being called with
            // null and throwing NullPointerException.
            if (statusStr != null)
            {
                // valueOf throws IllegalArgumentException for a status name that PlaylistStatus
                // lacks. Only expansion errors clear the spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status)
                {
                    // Every other status is ignored here.
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
