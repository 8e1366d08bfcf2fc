/*
 * Clears showingTrackInfo on any dialog button, whichever was pressed, giving a button press the
 * same effect that CancelFlagListener gives a cancel.
 */
package com.mivorio.dev86290.app230516;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {
    
    final Podcast3405 podcast;

    ClickFlagListener(Podcast3405 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
};
