package com.mivorio.dev86290.app230516;

/**
 * Owner of a shown banner; AbstractBanner.host refers back to it.
 */
public interface BannerHost {
}
