/*
 * When the track-info dialog is cancelled, clears showingTrackInfo so the podcast no longer treats
 * that dialog as shown.
 */
package com.mivorio.dev86290.app230516;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
    
    final Podcast3405 podcast;

    CancelFlagListener(Podcast3405 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
