/*
 * Robolectric tests pin down when SplashActivity moves on to MainActivity. setUp installs an ad
 * provider whose adapter creates a FakeAd for unit "<source>_splash" and keeps the newest one in
 * ad. FakeAd records its container, listener and load time instead of loading anything. Time only
 * moves when the tests idle the main looper, and assertMainAt checks that MainActivity starts
 * exactly at a given uptime, not a millisecond sooner, and never a second time.
 */
package com.lordavia.gifemoji;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.ImageView;
import com.lordavia.ad.*;
import com.lordavia.ad.adapter.*;
import com.lordavia.core.AdApplication;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.gifemoji.ui.activitys.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * setUp(true) grants these all at once; deny() reports them back with only the second one
     * refused.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final AdManager ads = AdManager.getInstance();
    /**
     * The newest FakeAd made by the adapter; tests read its fields after start().
     */
    private FakeAd ad;

    static class FakeAd extends SplashAd {
        final String id;
        ViewGroup container;
        SplashAdListener listener;
        long loadedAt;

        FakeAd(String id) {
            super(id);
            this.id = id;
        }

        @Override
        public void loadInto(Activity activity, ViewGroup container) {
            this.container = container;
            // Keeps the listener SplashAd holds when loading begins, so a test can fire its
            // callbacks later.
            listener = super.listener;
            // Marks the start of the timeout; tests expect MainActivity at loadedAt + 5000.
            loadedAt = SystemClock.uptimeMillis();
        }
    }

    @After
    public void tearDown() {
        TestSupport.resetStatics();
    }

    private void setUp(boolean granted) {
        // Without the grant, the activity is left to request the permissions itself.
        if (granted) shadowOf(app).grantPermissions(PERMISSIONS);
        ads.setProvider(new AdManager.AdProvider() {
            public AdSdkAdapter getAdapter(String source) {
                return new AdSdkAdapter() {
                    @Override
                    public SplashAd createSplashAd(String unitId) {
                        return ad = new FakeAd(unitId);
                    }
                };
            }

            public AppConfig getAppConfig(String source) {
                return new AppConfig() {{
                    putValue("splash", source + "_splash");
                }};
            }
        });
        // Sources are listed in this order, yet the overseas test expects facebook's unit.
        ads.init(app, "admob,facebook");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * time must still be ahead of the clock. Worked: loadedAt 100 gives a deadline of 5100. Idling
     * to 5099 must start nothing, one more millisecond must start MainActivity and finish the
     * splash, and 6 more seconds must start nothing else.
     */
    private static void assertMainAt(SplashActivity splash, long time) {
        idle(time - 1 - SystemClock.uptimeMillis());
        assertNull(next(splash));
        idle(1);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        idle(6000);
        assertNull(next(splash));
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static int logo(Activity splash) {
        // Reads the resource id the logo drawable was created from.
        return shadowOf(((ImageView) splash.findViewById(R.id.iv_logo)).getDrawable()).getCreatedFromResId();
    }

    private SplashActivity deny(int button) {
        SplashActivity splash = start();
        // Drops launches made during start, so the checks below see only what the dialog button
        // triggers.
        shadowOf(splash).clearNextStartedActivities();
        // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, so write storage
        // is refused. The dialog this raises is then answered with the given button.
        splash.onRequestPermissionsResult(1024, PERMISSIONS, new int[]{0, -1, 0});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the button click posted, without moving the clock.
        idle(0);
        return splash;
    }

    @Test
    public void adNotReadyTimesOutToMainOnce() {
        setUp(true);
        SplashActivity splash = start();
        assertSame(splash.findViewById(R.id.splash_ad_container), ad.container);
        assertEquals(R.drawable.app_icon_cn, logo(splash));
        // The back key is swallowed while the splash waits.
        assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertMainAt(splash, ad.loadedAt + 5000);
        // A failure arriving after the timeout must not open MainActivity again.
        ad.listener.onAdFailed("late");
        assertNull(next(splash));
        // A splash destroyed right after setup must launch nothing when its timeout would have
        // fired.
        SplashActivity gone = Robolectric.buildActivity(SplashActivity.class).setup().destroy().get();
        idle(6000);
        assertNull(next(gone));
    }

    @Test
    public void permanentlyDeniedOffersSettingsOrGoesOn() {
        setUp(false);
        // The positive button opens this app's details page in settings and finishes the splash.
        SplashActivity splash = deny(AlertDialog.BUTTON_POSITIVE);
        Intent settings = next(splash);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());
        assertTrue(splash.isFinishing());

        // The negative button carries on, and MainActivity follows the usual 5 s ad timeout.
        splash = deny(AlertDialog.BUTTON_NEGATIVE);
        assertMainAt(splash, ad.loadedAt + 5000);
    }

    @Test
    public void adsDisabledOpensMainTwoSecondsAfterConfig() {
        setUp(true);
        ads.setEnabled(false);
        ads.setAdsConfig(null);
        SplashActivity splash = start();
        // Taken before loadAds, so with ads off MainActivity must appear exactly 2000 ms after the
        // config load is triggered.
        long loaded = SystemClock.uptimeMillis();
        ((AdApplication) app).loadAds();
        assertMainAt(splash, loaded + 2000);
    }

    @Test
    public void overseasLoadsAdAtOnceWithLogoPerBuild() {
        MarketHelper.initChannel("google_intl_free");
        setUp(false);
        SplashActivity splash = start();
        // No permission request is made even though none was granted. The facebook unit loads at
        // once into ad_container, not splash_ad_container.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals("facebook_splash", ad.id);
        assertSame(splash.findViewById(R.id.ad_container), ad.container);

        MarketHelper.initChannel("google_intl");
        // The google_intl build shows the pro logo, where the default channel showed app_icon_cn.
        assertEquals(R.drawable.app_icon_pro, logo(start()));
    }
}
