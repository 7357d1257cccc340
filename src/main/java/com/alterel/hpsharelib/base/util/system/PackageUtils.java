package com.alterel.hpsharelib.base.util.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {

    /**
     * False for a null or empty name and for a package that is not installed.
     */
    public static boolean isHasPackage(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPkgInstalled(Context context, String pkg) {
        return isHasPackage(context, pkg);
    }
}
