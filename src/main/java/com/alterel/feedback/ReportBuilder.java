// Stand-in for the usage report of a feedback send: it only logs.
package com.alterel.feedback;

import android.util.Log;

/**
 * The app's usage report of a feedback send (its report server is not rebuilt here): it only
 * logs the report.
 */
public class ReportBuilder {

    private boolean success;

    public ReportBuilder setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public void report() {
        Log.i("ReportBuilder", "feedback sent: " + success);
    }
}
