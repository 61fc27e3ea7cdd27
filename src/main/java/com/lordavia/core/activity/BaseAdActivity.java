/*
 * Base activity that decides on every start whether to show an interstitial, a resume splash ad or
 * a delayed rate dialog, using flags kept on AdApplication. onStart requests a popup, shows an
 * interstitial when no splash is pending and no activity result came back, and takes the splash
 * path when one is pending. It then either resets the app's ad state after a result or, if the
 * previous stop skipped a popup, posts ShowPopupTask 1.5 seconds later. onStop cancels that task
 * and marks the popup skipped while the request is still open. None of this runs when the
 * application is not an AdApplication.
 */
package com.lordavia.core.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.lordavia.ad.AdHostPage;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.log.AdLog;
import com.lordavia.core.AdApplication;
import com.lordavia.core.rate.RateHelper;

import java.lang.ref.WeakReference;

public abstract class BaseAdActivity extends AppCompatActivity implements AdHostPage {
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set by onActivityResult and cleared at the end of onStart; while it is set, onStart skips
	 * the interstitial and resets the app's ad state.
	 */
	private boolean returnedFromResult = false;
	private ShowPopupTask delayedPopup;
	private long lastShownTime;
	private int showCount;

	// Debug logging is disabled.
	private void logDebug(String msg) {
	}

	private final class ShowPopupTask implements Runnable {
		@Override
		public void run() {
			if (getApplication() == null || !(getApplication() instanceof AdApplication)) {
				return;
			}
			showAdIfActive();
		}
	}

	private void showAdIfActive() {
		// onStop clears the request flag, so this check stops the dialog if the activity stopped
		// before the delayed task ran.
		if (!((AdApplication) getApplication()).isPopupRequested()) {
			logDebug("show RateDialog or show interstitial Ad canceled because activity stopped ");
			return;
		}
		showRateDialog();
	}

	protected void showRateDialog() {
		RateHelper.show(new WeakReference<Context>(this));
	}

	protected void showInterstitialAd() {
		Application application = getApplication();
		String adUnitId = null;
		if (application instanceof AdApplication) {
			adUnitId = ((AdApplication) application).getAdUnitId("interstitial");
		}
		AdManager.getInstance().showInterstitialIfEnabled(this, getAdContainer(), adUnitId);
	}

	@Override
	public void resetShowCount() {
		showCount = 1;
	}

	/**
	 * 获取需要显示广告的容器
	 */
	protected RelativeLayout getAdContainer() {
		return null;
	}

	public void showSplashOnResume(AdApplication baseApplication) {
		AdLog.log("ResumeSplash");
		if (lastShownTime == 0) {
			lastShownTime = System.currentTimeMillis();
		}
		// Whole minutes since the last show; right after lastShownTime is first set this is 0.
		long minutes = (System.currentTimeMillis() - lastShownTime) / 1000 / 60;
		boolean atLeast1Min = minutes >= 1;
		// Shows when a minute has passed or showCount is odd. Within one minute, starting from 0:
		// the first call skips and makes it 1, the second shows (reset to 1, then 2), the third
		// skips (3) and the fourth shows.
		if (atLeast1Min || showCount % 2 == 1) {
			showInterstitialAd();
			lastShownTime = System.currentTimeMillis();
			showCount = 1;
		}
		showCount++;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		returnedFromResult = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!(getApplication() instanceof AdApplication)) {
			return;
		}
		AdApplication baseAdApp = (AdApplication) getApplication();
		baseAdApp.requestPopup();
		boolean skipped = baseAdApp.isPopupSkipped();
		if (!returnedFromResult) {
			if (!baseAdApp.isPendingSplash() && baseAdApp.isInterstitialEnabled()) {
				String adUnitId = baseAdApp.getAdUnitId("interstitial");
				AdManager.getInstance().showInterstitialIfDue(this, getAdContainer(), adUnitId);
			}
		}
		if (baseAdApp.isPendingSplash()) {
			showSplashOnResume(baseAdApp);
		}
		baseAdApp.clearPendingSplash();
		if (returnedFromResult) {
			// A return from a result clears the popup flags instead of scheduling a popup.
			baseAdApp.resetAdState();
		} else if (skipped) {
			logDebug("planB try to delay popup rate or ad ");
			if (delayedPopup != null) {
				handler.removeCallbacks(delayedPopup);
			}
			delayedPopup = new ShowPopupTask();
			// A new task replaces any pending one, so at most one delayed popup is queued per
			// activity.
			handler.postDelayed(delayedPopup, 1500);
		}
		returnedFromResult = false;

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (getApplication() instanceof AdApplication) {
			AdApplication baseAdApp = (AdApplication) getApplication();
			if (baseAdApp.isPopupRequested()) {
				logDebug("planB last topMostActivityStopped try to reset delay runnable");
				baseAdApp.consumePopupRequest();
				if (delayedPopup != null) {
					handler.removeCallbacks(delayedPopup);
					delayedPopup = null;
				}
			}
		}
	}
}
