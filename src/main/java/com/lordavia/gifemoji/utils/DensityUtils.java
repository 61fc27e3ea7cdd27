/*
 * Gives the screen width and converts dp to pixels, both from the context's display metrics.
 */
package com.lordavia.gifemoji.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates, so 1.5 dp at density 3.0 is 4.5 px and is returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
