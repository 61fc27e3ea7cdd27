/*
 * Interstitial used when no SDK adapter supplies one; its loadAd does nothing, so nothing is
 * requested.
 */
package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.ad.adapter.InterstitialAdapter;

public class InterstitialAd extends InterstitialAdapter {
    public InterstitialAd(Activity activity, String unitId) {
        super(activity, unitId);
    }

    @Override
    public void loadAd() {

    }
}
