package com.lordavia.gifemoji.ui.activitys;

/**
 * The MP4-to-GIF screen, opened from the main menu: a plain, empty screen.
 */
public class VideoActivity extends BaseActivity {
}
