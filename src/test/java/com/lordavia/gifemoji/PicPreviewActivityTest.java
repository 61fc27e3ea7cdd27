/*
 * Robolectric tests drive PicPreviewActivity over three files in the external storage gif folder.
 * Two are real GIFs made by TestSupport.writeGif and one is a text file that only carries the .gif
 * name; each is wrapped in a PhotoItem whose content uri ends in its 1-based index.
 * start(position) hands the activity the position, that file's path and the whole item list. tap()
 * clicks a view, runs posted main-looper work and returns the next launched intent. The tests then
 * read the pager, dialogs, FakeMediaStore's delete log and the recorded ad calls, and shared
 * static state is cleared in setUp and tearDown.
 */
package com.lordavia.gifemoji;

import android.app.Activity;
import android.content.*;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.*;
import android.widget.TextView;

import com.lordavia.ad.*;
import com.lordavia.ad.adapter.*;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.gifemoji.bean.PhotoItem;
import com.lordavia.gifemoji.ui.activitys.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicPreviewActivityTest {
    /**
     * Filled in setUp in file order, so items.get(i) always describes files[i].
     */
    private final ArrayList<PhotoItem> items = new ArrayList<>();
    private final File[] files = new File[3];
    /**
     * Item i gets MEDIA + "/" + (i + 1), so b.gif at index 1 has id 2, the id the delete test
     * expects in its first logged delete.
     */
    private static final String MEDIA = "content://media/external/images/media";
    /**
     * FakeSdk's banner and reward ads append to this, one comma-terminated entry per call, so the
     * ad test can compare the whole call order as one string.
     */
    private String seen = "";

    @Before
    public void setUp() throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        File dir = new File(Environment.getExternalStorageDirectory(), "gif");
        // a.gif is 40 x 30 with two frames of 10 and 20 hundredths of a second, which the info
        // dialog must report as 300 ms.
        TestSupport.writeGif(files[0] = new File(dir, "a.gif"), 40, 30, 10, 20);
        TestSupport.writeGif(files[1] = new File(dir, "b.gif"), 8, 6, 5);
        // Plain text under a .gif name, so the info dialog has to fall back to 0 ms and 0 x 0 for
        // it.
        Files.write((files[2] = new File(dir, "c.gif")).toPath(), "not a gif".getBytes());
        for (int i = 0; i < 3; i++) {
            PhotoItem item = new PhotoItem();
            item.setName(files[i].getName());
            item.setFilePath(files[i].getPath());
            item.setContentUri(MEDIA + "/" + (i + 1));
            items.add(item);
        }
        // Called with no rows, so queries return nothing; what matters is that deletes reach
        // FakeMediaStore and get logged.
        TestSupport.setUpMediaStore();
    }

    @After
    public void tearDown() {
        TestSupport.resetStatics();
    }

    private PicPreviewActivity start(int position) {
        Intent intent = new Intent().putExtra("flag_position", position)
                .putExtra("intent_img_path", files[position].getPath()).putExtra("image_list", items);
        // setup() takes the activity through create, start and resume, so the pager and buttons
        // exist when this returns.
        return Robolectric.buildActivity(PicPreviewActivity.class, intent).setup().get();
    }

    private Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Clicks may post their work, so idling first lets a launch reach the queue; the result is
        // null when nothing was started.
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void pagesStartAtPositionZoomedOut() {
        ViewPager pager = start(1).findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        int side = 0;
        // Child order need not match page order, so the loop only counts children scaled to 0.85
        // with alpha 0.5. A count of two out of three means both neighbours of page 1 are shrunk
        // and the current page is not.
        for (int i = 0; i < 3; i++) {
            side += pager.getChildAt(i).getScaleX() == 0.85f && pager.getChildAt(i).getAlpha() == 0.5f ? 1 : 0;
        }
        assertEquals(2, side);
    }

    @Test
    public void deleteDropsRowsAndPageLastReturnsToList() {
        PicPreviewActivity a = start(1);
        ViewPager pager = a.findViewById(R.id.view_pager);
        // Starting on page 1, each confirmed delete removes the current page, so the count goes 2,
        // 1, 0 and the last pass empties the pager.
        for (int n = 2; n >= 0; n--) {
            tap(a, R.id.delete);
            // button1 is the dialog's positive button, which confirms the delete.
            ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(n, pager.getAdapter().getCount());
        }
        for (File f : files) assertFalse(f.exists());
        // Only the first deletion, b.gif with id 2, is checked. It removes the media row by _id,
        // then thumbnails by image_id, then the media row again by display name, each in the "uri
        // selection arg" form FakeMediaStore logs.
        assertEquals(Arrays.asList(MEDIA + " _id=? 2", "content://media/external/images/thumbnails image_id=? 2",
                MEDIA + " _display_name=? b.gif"), TestSupport.FakeMediaStore.deletes.subList(0, 3));
        // Deleting the last page sends the user back to PicListActivity and finishes the preview.
        assertEquals(PicListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void editOpensCurrentFileAndCloses() {
        PicPreviewActivity a = start(1);
        Intent edit = tap(a, R.id.edit);
        assertEquals(GifEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("intent_gif_operation", 0));
        assertEquals(files[1].getPath(), edit.getStringExtra("intent_img_path"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareSendsContentUriOncePerSecond() {
        PicPreviewActivity a = start(1);
        // The first click is made without tap, and the second follows at the same clock time,
        // inside the one-second window. The chooser that tap returns is therefore the one queued
        // by the first click, and the null check proves the second click started nothing.
        a.findViewById(R.id.share).performClick();
        Intent chooser = tap(a, R.id.share);
        assertNull(shadowOf(a).getNextStartedActivity());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/gif", send.getAction() + " " + send.getType());
        // The stream is a FileProvider uri built from the file path, with external storage mapped
        // to the "external" segment, not the item's MediaStore uri.
        assertEquals("content://com.lordavia.emojigifmaker.fileprovider/external/gif/b.gif",
                String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void infoShowsGifDetails() {
        PicPreviewActivity a = start(0);
        // Runs for pages 0 and 2 only: the valid a.gif and the unreadable c.gif.
        for (int i = 0; i < 3; i += 2) {
            ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(i);
            tap(a, R.id.btn_info);
            View v = a.getSupportFragmentManager().findFragmentByTag("GifInfoDialogFragment").getView();
            String s = "";
            for (int id : new int[]{R.id.tv_path, R.id.tv_duration, R.id.tv_size, R.id.tv_file_size}) {
                s += ((TextView) v.findViewById(id)).getText() + "|";
            }
            // Worked: page 0 gives delays 10 + 20 = 30 hundredths, shown as "300 ms", and "40 x
            // 30"; page 2 gives zeros. The file size goes through Formatter, so the expected text
            // follows the device's unit format.
            assertEquals(files[i] + (i == 0 ? "|300 ms|40 x 30|" : "|0 ms|0 x 0|")
                    + Formatter.formatFileSize(a, files[i].length()) + "|", s);
        }
    }

    @Test
    public void freeBuildShowsBannerAndFloatAdBackCloses() {
        AdManager.getInstance().setProvider(new FakeSdk());
        AdManager.getInstance().init(RuntimeEnvironment.getApplication(), "gdt,admob,tuia");
        // This is what a tuia float reward ad reports when shown in the ad_float container: the
        // unit id, then the container's view id.
        String f = "tuia" + R.id.ad_float + ",";
        PicPreviewActivity a = start(0);
        // The first start used the default channel; the next two run under google_intl_free and
        // then vivo.
        MarketHelper.initChannel("google_intl_free");
        start(0);
        MarketHelper.initChannel("vivo");
        start(0);
        // Expected per start: the default channel shows the admob banner with allowClose true plus
        // the tuia float ad. google_intl_free shows the banner with allowClose false plus the
        // float ad, and vivo shows only the float ad.
        assertEquals("admobtrue," + f + "admobfalse," + f + f, seen);
        // Back is tapped on the first activity, which is still open.
        tap(a, R.id.back);
        assertTrue(a.isFinishing());
    }

    /**
     * Acts as both provider and adapter for every source. The config maps banner and float_button
     * to the source name, so each ad's unit id equals the source that supplied it.
     */
    private class FakeSdk extends AdSdkAdapter implements AdManager.AdProvider {
        public AdSdkAdapter getAdapter(String source) {
            return this;
        }

        public AppConfig getAppConfig(String source) {
            AppConfig c = new AppConfig();
            c.putValue("banner", source);
            c.putValue("float_button", source);
            return c;
        }

        public BaseBannerView createBannerView(Context c) {
            return new BaseBannerView(c) {
                public void loadAd(String id) {
                    // Logs the unit id followed by the allowClose flag inherited from
                    // BaseBannerView.
                    seen += id + allowClose + ",";
                }
            };
        }

        public RewardAdapter createRewardAd(String id) {
            return new RewardAdapter(id) {
                public void show(Activity a, ViewGroup g) {
                    // Logs the unit id followed by the id of the container the ad is shown in.
                    seen += unitId + g.getId() + ",";
                }
            };
        }
    }
}
