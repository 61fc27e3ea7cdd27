/*
 * Routes ad requests to SDK adapters registered under source names, and falls back to local
 * placeholder ads when no adapter is available, a placement's strategy says not to show, or the
 * unit id is empty. Callers set a provider, and optionally an AdsConfig and per-source AppConfigs,
 * then call init with a comma-separated source list. init fills the adapter map, and the create
 * methods later read it through getAdapter and stamp the source's AppConfig credentials onto the
 * ad they return. The enabled flag, frequency and showCount together gate interstitials:
 * showInterstitialIfDue counts requests, and displayInterstitial resets the count and keeps one
 * live interstitial in a field. One shared instance is available through getInstance.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lordavia.ad.adapter.AdSdkAdapter;
import com.lordavia.ad.adapter.BaseBannerView;
import com.lordavia.ad.adapter.InterstitialAdapter;
import com.lordavia.ad.adapter.NativeAdView;
import com.lordavia.ad.adapter.NativeBannerAdapter;
import com.lordavia.ad.adapter.RewardAdapter;
import com.lordavia.ad.adapter.SplashAd;
import com.lordavia.ad.analysis.AdsLogger;
import com.lordavia.ad.strategy.AdPlacement;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.ad.strategy.AdsConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告管理
 *
 */
public class AdManager extends AdSdkAdapter {
    @Deprecated
    public interface AdProvider {

        AdSdkAdapter getAdapter(String source);

        AppConfig getAppConfig(String source);
    }

    public interface AdHost {

    }

    private int interval = 15;
    private AppConfig defaultAppConfig = null;
    /**
     * Reset only by displayInterstitial; shouldShowAd answers true once this reaches frequency.
     */
    private int showCount = 0;//距上次展示以来的请求次数

    private AdProvider provider;
    private AdHost host;

    private AdsConfig adsConfig;
    private String configId;

    /**
     * Keyed by source name; getAppConfig treats "qq" and "gdt" as one source, so either key serves
     * both.
     */
    private Map<String, AppConfig> appConfigs = new LinkedHashMap<>();
    //传给各广告对象的分析日志
    private AdsLogger logger;

    /**
     * 广告启用状态
     */
    private boolean enabled = true;
    private static AdManager instance;
    /**
     * Used whenever a caller passes no source; init replaces it with the first listed source.
     */
    private String defaultSource = "admob";

    /**
     * Filled only by init, in list order; the order matters because getAdapter falls back to the
     * first entry for unknown sources.
     */
    private Map<String, AdSdkAdapter> adapters = new LinkedHashMap<>();

    public AdManager() {
        defaultAppConfig = new AppConfig();
    }

    /**
     * Counted requests per interstitial; 0 or less turns interstitials off in both shouldShowAd
     * and showInterstitialIfEnabled.
     */
    private int frequency = 10;
    /**
     * The interstitial last created by displayInterstitial, kept so that one which is not ready
     * yet is not replaced.
     */
    private InterstitialAdapter interstitial;

    /**
     * Created on the first call and reused afterwards; the public constructor still allows
     * separate instances with their own maps.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * 配置持久化
     */
    private void persistConfig(Context ctx) {
        // Only configId is handed to the store, not the adapter map or the app configs.
        AdConfigStore.save(ctx, configId);
    }

    @Override
    public BaseBannerView createBannerView(Context context) {
        return createBannerView(null, context);
    }

    /**
     * Banners need no unit id: the adapter is asked whenever one exists and the "banner" strategy
     * allows it, otherwise a SimpleBannerView is used; both paths get credentials and the logger.
     */
    public BaseBannerView createBannerView(String source, Context context) {
        AdSdkAdapter adapter = getAdapter(source);
        BaseBannerView bannerView = null;
        AdStrategy strategy = findStrategy("banner");
        if (strategy == null || strategy.isShow()) {
            if (adapter != null) {
                bannerView = adapter.createBannerView(context);
            }
        }
        if (bannerView == null) {
            bannerView = new SimpleBannerView(context);
        }

        AppConfig config = getAppConfig(source);
        bannerView.setAdAppId(config.getAppId());
        bannerView.setAdAppSecret(config.getAppSecret());
        bannerView.setAdAppKey(config.getAppKey());

        bannerView.setAdAnalysisLogger(logger);
        return bannerView;
    }

    @Override
    public NativeBannerAdapter createNativeAd(Activity activity, String unitId) {
        return this.createNativeAd(null, activity, unitId);
    }

    /**
     * Same pattern as banners under the "native" position, but an empty unitId also forces the
     * NativeBannerAd fallback, which is built with that same empty id.
     */
    public NativeBannerAdapter createNativeAd(String source, Activity activity, String unitId) {
        AdSdkAdapter adapter = getAdapter(source);
        NativeBannerAdapter native_ = null;
        AdStrategy strategy = findStrategy("native");
        if (strategy == null || strategy.isShow()) {
            if (adapter != null && !TextUtils.isEmpty(unitId)) {
                native_ = adapter.createNativeAd(activity, unitId);
            }
        }
        if (native_ == null) {
            native_ = new NativeBannerAd(activity, unitId);
        }

        AppConfig config = getAppConfig(source);
        native_.setAppId(config.getAppId());
        native_.setAppSecret(config.getAppSecret());
        native_.setAppKey(config.getAppKey());
        native_.setAdAnalysisLogger(logger);
        return native_;
    }

    /**
     * Uses the "splash" position; a null or empty unitId skips the adapter and yields a
     * DefaultSplashAd.
     */
    public SplashAd createSplashAd(String source, String unitId) {
        AdSdkAdapter adapter = getAdapter(source);
        SplashAd ad = null;
        AdStrategy strategy = findStrategy("splash");
        if (strategy == null || strategy.isShow()) {
            if (adapter != null && !TextUtils.isEmpty(unitId)) {
                ad = adapter.createSplashAd(unitId);
            }
        }
        if (ad == null) {
            ad = new DefaultSplashAd(unitId);
        }

        AppConfig config = getAppConfig(source);
        ad.setAppId(config.getAppId());
        ad.setAppSecret(config.getAppSecret());
        ad.setAppKey(config.getAppKey());
        ad.setAdAnalysisLogger(logger);
        return ad;
    }

    /**
     * Null or empty source means defaultSource; "qq" and "gdt" both look up "qq" first, then
     * "gdt". Example: with only a "gdt" entry stored, getAppConfig("qq") returns it; with nothing
     * stored for "admob", the shared defaultAppConfig comes back.
     */
    public AppConfig getAppConfig(String source) {
        if (TextUtils.isEmpty(source)) {
            source = defaultSource;
        }
        AppConfig config = null;
        if ("qq".equals(source) || "gdt".equals(source)) {
            if (appConfigs.containsKey("qq")) {
                config = appConfigs.get("qq");
            } else if (appConfigs.containsKey("gdt")) {
                config = appConfigs.get("gdt");
            }
        } else if (appConfigs.containsKey(source)) {
            config = appConfigs.get(source);
        }
        // Also covers a source stored with a null value, so callers can dereference the result
        // without checks.
        if (config == null) {
            config = defaultAppConfig;
        }
        return config;
    }

    /**
     * 设置展示广告的频率，0<= n
     *
     * @param frequency n次
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * Unlike showInterstitialIfDue this skips the request counter, so with frequency 10 it still
     * shows on every call.
     */
    public void showInterstitialIfEnabled(Activity activity, RelativeLayout container, String source) {
        if (getFrequency() > 0 && isEnabled()) {
            displayInterstitial(activity, container, source);
        }
    }

    /**
     * Left empty; sources are registered only through the comma-separated overload below.
     */
    @Override
    @Deprecated
    public void init(Context ctx, String... sourceArray) {
    }

    /**
     * Requires setProvider first; without it, or with null sources, nothing changes. The adapter
     * map is cleared before rebuilding, so sources missing from the new list are dropped. Example:
     * "qq,admob" makes "qq" the default source and registers both in that order.
     */
    @Deprecated
    public void init(Context ctx, String sources) {
        if (provider == null) {
            return;
        }
        if (sources == null) return;
        adapters.clear();
        String[] sourceArray = sources.split(",");
        if (sourceArray.length > 0) setDefaultSource(sourceArray[0]);
        for (String source : sourceArray) {
            // A failure in one source is logged and the loop moves on, so one broken SDK does not
            // stop the others.
            try {
                AdSdkAdapter adapter = provider.getAdapter(source);
                if (adapter != null) {
                    //初始化SDK
                    AppConfig config = getAppConfig(source);
                    // getAppConfig falls back to the shared default, so a source with no stored
                    // entry reuses that default unless it reports expired.
                    if (config == null || config.isExpired()) {
                        //重新获取配置
                        config = provider.getAppConfig(source);
                        // Stored under the requested name so later lookups skip the provider until
                        // it expires. If the provider returns null, the init call below throws and
                        // the catch skips this source, though the null has already been stored.
                        putAppConfig(source, config);
                    }
                    adapter.init(ctx, config.getAppId(), config.getAppKey(), config.getAppSecret());
                    // Registered only after init returns, so an SDK whose init throws is never
                    // handed out by getAdapter.
                    adapters.put(source, adapter);
                }
            } catch (Exception e) {
                Log.e("LordaViaAds", String.valueOf(e.getMessage()));
            }
        }
        // Runs even when some sources failed.
        persistConfig(ctx);
    }

    /**
     * 设置广告提供者
     *
     * @param provider 广告提供者
     */
    public void setProvider(AdProvider provider) {
        this.provider = provider;
    }

    public void setHost(AdHost host) {
        this.host = host;
    }

    public void setAdsConfig(AdsConfig adsConfig) {
        this.adsConfig = adsConfig;
    }

    /**
     * Replaces any entry for the same source; a config stored before init is reused there unless
     * it is expired.
     */
    public void putAppConfig(String source, AppConfig appConfig) {
        this.appConfigs.put(source, appConfig);
    }

    /**
     * Disabling makes getAdapter return null, so every create method falls back to its
     * placeholder, and it also stops interstitial scheduling.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Counts one request per call and answers true once the count reaches frequency. Example: with
     * frequency 3, calls one and two return false and call three returns true; the count stays at
     * 3 or more, so later calls keep returning true until displayInterstitial resets it.
     */
    public boolean shouldShowAd(Activity activity) {
        int frequency = getFrequency();
        if (frequency <= 0 || !isEnabled()) {
            return false;
        } else {
            showCount++;
            if (showCount < frequency) return false;
        }
        return true;
    }

    /**
     * No strategy lookup here. The fallback is an anonymous RewardAdapter whose show does nothing,
     * and it is returned before credentials are set; an adapter-made reward gets credentials but
     * no logger.
     */
    public RewardAdapter createRewardAd(String source, String unitId) {
        AdSdkAdapter adapter = getAdapter(source);
        RewardAdapter reward = null;
        if (adapter != null && !TextUtils.isEmpty(unitId)) {
            reward = adapter.createRewardAd(unitId);
        }
        if (reward == null) {
            return new RewardAdapter(unitId) {
                @Override
                public void show(Activity activity, ViewGroup container) {

                }
            };
        }

        AppConfig config = getAppConfig(source);
        reward.setAppId(config.getAppId());
        reward.setAppSecret(config.getAppSecret());
        reward.setAppKey(config.getAppKey());

        return reward;
    }

    /**
     * 创建插屏广告对象
     *
     * @param activity 活动事件
     * @param unitId   当前广告的Id
     * @return 广告适配对象
     */
    @Override
    public InterstitialAdapter createInterstitialAd(Activity activity, String unitId) {
        return this.createInterstitialAd(null, activity, unitId);
    }

    /**
     * @param source   广告来源
     * @param activity 活动事件
     * @param unitId   当前广告的Id
     * @return 广告适配对象
     */
    public InterstitialAdapter createInterstitialAd(String source, Activity activity, String unitId) {
        // The local interstitial shadows the field, so creating an ad here does not replace the
        // one tracked by displayInterstitial.
        AdSdkAdapter adapter = getAdapter(source);
        InterstitialAdapter interstitial = null;
        AdStrategy strategy = findStrategy("interstitial");
        if (strategy == null || strategy.isShow()) {
            if (adapter != null && !TextUtils.isEmpty(unitId)) {
                interstitial = adapter.createInterstitialAd(activity, unitId);
            }
        }
        if (interstitial == null) {
            interstitial = new InterstitialAd(activity, unitId);
        }

        AppConfig config = getAppConfig(source);
        interstitial.setAppId(config.getAppId());
        interstitial.setAppSecret(config.getAppSecret());
        interstitial.setAppKey(config.getAppKey());
        interstitial.setAdAnalysisLogger(logger);
        return interstitial;
    }

    @Override
    public AppConfig getDefaultAppConfig() {
        // Resolves through getAppConfig, so it returns the default source's stored entry when one
        // exists and the bare defaultAppConfig field otherwise.
        return getAppConfig(defaultSource);
    }

    /**
     * @param interval 间隔n次
     */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * 展示插页广告
     *
     * @param activity  当前活动事件
     * @param container 容器，可有可无
     * @param source    广告来源
     */
    public void displayInterstitial(Activity activity, RelativeLayout container, String source) {
        //清理
        showCount = 0;
        //广告已经在展示则不再创建新广告
        if (interstitial != null) {
            //广告加载中
            if (!interstitial.isReady()) return;
            // Reached only when the previous ad is ready; a not-ready one makes the method return
            // with the counter already reset. A ready one is closed and destroyed before its
            // replacement is made.
            interstitial.close();
            interstitial.destroy();
            interstitial = null;
        }
        // The unit id is the source's configured interstitial id; an empty id yields the
        // placeholder InterstitialAd.
        interstitial = this.createInterstitialAd(source, activity, getAppConfig(source).getInterstitialId());
        if (interstitial != null) {
            interstitial.show(container);
            // Pages that implement AdHostPage are notified after show has been called.
            if (activity instanceof AdHostPage) {
                ((AdHostPage) activity).onInterstitialShown();
            }
        }

    }

    /**
     * @param defaultSource 设置默认的广告来源，比如 "qq"
     */
    public void setDefaultSource(String defaultSource) {
        // Affects both getAdapter and getAppConfig for later calls made without a source; init
        // overwrites it.
        this.defaultSource = defaultSource;
    }

    @Override
    public NativeAdView createNativeAdForView(Activity activity, String unitId) {
        return this.createNativeAdForView(null, activity, unitId);
    }

    /**
     * Shares the "native" strategy with createNativeAd, so one placement setting controls all
     * native forms.
     */
    public NativeAdView createNativeAdForView(String source, Activity activity, String unitId) {
        AdSdkAdapter adapter = getAdapter(source);
        NativeAdView native_ = null;
        AdStrategy strategy = findStrategy("native");
        if (strategy == null || strategy.isShow()) {
            if (adapter != null && !TextUtils.isEmpty(unitId)) {
                native_ = adapter.createNativeAdForView(activity, unitId);
            }
        }
        if (native_ == null) {
            native_ = new NativeAd(activity, unitId);
        }

        AppConfig config = getAppConfig(source);
        native_.setAppId(config.getAppId());
        native_.setAppSecret(config.getAppSecret());
        native_.setAppKey(config.getAppKey());
        native_.setAdAnalysisLogger(logger);
        return native_;
    }

    @Override
    public SplashAd createSplashAd(String unitId) {
        return this.createSplashAd(null, unitId);
    }

    /**
     * 展示插页广告
     *
     * @param activity  当前活动事件
     * @param container 容器，可有可无
     * @param source    广告来源
     */
    public void showInterstitialIfDue(Activity activity, RelativeLayout container, String source) {
        if (shouldShowAd(activity)) {
            displayInterstitial(activity, container, source);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getFrequency() {
        return frequency;
    }

    @Override
    public RewardAdapter createRewardAd(String unitId) {
        return this.createRewardAd(null, unitId);
    }

    /**
     * Same as createNativeAdForView except for the adapter method it calls; the fallback is also a
     * NativeAd.
     */
    public NativeAdView createNativeAdForSource(String source, Activity activity, String unitId) {
        AdSdkAdapter adapter = getAdapter(source);
        NativeAdView native_ = null;
        AdStrategy strategy = findStrategy("native");
        if (strategy == null || strategy.isShow()) {
            if (adapter != null && !TextUtils.isEmpty(unitId)) {
                native_ = adapter.createNativeAdForSource(activity, unitId);
            }
        }
        if (native_ == null) {
            native_ = new NativeAd(activity, unitId);
        }

        AppConfig config = getAppConfig(source);
        native_.setAppId(config.getAppId());
        native_.setAppSecret(config.getAppSecret());
        native_.setAppKey(config.getAppKey());
        native_.setAdAnalysisLogger(logger);
        return native_;
    }

    /**
     * @return 获取间隔
     */
    public int getInterval() {
        return interval;
    }

    /**
     * Returns null when disabled or when no adapter is registered. Only null, not an empty string,
     * maps to defaultSource; an empty string is treated like an unknown source. Both "gdt" and
     * "qq" prefer the "gdt" entry, the reverse of getAppConfig. Example: adapters {admob, qq} with
     * source "unity" gives the admob adapter, the first in insertion order.
     */
    public AdSdkAdapter getAdapter(String source) {
        if (!isEnabled()) return null;
        if (source == null) source = this.defaultSource;
        AdSdkAdapter adapter = null;
        if ("gdt".equals(source)) {
            if (this.adapters.containsKey("gdt")) {
                adapter = this.adapters.get("gdt");
            } else if (this.adapters.containsKey("qq")) {
                adapter = this.adapters.get("qq");
            }
        } else if ("qq".equals(source)) {
            if (this.adapters.containsKey("gdt")) {
                adapter = this.adapters.get("gdt");
            } else if (this.adapters.containsKey("qq")) {
                adapter = this.adapters.get("qq");
            }
        } else if (this.adapters.containsKey(source)) {
            adapter = this.adapters.get(source);
        } else {
            if (this.adapters.size() > 0) {
                adapter = new ArrayList<>(this.adapters.values()).get(0);
            }
        }
        return adapter;
    }

    /**
     * @return 获取默认广告来源设置
     */
    public String getDefaultSource() {
        return defaultSource;
    }

    /**
     * 设置广告ID
     *
     * @param configId 广告ID
     */
    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public boolean hasAdsConfig() {
        return this.adsConfig != null;
    }

    public AdsConfig getAdsConfig() {
        return adsConfig;
    }

    /**
     * Creates the splash ad of a source with that source's splash unit id.
     */
    public SplashAd createSplashAdFromSource(String source) {
        // An empty splash id leads createSplashAd to the DefaultSplashAd fallback.
        return createSplashAd(source, getAppConfig(source).getSplashId());
    }

    /**
     * The first placement whose position matches wins; null when there is no AdsConfig or no
     * match, which every caller treats as permission to show.
     */
    private AdStrategy findStrategy(String position) {
        AdStrategy strategy = null;
        if (this.adsConfig != null) {
            for (AdPlacement placement : this.adsConfig.getAds()) {
                if (placement.getPosition().equals(position)) {
                    strategy = placement.getStrategy();
                    break;
                }
            }
        }
        return strategy;
    }
}
