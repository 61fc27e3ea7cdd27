/*
 * Placeholder banner that loads nothing and stays an empty FrameLayout.
 */
package com.lordavia.ad;

import android.content.Context;

import com.lordavia.ad.adapter.BaseBannerView;

/**
 * The banner used when no SDK adapter gives one: it shows no ad.
 */
public class SimpleBannerView extends BaseBannerView {
    public SimpleBannerView(Context context) {
        super(context);
    }

    /**
     * Ignores the unit id, including null.
     */
    @Override
    public void loadAd(String unitId) {

    }
}
