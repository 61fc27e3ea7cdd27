/*
 * Application base that sets up the ad system at startup and keeps app-wide flags that activities
 * read to decide when to show splash, interstitial and popup content. onCreate installs an ad
 * host, registers a lifecycle tracker, sets the market channel from a string resource and then
 * calls loadAds. The tracker counts started activities: the first start after none were started
 * marks a pending splash, and the last stop marks the app stopped. Activities then move the popup
 * flags with requestPopup, consumePopupRequest and resetAdState.
 */
package com.lordavia.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.lordavia.ad.AdConfigStore;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.log.AdLog;
import com.lordavia.ad.strategy.AdsConfig;
import com.lordavia.core.market.MarketHelper;

public class AdApplication extends MultiDexApplication implements AdConfigStore.ConfigListener {
	@Override
	public void loadAds() {
		AdConfigStore.load(this);

	}

	@Override
	public void onConfigurationLoaded(AdsConfig adsConfig, boolean loadedFromRemote) {
		AdLog.log("AdBaseApplication", "onConfigurationLoaded,remote:" + loadedFromRemote);
		// The config goes to AdManager whether it came from the remote source or not; only a
		// config that was not loaded remotely also sends the broadcast below, with the new-task
		// flag added.
		AdManager.getInstance().setAdsConfig(adsConfig);
		if (!loadedFromRemote) {
			Intent intent = new Intent("com.lordavia.ad.action.configuration.load");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendBroadcast(intent);
		}
	}

	/**
	 * Returns null for every type unless overridden; BaseAdActivity passes the result straight on
	 * to AdManager.
	 */
	public String getAdUnitId(String type) {
		return null;
	}

	/**
	 * Set when the first activity starts after none were started; BaseAdActivity.onStart reads it
	 * to choose the resume splash path and then clears it.
	 */
	private boolean pendingSplash = false;
	private boolean interstitialEnabled = true;
	private boolean adSkipped = false;
	private boolean topActivityStopped = false;
	private boolean popupRequested = false;
	private boolean popupSkipped = false;
	private ActivityTracker tracker;

	public void setInterstitialEnabled(boolean enabled) {
		this.interstitialEnabled = enabled;
	}

	public boolean isPendingSplash() {
		return pendingSplash;
	}

	public void clearPendingSplash() {
		pendingSplash = false;
	}

	private void markPendingSplash() {
		this.pendingSplash = true;
	}

	public boolean isInterstitialEnabled() {
		return interstitialEnabled;
	}

	public void markStopped() {
		topActivityStopped = true;
	}

	public void markStarted() {
		topActivityStopped = false;
	}

	public void requestPopup() {
		popupRequested = true;
	}

	/**
	 * Called when an activity stops while a popup was still requested; the skipped flag makes the
	 * next onStart schedule the delayed popup.
	 */
	public void consumePopupRequest() {
		popupRequested = false;
		popupSkipped = true;
	}

	public boolean isPopupRequested() {
		return popupRequested;
	}

	public boolean isPopupSkipped() {
		return popupSkipped;
	}

	/**
	 * Clears the popup, skip and stop flags only; pendingSplash and interstitialEnabled keep their
	 * values.
	 */
	public void resetAdState() {
		AdLog.log("AdBaseApplication", "ad base application reset- skip for some activity");
		popupRequested = false;
		topActivityStopped = false;
		popupSkipped = false;
		adSkipped = false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AdManager.getInstance().setHost(new AdManager.AdHost() {
		});
		tracker = new ActivityTracker();
		registerActivityLifecycleCallbacks(tracker);
		MarketHelper.initChannel(getString(R.string.channel));
		loadAds();
	}

	private class ActivityTracker implements ActivityLifecycleCallbacks {
		/**
		 * Number of activities that have started and not yet stopped. With A started and then B,
		 * the count goes 1 then 2; stopping A brings it to 1, so nothing is marked stopped until B
		 * stops too.
		 */
		private int startedCount = 0;

		@Override
		public void onActivityCreated(Activity activity, Bundle bundle) {

		}

		@Override
		public void onActivityStarted(Activity activity) {
			// The 0 to 1 step means the app has come to the foreground, so a splash becomes
			// pending.
			if (startedCount == 0) {
				markPendingSplash();
				markStarted();
			}
			startedCount++;
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
			startedCount--;
			if (startedCount == 0) {
				markStopped();
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	@Override
	public void onTerminate() {
		if (tracker != null)
			unregisterActivityLifecycleCallbacks(tracker);
		super.onTerminate();
	}
}
