/*
 * Lists the device's GIF images from MediaStore in a four-column grid and lets the user preview,
 * select and delete them. loadPictures reads the files on a background task. Then, on the main
 * thread, it refills pictures, which is the adapter's own list, may put an ad item at index 0, and
 * attaches a native ad. selectionMode is turned on by a long click and turned off by cancel, back
 * or a finished delete. It decides whether an item click opens PicPreviewActivity and which
 * toolbar buttons are visible. Deletion maps the adapter's checked positions to items through
 * selectedItems, then removes the MediaStore rows, the file and the share record, and rebuilds the
 * views. The list is also reloaded on every onRestart.
 */
package com.lordavia.gifemoji.ui.activitys;

import android.Manifest;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.adapter.BaseNativeAdapter;
import com.lordavia.ad.adapter.NativeBannerAdapter;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.gifemoji.R;
import com.lordavia.gifemoji.bean.PhotoItem;
import com.lordavia.gifemoji.ui.adapter.PhotoAdapter;
import com.lordavia.gifemoji.ui.task.TaskRunner;
import com.lordavia.gifemoji.ui.views.MessageDialog;
import com.lordavia.gifemoji.utils.DensityUtils;
import com.lordavia.gifemoji.utils.ImageShareHelper;
import com.lordavia.gifemoji.utils.PermissionUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PicListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayout emptyMessageLayout;
    private TextView goToEditView;
    private ImageView historyButton, backButton, cancelButton, deleteButton;
    private boolean selectionMode = false;
    /**
     * Gap in dp, converted to pixels when the item width is computed.
     */
    private int spacing = 2;
    private List<PhotoItem> pictures;
    private PhotoAdapter adapter;
    /**
     * Keyed by positions in pictures, ad item included, which are the same keys as the adapter's
     * checked map; filled by collectSelected just before a delete.
     */
    private HashMap<Integer, PhotoItem> selectedItems = new HashMap<>();
    /**
     * Each pair of times holds the previous and the latest click, so a click within 1000 ms of the
     * one before it is ignored.
     */
    private long previousHistoryClickTime = 0;
    private long lastHistoryClickTime = 0;
    private long previousItemClickTime = 0;
    private long lastItemClickTime = 0;
    private Intent intent;
    private ImageShareHelper deleter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_list);
        intent = getIntent();
        recyclerView = findViewById(R.id.list);
        emptyMessageLayout = findViewById(R.id.empty_message);
        goToEditView = findViewById(R.id.go_to_edit);
        deleteButton = findViewById(R.id.delete);
        cancelButton = findViewById(R.id.cancel);
        backButton = findViewById(R.id.back);
        historyButton = findViewById(R.id.history);

        initViews();
    }

    /**
     * Also called again after a delete. Each call makes a new list and adapter, reattaches them
     * and sets every listener again, so the click and delete code always see the current pictures
     * list.
     */
    private void initViews() {

        pictures = new ArrayList<>();
        adapter = new PhotoAdapter(this, pictures);

        int screenWidth = DensityUtils.getScreenWidth(this);
        // A quarter of the screen minus the gap on both sides. With a 1080 px screen and dpToPx
        // giving 6 px for 2 dp: 1080 / 4 = 270, minus 12, gives 258 px.
        int imgWidth = screenWidth / 4 - (DensityUtils.dpToPx(this, spacing) * 2);
        adapter.setItemWidth(imgWidth);

        GridLayoutManager manager = new GridLayoutManager(this, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of type 1 span all four columns; every other item takes one cell.
                return adapter.getItemType(position) == 1 ? 4 : 1;
            }
        });

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // 读取SD卡权限
        boolean hasSDCardPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ||
                PermissionUtils.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // READ_EXTERNAL_STORAGE exists only from API 16 (Jelly Bean), so older versions count as
        // granted. Without the permission, the request uses code 101 and loading waits for
        // onRequestPermissionsResult.
        if (!hasSDCardPermission) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    101);
        } else {
            loadPictures();
        }

        adapter.setOnItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                previousItemClickTime = lastItemClickTime;
                lastItemClickTime = System.currentTimeMillis();
                // Both times are updated before the check. A tap at 5600 ms after one at 5000 ms
                // is dropped (600 < 1000), and the first tap always passes because the previous
                // time starts at 0.
                if ((lastItemClickTime - previousItemClickTime) < 1000) {
                    return;
                }
                // 在非选中模式下才响应单击事件，否则会引发item打开图册
                if (!selectionMode) {
                    // 由于无论何时，第一个条目可能是广告条目，所以如果是在非选择模式下，始终要先判断
                    PhotoItem firstItem = pictures.get(0);
                    if (firstItem.isAd()) {
                        // Removing the ad shifts every item down by one, so adapter position 3
                        // becomes pictures index 2. The ad stays out of the list until the next
                        // loadPictures, and the whole list, not just the tapped item, goes to the
                        // preview.
                        position -= 1;
                        pictures.remove(0); // 为了预览图片浏览，在这里先移除广告条目
                    }
                    String imgPath = pictures.get(position).getFilePath();
                    Intent imgDisplayIntent = new Intent(PicListActivity.this,
                            PicPreviewActivity.class);
                    imgDisplayIntent.putExtra("flag_position", position);
                    imgDisplayIntent.putExtra("intent_img_path", imgPath);
                    imgDisplayIntent.putExtra("image_list", (Serializable) pictures);
                    startActivity(imgDisplayIntent);
                }
            }
        });

        adapter.setOnItemLongClickListener(new PhotoAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                historyButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                // Selection mode stops item clicks from opening the preview and swaps the toolbar
                // buttons.
                selectionMode = true;
                backButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is cleared first; if selection mode is still on, onBackPressed
                // only leaves that mode instead of closing the screen.
                selectedItems.clear();
                adapter.clearChecked();
                onBackPressed();
            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousHistoryClickTime = lastHistoryClickTime;
                lastHistoryClickTime = System.currentTimeMillis();
                if ((lastHistoryClickTime - previousHistoryClickTime) < 1000) {
                    return;
                }
                Intent intent = new Intent(PicListActivity.this, HistoryActivity.class);
                startActivity(intent);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItems.clear();
                adapter.clearChecked();
                selectionMode = false;
                historyButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                // Same reset as the selection branch of onBackPressed.
                adapter.setSelectMode(0);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = 0;
                // Only entries whose value is true count, so a map holding only false entries
                // still shows the warning.
                for (Map.Entry<Integer, Boolean> entry : adapter.getCheckedMap().entrySet()) {
                    if (entry.getValue()) {
                        count++;
                    }
                }
                if (count == 0) {
                    showSelectWarning();
                } else {
                    showDeleteDialog();
                }
            }
        });
    }


    private void loadPictures() {
        // The query runs off the main thread, and the list and views are touched only in
        // onPostExecute.
        TaskRunner.execute(new AsyncTask<Object, Object, List<PhotoItem>>() {

            @Override
            protected List<PhotoItem> doInBackground(Object... objects) {
                return loadGifFiles();
            }

            @Override
            protected void onPostExecute(List<PhotoItem> photoItems) {
                super.onPostExecute(photoItems);
                // pictures, the adapter's list, is refilled here on the main thread. The ad
                // inserted below shifts pictures by one too, which is why the click and delete
                // code index pictures the way the adapter does.
                pictures.clear();
                pictures.addAll(photoItems);
                if (pictures.isEmpty()) {
                    emptyMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyMessageLayout.setVisibility(View.GONE);
                }

                // 判断是否要添加广告
                AdManager adManager = AdManager.getInstance();
                // The ad item is added only when ads are enabled and the interval is not zero. It
                // is added even when there are no GIFs, after the empty message has already been
                // set from the list without it.
                if (adManager.isEnabled() && adManager.getInterval() != 0) {
                    PhotoItem adItem = new PhotoItem();
                    adItem.setName("_AD_1");
                    adItem.setAd(true);
                    pictures.add(0, adItem); // 添加广告
                }
                adapter.setData(pictures);
                adapter.notifyDataSetChanged();
                NativeBannerAdapter nativeAdapter;
                // 构造Native；
                if (MarketHelper.getInstance().isFacebook()) {
                    String adUnitId = adManager.getAppConfig("facebook").getValue("native_showcase_list");
                    nativeAdapter = adManager.createNativeAd("facebook", PicListActivity.this, adUnitId);
                    nativeAdapter.setStyle(1);
                } else if (MarketHelper.getInstance().isXiaomi()) {
                    String adUnitId = adManager.getAppConfig("xiaomi").getValue("native_showcase_list");
                    nativeAdapter = adManager.createNativeAd("xiaomi", PicListActivity.this, adUnitId);
                } else if (MarketHelper.getInstance().isTencentChannel()) {
                    String adUnitId = adManager.getAppConfig("qq").getValue("native_showcase_list");
                    nativeAdapter = adManager.createNativeAd("qq", PicListActivity.this, adUnitId);
                } else {
                    String adUnitId = adManager.getDefaultAppConfig().getNativeId();
                    nativeAdapter = adManager.createNativeAd(PicListActivity.this, adUnitId);
                }
                adapter.setNativeAdapter(nativeAdapter);
                // If attaching or setting the listener throws, the error is logged and the list
                // stays as loaded; String.valueOf turns a null message into "null".
                try {
                    nativeAdapter.attach(recyclerView, 1);
                    nativeAdapter.setOnAdLoadListener(new BaseNativeAdapter.OnAdLoadListener(){

                        @Override
                        public void onAdLoaded(int index) {
                            // Only index -1 triggers a full refresh; other indexes do nothing
                            // here.
                            if (index == -1) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception e){
                    Log.e("PicListActivity", String.valueOf(e.getMessage()));
                }
            }

        });
    }

    /**
     * The GIFs in MediaStore.Images, newest first. A null cursor gives an empty list.
     */
    private List<PhotoItem> loadGifFiles() {
        List<PhotoItem> items = new ArrayList<>();
        // The projection order fixes the column indexes read below: 0 is the id, 1 the display
        // name and 2 the file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/gif"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return items;
        }
        // The cursor is closed in finally even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                PhotoItem item = new PhotoItem();
                item.setId(cursor.getLong(0));
                item.setName(cursor.getString(1));
                item.setFilePath(cursor.getString(2));
                // The content URI is the images URI with the id appended, which deleteSelected
                // later splits back into the id.
                item.setContentUri(ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.getId()).toString());
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    private void showDeleteDialog() {
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setCancelable(true);
        messageDialog.setCanceledOnTouchOutside(true);
        messageDialog.setTitle(getString(R.string.delete));
        messageDialog.setMessage(getString(R.string.dialog_text_delete));
        messageDialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // collectSelected must run first, because deleteSelected looks up each
                        // checked position in selectedItems. initViews then rebuilds the list and,
                        // with permission granted, reloads it from MediaStore.
                        collectSelected();
                        deleteSelected(adapter.getCheckedMap(), selectedItems);
                        selectedItems.clear();
                        adapter.clearChecked();
                        selectionMode = false;
                        adapter.setSelectMode(0);
                        initViews();
                        cancelButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                        historyButton.setVisibility(View.VISIBLE);
                    }
                });
        messageDialog.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        messageDialog.show();
    }

    private void deleteSelected(HashMap<Integer, Boolean> checkedMap,
            HashMap<Integer, PhotoItem> dataMap) {

        deleter = new ImageShareHelper();

        // Only entries marked true are deleted; collectSelected stores the false ones too, but
        // they are skipped here.
        for (Map.Entry<Integer, Boolean> entry : checkedMap.entrySet()) {
            if (entry.getValue()) {
                String mediaStorePath = dataMap.get(entry.getKey()).getContentUri();
                long imageId = dataMap.get(entry.getKey()).getId();
                // An empty content URI skips the MediaStore deletes, but the file and the share
                // record are still removed.
                if (!TextUtils.isEmpty(mediaStorePath)) {
                    // The MediaStore id is the last segment of the content URI. For example,
                    // ".../images/media/42" gives "42": the image row's _id and the thumbnail
                    // row's image_id.
                    mediaStorePath = Uri.parse(mediaStorePath).getLastPathSegment();
                    getContentResolver().delete(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
                            new String[] {
                                    mediaStorePath
                            });

                    // remove thumbnail on sd card
                    getContentResolver().delete(
                            MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
                            new String[] {
                                    mediaStorePath
                            });
                }

                final File file = new File(Uri.parse(dataMap.get(entry.getKey()).getFilePath()).getPath());
                file.delete();

                // Record removal uses the item's stored id, not the segment parsed from the URI.
                deleter.removeRecord(PicListActivity.this, imageId);

            }
        }
    }

    public void showSelectWarning() {
        Toast.makeText(this, getString(R.string.warning_photo),
                Toast.LENGTH_SHORT).show();
    }

    public void collectSelected() {
        // Copies every checked position, true or false, from pictures; positions include the ad
        // item at 0 when present, matching the adapter.
        Set<Integer> selections = adapter.getCheckedMap().keySet();
        for (Integer index : selections) {
            selectedItems.put(index, pictures.get(index));
        }
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back only leaves that mode and clears the selection; otherwise the
        // screen closes normally.
        if (selectionMode) {
            selectionMode = false;
            deleteButton.setVisibility(View.GONE);
            historyButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            adapter.setSelectMode(0);
            selectedItems.clear();
            adapter.clearChecked();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        loadPictures();
                    } else {
                        // shouldShowRequestPermissionRationale returns false after the user chose
                        // not to be asked again, so the dialog offers the app's settings page,
                        // where the permission can be turned on by hand. When it returns true,
                        // nothing is shown and nothing loads.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            new AlertDialog.Builder(this).setTitle(R.string.permission_read_storage)
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    Intent intent = new Intent();
                                                    intent.setAction(
                                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    intent.setData(Uri.fromParts("package",
                                                            getPackageName(), null));
                                                    startActivity(intent);
                                                }
                                            })
                                    .show();
                        }
                    }
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // The native ad is destroyed before super.onDestroy runs. The adapter has none if
        // onPostExecute never ran.
        if (adapter != null && adapter.getNativeAdapter() != null) {
            adapter.getNativeAdapter().destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Every return to this screen rereads MediaStore, which also puts back the ad item that an
        // item click removed.
        loadPictures(); // 重新加载图片列表
    }
}
