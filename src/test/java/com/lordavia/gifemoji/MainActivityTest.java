/*
 * Robolectric tests of MainActivity's menu, ad slots and exit dialog. setUp gives AdManager a
 * FakeAds for every source and a config that maps each placement key to itself, so each ad call
 * writes a recognizable entry to log. main() clears log after setup, and pick() drives the photo
 * picker.
 */
package com.lordavia.gifemoji;

import android.app.*;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.*;

import com.lordavia.ad.*;
import com.lordavia.ad.adapter.*;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.gifemoji.ui.activitys.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final List<String> log = new ArrayList<>();
    static final String[] W = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppConfig cfg = new AppConfig();
        // Unit ids equal the placement keys, so an entry such as "banner true" names the placement
        // that made the call.
        for (String k : "banner native interstitial float_button native_exit".split(" ")) cfg.putValue(k, k);
        AdManager.getInstance().setProvider(new AdManager.AdProvider() {
            public AdSdkAdapter getAdapter(String source) { return new FakeAds(); }
            public AppConfig getAppConfig(String source) { return cfg; }
        });
        AdManager.getInstance().init(app, "admob,tuia,xiaomi");
    }

    @After
    public void tearDown() {
        TestSupport.resetStatics();
    }

    @Test
    public void gifMakerAndGifEditPickPhotos() {
        // Two GIF rows, with paths /a and /b, for the picker to list.
        TestSupport.setUpMediaStore(new Object[]{1L, "a", "/a", "image/gif"}, new Object[]{2L, "b", "/b", "image/gif"});
        MainActivity m = main();
        m.findViewById(R.id.menu_gif_maker).performClick();
        // The GIF maker asks for write access under request code 3, and the picker opens only
        // after the grant result arrives.
        assertEquals(3, shadowOf(m).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(W);
        m.onRequestPermissionsResult(3, W, new int[]{0});
        // Picking rows 0 and 1 sends operation 0 with both paths in order, and GifEditActivity
        // decodes its bitmap from the first path.
        Intent edit = pick(m, 0, 1);
        assertEquals(0, edit.getIntExtra("intent_gif_operation", -1));
        assertEquals(Arrays.asList("/a", "/b"), edit.getStringArrayListExtra("photo_paths_list"));
        Activity g = Robolectric.buildActivity(GifEditActivity.class, edit).setup().get();
        assertEquals("/a", shadowOf(((BitmapDrawable) ((ImageView) g.findViewById(R.id.iv_gif)).getDrawable()).getBitmap()).getCreatedFromPath());
        m.findViewById(R.id.menu_gif_edit).performClick();
        // GIF edit picks one row and gets operation 1 with that single path.
        edit = pick(m, 1);
        assertEquals(1, edit.getIntExtra("intent_gif_operation", -1));
        assertEquals("/b", edit.getStringExtra("intent_img_path"));
    }

    @Test
    public void menuOpensScreens() {
        MainActivity m = main();
        int[] ids = {R.id.menu_draw_gif, R.id.menu_my_gif, R.id.menu_mp4_edit, R.id.btn_setting};
        Class<?>[] to = {DrawGifActivity.class, PicListActivity.class, VideoActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            m.findViewById(ids[i]).performClick();
            // Only the draw screen waits for the write grant before it starts.
            if (i == 0) {
                shadowOf(app).grantPermissions(W);
                m.onRequestPermissionsResult(3, W, new int[]{0});
            }
            assertEquals(to[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void adButtonOnlyInOverseasFreeBuild() {
        // The ad button stays hidden in the default build and in the non-free overseas build,
        // which also gets no banner. In the free overseas build, a click on it loads
        // "interstitial".
        assertEquals(View.GONE, main().findViewById(R.id.btn_ad).getVisibility());
        MarketHelper.initChannel("google_intl");
        MainActivity m = main();
        assertEquals(View.GONE, m.findViewById(R.id.btn_ad).getVisibility());
        assertEquals(0, ((ViewGroup) m.findViewById(R.id.layout_bannerView)).getChildCount());
        MarketHelper.initChannel("google_intl_free");
        main().findViewById(R.id.btn_ad).performClick();
        assertEquals(Arrays.asList("interstitial"), log);
    }

    @Test
    public void freeBuildBannerAndFloatAd() {
        // The whole lifecycle runs without main(), so setup's entries stay in log. The banner gets
        // the ad_banner_height height, loads with allowClose true and follows resume, stop and
        // destroy, while the float ad goes into ad_float.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy().get();
        ViewGroup banner = m.findViewById(R.id.layout_bannerView);
        assertEquals(app.getResources().getDimensionPixelOffset(R.dimen.ad_banner_height), banner.getLayoutParams().height);
        assertEquals(1, banner.getChildCount());
        assertEquals(Arrays.asList("banner true", "float_button " + R.id.ad_float, "resume", "stop", "destroy"), log);
    }

    @Test
    public void backShowsExitDialog() {
        MainActivity m = main();
        // While the dialog still offers rating, cancel closes the app and sure opens the market
        // details page.
        press(back(m), R.id.btn_cancel);
        assertTrue(m.isFinishing());
        m = main();
        press(back(m), R.id.btn_sure);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(m).getNextStartedActivity().getDataString());
        View d = back(m);
        // After rating, the dialog hides the rate prompt and puts the native unit into
        // ad_container instead. Cancel then keeps the app open and sure closes it.
        assertEquals(View.GONE, d.findViewById(R.id.rate_prompt_layout).getVisibility());
        assertEquals(Arrays.asList("native " + R.id.ad_container), log);
        press(d, R.id.btn_cancel);
        assertFalse(m.isFinishing());
        press(back(m), R.id.btn_sure);
        assertTrue(m.isFinishing());
        // The xiao_mi_free channel fills the container from native_exit instead.
        MarketHelper.initChannel("xiao_mi_free");
        back(main());
        assertEquals(Arrays.asList("native_exit " + R.id.ad_container), log);
    }

    private MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        log.clear();
        return m;
    }

    private Intent pick(MainActivity m, int... rows) {
        Intent request = shadowOf(m).getNextStartedActivityForResult().intent;
        Activity p = Robolectric.buildActivity(PhotoPickerActivity.class, request).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0);
        // The list is child 0 and the confirm button child 1 of the picker's content root. Each
        // row index is used as both position and id.
        for (int r : rows) ((ListView) root.getChildAt(0)).performItemClick(null, r, r);
        root.getChildAt(1).performClick();
        // Feeding the picker's result back is what makes MainActivity start the next screen.
        shadowOf(m).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        return shadowOf(m).getNextStartedActivity();
    }

    private View back(MainActivity m) {
        m.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Idling lets the fragment transaction commit, so the dialog can be found by its tag.
        ShadowLooper.idleMainLooper();
        return m.getSupportFragmentManager().findFragmentByTag("ExitDialogFragment").getView();
    }

    private void press(View dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Every fake ad logs its unit id: native and reward ads add the container's id, banners add
     * allowClose, and the banner lifecycle calls log their own names.
     */
    class FakeAds extends AdSdkAdapter {
        public BaseBannerView createBannerView(Context c) {
            return new BaseBannerView(c) {
                public void loadAd(String id) { log.add(id + " " + allowClose); }
                public void resume() { log.add("resume"); }
                public void stop() { log.add("stop"); }
                public void destroy() { log.add("destroy"); }
            };
        }

        public RewardAdapter createRewardAd(String id) {
            return new RewardAdapter(id) { public void show(Activity a, ViewGroup v) { log.add(unitId + " " + v.getId()); } };
        }

        public InterstitialAdapter createInterstitialAd(Activity a, String id) {
            return new InterstitialAdapter(a, id) { public void loadAd() { log.add(unitId); } };
        }

        public NativeAdView createNativeAdForView(Activity a, String id) {
            return new NativeAdView(a, id) { public void attachTo(ViewGroup v) { log.add(unitId + " " + v.getId()); } };
        }
    }
}
