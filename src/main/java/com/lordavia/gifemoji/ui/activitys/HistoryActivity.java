package com.lordavia.gifemoji.ui.activitys;

/**
 * The history screen, opened from My GIFs: a plain, empty screen.
 */
public class HistoryActivity extends BaseActivity {
}
