/*
 * Converts density-independent sizes to pixels and reads the screen size and status-bar height
 * from the display metrics and system resources of a given context or the app's context.
 */
package com.alterel.base.util.system;

import android.content.Context;
import android.content.res.Resources;

import com.keniu.security.AppContextHolder;

public class DimenUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The system's "status_bar_height" dimen, or 0 when there is none.
     */
    public static int getStatusBarHeight2() {
        Resources res = AppContextHolder.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
