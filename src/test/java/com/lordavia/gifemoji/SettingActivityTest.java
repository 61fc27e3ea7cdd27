/*
 * Robolectric tests check which entries and ads SettingActivity shows for each market channel and
 * what each row launches. open(channel) sets the channel before the activity is built, so it
 * applies from creation on. click() returns the next launched intent without idling the looper, so
 * it only sees launches made during the click itself. tearDown drops the AdManager and
 * MarketHelper singletons, so a channel or ad config set in one test does not leak into the next.
 */
package com.lordavia.gifemoji;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.AppConfig;
import com.lordavia.ad.adapter.AdSdkAdapter;
import com.lordavia.ad.adapter.NativeAdView;
import com.lordavia.ad.adapter.RewardAdapter;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.gifemoji.ui.activitys.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @After
    public void tearDown() {
        TestSupport.resetStatics();
    }

    private SettingActivity open(String channel) {
        // A null channel keeps whichever one is already set: the default, or one chosen earlier in
        // the same test.
        if (channel != null) MarketHelper.initChannel(channel);
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void entriesFollowStoreAndVersion() {
        String[] channels = {"google_free", "google", "vivo_free"};
        // Visibility 0 is View.VISIBLE and 8 is View.GONE. layout shows only for google_free;
        // layout2 shows for both google channels and is gone for vivo_free.
        int[] layout = {0, 8, 8}, layout2 = {0, 0, 8};
        for (int i = 0; i < 3; i++) {
            SettingActivity a = open(channels[i]);
            assertEquals(layout[i], a.findViewById(R.id.layout).getVisibility());
            assertEquals(layout2[i], a.findViewById(R.id.layout2).getVisibility());
        }
    }

    @Test
    public void rateRecordsAndOpensChannelStore() throws Exception {
        SettingActivity a = open(null);
        String page = "market://details?id=com.lordavia.gifemoji";
        assertEquals(page, click(a, R.id.tv_rate).getDataString());
        // Rating is recorded, so RateHelper no longer offers it.
        assertFalse(RateHelper.isRateAvailable(a));
        // Registers a Play Store activity that handles market: links. Once it is present, the rate
        // intent on google_free is pinned to the com.android.vending package, while the first
        // click above only checked the link.
        ComponentName store = new ComponentName("com.android.vending", "Store");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(store, filter);
        Intent i = click(open("google_free"), R.id.tv_rate);
        assertEquals(page, i.getDataString());
        assertEquals("com.android.vending", i.getPackage());
    }

    @Test
    public void feedbackMailsDeviceInfo() {
        // Feedback goes through a chooser; the mail intent itself is its EXTRA_INTENT.
        Intent mail = click(open(null), R.id.tv_advice).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Suggestions and problems", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body lists key=value device details, one per line; Robolectric reports "robolectric"
        // as both brand and model.
        assertEquals("ANDROID_VERSION=15\nAPP_VERSION_NAME=1.0\nAPP_NAME=GIF Emoji Maker\nBRAND=robolectric\nPHONE_MODEL="
                + "robolectric\nPlease describe your suggestion or problem:\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void proAndMoreAppsOpenPlayStorePages() {
        SettingActivity a = open("google_free");
        assertEquals("https://play.google.com/store/apps/details?id=com.lordavia.emojigifmaker.pro",
                click(a, R.id.tv_down_pro).getDataString());
        assertEquals("http://play.google.com/store/search?q=pub:Example Developer", click(a, R.id.tv_more_apps).getDataString());
    }

    @Test
    public void nativeAdGoesIntoChannelContainer() {
        // Records (unit id, container) pairs in the order ads are placed, whichever ad kind places
        // them.
        ArrayList<Object> ads = new ArrayList<>();
        AdSdkAdapter adapter = new AdSdkAdapter() {
            public NativeAdView createNativeAdForSource(Activity a, String id) {
                return new NativeAdView(a, id) {
                    public void attachTo(ViewGroup c) { ads.addAll(Arrays.asList(id, c)); }
                };
            }

            public RewardAdapter createRewardAd(String id) {
                return new RewardAdapter(id) {
                    public void show(Activity a, ViewGroup c) { ads.addAll(Arrays.asList(id, c)); }
                };
            }
        };
        AdManager m = AdManager.getInstance();
        m.setProvider(new AdManager.AdProvider() {
            public AdSdkAdapter getAdapter(String s) { return adapter; }

            public AppConfig getAppConfig(String s) {
                // Each source's config names the source itself as the unit for
                // native_showcase_get_more and float_button, so the recorded id shows which source
                // served the ad.
                return new AppConfig() {{ putValue("native_showcase_get_more", s); putValue("float_button", s); }};
            }
        });
        m.init(getApplication(), "admob,qq,tuia");
        SettingActivity a = open(null);
        // Under the default channel, admob's native ad goes into ad_container and nothing else is
        // placed.
        assertEquals(Arrays.asList("admob", a.findViewById(R.id.ad_container)), ads);
        ads.clear();
        // With admob's config emptied and the channel set to huawei_free, the only ad is tuia's,
        // placed in ad_float.
        m.putAppConfig("admob", new AppConfig());
        a = open("huawei_free");
        assertEquals(Arrays.asList("tuia", a.findViewById(R.id.ad_float)), ads);
        ads.clear();
        // A qq_free channel with target qq routes the qq source's ad into layout_bannerView; the
        // following open(null) keeps this channel.
        MarketHelper.initChannelWithTarget("qq_free", "qq");
        a = open(null);
        assertEquals(Arrays.asList("qq", a.findViewById(R.id.layout_bannerView)), ads);
    }

    @Test
    public void backCloses() {
        SettingActivity a = open(null);
        click(a, R.id.back);
        assertTrue(a.isFinishing());
    }
}
