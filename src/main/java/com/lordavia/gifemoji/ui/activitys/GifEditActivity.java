/*
 * Shows one image file named by the "intent_img_path" extra.
 */
package com.lordavia.gifemoji.ui.activitys;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.lordavia.gifemoji.R;

/**
 * Shows the image handed in "intent_img_path".
 */
public class GifEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_edit);
        String path = getIntent().getStringExtra("intent_img_path");
        // Without the extra the image view stays empty. decodeFile returns null for an unreadable
        // file, which also leaves it blank.
        if (path != null) {
            ImageView imageView = findViewById(R.id.iv_gif);
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
