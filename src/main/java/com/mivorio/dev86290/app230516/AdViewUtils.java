/*
 * Places a fallback banner layout inside an ad view and hands the new child back, or null when
 * nothing was added.
 */
package com.mivorio.dev86290.app230516;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class AdViewUtils {
    private AdViewUtils() {
    }

    /**
     * Inflates layoutId and adds it to the ad view. Returns null, leaving the view as is, when the
     * layout id is 0 or the ad view cannot hold children.
     */
    static View inflateBanner(View adView, int layoutId) {
        if (layoutId == 0 || !(adView instanceof ViewGroup)) {
            return null;
        }
        final ViewGroup container = (ViewGroup) adView;
        // Inflated against the container only for its layout params, not attached, then added
        // explicitly so the child itself can be returned.
        final View banner = LayoutInflater.from(adView.getContext()).inflate(layoutId, container, false);
        container.addView(banner);
        return banner;
    }
}
