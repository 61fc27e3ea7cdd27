/*
 * Home screen that wires its menu buttons to the app's editing screens and shows ads around them.
 * onClick either starts a screen directly or, for the GIF maker, GIF editor and draw screens,
 * first stores the chosen mode in gifMode and checks write-storage permission. If permission is
 * missing, the request goes out with code 3 and onRequestPermissionsResult replays the action from
 * gifMode. The picker started with request code 103 returns to onActivityResult, which forwards
 * the picked paths and an operation number to GifEditActivity. The banner ad, created only in the
 * free version, follows the activity's resume, stop and destroy calls, and the back key opens an
 * exit dialog instead of closing the screen.
 */
package com.lordavia.gifemoji.ui.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.adapter.AdSdkAdapter;
import com.lordavia.ad.adapter.BaseBannerView;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.gifemoji.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.iwf.photopicker.d.e;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Last menu action that needs storage permission: 0 for the GIF maker, 1 for the GIF editor
     * and 4 for drawing. It survives the permission round trip and is sent to GifEditActivity as
     * the operation for normal picker results.
     */
    private int gifMode;
    /**
     * Null unless the free version created a banner; each lifecycle method checks for null before
     * using it.
     */
    private BaseBannerView bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RateHelper.onAppLaunch(this);

        // 构造Button
        ImageView adButton = findViewById(R.id.btn_ad);
        ImageView settingsButton = findViewById(R.id.btn_setting);

        // The ad button is shown only in the overseas free build; every other build hides
        // it.
        if (MarketHelper.getInstance().isOverseas() && MarketHelper.getInstance().isFreeVersion()  && !getString(R.string.channel).contains("intl")) {
            adButton.setVisibility(View.VISIBLE);

        } else {
            adButton.setVisibility(View.GONE);
        }

        // 构造Banner
        final ViewGroup layoutBannerView = findViewById(R.id.layout_bannerView);

        if (MarketHelper.getInstance().isFreeVersion()) {
            // The banner container gets the banner height only in the free version; otherwise it
            // keeps its layout height and receives no view.
            ViewGroup.LayoutParams layoutParams = layoutBannerView.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.ad_banner_height);
            layoutBannerView.setLayoutParams(layoutParams);
            bannerView = AdManager.getInstance().createBannerView(this);
            bannerView.setAllowClose(MarketHelper.getInstance().isVivo()); // 是否允许关闭Banner
            bannerView.loadAd(AdManager.getInstance().getDefaultAppConfig().getBannerId());
            layoutBannerView.addView(bannerView);
        }

        adButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        // 设置监听器
        findViewById(R.id.menu_gif_maker).setOnClickListener(this);
        findViewById(R.id.menu_gif_edit).setOnClickListener(this);
        findViewById(R.id.menu_my_gif).setOnClickListener(this);
        findViewById(R.id.menu_mp4_edit).setOnClickListener(this);
        findViewById(R.id.menu_draw_gif).setOnClickListener(this);

        // 加载浮窗广告
        loadFloatAd();

            // A splash ad URL can arrive in the launch intent. It is handed to the adapter
            // returned for a null key, and nothing happens if there is no such adapter.
            if(getIntent().getExtras() != null){
                String splashAdUrl = getIntent().getStringExtra("splashAdUrl");
                if(splashAdUrl != null) {
                    AdSdkAdapter adapter = AdManager.getInstance().getAdapter(null);
                    if (adapter != null) adapter.handleSplashAdUrl(this, splashAdUrl);
                }
            }

    }

    @Override
    protected void initAds() {
        // A weak reference does not keep this activity from being garbage collected.
        RateHelper.init(new WeakReference<Context>(this));
    }

    private void loadFloatAd() {
        // The float ad's unit id is the "float_button" value of the "tuia" config, and the reward
        // ad loads into the ad_float view.
        String floatButton = AdManager.getInstance().getAppConfig("tuia").getValue("float_button");
        AdManager.getInstance().createRewardAd("tuia", floatButton)
                .loadAd(this, findViewById(R.id.ad_float));
    }

    @Override
    public void onClick(View v) {
        // Cases that open a screen set i and break to the single startActivity at the end; the
        // picker, ad and permission-failure paths return early instead.
        Intent i;
        switch (v.getId()){
            case R.id.menu_my_gif:
                i = new Intent(this, PicListActivity.class);
                break;
            case R.id.menu_gif_maker:
                gifMode = 0;
                // When permission is missing, checkStoragePermission has already sent the request,
                // and the picker is opened later from onRequestPermissionsResult using gifMode.
                if (!checkStoragePermission(this)) {
                    return;
                }
                // Request code 103 ties the picker's result to onActivityResult.
                me.iwf.photopicker.a_2.a_3 builder = me.iwf.photopicker.a_2.a().a(0).b(100).a(true).c(2);
                builder.b(true).a(this, 103);
                return;
            case R.id.menu_gif_edit:
                gifMode = 1;
                if (!checkStoragePermission(this)) {
                    return;
                }
                builder = me.iwf.photopicker.a_2.a().a(1).b(1).a(false).c(1);
                builder.b(true).a(this, 103);
                return;
            case R.id.menu_mp4_edit:
                i = new Intent(this, VideoActivity.class);
                break;
            case R.id.menu_draw_gif:
                gifMode = 4;
                if (!checkStoragePermission(this)) {
                    return;
                }
                i = new Intent(this, DrawGifActivity.class);
                break;
                case R.id.btn_ad:
                    showInterstitialAd();
                    return;
            case R.id.btn_setting:
                i = new Intent(this, SettingActivity.class);
                break;
            default:
                return;
        }
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> photos = null;
        // A normal result carries the list "SELECTED_PHOTOS", and the first path is also sent on
        // its own as intent_img_path.
        if (103 == requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            } else {
                return;
            }
            if (photos == null) return;

            Intent i = new Intent(this, GifEditActivity.class);
            i.putExtra("intent_gif_operation", gifMode);
            i.putStringArrayListExtra("photo_paths_list", photos);
            i.putExtra("intent_img_path", photos.get(0));
            startActivity(i);
        } else if (103 == requestCode && resultCode == 123456789) {
            if (data != null) {
                photos = new ArrayList<String>();
                photos.add(data.getStringExtra("path"));
            } else {
                return;
            }
            if (photos == null) return;

            Log.v("dev", photos.get(0));

            Intent i = new Intent(this, GifEditActivity.class);
            i.putExtra("intent_gif_operation", 3);
            i.putStringArrayListExtra("photo_paths_list", photos);
            i.putExtra("intent_img_path", photos.get(0));
            startActivity(i);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String adUnitId;
            // The exit ad unit is picked by channel, checked in the order Facebook, Xiaomi,
            // Tencent, Oppo, with the default native id as the fallback.
            if (MarketHelper.getInstance().isFacebook()) {
                adUnitId = AdManager.getInstance().getAppConfig("facebook").getValue("native_exit");
            } else if (MarketHelper.getInstance().isXiaomi()) {
                adUnitId = AdManager.getInstance().getAppConfig("xiaomi").getValue("native_exit");
            } else if (MarketHelper.getInstance().isTencentChannel()) {
                adUnitId = AdManager.getInstance().getAppConfig("qq").getValue("native_exit");
            } else if (MarketHelper.getInstance().isOppoChannel()) {
                adUnitId = AdManager.getInstance().getAppConfig("oppo").getValue("native_exit");
            } else {
                adUnitId = AdManager.getInstance().getDefaultAppConfig().getNativeId();
            }
            RateHelper.showExitDialog(this, adUnitId);
            // Returning true consumes the back key, so the default handling does not finish the
            // activity; the exit dialog is shown instead.
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    public boolean checkStoragePermission(Activity context) {
        //请求写存储权限
        int permissionCheck = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);
        if (!hasPermission) {
            // Request code 3 is the one onRequestPermissionsResult matches. The method returns the
            // state from before the request, so a call without permission returns false even if
            // the user then grants it.
            ActivityCompat.requestPermissions(context,
                    e.b,
                    3);
        }
        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 3:
                    if (checkStoragePermission(this)) {
                        me.iwf.photopicker.a_2.a_3 builder;
                        // Replays the action saved in gifMode with the same picker setup as
                        // onClick; any other value, such as 4, opens DrawGifActivity.
                        if (gifMode == 0) {
                            builder = me.iwf.photopicker.a_2.a().a(0).b(100).a(true).c(2);
                            builder.b(true).a(this, 103);
                        } else if (gifMode == 1) {
                            builder = me.iwf.photopicker.a_2.a().a(1).b(1).a(false).c(1);
                            builder.b(true).a(this, 103);
                        } else {
                            startActivity(new Intent(this, DrawGifActivity.class));
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy runs.
        if (bannerView != null) {
            bannerView.destroy(); // 销毁广告
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bannerView != null) {
            bannerView.stop();
        }
    }
}
