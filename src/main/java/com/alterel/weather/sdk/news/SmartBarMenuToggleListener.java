package com.alterel.weather.sdk.news;

import com.alterel.hpsharelib.base.activity.EventBasedActivity;

/** The smart bar's menu key opens or closes the menu popup. */
class SmartBarMenuToggleListener implements EventBasedActivity.OnToggleMenuListener {

    final NewsWebActivity activity;

    SmartBarMenuToggleListener(NewsWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToggleMenu() {
        activity.toggleMenu();
    }

}
