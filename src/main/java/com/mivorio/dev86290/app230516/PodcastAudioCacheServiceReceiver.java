/*
 * Handles the audio cache's broadcasts for one Podcast3405 screen and updates that screen. A
 * status change redraws the list. A download or cache hit for a track in the screen's playlist
 * starts playback through AudioService when the request asked for autoplay. Deleting such a track
 * shows a toast, and loading this screen's cache file starts a CacheRefreshTask and redraws the
 * list. The receiver reads and writes the activity's playlist, audioService and cacheLoadTask
 * fields directly.
 */
package com.mivorio.dev86290.app230516;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Reacts to audio cache broadcasts. URIs that are not in the activity's playlist are ignored,
 * apart from STATUS_CHANGE, which always redraws the list.
 */
public class PodcastAudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The screen whose list, playlist and service this receiver acts on.
     */
    final Podcast3405 activity;

    public PodcastAudioCacheServiceReceiver(Podcast3405 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev86290.app230516.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        else if ("com.mivorio.dev86290.app230516.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev86290.app230516.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
            if (uri != null && uri.length() > 0)
            {
                boolean validFile = false;
                int position = -1;
                if (activity.playlist != null)
                    position = activity.playlist.indexOfKey(uri);
                if (position != -1)
                    validFile = true;
                if (validFile)
                {
                    // AUTOPLAY is echoed back from the download request. Playback starts at the
                    // index found by key, and bindAudioService makes sure the activity gets a
                    // service reference.
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev86290.app230516.extra.AUTOPLAY", false);
                    if (autoPlay)
                    {
                        if (activity.audioService != null)
                        {
                            // When a service is bound, the playlist, the queue and the autoplay
                            // flag are set on it before the PLAY intent is sent.
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.prepareQueue();
                            activity.audioService.setAutoPlay(true);
                        }

                        // The PLAY intent goes out whether or not a service was bound. It carries
                        // the track index found above and the player type. Reassigning intent
                        // leaves the received intent untouched.
                        intent = new Intent("com.mivorio.dev86290.app230516.audio.action.PLAY");
                        intent.putExtra("com.mivorio.dev86290.app230516.extra.TRACK_INDEX", position);
                        intent.putExtra("com.mivorio.dev86290.app230516.extra.PLAYER_TYPE", AudioService.PLAYER_TYPE);
                        activity.startService(intent);
                        activity.bindAudioService();
                    }
                }
            }
        }
        else if ("com.mivorio.dev86290.app230516.AudioCache.broadcast.DELETED".equals(action))
        {
            String uri = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FROM_URI");
            if (uri != null && uri.length() > 0)
            {
                boolean validFile = false;
                if (activity.playlist != null)
                {
                    int index = activity.playlist.indexOfKey(uri);
                    if (index != -1)
                        validFile = true;
                }

                if (validFile)
                    Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev86290.app230516.AudioCache.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app230516.extra.FILENAME");
            // Only this screen's cache file triggers the reload task and the list redraw.
            if (filename != null && filename.equals("Podcast3405_cache.dat"))
            {
                // The new task is stored on the activity, replacing any earlier reference, and
                // then started.
                activity.cacheLoadTask = new CacheRefreshTask(activity);
                if (activity.cacheLoadTask != null)
                    activity.cacheLoadTask.execute();

                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

}
