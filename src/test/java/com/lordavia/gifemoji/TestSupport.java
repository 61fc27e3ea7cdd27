/*
 * FakeMediaStore keeps its rows and delete log in static lists. A test can therefore seed rows
 * with setUpMediaStore, let the app delete through the ContentResolver and read the log afterwards
 * without holding the provider instance. writeGif assembles the whole file in memory, then creates
 * parent folders and writes it in one go. resetStatics empties both fake lists along with the
 * singletons.
 */
package com.lordavia.gifemoji;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lordavia.ad.AdManager;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.core.rate.RateHelper;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shared test helpers: resets the app's singletons, writes real GIF files and fakes MediaStore.
 */
public final class TestSupport {
    /**
     * No instances; every member is static.
     */
    private TestSupport() {
    }

    /**
     * Robolectric keeps static state between tests: call from @After.
     */
    public static void resetStatics() {
        // The fields are looked up by name through reflection, so renaming instance or promptShown
        // in those classes breaks this only at run time.
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MarketHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(RateHelper.class, "promptShown", false);
        // The fake's lists are static and outlive each provider instance, so they are emptied
        // here.
        FakeMediaStore.rows.clear();
        FakeMediaStore.deletes.clear();
    }

    /**
     * Writes a GIF89a of the given logical size with one 1x1 frame per delay (1/100 s units).
     */
    public static File writeGif(File file, int width, int height, int... delays) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("GIF89a".getBytes("US-ASCII"));
        // Width and height are written low byte first, so 40 becomes 40, 0; values over 65535 lose
        // their upper bits.
        out.write(new byte[]{(byte) width, (byte) (width >> 8), (byte) height, (byte) (height >> 8),
                (byte) 0x80, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0});
        for (int delay : delays) {
            // Each delay is written low byte first in the same way: a.gif's 10 and 20 make 30
            // hundredths, the 300 ms its test expects.
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 0, (byte) delay, (byte) (delay >> 8), 0, 0});
            out.write(new byte[]{0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0});
        }
        out.write(0x3B);
        // The result of mkdirs is not checked; if the folder still does not exist, the open below
        // throws an IOException.
        file.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(out.toByteArray());
        } finally {
            // Closed in finally, so a failed write still releases the file.
            fos.close();
        }
        return file;
    }

    /**
     * Registers the fake MediaStore provider; rows are {id, display name, path, mime type}.
     */
    public static void setUpMediaStore(Object[]... rows) {
        // Adds to any rows already present instead of replacing them; with no arguments nothing is
        // added, but the provider is still registered.
        FakeMediaStore.rows.addAll(Arrays.asList(rows));
        // Binds FakeMediaStore to the MediaStore authority, so every MediaStore uri the app
        // resolves, images or thumbnails, reaches this provider.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * MediaStore.Images in memory: query honours "mime_type=?", delete "_id=?" and
     * "_display_name=?"; every delete is recorded as uri + " " + selection + " " + arg.
     */
    public static class FakeMediaStore extends ContentProvider {
        public static final List<Object[]> rows = new ArrayList<>();
        public static final List<String> deletes = new ArrayList<>();
        /**
         * Row layout: index 0 is the id, 1 the display name, 2 the path and 3 the mime type; query
         * and delete index rows through this order.
         */
        private static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A null projection returns all four columns.
            String[] columns = projection != null ? projection : COLUMNS.toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                // Only a selection starting with mime_type filters, comparing row[3] exactly with
                // args[0]. Any other selection, and the uri, are ignored, and every row comes
                // back.
                if (selection != null && selection.startsWith("mime_type") && !row[3].equals(args[0])) {
                    continue;
                }
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Each projected column must be one of the four; an unknown name gives index
                    // -1 and the lookup throws.
                    values[i] = row[COLUMNS.indexOf(columns[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Logged before matching, so deletes that remove nothing still show up; args must hold
            // at least one value.
            deletes.add(uri + " " + selection + " " + args[0]);
            // Any selection not starting with _id, such as image_id=? on the thumbnails uri,
            // matches on display name.
            int column = selection.startsWith("_id") ? 0 : 1;
            int count = 0;
            // Walks backwards so remove(i) never shifts a row not yet visited; String.valueOf lets
            // an Integer id 2 match the argument "2".
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (String.valueOf(rows.get(i)[column]).equals(args[0])) {
                    rows.remove(i);
                    count++;
                }
            }
            return count;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
