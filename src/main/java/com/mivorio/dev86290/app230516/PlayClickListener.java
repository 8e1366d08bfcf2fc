/*
 * When clicked, starts the episode's playback in its current playMode and records a Play analytics
 * event.
 */
package com.mivorio.dev86290.app230516;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    
    final Podcast3405_Episode episode;

    private PlayClickListener(Podcast3405_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    PlayClickListener(Podcast3405_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.startPlayback(episode.playMode);
        AnalyticsTracker.trackEvent("Podcast Episode",
                "Play", "Podcast3405");
    }
}
