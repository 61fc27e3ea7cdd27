/*
 * App-wide helper that turns a build channel string into a store type and a ChannelConfig, then
 * uses that store type to open an app's detail or publisher page in the matching store app, with
 * fallbacks. detectChannel sets these fields by substring tests; initChannel creates the shared
 * instance if needed and runs it, and initChannelWithTarget also records a sub-channel that
 * several checks prefer over the store type. Every open call builds an ACTION_VIEW intent.
 * startIntentForPackage pins the intent to a package only if that package resolves it, and returns
 * false instead of throwing, so callers can try a second URL.
 */
package com.lordavia.core.market;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.lordavia.core.config.ChannelConfig;

import java.util.List;

public class MarketHelper {
	private static MarketHelper instance;
	/**
	 * Stays GOOGLE_PLAY until detectChannel matches a branch; an empty channel name leaves it as
	 * it is.
	 */
	private int storeType = Store.GOOGLE_PLAY;
	/**
	 * Sub-channel set by initChannelWithTarget; while it is null, isFacebook and isOppoChannel
	 * fall back to store-type checks.
	 */
	private String channel;
	private boolean freeVersion = false;
	private ChannelConfig channelConfig = new ChannelConfig();

	/**
	 * Created on first call; a fresh instance has store type GOOGLE_PLAY and no sub-channel until
	 * initChannel runs.
	 */
	public static MarketHelper getInstance() {
		if (instance == null)
			instance = new MarketHelper();
		return instance;
	}

	@Deprecated
	public static void initChannel(String channelName) {
		if (instance == null) {
			instance = new MarketHelper();
		}
		// Calling again re-runs detection on the shared instance; an empty name keeps the earlier
		// store type and config but still recomputes freeVersion.
		instance.detectChannel(channelName);
	}

	public static void initChannelWithTarget(String name, String target) {
		initChannel(name);
		// Detection runs first and the target changes no store type; it only sets the sub-channel
		// string.
		MarketHelper.getInstance().setChannel(target);
	}

	private boolean startIntentForPackage(Context context, String url, String pkg) {
		Intent intent = buildViewIntent(url);
		// With no package the intent goes to any handler; with a package, the package must be
		// among the resolving activities or the method returns false without launching.
		if (!TextUtils.isEmpty(pkg)) {
			final PackageManager pm = context.getPackageManager();
			final List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
			boolean found = false;
			for (final ResolveInfo info : infos) {
				final String packageName = info.activityInfo.packageName;
				if (packageName.equals(pkg)) {
					intent.setPackage(pkg);
					found = true;
					break;
				}
			}
			if (!found)
				return false;
		}
		// startActivity failures, such as no handler for the URI scheme, are printed and reported
		// as false.
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void setChannel(String channel) {
		this.channel = channel;
	}

	private Intent buildViewIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	private boolean startUrl(Context context, String url) {
		return startIntentForPackage(context, url, null);
	}



	public void detectChannel(String channelName) {
		if (!TextUtils.isEmpty(channelName)) {
			// Region starts as china for every non-empty name and changes only in branches that
			// call setRegion; for example, a name containing oppo and intl gives OPPO with region
			// oversea, while a name with only oppo keeps china.
			channelConfig.setRegion("china");
			// Branches are tried in order and the first substring match wins, so a name containing
			// both google and qq gets a GOOGLE_PLAY type.
			if (channelName.contains("google")) {
				if (channelName.contains("intl")) {
					storeType = Store.GOOGLE_PLAY_OVERSEA;
				} else {
					storeType = Store.GOOGLE_PLAY;
				}
				channelConfig.setChannel("googleplay");
				channelConfig.setRegion("oversea");
			} else if (channelName.contains("xiao_mi")) {
				storeType = Store.XIAOMI;
				channelConfig.setChannel("mi");
			} else if (channelName.contains("oppo")) {
				storeType = Store.OPPO;
				if (channelName.contains("intl"))
					channelConfig.setRegion("oversea");
				channelConfig.setChannel("oppo");
			} else if (channelName.contains("qq")) {
				storeType = Store.TENCENT;
				channelConfig.setChannel("tencent");
			} else if (channelName.contains("huawei")) {
				storeType = Store.HUAWEI;
				if (channelName.contains("intl")) {
					storeType = Store.HUAWEI_OVERSEAS;
					channelConfig.setRegion("oversea");
				} else if (channelName.contains("gtd")) {
					storeType = Store.HUAWEI_GTD;
				}
				channelConfig.setChannel("huawei");
			} else if (channelName.contains("vivo")) {
				storeType = Store.VIVO;
				channelConfig.setChannel("vivo");
			} else if (channelName.contains("samsung")) {
				storeType = Store.SAMSUNG;
				channelConfig.setChannel("samsung");
				// Names in this branch without cn are treated as overseas.
				if (!channelName.contains("cn")) {
					channelConfig.setRegion("oversea");
				}
			} else if (channelName.contains("alia")) {
				storeType = Store.WANDOUJIA;
				channelConfig.setChannel("uc");
			} else if (channelName.contains("m360") || channelName.contains("qihoo360")) {
				storeType = Store.M360;
				channelConfig.setChannel("qihoo360");
			} else if (channelName.contains("sogou")) {
				storeType = Store.SOGOU;
				channelConfig.setChannel("sogou");
			} else if (channelName.contains("lenovo")) {
				storeType = Store.LENOVO;
				channelConfig.setChannel("lenovo");
			}else if (channelName.contains("flyme")) {
				storeType = Store.FLYME;
				channelConfig.setChannel("flyme");
			} else {
				// Unmatched names containing cn get LENOVO but keep region china and whatever
				// channel channelConfig already held; all other names become OTHERS with region
				// and channel other.
				if (channelName.contains("cn")) {
					storeType = Store.LENOVO;
				} else {
					storeType = Store.OTHERS;
					channelConfig.setRegion("other");
					channelConfig.setChannel("other");
				}

			}
		}
		// Computed even for empty or null names; for example, a name ending in _free marks the
		// free version, while one that only starts with free does not.
		freeVersion = channelName != null && channelName.endsWith("free");
	}

	public boolean isFacebook() {
		// An explicit sub-channel decides by substring; otherwise GOOGLE_PLAY,
		// GOOGLE_PLAY_OVERSEA, HUAWEI_OVERSEAS and SAMSUNG count as true.
		if (channel != null)
			return channel.contains("facebook");
		else
			return isGooglePlay() || isHuaweiOverseas() || isSamsung();
	}

	public boolean isTencentChannel() {
		return channel != null && (channel.contains("qq") || channel.contains("gdt"));
	}

	/**
	 * The Toutiao channel's splash ad is full screen.
	 */
	public boolean isFullScreenSplash() {
		return isToutiao();
	}

	public boolean isToutiao() {
		// A substring test, so any sub-channel that contains tt matches.
		if (channel != null)
			return channel.contains("tt");
		return false;
	}

	public boolean isFreeVersion() {
		return freeVersion;
	}

	public boolean isGooglePlay() {
		return storeType == Store.GOOGLE_PLAY || storeType == Store.GOOGLE_PLAY_OVERSEA;
	}

	public void launchStore(Context context, String packageName) {
		// Only GOOGLE_PLAY uses openGooglePlay; GOOGLE_PLAY_OVERSEA and any other type not listed,
		// such as OPPO, use openDefaultMarket.
		switch (storeType) {
			case Store.GOOGLE_PLAY:
				openGooglePlay(context, packageName);
				break;
			case Store.HUAWEI:
			case Store.HUAWEI_GTD:
			case Store.HUAWEI_OVERSEAS:
				openHuaweiStore(context, packageName);
				break;
			case Store.XIAOMI:
				openXiaomiStore(context, packageName);
				break;
			case Store.WANDOUJIA:
				openWandoujiaStore(context, packageName);
				break;
			case Store.TENCENT:
				openTencentStore(context, packageName);
				break;
			case Store.SAMSUNG:
				openSamsungStore(context, packageName);
				break;
			default:
				openDefaultMarket(context, packageName);
				break;
		}
	}

	public void openGooglePlay(Context context, String packageName) {
		// Tries the market URI pinned to the store app's package first, then an https details page
		// with no package pinned.
		if (startIntentForPackage(context, "market://details?id=" + packageName, "com.android.vending"))
			return;

		startUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
	}

	public void openWandoujiaStore(Context context, String packageName) {
		if (startIntentForPackage(context, "market://details?id=" + packageName, "com.wandoujia.phoenix2"))
			return;
		openDefaultMarket(context, packageName);
	}

	public void openTencentStore(Context context, String packageName) {
		if (startIntentForPackage(context, "market://details?id=" + packageName, "com.tencent.android.qqdownloader"))
			return;
		startUrl(context, "http://sj.qq.com/myapp/detail.htm?apkName=" + packageName);
	}

	public void openGenericSearch(Context context, String publisherName) {
		startUrl(context, "market://search?q=pub:" + publisherName);
	}

	public void openDefaultMarket(Context context, String packageName) {
		startUrl(context, "market://details?id=" + packageName);
	}

	public void openSamsungStore(Context context, String packageName) {
		// Tries the store's own URI scheme first; the http fallback is started directly without a
		// catch, so a failure there throws instead of returning false.
		if (startUrl(context, "samsungapps://ProductDetail/" + packageName))
			return;
		String goToUrl = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName;
		Intent i = buildViewIntent(goToUrl);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	public void openXiaomiStore(Context context, String packageName) {
		if (startIntentForPackage(context, "market://details?id=" + packageName, "com.xiaomi.market")) {
			return;
		}
		startUrl(context, "http://app.mi.com/details?id=" + packageName);
	}

	public void openHuaweiStore(Context context, String packageName) {
		if (startIntentForPackage(context, "market://details?id=" + packageName, "com.huawei.appmarket")) {
			return;
		}
		openDefaultMarket(context, packageName);
	}

	public void openPublisherPage(Context context, String packageName) {
		// A publisher search runs only for GOOGLE_PLAY; XIAOMI and TENCENT open a detail page with
		// the argument used as a package name, and all other types run a generic market search.
		switch (storeType) {
			case Store.GOOGLE_PLAY:
				openPublisherPageGoogle(context, packageName);
				break;
			case Store.XIAOMI:
				openXiaomiStore(context, packageName);
				break;
			case Store.TENCENT:
				openTencentStore(context, packageName);
				break;
			default:
				openGenericSearch(context, packageName);
				break;
		}
	}

	public void openPublisherPageGoogle(Context context, String packageName) {
		if (startIntentForPackage(context, "market://search?q=pub:" + packageName, "com.android.vending"))
			return;

		startUrl(context, "http://play.google.com/store/search?q=pub:" + packageName);
	}

	public boolean isXiaomi() {
		return storeType == Store.XIAOMI;
	}

	public boolean isHuawei() {
		return storeType == Store.HUAWEI;
	}

	public boolean isHuaweiOverseas() {
		return storeType == Store.HUAWEI_OVERSEAS;
	}

	public boolean isSamsung() {
		return storeType == Store.SAMSUNG;
	}

	public boolean isVivo() {
		return storeType == Store.VIVO;
	}

	public boolean isOppoChannel() {
		if (channel != null)
			return channel.contains("oppo");
		return isOppoStore();
	}

	public boolean isOppoStore() {
		return storeType == Store.OPPO;
	}

	public boolean isOverseas() {
		// Reads the region set by detectChannel; before any non-empty name is detected, it reads
		// whatever region ChannelConfig starts with.
		if(channelConfig!=null)
		return "oversea".equals(channelConfig.getRegion());
		else
			return isFacebook();
	}

	/**
	 * Codes are only compared for equality in this class, so their numeric values carry no order.
	 */
	private interface Store {
		int GOOGLE_PLAY = 1;
		int OTHERS = 6;
		int GOOGLE_PLAY_OVERSEA = 8;
		int WANDOUJIA = 12;
		int HUAWEI = 10;
		int HUAWEI_GTD = 11;
		int HUAWEI_OVERSEAS = 7;
		int TENCENT = 4;
		int XIAOMI = 2;
		int OPPO = 3;
		int VIVO = 5;
		int SAMSUNG = 9;
		int M360 = 13;
		int SOGOU = 14;
		int FLYME = 15;
		int LENOVO = 99;
	}

}
