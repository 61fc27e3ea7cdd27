package com.lordavia.gifemoji.ui.activitys;

/**
 * The first commit only opens this screen: it is an empty one.
 */
public class VideoActivity extends BaseActivity {
}
