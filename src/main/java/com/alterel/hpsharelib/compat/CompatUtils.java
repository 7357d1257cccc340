/*
 * Tells whether the device runs API level 23 or newer.
 */
package com.alterel.hpsharelib.compat;

import android.os.Build;

public class CompatUtils {

    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= 23;
    }
}
