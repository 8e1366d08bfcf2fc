package com.mivorio.dev86290.app230516;

import android.view.View;

/**
 * Hides the translucent frosting behind the list.
 */
final class HideFrostingRunnable implements Runnable {
    final Podcast3405 podcast;

    HideFrostingRunnable(Podcast3405 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        View frosting = podcast.findViewById(R.id.background_frosting);
        if (frosting != null) frosting.setVisibility(View.GONE);
    }
}
