/*
 * Base for native ads shown inside list rows. The list binds an ad row by calling show with the
 * row's container, and attach records the RecyclerView and how many ads it shows. Credentials,
 * logger and style are kept for subclasses.
 */
package com.lordavia.ad.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lordavia.ad.analysis.AdsLogger;

/**
 * Native ads shown as rows of a list.
 */
public abstract class NativeBannerAdapter extends BaseNativeAdapter {
    protected final Activity activity;
    protected final String unitId;
    protected String appId;
    protected String appSecret;
    protected String appKey;
    protected AdsLogger logger;
    protected int style;
    protected RecyclerView recyclerView;
    protected int count;

    public NativeBannerAdapter(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    /**
     * Shows the ad in an ad row's container.
     */
    public abstract void show(ViewGroup container, int type);

    /**
     * Subclasses undo show for the given container and row type.
     */
    public abstract void hide(ViewGroup container, int type);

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

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * @param count how many ads the list shows
     */
    public void attach(RecyclerView recyclerView, int count) {
        // Both values are overwritten on each call; a later attach replaces the earlier list.
        this.recyclerView = recyclerView;
        this.count = count;
    }

    /**
     * Drops only the list reference; the load listener kept in the base stays set.
     */
    public void destroy() {
        recyclerView = null;
    }
}
