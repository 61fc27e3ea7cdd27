/*
 * Immutable holder built by AdConfigStore.parse from the "source", "splashSource" and "ads" keys.
 */
package com.lordavia.ad.strategy;

import java.util.List;

/**
 * The ads configuration: the ad source, the splash ad source and the placements.
 */
public class AdsConfig {
    private final String source;
    private final String splashSource;
    private final List<AdPlacement> ads;

    public AdsConfig(String source, String splashSource, List<AdPlacement> ads) {
        this.source = source;
        this.splashSource = splashSource;
        this.ads = ads;
    }

    /**
     * Returns the list it was given, not a copy, so a caller's changes show up here.
     */
    public List<AdPlacement> getAds() {
        return ads;
    }

    public String getSource() {
        return source;
    }

    public String getSplashSource() {
        return splashSource;
    }
}
