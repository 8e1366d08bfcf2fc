/*
 * Implements the fallback handler that AdFallbackListener drives when an ad request fails. Each
 * loadNextFallback call moves a shared index one step along a chain of fallback ad slots and looks
 * for an enabled network from that point on. If one is found, its layout is inflated into the
 * failed ad view. resetIndex puts the index back to 0, so the next failure starts at the first
 * slot again. Every field is static, so all instances share the same index and the same lazily
 * created banner objects.
 */
package com.mivorio.dev86290.app230516;

import android.view.View;

public final class AdFallbackChain implements AdFallbackHandler {

    private static EmptyPage emptyPage = null;
    private static FallbackPage adPage = null;
    private static FallbackBanner fallbackBanner = null;
    private static LeadBoltBanner leadBoltBanner = null;
    private static FallbackView fallbackView = null;
    
    private static FallbackLink fallbackLink = null;
    private static FallbackNetwork fallbackNetwork = null;

    /**
     * Only when this is true can getNextFallbackNetwork pick the LeadBolt banner; it also feeds
     * into maxFallbacks.
     */
    private static final boolean leadBoltEnabled = false;

    private static final boolean fallbackFlag = false;
    
    private static int slotC = -1;

    private static int slotD = -1;
    
    private static int slotE = -1;

    private static int slotF = 0;
            
    private static int slotG = -1;

    private static int slotH = -1;

    private static int slotI = -1;
    
    private static int slotJ = -1;

    private static int slotK = -1;
    
    private static int slotL = -1;

    private static int slotM = -1;
    
    private static int slotN = -1;
  
    private static int slotO = -1;
    
    private static int slotP = -1;

    private static boolean flagQ = false;
    
    /**
     * Chain position of the most recently tried slot. loadNextFallback always asks for the slot
     * after it, so after resetIndex the first attempt uses 1.
     */
    private static int fallbackIndex = 0;
    
    /**
     * Last index the search loop may visit, inclusive. With leadBoltEnabled false this is
     * Math.max(0, 7) = 7, and with it true Math.max(1, 7) is still 7.
     */
    private final static int maxFallbacks = Math.max((leadBoltEnabled ? 1 : 0), 7);
    
    static void releaseBanners() {
        if (fallbackBanner != null) {
            FallbackBanner banner = fallbackBanner;
        }
        if (emptyPage != null) {
        	EmptyPage page = emptyPage;
        }
        if (adPage != null) {
            FallbackPage page = adPage;
        }
        if (leadBoltBanner != null) {
            LeadBoltBanner banner = leadBoltBanner;
        }
        if (fallbackView != null) {
            FallbackView view = fallbackView;
        }        
        if (fallbackLink != null) {
            FallbackLink link = fallbackLink;
        }
        if (fallbackNetwork != null) {
            FallbackNetwork network = fallbackNetwork;
        }
    }

    static void clearBanners() {
        if (fallbackBanner != null) {
            FallbackBanner banner = fallbackBanner;
        }
        if (emptyPage != null) {
        	EmptyPage page = emptyPage;
        }
        if (adPage != null) {
            FallbackPage page = adPage;
        }
        if (leadBoltBanner != null) {
            LeadBoltBanner banner = leadBoltBanner;
        }
        if (fallbackView != null) {
            FallbackView view = fallbackView;
        }
        if (fallbackLink != null) {
            FallbackLink link = fallbackLink;
        }
        if (fallbackNetwork != null) {
            FallbackNetwork network = fallbackNetwork;
        }
    }

    static void resetBanners() {
        if (fallbackBanner != null) {
            FallbackBanner banner = fallbackBanner;
        }
        if (emptyPage != null) {
        	EmptyPage page = emptyPage;
        }
        if (adPage != null) {
            FallbackPage page = adPage;
        }
        if (leadBoltBanner != null) {
            LeadBoltBanner banner = leadBoltBanner;
        }
        if (fallbackView != null) {
            FallbackView view = fallbackView;
        }
        if (fallbackLink != null) {
            FallbackLink link = fallbackLink;
        }
        if (fallbackNetwork != null) {
            FallbackNetwork network = fallbackNetwork;
        }
    }

    /**
     * AdFallbackListener calls this when an ad arrives, so the chain restarts from its beginning
     * on the next failure.
     */
    @Override
    public final void resetIndex() {
        fallbackIndex = 0;
    }
    
    // Load the next fallback network into the specified view
    @Override
    public final void loadNextFallback(View adView) {
        // A null view makes the call do nothing, and the index is not advanced.
        if (adView != null) {
            // Passing fallbackIndex + 1 stores the new index even when no banner is found, so
            // consecutive failures try 1, 2, 3 and so on until resetIndex.
            final AbstractBanner banner = getNextFallbackNetwork(adView, fallbackIndex + 1);
            if (banner != null) {
                // The banner is linked back to this chain and marked shown before its view exists,
                // so both are set even if inflation returns null.
                banner.host = this;
                banner.shown = true;
            }

            if (banner != null) {
                // The banner supplies its own layout id; setupView runs only when inflation
                // produced a view.
                final View bannerView = AdViewUtils.inflateBanner(adView, banner.getLayoutId());

                if (bannerView != null) {
                    banner.setupView(bannerView);
                }
            }
        }
    }

    // Advances the fallback index and returns the first enabled network from it on
    private final static AbstractBanner getNextFallbackNetwork(View rootView, int startingIndex) {
        String startUsage = "getNextFallbackNetwork starting from: " + startingIndex;
        // The starting index is stored before the search, so it is kept whether or not a network
        // is chosen.
        fallbackIndex = startingIndex;

        AbstractBanner banner = null;
        // Runs from startingIndex up to maxFallbacks inclusive; if startingIndex is already above
        // 7 the body never runs and null is returned.
        for (int i = startingIndex; i <= maxFallbacks; i++) {
            // A slot is taken only when leadBoltEnabled is true and i equals -1. Every other
            // iteration moves on, and if no iteration breaks the method returns null.
            if (!leadBoltEnabled || (i != -1)) {
                continue;
            }
            // Created on first use and then kept in the static field, so later calls reuse the
            // same banner object.
            if (leadBoltBanner == null) {
                leadBoltBanner = new LeadBoltBanner();
            }
            banner = leadBoltBanner;
            String usage = "chose LeadBolt, index: " + i;
            break;
        }

        return banner;
    }

}
