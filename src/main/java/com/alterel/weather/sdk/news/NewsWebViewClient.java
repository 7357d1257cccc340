package com.alterel.weather.sdk.news;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Sends non-web links out to their apps, shows the page when it has finished and the error state when it failed. */
class NewsWebViewClient extends WebViewClient {

    final NewsWebActivity activity;

    NewsWebViewClient(NewsWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        if (activity.isWeixinUrl(url)) {
            // the page can't show weixin links: never let them fall back to the WebView
            activity.handleExternalUrl(url);
            return true;
        }
        return activity.handleExternalUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity.pendingLoad) {
            return;
        }
        activity.showWebContent();
        if (activity.delayImage) {
            view.getSettings().setBlockNetworkImage(false);
        }
        activity.loadShareImage();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        NewsLog.log("load error " + errorCode + " " + description);
        // the page waits for the user's retry, which loads it again
        activity.pendingLoad = true;
        activity.showLoadingState();
    }

}
