/*
 * Base banner view that holds credentials, an analytics logger and a close flag for subclasses to
 * read when loadAd fills the view. load looks up the banner id for a source through the AdManager
 * singleton and passes it to loadAd.
 */
package com.lordavia.ad.adapter;

import android.content.Context;
import android.widget.FrameLayout;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.analysis.AdsLogger;

/**
 * A banner ad view; an SDK adapter loads its ad into it.
 */
public abstract class BaseBannerView extends FrameLayout {
    protected String appId;
    protected String appSecret;
    protected String appKey;
    protected AdsLogger logger;
    protected boolean allowClose;

    public BaseBannerView(Context context) {
        super(context);
    }

    public void setAdAppId(String appId) {
        this.appId = appId;
    }

    public void setAdAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setAdAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAdAnalysisLogger(AdsLogger logger) {
        this.logger = logger;
    }

    /**
     * @param allowClose whether the user may close the banner
     */
    public void setAllowClose(boolean allowClose) {
        this.allowClose = allowClose;
    }

    public abstract void loadAd(String unitId);

    /**
     * Loads the banner id of the source's config.
     */
    public void load(String source) {
        // getAppConfig must return a config for this source, or getBannerId throws a
        // NullPointerException. A config with no "banner" key passes null to loadAd.
        loadAd(AdManager.getInstance().getAppConfig(source).getBannerId());
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void destroy() {
        // Removes the child views a subclass added. The other lifecycle hooks are empty for
        // subclasses to override.
        removeAllViews();
    }
}
