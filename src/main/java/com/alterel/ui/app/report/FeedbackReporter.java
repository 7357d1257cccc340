// Stand-in for the usage report of where a feedback comes from: it only logs.
package com.alterel.ui.app.report;

import android.util.Log;

/**
 * The app's usage report of where a feedback comes from (its report server is not rebuilt
 * here): it only logs the source.
 */
public class FeedbackReporter {

    public static void reportSource(int source) {
        Log.i("FeedbackReporter", "feedback source: " + source);
    }
}
