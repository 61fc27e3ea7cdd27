/*
 * Native banner returned by AdManager when no adapter builds one; its show and hide leave the
 * container untouched, so nothing appears.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.adapter.NativeBannerAdapter;

public class NativeBannerAd extends NativeBannerAdapter {
    public NativeBannerAd(Activity activity, String unitId) {
        super(activity, unitId);
    }

    @Override
    public void show(ViewGroup container, int type) {

    }

    @Override
    public void hide(ViewGroup container, int type) {

    }
}
