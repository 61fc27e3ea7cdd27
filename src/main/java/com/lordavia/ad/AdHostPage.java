/*
 * Callback contract between AdManager and a screen that shows interstitials.
 */
package com.lordavia.ad;

/**
 * A screen that shows interstitials. AdManager tells it when one is shown.
 */
public interface AdHostPage {

    void onInterstitialShown();

    void resetShowCount();
}
