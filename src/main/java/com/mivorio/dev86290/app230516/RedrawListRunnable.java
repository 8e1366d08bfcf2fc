/*
 * Runnable holding the podcast activity; when run it tells the list adapter its data changed so
 * every visible row is bound again, and with no adapter set it does nothing.
 */
package com.mivorio.dev86290.app230516;

import android.widget.BaseAdapter;

/**
 * Redraws the episode list, so that relative dates and statuses stay current.
 */
final class RedrawListRunnable implements Runnable {
    final Podcast3405 podcast;

    RedrawListRunnable(Podcast3405 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
