/*
 * Checks with Robolectric that KDBUtils.isWebViewProbablyCorrupt stays false with no WebView
 * database and with a valid one, and turns true once a second database file exists that cannot be
 * opened.
 */
package com.alterel.hpsharelib.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KDBUtilsTest {

    @Test
    public void corruptOnlyWhenWebViewDatabaseExistsButWontOpen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(KDBUtils.isWebViewProbablyCorrupt(context));

        // A real SQLite file, created and closed at once, must still not count as corrupt.
        context.openOrCreateDatabase("webview.db", Context.MODE_PRIVATE, null).close();
        assertFalse(KDBUtils.isWebViewProbablyCorrupt(context));

        File cache = context.getDatabasePath("webviewCache.db");
        FileOutputStream out = new FileOutputStream(cache);
        // 4096 zero bytes and then text give a file with no SQLite header, so the check has to
        // fail to open it.
        out.write(new byte[4096]);
        out.write("not a database".getBytes());
        out.close();
        assertTrue(KDBUtils.isWebViewProbablyCorrupt(context));
    }
}
