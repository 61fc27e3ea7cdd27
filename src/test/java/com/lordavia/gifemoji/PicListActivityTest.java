/*
 * Robolectric tests of PicListActivity's GIF grid: the read-permission flow, an ad row ahead of
 * the GIFs, previews, multi-select delete, and the native ad for each channel. setUp writes two
 * real GIF files and a fake MediaStore that holds them plus a PNG, then grants read access. The
 * helpers idle the main looper after each click so that posted work runs.
 */
package com.lordavia.gifemoji;

import android.content.Intent;
import android.os.*;
import android.provider.*;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.*;
import android.view.View;

import com.lordavia.ad.*;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.gifemoji.TestSupport.FakeMediaStore;
import com.lordavia.gifemoji.ui.activitys.*;
import com.lordavia.gifemoji.ui.adapter.PhotoAdapter;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class PicListActivityTest {
    static final String[] READ = {READ_EXTERNAL_STORAGE};
    PicListActivity act;
    RecyclerView list;
    String a, b;

    @Before
    public void setUp() throws Exception {
        // AsyncTask work runs inline on the calling thread instead of in a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File dir = Environment.getExternalStorageDirectory();
        a = TestSupport.writeGif(new File(dir, "a.gif"), 8, 8, 10).getPath();
        b = TestSupport.writeGif(new File(dir, "b.gif"), 8, 8, 10).getPath();
        // Rows list b before a, and the PNG row must never appear in the grid.
        TestSupport.setUpMediaStore(new Object[]{2L, "b.gif", b, "image/gif"},
                new Object[]{1L, "a.gif", a, "image/gif"}, new Object[]{3L, "c.png", "/c.png", "image/png"});
        grant();
    }

    @After
    public void tearDown() {
        TestSupport.resetStatics();
    }

    void start() {
        act = Robolectric.buildActivity(PicListActivity.class).setup().get();
        list = act.findViewById(R.id.list);
        idle();
    }

    void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
    }

    void idle() {
        ShadowLooper.idleMainLooper();
    }

    PhotoAdapter adapter() {
        return (PhotoAdapter) list.getAdapter();
    }

    View cell(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    void click(View view) {
        view.performClick();
        idle();
    }

    void tap(int id) {
        click(act.findViewById(id));
    }

    void clickOk() {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    void assertShown(int visibility, int... ids) {
        for (int id : ids) {
            assertEquals(visibility, act.findViewById(id).getVisibility());
        }
    }

    Intent next() {
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void asksForStorageOffersSettingsThenListsGifsAfterAnAdRow() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ);
        start();
        // With read access denied, start asks under request code 101. The bare next() call clears
        // the started-activity queue, so the next intent read below is the settings screen.
        assertEquals(101, shadowOf(act).getLastRequestedPermission().requestCode);
        assertArrayEquals(READ, shadowOf(act).getLastRequestedPermission().requestedPermissions);
        next();
        ShadowPackageManager pm = Shadow.extract(act.getPackageManager());
        pm.setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        // A denial while a rationale can still be shown raises no dialog. A denial without a
        // rationale raises one, and its OK opens this app's details settings.
        act.onRequestPermissionsResult(101, READ, new int[]{-1});
        assertNull(ShadowDialog.getLatestDialog());
        pm.setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        act.onRequestPermissionsResult(101, READ, new int[]{-1});
        clickOk();
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + act.getPackageName(), settings.getDataString());

        grant();
        act.onRequestPermissionsResult(101, READ, new int[]{0});
        // After the grant, the list stays empty until the looper runs. It then holds the ad row
        // plus two GIFs, and the ad row at position 0 has span size 4.
        assertEquals(0, adapter().getItemCount());
        idle();
        assertEquals(3, adapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(0));
        assertShown(GONE, R.id.empty_message);
    }

    @Test
    public void noGifsShowEmptyMessageAndAdRowNeedsAdsOnWithAnInterval() {
        FakeMediaStore.rows.subList(0, 2).clear();
        AdManager.getInstance().setInterval(0);
        // With only the PNG left and interval 0, there is no ad row and the empty message shows.
        // Interval 15 with ads disabled also gives no row.
        start();
        assertShown(VISIBLE, R.id.empty_message);
        assertEquals(0, adapter().getItemCount());

        AdManager.getInstance().setInterval(15);
        AdManager.getInstance().setEnabled(false);
        start();
        assertEquals(0, adapter().getItemCount());
    }

    @Test
    public void tapOpensPreviewOfThatGifAndQuickTapsAreDropped() {
        start();
        // After the ad row the order follows MediaStore's (b, a), so cell 2 is a: the preview gets
        // GIF index 1 and the two-item list.
        cell(2).performClick();
        Intent preview = next();
        assertEquals(PicPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("flag_position", -1));
        assertEquals(a, preview.getStringExtra("intent_img_path"));
        assertEquals(2, ((List<?>) preview.getSerializableExtra("image_list")).size());

        // A second tap right after the first is dropped, so no screen starts.
        cell(1).performClick();
        assertNull(next());
    }

    @Test
    public void longPressSelectsAndDeleteRemovesCheckedGifs() {
        start();
        // The long press enters select mode and checks b, swapping the header buttons; later taps
        // check cells instead of opening previews.
        cell(1).performLongClick();
        idle();
        assertShown(VISIBLE, R.id.delete, R.id.cancel);
        assertShown(GONE, R.id.back, R.id.history);
        click(cell(2));
        assertNull(next());

        tap(R.id.delete);
        // Confirming erases both files and their rows through six delete calls, leaving the PNG
        // row and just the ad row, with the empty message and normal header back.
        clickOk();
        assertEquals(1, FakeMediaStore.rows.size());
        assertEquals(6, FakeMediaStore.deletes.size());
        assertFalse(new File(a).exists() || new File(b).exists());
        assertEquals(1, adapter().getItemCount());
        assertShown(VISIBLE, R.id.empty_message, R.id.back, R.id.history);
        assertShown(GONE, R.id.delete, R.id.cancel);
    }

    @Test
    public void nothingCheckedWarnsCancelOrBackLeaveSelectModeThenHistoryAndBack() {
        start();
        cell(1).performLongClick();
        idle();
        // Tapping the only checked cell unchecks it, so delete shows the warning toast and no
        // dialog.
        click(cell(1));
        tap(R.id.delete);
        assertEquals(act.getString(R.string.warning_photo), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        click(cell(2));
        tap(R.id.cancel);
        assertTrue(adapter().getCheckedMap().isEmpty());
        assertShown(GONE, R.id.delete, R.id.cancel);
        assertShown(VISIBLE, R.id.back, R.id.history);

        cell(2).performLongClick();
        // In select mode, back leaves the mode and clears the checks instead of finishing the
        // activity.
        act.onBackPressed();
        assertFalse(act.isFinishing());
        assertTrue(adapter().getCheckedMap().isEmpty());
        assertShown(GONE, R.id.delete);

        tap(R.id.history);
        assertEquals(HistoryActivity.class.getName(), next().getComponent().getClassName());
        tap(R.id.back);
        assertTrue(act.isFinishing());
    }

    @Test
    public void nativeAdIsMadePerChannelAndAttachedToTheList() {
        AppConfig config = new AppConfig();
        config.putValue("native", "n");
        config.putValue("native_showcase_list", "l");
        AdManager.getInstance().putAppConfig("admob", config);
        AdManager.getInstance().putAppConfig("facebook", config);
        start();
        // The default channel's native adapter uses the "native" unit. The free overseas channel
        // takes "native_showcase_list" with style 1 and the list's RecyclerView.
        assertEquals("n", getField(adapter().getNativeAdapter(), "unitId"));
        MarketHelper.initChannel("google_intl_free");
        start();
        Object ad = adapter().getNativeAdapter();
        assertEquals("l", getField(ad, "unitId"));
        assertEquals(1, (int) getField(ad, "style"));
        assertEquals(list, getField(ad, "recyclerView"));
    }
}
