/*
 * Concrete base for a native ad. It stores the activity, unit id, credentials, placement and
 * target container but draws nothing itself, leaving that to subclasses.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.analysis.AdsLogger;

/**
 * A native ad that an SDK adapter places into a container.
 */
public class NativeAdView {
    protected final Activity activity;
    protected final String unitId;
    protected String appId;
    protected String appSecret;
    protected String appKey;
    protected AdsLogger logger;
    protected String placement;
    protected ViewGroup container;

    public NativeAdView(Activity activity, String unitId) {
        this.activity = activity;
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

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * Only records the container; nothing is added to it here.
     */
    public void attachTo(ViewGroup container) {
        this.container = container;
    }

    public void release() {
        container = null;
    }

    public void resume() {
    }

    public void pause() {
    }

    /**
     * destroy does only what release does, so overriding release changes both.
     */
    public void destroy() {
        release();
    }
}
