/*
 * Fallback native view that only passes the activity and unit id upward.
 */
package com.lordavia.ad;

import android.app.Activity;

import com.lordavia.ad.adapter.NativeAdView;

public class NativeAd extends NativeAdView {
    public NativeAd(Activity activity, String unitId) {
        super(activity, unitId);
    }
}
