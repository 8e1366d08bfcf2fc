/*
 * Keeps one banner and its fallback chain in static fields, so they outlive any single activity
 * instance. The activity calls attachBanner once its content layout exists, then startAds, stopAds
 * and destroyAds from its lifecycle callbacks; the pause, resume and exit-ad entries do nothing.
 * Calling attachBanner again replaces both fields, so a later destroyAds reaches only the banner
 * attached last.
 */
package com.mivorio.dev86290.app230516;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.AdView;

/**
 * Keeps the current screen's ad banner through the activity lifecycle. The banner is the ad SDK
 * stand-in, which never has an ad, so every request ends in AdFallbackListener handing the view to
 * the fallback chain.
 */
final class AdManager {

    /**
     * Null before attachBanner and after destroyAds; startAds and stopAds check it, so calling
     * them then does nothing.
     */
    private static AdView banner = null;

    // AdFallbackListener holds the chain only weakly; this reference keeps it alive with the banner.
    private static AdFallbackChain fallbackChain = null;

    private AdManager() {
    }

    /**
     * Adds a banner at the end of the content layout and makes it the current one. A missing
     * layout gets no banner.
     */
    static void attachBanner(Activity activity, LinearLayout contentLayout) {
        if (contentLayout == null) {
            return;
        }

        final AdView adView = new AdView(activity);
        // A new chain for each banner, so fallback progress from an earlier banner does not carry
        // over.
        fallbackChain = new AdFallbackChain();
        // The stand-in holds no ad content of its own, so there is no view for the listener to hide.
        // A tap on the banner goes to the listener too, which opens the developer's page.
        final AdFallbackListener listener = new AdFallbackListener(adView, View.NO_ID, fallbackChain);
        adView.setAdListener(listener);
        adView.setOnClickListener(listener);
        // Added after the layout's existing children, full width and only as tall as its content.
        contentLayout.addView(adView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        banner = adView;
    }

    /**
     * Requests an ad for the current banner.
     */
    static void startAds() {
        if (banner != null) {
            banner.loadAd();
        }
    }

    /**
     * The stand-in has no ad refresh to pause.
     */
    static void pauseAds() {
    }

    /**
     * Drops the current banner's pending request.
     */
    static void stopAds() {
        if (banner != null) {
            banner.stopLoading();
        }
    }

    /**
     * The stand-in has no ad refresh to resume; requests are made by startAds.
     */
    static void resumeAds(Activity activity) {
    }

    /**
     * Removes the current banner from its layout and releases it.
     */
    static void destroyAds() {
        if (banner != null) {
            // The parent is looked up first because a banner already removed from its layout has
            // none.
            final ViewGroup parent = (ViewGroup) banner.getParent();
            if (parent != null) {
                parent.removeView(banner);
            }
            banner.destroy();
            banner = null;
            fallbackChain = null;
        }
    }

    /**
     * The stand-in has no full-screen ad, so there is nothing to show on exit.
     */
    static void showExitAd(Activity activity) {
    }
}
