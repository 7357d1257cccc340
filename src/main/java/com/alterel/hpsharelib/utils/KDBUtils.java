package com.alterel.hpsharelib.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

public class KDBUtils {
    private static final String[] WEBVIEW_DATABASES = { "webview.db", "webviewCache.db" };

    /**
     * True when one of the WebView's own database files exists but can't be opened as SQLite.
     */
    public static boolean isWebViewProbablyCorrupt(Context context) {
        for (String name : WEBVIEW_DATABASES) {
            File file = context.getDatabasePath(name);
            if (!file.isFile()) {
                continue;
            }
            try {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                // Reading the version makes SQLite read the file's header.
                db.getVersion();
                db.close();
            } catch (SQLiteException e) {
                return true;
            }
        }
        return false;
    }
}
