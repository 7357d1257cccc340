/*
 * Writes debug messages to Android's log under one fixed tag.
 */
package com.cm.plugin.base.log;

import android.util.Log;

public class PluginLog {
    private static final String TAG = "PluginLog";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
