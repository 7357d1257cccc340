package com.alterel.hpsharelib.base.util.system;

import android.content.Context;
import android.os.Build;

import com.alterel.base.util.system.DimenUtils;

public class DeviceUtils {

    public static int dip2px(Context context, float dp) {
        return DimenUtils.dp2px(context, dp);
    }

    /**
     * True on a device with a SmartBar, whose firmware adds Build.hasSmartBar(); false elsewhere.
     */
    public static boolean hasSmartBar() {
        try {
            return (Boolean) Build.class.getMethod("hasSmartBar").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }
}
