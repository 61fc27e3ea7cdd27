package com.lordavia.gifemoji.ui.activitys;

/**
 * The draw-GIF screen, opened from the main menu: a plain, empty screen.
 */
public class DrawGifActivity extends BaseActivity {
}
