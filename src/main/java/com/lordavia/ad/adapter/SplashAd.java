/*
 * Base splash ad holding the unit id, credentials, logger, target screen, ad count and a listener.
 * Subclasses implement loadInto, report progress through the listener, and set ready and adUrl.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.analysis.AdsLogger;

/**
 * A splash ad. loadInto loads and shows it in a container and reports to the listener.
 */
public abstract class SplashAd {

    /**
     * destroy sets the listener to null, so a subclass calling these after that needs a null
     * check, as DefaultSplashAd does.
     */
    public interface SplashAdListener {
        void onAdFinished();

        void onAdFailed(String error);

        void onAdLoaded();

        void onAdShown();
    }

    protected final String unitId;
    protected String appId;
    protected String appSecret;
    protected String appKey;
    protected AdsLogger logger;
    protected Class<?> targetActivity;
    protected int adCount;
    protected SplashAdListener listener;
    protected boolean ready;
    protected String adUrl;

    public SplashAd(String unitId) {
        this.unitId = unitId;
    }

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

    /**
     * @param targetActivity the screen that opens after the ad
     */
    public void setTargetActivity(Class<?> targetActivity) {
        this.targetActivity = targetActivity;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public abstract void loadInto(Activity activity, ViewGroup container);

    public boolean isReady() {
        return ready;
    }

    /**
     * @return the clicked ad's landing page, or null
     */
    public String getAdUrl() {
        return adUrl;
    }

    /**
     * Only the listener is cleared; ready and adUrl keep their values.
     */
    public void destroy() {
        listener = null;
    }
}
