package com.cm.root;

import android.content.Context;
import android.content.SharedPreferences;

import com.keniu.security.AppContextHolder;

/**
 * Whether the app has root, as the last root check (RootCheckTask) found it. The answer is kept
 * in SharedPreferences, so it holds across starts.
 */
public class RootChecker {

    private static final String PREFS_NAME = "root_checker";
    private static final String KEY_ROOT_GRANTED = "root_granted";

    private static RootChecker instance = null;

    public static synchronized RootChecker getInstance() {
        if (instance == null) {
            instance = new RootChecker();
        }
        return instance;
    }

    /**
     * @return true when the last root check found root
     */
    public boolean checkRoot() {
        return getPrefs().getBoolean(KEY_ROOT_GRANTED, false);
    }

    /**
     * Stores what a root check found. Called by RootCheckTask on its own thread.
     */
    void setRootGranted(boolean granted) {
        getPrefs().edit().putBoolean(KEY_ROOT_GRANTED, granted).apply();
    }

    private SharedPreferences getPrefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
