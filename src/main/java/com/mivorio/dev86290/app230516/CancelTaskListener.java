/*
 * Handles cancelling the loading dialog. It cancels the running track-info task with interruption,
 * stops its updates, drops the task reference and removes the loading dialog. With no task
 * running, it does nothing.
 */
package com.mivorio.dev86290.app230516;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

    final Podcast3405 podcast;

    CancelTaskListener(Podcast3405 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            Podcast3405.stopTrackInfoUpdates(podcast);
            Podcast3405.clearTrackInfoTask(podcast);
            podcast.removeDialog(Podcast3405.GET_TRACK_INFO_DIALOG);
        }
    }
}
