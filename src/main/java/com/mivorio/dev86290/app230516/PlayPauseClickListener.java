/*
 * When clicked, only calls the episode's pausePlayback; any toggling is left to that method.
 */
package com.mivorio.dev86290.app230516;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {

    final Podcast3405_Episode episode;

    private PlayPauseClickListener(Podcast3405_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored.
     */
    PlayPauseClickListener(Podcast3405_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
