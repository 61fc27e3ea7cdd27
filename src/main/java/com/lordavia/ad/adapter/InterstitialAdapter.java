/*
 * Base interstitial that records the activity, unit id and credentials. Loading starts only when
 * show is called, and subclasses set ready once the ad is in.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.lordavia.ad.analysis.AdsLogger;

/**
 * An interstitial ad. show loads it; the SDK shows it and sets ready once it has loaded.
 */
public abstract class InterstitialAdapter {
    protected final Activity activity;
    protected final String unitId;
    protected String appId;
    protected String appSecret;
    protected String appKey;
    protected AdsLogger logger;
    protected RelativeLayout container;
    protected boolean ready;

    public InterstitialAdapter(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public abstract void loadAd();

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAdAnalysisLogger(AdsLogger logger) {
        this.logger = logger;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * @param container where the ad may be placed, may be null
     */
    public void show(RelativeLayout container) {
        // The container is stored before loadAd so the subclass can read it while loading.
        this.container = container;
        loadAd();
    }

    /**
     * Only drops the container; ready keeps its value until destroy.
     */
    public void close() {
        container = null;
    }

    /**
     * Clears ready so isReady reports false afterwards.
     */
    public void destroy() {
        ready = false;
    }
}
