/*
 * Holds one ad source's credentials and a key-to-unit-id map that providers fill through putValue.
 * The named getters are shortcuts over getValue with fixed keys. isExpired treats an empty map as
 * expired, so a freshly built config counts as stale until a unit id is added.
 */
package com.lordavia.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad source's app credentials and its ad unit ids by key ("splash", "interstitial",
 * "banner", "native", "native_exit", ...). Filled by an AdManager.AdProvider.
 */
public class AppConfig {
    private String appId;
    private String appKey;
    private String appSecret;
    /**
     * A later putValue with the same key replaces the earlier id.
     */
    private Map<String, String> unitIds = new HashMap<>();
    /**
     * Milliseconds since the epoch; no expiry unless a provider sets one.
     */
    private long expireTime = Long.MAX_VALUE;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void putValue(String key, String unitId) {
        unitIds.put(key, unitId);
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * @return the unit id stored under key, or null
     */
    public String getValue(String key) {
        return unitIds.get(key);
    }

    public String getSplashId() {
        return getValue("splash");
    }

    public String getInterstitialId() {
        return getValue("interstitial");
    }

    public String getBannerId() {
        return getValue("banner");
    }

    public String getNativeId() {
        return getValue("native");
    }

    /**
     * True while it holds no unit ids or once its expiry time has passed.
     */
    public boolean isExpired() {
        // Example: with expireTime 1000 and the clock at exactly 1000, the config is already
        // expired because the test is >=. The default Long.MAX_VALUE is never reached.
        return unitIds.isEmpty() || System.currentTimeMillis() >= expireTime;
    }
}
