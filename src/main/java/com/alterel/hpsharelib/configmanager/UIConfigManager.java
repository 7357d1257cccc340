/*
 * Keeps two UI values in the private "ui_config" preferences: the connect type chosen for feedback
 * and the time the WebView cache was last cleared. Each getter returns its default when the key
 * was never written. Each setter writes with apply, so the disk write happens in the background
 * while later reads in the same process already see the new value.
 */
package com.alterel.hpsharelib.configmanager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's UI settings, kept in the "ui_config" preferences.
 */
public class UIConfigManager {
    private static final String FEEDBACK_CHOOSE_CONNECT_TYPE = "feedback_choose_connect_type";
    private static final String LAST_CLEAR_WEBVIEW_TIME = "last_clear_webview_time";

    private final SharedPreferences prefs;

    private UIConfigManager(Context context) {
        // The application context is used so that the manager keeps no reference to an activity
        // passed in.
        prefs = context.getApplicationContext().getSharedPreferences("ui_config", Context.MODE_PRIVATE);
    }

    public static UIConfigManager getInstanse(Context context) {
        // Each call builds a new manager, and all of them read and write the same preferences
        // file.
        return new UIConfigManager(context);
    }

    /**
     * -1 while no connect type was chosen.
     */
    public int getFeedbackChooseConnectType() {
        return prefs.getInt(FEEDBACK_CHOOSE_CONNECT_TYPE, -1);
    }

    public void setFeedbackChooseConnectType(int type) {
        prefs.edit().putInt(FEEDBACK_CHOOSE_CONNECT_TYPE, type).apply();
    }

    /**
     * 0 while the WebView cache was never cleared.
     */
    public long getLastClearWebViewTime() {
        return prefs.getLong(LAST_CLEAR_WEBVIEW_TIME, 0);
    }

    public void setLastClearWebViewTime(long time) {
        prefs.edit().putLong(LAST_CLEAR_WEBVIEW_TIME, time).apply();
    }
}
