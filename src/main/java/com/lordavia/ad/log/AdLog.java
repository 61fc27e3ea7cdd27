/*
 * Debug-level logging wrapper; the one-argument form uses the shared TAG.
 */
package com.lordavia.ad.log;

import android.util.Log;

public class AdLog {
    private static final String TAG = "LordaViaAds";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        log(TAG, msg);
    }
}
