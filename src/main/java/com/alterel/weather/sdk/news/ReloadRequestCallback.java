package com.alterel.weather.sdk.news;

import com.alterel.base.widget.CmNetworkStateViewFlipper;

/** The network-state view's retry: back to the loading state, then load the url again. */
class ReloadRequestCallback implements CmNetworkStateViewFlipper.RequestLoadCallback {

    final NewsWebActivity activity;

    ReloadRequestCallback(NewsWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestLoad() {
        activity.progressState.reset();
        activity.resetLoadingState();
        activity.loadUrl();
    }

}
