/*
 * Declares how an ad view whose ad failed gets filled with fallback banners, one per call,
 * restartable from the first.
 */
package com.mivorio.dev86290.app230516;

import android.view.View;

/**
 * Loads fallback banners into an ad view whose ad failed.
 */
public interface AdFallbackHandler extends BannerHost {
    /**
     * Starts the next failure again from the first fallback.
     */
    void resetIndex();

    void loadNextFallback(View adView);
}
