/*
 * Immutable show flag read from each ads entry's "show" key.
 */
package com.lordavia.ad.strategy;

/**
 * Whether the ads of one placement are shown.
 */
public class AdStrategy {
    private final boolean show;

    public AdStrategy(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
