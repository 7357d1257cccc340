package com.alterel.weather.sdk.news;

import android.view.View;

/** A tap on the promo banner opens the store. */
class PromoViewClickListener implements View.OnClickListener {

    final NewsWebActivity activity;

    PromoViewClickListener(NewsWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openPlayStore();
    }

}
