/*
 * Base for ad SDK adapters. Every factory returns null and init and handleSplashAdUrl do nothing,
 * so a subclass overrides only what its SDK offers. A null from a factory is the caller's signal
 * to use its placeholder.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.content.Context;

import com.lordavia.ad.AppConfig;

/**
 * Base of AdManager and of the ad SDK adapters. An adapter overrides the factories its SDK
 * supports; the others return null, and AdManager then uses its placeholder.
 */
public abstract class AdSdkAdapter {

    /**
     * Initialises the SDK with the app id, key and secret.
     */
    public void init(Context ctx, String... sourceArray) {
    }

    public BaseBannerView createBannerView(Context context) {
        return null;
    }

    public NativeBannerAdapter createNativeAd(Activity activity, String unitId) {
        return null;
    }

    public NativeAdView createNativeAdForView(Activity activity, String unitId) {
        return null;
    }

    public NativeAdView createNativeAdForSource(Activity activity, String unitId) {
        return null;
    }

    public SplashAd createSplashAd(String unitId) {
        return null;
    }

    public RewardAdapter createRewardAd(String unitId) {
        return null;
    }

    public InterstitialAdapter createInterstitialAd(Activity activity, String unitId) {
        return null;
    }

    /**
     * Null means the adapter supplies no built-in credentials or unit ids.
     */
    public AppConfig getDefaultAppConfig() {
        return null;
    }

    /**
     * Opens the landing page of a splash ad that was clicked.
     */
    public void handleSplashAdUrl(Activity activity, String url) {
    }
}
