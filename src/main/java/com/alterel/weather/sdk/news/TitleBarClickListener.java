package com.alterel.weather.sdk.news;

import android.view.View;

/** The title bar leaves the page as the back key does. */
class TitleBarClickListener implements View.OnClickListener {

    final NewsWebActivity activity;

    TitleBarClickListener(NewsWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

}
