/*
 * Stand-in for the PhotoPicker library's permission constants, under the obfuscated names the
 * app calls: b is what the picker needs.
 */
package me.iwf.photopicker.d;

import android.Manifest;

public class e {

    public static final String[] b = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
