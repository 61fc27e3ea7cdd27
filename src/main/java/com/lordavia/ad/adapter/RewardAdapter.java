/*
 * Base reward ad. loadAd is the entry point and goes straight to show with the same activity and
 * container, unless a subclass overrides it to fetch first.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * A reward ad, such as the floating button ad.
 */
public abstract class RewardAdapter {
    /**
     * Fixed at construction; the credentials come later through the setters.
     */
    protected final String unitId;
    protected String appId;
    protected String appSecret;
    protected String appKey;

    public RewardAdapter(String unitId) {
        this.unitId = unitId;
    }

    public abstract void show(Activity activity, ViewGroup container);

    /**
     * Shows the ad once it has loaded. The base has nothing to load, so it shows at once.
     */
    public void loadAd(Activity activity, ViewGroup container) {
        show(activity, container);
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
}
