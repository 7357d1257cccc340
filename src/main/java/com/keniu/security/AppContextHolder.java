package com.keniu.security;

import android.content.Context;

/**
 * Holds the application context, set once when the app starts (CleanApplication.onCreate).
 */
public class AppContextHolder {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The same application context as getContext().
     */
    public static Context getAppContext() {
        return sContext;
    }
}
