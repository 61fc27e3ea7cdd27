/*
 * Common screen base that calls initAds right after the parent onCreate, so subclasses hook ad
 * loading there.
 */
package com.lordavia.gifemoji.ui.activitys;

import android.os.Bundle;

import com.lordavia.core.activity.BaseAdActivity;

/**
 * Base of the app's screens: sets up the screen's ads once it is created.
 */
public class BaseActivity extends BaseAdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before a subclass's own onCreate body, so that screen's content view is not yet
        // set.
        initAds();
    }

    /** Screens that load ads at creation override this; the base loads none. */
    protected void initAds() {
    }

    /**
     * Empty, so a screen does nothing when an interstitial is shown unless it overrides this.
     */
    @Override
    public void onInterstitialShown() {
    }
}
