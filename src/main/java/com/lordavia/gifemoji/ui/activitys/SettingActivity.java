/*
 * Settings screen with store links, a rate action, a feedback email and a native ad chosen by
 * distribution channel. onCreate decides which of the more-apps and pro-download rows are visible
 * from the store and free-version flags, then loadAd picks the ad container and ad source. click
 * routes each row tap by view id. When the native ad is created, it is resumed, paused on stop and
 * destroyed along with the activity.
 */
package com.lordavia.gifemoji.ui.activitys;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lordavia.ad.adapter.NativeAdView;
import com.lordavia.ad.AdManager;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.gifemoji.R;

public class SettingActivity extends BaseActivity {
    /**
     * Null when no ad id is configured or creation throws. The lifecycle methods check for that.
     */
    private NativeAdView nativeAd;

    private void loadAd() {
        // 信息流广告
        ViewGroup nativeLayout = findViewById(R.id.ad_container);
        // For the channel combination tested here, the ad goes into the banner slot and
        // ad_container is left untouched. Otherwise ad_container is cleared before use.
        if (MarketHelper.getInstance().isTencentChannel() && !MarketHelper.getInstance().isXiaomi()) {
            nativeLayout = findViewById(R.id.layout_bannerView);
        } else {
            nativeLayout.removeAllViews();
        }
        // The default source applies unless the free version matches one of three channel checks.
        // They are tested in order, so the first match wins.
        String source = AdManager.getInstance().getDefaultSource();
        if (MarketHelper.getInstance().isFreeVersion()) {
            if (MarketHelper.getInstance().isXiaomi()) {
                source = "xiaomi";
            } else if (MarketHelper.getInstance().isFacebook()) {
                source = "facebook";
            }else if (MarketHelper.getInstance().isTencentChannel()) {
                source = "qq";
            }
        }
        String adId = AdManager.getInstance().getAppConfig(source).getValue("native_showcase_get_more");
        // No ad is created when the config has no id for this slot. Errors from creation or
        // attaching are printed and leave the screen without an ad.
        if (!TextUtils.isEmpty(adId)) {
            try {
                nativeAd = AdManager.getInstance().createNativeAdForSource(source, this, adId);
                nativeAd.attachTo(nativeLayout);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The floating reward ad is shown only for one channel.
        if (MarketHelper.getInstance().isHuawei()) {
            showFloatAd();
        }
    }


    private void showFloatAd() {
        String rewardId = AdManager.getInstance().getAppConfig("tuia").getValue("float_button");
        AdManager.getInstance().createRewardAd("tuia", rewardId).show(this, findViewById(R.id.ad_float));
    }

    private void sendFeedbackEmail() {
        String email = getString(R.string.email_address);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.advice_problem));
        // The body starts with the device details block, followed by the prompt text from
        // resources.
        intent.putExtra(Intent.EXTRA_TEXT, buildDeviceInfo() + getString(R.string.please_describe_adviceandproblem));
        startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
    }

    /**
     * Builds newline-separated key=value lines for Android version, app version, app name, brand
     * and model. If the package lookup fails, the version value and APP_NAME are skipped, so
     * "APP_VERSION_NAME=" is followed directly by the newline before BRAND.
     */
    private String buildDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("ANDROID_VERSION=").append(Build.VERSION.RELEASE).append("\n");
        sb.append("APP_VERSION_NAME=");
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            sb.append(info.versionName).append("\n");
            sb.append("APP_NAME=");
            sb.append(getString(info.applicationInfo.labelRes));
        } catch (PackageManager.NameNotFoundException e) {
        }
        sb.append("\n").append("BRAND=").append(Build.BRAND)
                .append("\n")
                .append("PHONE_MODEL=").append(Build.MODEL)
                .append("\n");
        return sb.toString();
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_rate:
                RateHelper.rateApp(this);
                break;
            case R.id.tv_advice:
                sendFeedbackEmail();
                break;
            case R.id.tv_down_pro:
                // Opens the store page of the pro package through MarketHelper.
                MarketHelper.getInstance().launchStore(this,"com.lordavia.emojigifmaker.pro");
                break;
            case R.id.tv_more_apps:
                MarketHelper.getInstance().openPublisherPage(this,"Example Developer");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        LinearLayout moreApps = findViewById(R.id.layout);
        LinearLayout downPro = findViewById(R.id.layout2);

        // Store build and free version shows both rows. A build outside that store hides both. A
        // paid build from that store shows only the pro row.
        boolean isGP = MarketHelper.getInstance().isGooglePlay();
        boolean isFreeVersion = MarketHelper.getInstance().isFreeVersion();
        if (isGP && isFreeVersion) {
            moreApps.setVisibility(View.VISIBLE);
            downPro.setVisibility(View.VISIBLE);
        } else if (!isGP) {
            moreApps.setVisibility(View.GONE);
            downPro.setVisibility(View.GONE);
        } else {
            moreApps.setVisibility(View.GONE);
            downPro.setVisibility(View.VISIBLE);
        }
        loadAd();
    }

    @Override
    public void onDestroy() {
        if (nativeAd != null) nativeAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (nativeAd != null) nativeAd.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (nativeAd != null) nativeAd.pause();
    }
}
