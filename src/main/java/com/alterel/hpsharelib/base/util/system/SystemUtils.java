/*
 * Tells whether the current caller or this app holds a permission, checked through the application
 * context.
 */
package com.alterel.hpsharelib.base.util.system;

import android.content.pm.PackageManager;

import com.keniu.security.AppContextHolder;

public class SystemUtils {

    public static boolean simpleCheckSelfPermission(String permission) {
        return AppContextHolder.getContext().checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
