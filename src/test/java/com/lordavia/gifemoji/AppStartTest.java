/*
 * Walks through the app's start in Robolectric. It checks the state the application sets up before
 * any screen runs, then drives SplashActivity's permission request through to MainActivity and
 * confirms that its menu is visible.
 */
package com.lordavia.gifemoji;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.lordavia.ad.AdManager;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.gifemoji.ui.activitys.MainActivity;
import com.lordavia.gifemoji.ui.activitys.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: AdApplication, then SplashActivity, on to MainActivity. Also the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    @After
    public void tearDown() {
        TestSupport.resetStatics();
    }

    @Test
    public void startsFromSplashToMainMenu() {
        // Before any activity runs, an ads config with splash source "admob" is already loaded,
        // and the channel reads as vivo and free.
        assertTrue(AdManager.getInstance().hasAdsConfig());
        assertEquals("admob", AdManager.getInstance().getAdsConfig().getSplashSource());
        assertTrue(MarketHelper.getInstance().isVivo());
        assertTrue(MarketHelper.getInstance().isFreeVersion());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadowSplash = shadowOf(splash);
        ShadowActivity.PermissionsRequest request = shadowSplash.getLastRequestedPermission();
        // The splash screen asks for all three permissions at once, in PERMISSIONS order, under
        // request code 1024.
        assertEquals(1024, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The permissions are granted in the shadow and also reported as 0, which is
        // PERMISSION_GRANTED, in the result.
        splash.onRequestPermissionsResult(1024, PERMISSIONS, new int[]{0, 0, 0});
        Intent next = shadowSplash.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Splash starts MainActivity and finishes itself, so back cannot return to it.
        assertTrue(splash.isFinishing());

        // MainActivity is built from the same intent that splash sent, and every menu entry and
        // the settings button must be visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int id : new int[]{R.id.menu_gif_maker, R.id.menu_gif_edit, R.id.menu_my_gif,
                R.id.menu_mp4_edit, R.id.menu_draw_gif, R.id.btn_setting}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        System.out.println("Started: SplashActivity -> MainActivity, menu shown");
    }
}
