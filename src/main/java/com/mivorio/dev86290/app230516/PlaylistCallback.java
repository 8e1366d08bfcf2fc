package com.mivorio.dev86290.app230516;

import android.widget.BaseAdapter;

/**
 * Redraws the episode list, so that relative dates and statuses stay current.
 */
final class PlaylistCallback implements Runnable {
    final Podcast3405 podcast;

    PlaylistCallback(Podcast3405 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
