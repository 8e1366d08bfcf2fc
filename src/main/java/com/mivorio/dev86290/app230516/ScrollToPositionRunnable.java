/*
 * Scrolls the given view to podcast.trackInfoScrollY, read when the runnable runs rather than when
 * it is built, restoring the track-info scroll position.
 */
package com.mivorio.dev86290.app230516;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    
    final Podcast3405 podcast;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Podcast3405 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
