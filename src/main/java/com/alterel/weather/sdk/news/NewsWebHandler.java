package com.alterel.weather.sdk.news;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/** The activity's handler: message 4 (sent 100 ms after the progress reaches 100) hides the progress bar. */
class NewsWebHandler extends Handler {

    final NewsWebActivity activity;

    NewsWebHandler(NewsWebActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 4 && activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
    }

}
