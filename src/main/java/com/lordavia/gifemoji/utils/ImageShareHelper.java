/*
 * Issues MediaStore deletes on external image rows, by id or by display name, and asks the media
 * scanner to index one GIF path; no state is kept between calls.
 */
package com.lordavia.gifemoji.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import com.lordavia.gifemoji.bean.PhotoItem;

/**
 * Keeps MediaStore's image rows in step with the GIF files: drops the rows of deleted files and
 * scans a file in before it is shared.
 */
public class ImageShareHelper {

    /** Deletes the MediaStore image row with this id. */
    public void removeRecord(Context context, long id) {
        // The id goes in as a bound selection argument, so it is matched as a value.
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "_id=?", new String[]{String.valueOf(id)});
    }

    /** Deletes the MediaStore image rows with this display name. */
    public void refreshMediaStore(Context context, String displayName) {
        // Every row with that name is removed, including rows for files in other folders.
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "_display_name=?", new String[]{displayName});
    }

    /** Scans the item's file into MediaStore so that other apps can read it. */
    public void prepareShare(Context context, PhotoItem item) {
        // The scan runs asynchronously with no callback, so the file may not be indexed yet when
        // this returns; the MIME type is always GIF.
        MediaScannerConnection.scanFile(context, new String[]{item.getFilePath()},
                new String[]{"image/gif"}, null);
    }
}
