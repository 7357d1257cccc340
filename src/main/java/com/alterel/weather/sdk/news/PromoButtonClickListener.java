/*
 * Sends a click on the promo banner's button to the news activity's openPlayStore, the same action
 * that PromoViewClickListener runs for a tap on the banner.
 */
package com.alterel.weather.sdk.news;

import android.view.View;

/** The promo banner's button opens the store. */
class PromoButtonClickListener implements View.OnClickListener {

    final NewsWebActivity activity;

    PromoButtonClickListener(NewsWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openPlayStore();
    }

}
