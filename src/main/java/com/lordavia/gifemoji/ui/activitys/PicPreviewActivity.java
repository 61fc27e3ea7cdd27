/*
 * Shows a swipeable preview of saved GIFs passed in the launching intent, opening at a given
 * index, and lets the user delete, edit, share or inspect the page on screen. onCreate reads the
 * list and start index, builds the ViewPager through initViewPager, wires the info button and, in
 * the free version, adds a banner ad. Each action indexes imageList by the pager's current item,
 * which assumes the adapter and imageList hold the same items in the same order. Any banner or
 * native ad view is resumed, paused on stop and destroyed along with the activity.
 */
package com.lordavia.gifemoji.ui.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.adapter.BaseBannerView;
import com.lordavia.ad.adapter.NativeAdView;
import com.lordavia.ad.AdManager;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.gifemoji.R;
import com.lordavia.gifemoji.bean.GifInfo;
import com.lordavia.gifemoji.bean.PhotoItem;
import com.lordavia.gifemoji.ui.adapter.PicPagerAdapter;
import com.lordavia.gifemoji.ui.dialog.GifInfoDialogFragment;
import com.lordavia.gifemoji.ui.views.MessageDialog;
import com.lordavia.gifemoji.ui.views.transformer.ZoomOutPageTransformer;
import com.lordavia.gifemoji.utils.DensityUtils;
import com.lordavia.gifemoji.utils.ImageShareHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class PicPreviewActivity extends BaseActivity {

    /**
     * Items shown by the pager. onCreate replaces this with the intent's "image_list" extra, or
     * with an empty list when that extra is absent.
     */
    private List<PhotoItem> imageList = new ArrayList<>();

    /**
     * Page to open first, taken from the "flag_position" extra and defaulting to 0.
     */
    private int position;
    private BaseBannerView bannerView;// 横幅广告
    private NativeAdView nativeAd;
    /**
     * In the free version, the banner height plus 6dp above and 6dp below, in pixels; otherwise it
     * stays 0.
     */
    private int bannerHeight = 0;
    private boolean destroyed = false;


    private ViewPager viewPager;
    private PicPagerAdapter adapter;

    /**
     * Millisecond timestamps of the previous and latest share taps, used to ignore a share tap
     * that comes within 1000 ms of the one before it.
     */
    private long prevClickTime = 0, clickTime = 0;

    /**
     * Removes the MediaStore rows for the item, asks the share helper to refresh the store by file
     * name, then deletes the file. Items without a media URI skip the row deletes.
     */
    private void deleteImage(PhotoItem img){
        String mediaUri = img.getContentUri();
        if(!TextUtils.isEmpty(mediaUri)){
            Uri uri = Uri.parse(mediaUri);

            // The row id is the URI's last segment. For example, a media URI ending in "/42"
            // deletes the image row with _id 42 and the thumbnail rows with image_id 42.
            String idString = uri.getLastPathSegment();
            getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"_id=?",new String[]{idString});
            getContentResolver().delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,MediaStore.Images.Thumbnails.IMAGE_ID + "=?",new String[]{idString});
        }

        new ImageShareHelper().refreshMediaStore(this,img.getName());

        Uri fileUri = Uri.parse(img.getFilePath());
        File file = new File(fileUri.getPath());
        file.delete();
    }

    /**
     * Looks up the float button reward id in the ad config and shows that reward ad on the
     * ad_float view. onCreate calls this in every version, not only the free one.
     */
    private void showFloatAd() {
        String rewardId = AdManager.getInstance().getAppConfig("tuia").getValue("float_button");
        AdManager.getInstance().createRewardAd("tuia", rewardId).show(this, findViewById(R.id.ad_float));
    }

    /**
     * Must run after onCreate sets imageList, because the adapter is built over that list. The
     * true flag draws pages in reverse order while the zoom-out transformer animates swipes.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.view_pager);
        adapter = new PicPagerAdapter(this, imageList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    /**
     * Asks for confirmation before deleting the current page. Cancel only closes the dialog.
     */
    private void showDeleteDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setTitle(getString(R.string.delete));
        dialog.setMessage(getString(R.string.dialog_text_delete));
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The file and its media rows are removed first, then the page at the same index
                // is dropped from the adapter.
                deleteImage(imageList.get(viewPager.getCurrentItem()));
                adapter.removeItem(viewPager.getCurrentItem());
                // When the last item is gone, this screen closes and the list screen comes
                // forward. SINGLE_TOP reuses that screen if it is already on top, and NO_ANIMATION
                // suppresses the transition.
                if (adapter.getCount() == 0) {
                    onBackPressed();
                    Intent intent = new Intent(PicPreviewActivity.this, PicListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }
            }
        });
        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Dispatches on the tapped view's id. The URI for the current file is built before the switch:
     * on API 24 and above through the app's FileProvider authority, because plain file URIs can't
     * be handed to other apps there, and as a file URI below that.
     */
    public void click(View view) {
        File file = new File(imageList.get(viewPager.getCurrentItem()).getFilePath());
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getApplicationContext(), "com.lordavia.emojigifmaker.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.delete:
                showDeleteDialog();
                break;
            case R.id.edit:
                // Edit passes the file path to GifEditActivity with operation code 1 and closes
                // this screen.
                Intent intent = new Intent(this, GifEditActivity.class);
                intent.putExtra("intent_gif_operation", 1);
                intent.putExtra("intent_img_path", imageList.get(viewPager.getCurrentItem()).getFilePath());
                startActivity(intent);
                finish();
                break;
            case R.id.share:
                // Example: taps at 10,000 and 10,600 ms differ by 600, so the second tap is
                // ignored. A third tap at 11,700 is 1,100 ms after the second and goes through.
                // The first tap is compared with 0, so it always passes.
                prevClickTime = clickTime;
                clickTime = System.currentTimeMillis();
                if(clickTime - prevClickTime < 1000) return;
                // prepareShare runs on the current item before the chooser opens. The shared
                // stream is the URI built at the top of the method, sent with a GIF MIME type.
                new ImageShareHelper().prepareShare(getApplicationContext(),imageList.get(viewPager.getCurrentItem()));
                Intent imageIntent = new Intent(Intent.ACTION_SEND);
                imageIntent.setType("image/gif");
                imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(imageIntent, getString(R.string.share)));
                break;
        }
    }

    /**
     * Collects path, duration, dimensions and file size for the current page. If decoding throws,
     * the exception is printed and only path and size are filled. The drawable is recycled right
     * after it is read, which frees its native frame memory. File.length gives 0 for a missing
     * file.
     */
    public GifInfo buildGifInfo() {
        String imgPath = imageList.get(viewPager.getCurrentItem()).getFilePath();
        GifDrawable gifDrawable = null;
        try {
            gifDrawable = new GifDrawable(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        GifInfo gifInfo = new GifInfo();
        if (imgPath != null) {
            gifInfo.setPath(imgPath);
        }
        if (gifDrawable != null) {
            gifInfo.setDuration(gifDrawable.getDuration());
            gifInfo.setWidth(gifDrawable.getIntrinsicWidth());
            gifInfo.setHeight(gifDrawable.getIntrinsicHeight());
            gifDrawable.recycle();
        }
        if (imgPath != null) {
            File file = new File(imgPath);
            gifInfo.setFileSize(file.length());
        }
        return gifInfo;
    }

    /**
     * finish() after the default back handling makes sure this screen closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_preview);
        position = getIntent().getIntExtra("flag_position", 0);
        // Unchecked cast: the extra must be a serializable List of PhotoItem. A missing extra
        // returns null, which is replaced by an empty list so the adapter never gets null.
        imageList = (List<PhotoItem>) getIntent().getSerializableExtra("image_list");
        if (imageList == null)
            imageList = new ArrayList<>();

        initViewPager();

        // The info button builds the current page's metadata and shows it in a dialog fragment
        // tagged "GifInfoDialogFragment".
        findViewById(R.id.btn_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GifInfo gifInfo = buildGifInfo();
                GifInfoDialogFragment dialogFragment = GifInfoDialogFragment.newInstance(gifInfo);
                dialogFragment.show(getSupportFragmentManager(), "GifInfoDialogFragment");
            }
        });

        ViewGroup bannerContainerView = findViewById(R.id.layout_bannerView);

        // Only the free version gets a banner. The container is sized to the banner height alone,
        // while bannerHeight also adds 6dp on each side. Whether the banner can be closed depends
        // on one store channel flag from MarketHelper.
        if (MarketHelper.getInstance().isFreeVersion()) {
            bannerHeight = getResources().getDimensionPixelOffset(R.dimen.ad_banner_height) + 2 * DensityUtils.dpToPx(this, 6.0F);
            ViewGroup.LayoutParams params = bannerContainerView.getLayoutParams();
            params.height = getResources().getDimensionPixelOffset(R.dimen.ad_banner_height);
            bannerContainerView.setLayoutParams(params);
            // 加载BannerView
            bannerView = AdManager.getInstance().createBannerView(this);
            bannerView.setAllowClose(MarketHelper.getInstance().isVivo());

            // The banner loads from the source named in the shared ads config, then is added to
            // the container.
            String source = AdManager.getInstance().getAdsConfig().getSource();
            bannerView.load(source);
            bannerContainerView.addView(bannerView);
        }
        showFloatAd();
    }

    @Override
    public void onDestroy() {
        // Ad views are released before super.onDestroy.
        destroyed = true;
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) bannerView.resume();
        if (nativeAd != null) nativeAd.resume();
    }

    /**
     * Ads pause in onStop rather than onPause, so they keep running while the activity is only
     * partly covered.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (bannerView != null) bannerView.pause();
        if (nativeAd != null) nativeAd.pause();
    }
}
