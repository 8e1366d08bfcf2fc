package com.mivorio.dev86290.app230516;

import android.view.View;

/**
 * Each run flips currentTimeText between visible and invisible, with blinkPhase as the phase. Does
 * nothing without the view.
 */
final class BlinkRunnable implements Runnable {
    
    final Podcast3405_Episode episode;

    BlinkRunnable(Podcast3405_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if(episode.currentTimeText != null) {
            if(episode.blinkPhase)
                episode.currentTimeText.setVisibility(View.VISIBLE);
            else
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            episode.blinkPhase = !episode.blinkPhase;
        }                
    }
}
