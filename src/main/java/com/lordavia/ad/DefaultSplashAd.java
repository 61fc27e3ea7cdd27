/*
 * Placeholder splash that reports failure straight away, so the splash flow moves on without an
 * ad.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.adapter.SplashAd;

/**
 * The splash ad used when no SDK adapter gives one: it has no ad, so it reports a failure and the
 * splash goes on.
 */
public class DefaultSplashAd extends SplashAd {
    public DefaultSplashAd(String unitId) {
        super(unitId);
    }

    @Override
    public void loadInto(Activity activity, ViewGroup container) {
        // With no listener set, the call does nothing and the activity and container are
        // untouched.
        if (listener != null) {
            listener.onAdFailed("no ad");
        }
    }
}
