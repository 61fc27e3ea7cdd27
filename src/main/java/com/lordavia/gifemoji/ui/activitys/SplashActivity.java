/*
 * Launch screen that shows the app logo, may ask for runtime permissions, shows a splash ad and
 * then opens MainActivity. onCreate starts the flow right away if the ad config is already loaded;
 * otherwise it waits for a broadcast saying the config has loaded. checkPermissionsThenLoad either
 * goes through the permission request or goes straight to loadSplashAd, which picks the ad
 * container and source by channel. Moving to the main screen goes through goToMain, which the
 * navigated flag limits to a single start. A main-thread handler carries the delayed jump and the
 * 5 second ad timeout, and both are cancelled in onDestroy.
 */
package com.lordavia.gifemoji.ui.activitys;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lordavia.ad.AdManager;
import com.lordavia.ad.adapter.SplashAd;
import com.lordavia.ad.adapter.SplashAd.SplashAdListener;
import com.lordavia.core.AdApplication;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.core.view.SkipCounterView;
import com.lordavia.gifemoji.R;
import com.lordavia.gifemoji.utils.PermissionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 启动画面
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Main-looper handler for both the delayed jump and the ad timeout, so both runnables run on
     * the UI thread and can be removed by reference.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable jumpRunnable =  new Runnable() {
        @Override
        public void run() {
            goToMain();
        }
    };

    private SkipCounterView skipCounter;
    private ShimmerFrameLayout shimmerContainer;
    private SplashAd splashAd;
    /**
     * Held weakly so the ad listener doesn't keep the container view alive past the activity.
     */
    private WeakReference<ViewGroup> adContainerRef;

    /**
     * Set when the ad reports it has loaded. onResume then goes straight to the main screen.
     */
    private boolean adLoaded;

    private boolean initialized = false;
    private BroadcastReceiver configReceiver;

    private boolean navigated = false;  // 防止重复跳转主界面
    private int backgroundColor = 0;  // 开屏广告背景色

    // 广告展示超时兜底
    private static final long AD_TIMEOUT_MS = 5000;
    /**
     * Runs AD_TIMEOUT_MS after loadInto. If the ad exists and still reports not ready, the pending
     * jump is dropped and the main screen opens. If the ad is ready by then, nothing happens here
     * and the ad callbacks drive navigation.
     */
    private Runnable adTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // 广告仍未就绪，跳转主界面
            if (splashAd != null && !splashAd.isReady()) {
                cancelJump();
                goToMain();
            }
        }
    };

    // 屏蔽返回键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes both the down and up events, so back never reaches the activity
        // while the splash is showing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        shimmerContainer = findViewById(R.id.shimmer_view_container);
        skipCounter = findViewById(R.id.skipCounter1);

        // 配置已加载则直接进入广告加载流程，否则等待AdManager配置就绪后广播
        if (AdManager.getInstance().hasAdsConfig()) {
            checkPermissionsThenLoad();
        } else {
            // The receiver is created once per instance, and that same instance is unregistered in
            // onDestroy.
            if(configReceiver == null){
                configReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        checkPermissionsThenLoad();
                    }
                };
            }
            // In this branch nothing else is scheduled, so only this broadcast moves the splash
            // forward.
            registerReceiver(configReceiver, new IntentFilter("com.lordavia.ad.action.configuration.load"));
        }

        ImageView logoView = findViewById(R.id.iv_logo);
        // The logo defaults to the domestic icon. Overseas builds use the intl icon when free and
        // the pro icon otherwise. When a free overseas build's channel string lacks "intl",
        // onCreate returns before setting any logo.
        int logoId = R.drawable.app_icon_cn;
        if(MarketHelper.getInstance().isOverseas()){
            if (MarketHelper.getInstance().isFreeVersion()) {
                logoId = R.drawable.app_icon_intl;
                if (!getString(R.string.channel).contains("intl")) return;
            } else{
                logoId = R.drawable.app_icon_pro;
            }
        }
        logoView.setImageResource(logoId);
    }

    private void checkPermissionsThenLoad() {
        // Permissions are requested only on API 23 and above, for free builds that aren't
        // overseas. Every other case loads the ad directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && MarketHelper.getInstance().isFreeVersion()
                && !MarketHelper.getInstance().isOverseas()) {
            requestMissingPermissions();
        } else {
            loadSplashAd();
        }
    }

    /**
     * A pending jump is cancelled first, so repeated calls leave one scheduled jump, timed from
     * the latest call.
     */
    private void scheduleJump(long delayMs) {
        cancelJump();
        handler.postDelayed(jumpRunnable, delayMs);
    }

    /**
     * An empty results array counts as all granted. The platform delivers an empty array when the
     * request is cancelled.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 创建并加载开屏广告；未启用广告时延迟跳转主界面。
     */
    private void loadSplashAd() {
        // Read before the enabled check. Only the onAdShown callback uses it.
        backgroundColor = ContextCompat.getColor(this, R.color.ad_background);
        AdManager adManager = AdManager.getInstance();
        // With ads disabled, the main screen opens after 2,000 ms.
        if (!adManager.isEnabled()) {
            scheduleJump(2000L);
            return;
        }

        String adId;
        ViewGroup adContainer;
        // Three branches choose the container, ad id and source by channel. In the last branch,
        // full-screen splash uses the container's parent, which must be a RelativeLayout for the
        // cast to hold, and the source comes from the shared ads config.
        if (MarketHelper.getInstance().isFacebook()) {
            adContainer = findViewById(R.id.ad_container);
            adId = adManager.getAppConfig("facebook").getValue("splash");
            splashAd = adManager.createSplashAd("facebook", adId);
        } else if (MarketHelper.getInstance().isTencentChannel()) {
            adContainer = findViewById(R.id.splash_ad_container);
            adId = adManager.getAppConfig("qq").getSplashId();
            splashAd = adManager.createSplashAd("qq", adId);
        } else {
            adContainer = (RelativeLayout) (MarketHelper.getInstance().isFullScreenSplash()
                    ? findViewById(R.id.splash_ad_container).getParent()
                    : findViewById(R.id.splash_ad_container));
            // 按配置中的开屏广告来源创建
            splashAd = adManager.createSplashAdFromSource(adManager.getAdsConfig().getSplashSource());
        }
        adContainerRef = new WeakReference<>(adContainer);
        splashAd.setTargetActivity(MainActivity.class);
        splashAd.setAdCount(1);
        // Finishing and failing both cancel the timeout and go to the main screen. Being shown
        // cancels only the timeout, leaving navigation to onAdFinished. Loading only sets the
        // flag.
        splashAd.setListener(new SplashAdListener() {
            @Override
            public void onAdFinished() {
                cancelAdTimeout();
                goToMain();
            }

            @Override
            public void onAdFailed(String error) {
                shimmerContainer.stopShimmerAnimation();
                cancelAdTimeout();
                goToMain();
            }

            @Override
            public void onAdLoaded() {
                adLoaded = true;
            }

            @Override
            public void onAdShown() {
                shimmerContainer.stopShimmerAnimation();
                cancelAdTimeout();
                // FB开屏广告展示后将容器背景色设置为广告背景色
                if (MarketHelper.getInstance().isFacebook() && adContainerRef != null && adContainerRef.get() != null) {
                    adContainerRef.get().setBackgroundColor(backgroundColor);
                }
            }
        });
        // The timeout is started after loadInto, so the 5,000 ms count begins at the load request.
        splashAd.loadInto(this, adContainer);
        startAdTimeout();
    }

    private void startAdTimeout() {
        handler.postDelayed(adTimeoutRunnable, AD_TIMEOUT_MS);
    }

    private void cancelAdTimeout() {
        handler.removeCallbacks(adTimeoutRunnable);
    }

    private void cancelJump() {
        handler.removeCallbacks(jumpRunnable);
    }

    /**
     * The ad callbacks, the timeout, the delayed jump and onResume can all reach this, but the
     * navigated flag lets only the first call start MainActivity. The ad URL, when present, is
     * passed along as the "splashAdUrl" extra.
     */
    private void goToMain() {
        if (navigated) return;
        navigated = true;
        Intent intent = new Intent(this, MainActivity.class);
        if (splashAd != null && splashAd.getAdUrl() != null) {
            intent.putExtra("splashAdUrl", splashAd.getAdUrl());
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pending runnables are removed so none of them runs after the activity ends.
        // configReceiver is non-null only when it was registered, so unregistering is skipped
        // otherwise.
        cancelJump();
        cancelAdTimeout();
        if (splashAd != null) splashAd.destroy();
        if (configReceiver != null) unregisterReceiver(configReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        shimmerContainer.stopShimmerAnimation();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If every permission is granted, the ad loads. Otherwise, a permanently denied permission
        // brings up the settings dialog. If nothing turns out to be missing, the main screen
        // opens. If some are missing but could be asked for again, the dialog is shown as well.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && allGranted(grantResults)) {
            loadSplashAd();
            return;
        }
        boolean permanentlyDenied;
        if (hasPermanentlyDenied()) {
            permanentlyDenied = true;
        } else {
            if (!hasMissingPermission()) {
                goToMain();
                return;
            }
            permanentlyDenied = false;
        }
        showPermissionDialog(permanentlyDenied);
    }

    @Override
    public void onResume() {
        super.onResume();
        shimmerContainer.startShimmerAnimation();
        // A resume after the ad has reported loaded goes straight to the main screen.
        if (adLoaded) {
            goToMain();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets the application's ad state each time the splash starts, but only when the
        // application is an AdApplication.
        if (getApplication() instanceof AdApplication) {
            ((AdApplication) getApplication()).resetAdState();
        }
    }

    /**
     * Request code that onRequestPermissionsResult checks before treating the results as this
     * screen's request.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1024;


    /**
     * 动态申请权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions() {
        // Only permissions not yet granted are requested. If none are missing, the ad loads right
        // away without a request.
        List<String> permissions = getRequiredPermissions();
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }

        if (missingPermissions.size() == 0) {
            loadSplashAd();
            return;
        }

        String[] values = new String[missingPermissions.size()];
        missingPermissions.toArray(values);
        requestPermissions(values, REQUEST_CODE_ASK_PERMISSIONS);
    }

    private List<String> getRequiredPermissions() {
        return new ArrayList<>(Arrays.asList(
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION"
        ));
    }

    /**
     * Counts permissions that are denied and have no rationale to show, which is how the platform
     * reports "don't ask again". Example: storage denied with don't-ask-again and the other two
     * granted gives a count of 1, so the result is true.
     */
    private boolean hasPermanentlyDenied() {
        int count = 0;
        for (String permission : getRequiredPermissions()) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
                    && !PermissionUtils.isPermissionGranted(this, permission)) {
                count++;
            }
        }
        return count > 0;
    }

    private boolean hasMissingPermission() {
        for (String permission : getRequiredPermissions()) {
            if (!PermissionUtils.isPermissionGranted(this, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * OK opens this app's system settings page and closes the splash. Cancel goes on to load the
     * ad without the permissions. Because the dialog can't be cancelled, one of these two buttons
     * must be chosen.
     */
    void showPermissionDialog(boolean finishApp){
        new AlertDialog.Builder(this)
                .setMessage(R.string.request_permissions)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        SplashActivity.this.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadSplashAd();
                    }
                })
                .show();
    }
}
