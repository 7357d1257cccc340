package com.alterel.weather.sdk.news;

import android.view.View;

/** The menu button opens or closes the menu popup. */
class MenuButtonClickListener implements View.OnClickListener {

    final NewsWebActivity activity;

    MenuButtonClickListener(NewsWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleMenu();
    }

}
