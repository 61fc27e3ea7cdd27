/*
 * Stand-in for the PhotoPicker library's builder entry point, under the obfuscated names the app
 * calls (no registry serves it in this form). a() gives a builder that starts the stand-in
 * PhotoPickerActivity for a result.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class a_2 {

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_MIN_COUNT = "MIN_COUNT";

    public static a_3 a() {
        return new a_3();
    }

    /**
     * Picker options. Only the maximum (b(int)) and minimum (c(int)) counts mean something to the
     * stand-in; the other options are kept and passed on, but not used.
     */
    public static class a_3 {
        private int intOption;
        private int maxCount = 9;
        private boolean firstFlag;
        private int minCount = 1;
        private boolean secondFlag;

        public a_3 a(int option) {
            intOption = option;
            return this;
        }

        /** The most photos the user may choose. */
        public a_3 b(int count) {
            maxCount = count;
            return this;
        }

        public a_3 a(boolean flag) {
            firstFlag = flag;
            return this;
        }

        /** The fewest photos the user must choose. */
        public a_3 c(int count) {
            minCount = count;
            return this;
        }

        public a_3 b(boolean flag) {
            secondFlag = flag;
            return this;
        }

        /** Starts the picker; the chosen paths come back in "SELECTED_PHOTOS". */
        public void a(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra(EXTRA_MAX_COUNT, maxCount);
            intent.putExtra(EXTRA_MIN_COUNT, minCount);
            intent.putExtra("OPTION_INT", intOption);
            intent.putExtra("OPTION_FIRST_FLAG", firstFlag);
            intent.putExtra("OPTION_SECOND_FLAG", secondFlag);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
