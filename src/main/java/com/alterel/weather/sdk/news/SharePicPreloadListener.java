package com.alterel.weather.sdk.news;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/** Saves the preloaded share picture so that the share items find it under its MD5 name. */
class SharePicPreloadListener implements ImageLoader.ImageListener {

    final NewsWebActivity activity;

    SharePicPreloadListener(NewsWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        Bitmap bitmap = response.getBitmap();
        if (bitmap != null) {
            activity.postBitmapAsync(bitmap, activity.sharePicUrl);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NewsLog.log("share picture preload failed: " + error);
    }

}
