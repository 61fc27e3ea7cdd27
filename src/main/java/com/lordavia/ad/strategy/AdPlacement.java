/*
 * Immutable pair of a position name and its AdStrategy, built once for each entry of the config's
 * ads array.
 */
package com.lordavia.ad.strategy;

/**
 * An ad position ("banner", "native", "splash", "interstitial") and its strategy.
 */
public class AdPlacement {
    private final String position;
    private final AdStrategy strategy;

    public AdPlacement(String position, AdStrategy strategy) {
        this.position = position;
        this.strategy = strategy;
    }

    public String getPosition() {
        return position;
    }

    public AdStrategy getStrategy() {
        return strategy;
    }
}
