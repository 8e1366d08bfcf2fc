/*
 * Removes the loading dialog and shows a long toast saying track info is unavailable. It neither
 * clears the task nor opens the info dialog.
 */
package com.mivorio.dev86290.app230516;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
    
    final Podcast3405 podcast;

    TrackInfoToastRunnable(Podcast3405 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(Podcast3405.GET_TRACK_INFO_DIALOG);
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
