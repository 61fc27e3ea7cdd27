/*
 * Holds one load listener that subclasses call when a native ad arrives.
 */
package com.lordavia.ad.adapter;

/**
 * Tells the list that shows a native ad when the ad has loaded.
 */
public abstract class BaseNativeAdapter {

    public interface OnAdLoadListener {
        /**
         * @param index the loaded ad's index, -1 when the whole list is to be refreshed
         */
        void onAdLoaded(int index);
    }

    protected OnAdLoadListener onAdLoadListener;

    /**
     * Replaces any earlier listener; null clears it.
     */
    public void setOnAdLoadListener(OnAdLoadListener listener) {
        this.onAdLoadListener = listener;
    }
}
