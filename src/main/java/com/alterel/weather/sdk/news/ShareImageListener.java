/*
 * Receives the result of loading the share image through Volley's ImageLoader and only logs it.
 */
package com.alterel.weather.sdk.news;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/** The share image's load for the share dialog. */
class ShareImageListener implements ImageLoader.ImageListener {

    final NewsWebActivity activity;

    ShareImageListener(NewsWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // ImageLoader may first call back with no bitmap while the load is still running, so only
        // a response that carries a bitmap is logged as ready.
        if (response.getBitmap() != null) {
            NewsLog.log("share image ready: " + activity.getShareTitle());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NewsLog.log("share image failed: " + error);
    }

}
