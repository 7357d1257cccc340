/*
 * Forwards the WebView's chrome events to the news activity, whose fields it reads and writes
 * directly. Progress goes to updateProgress. A full-screen view, such as a video, is added over
 * the content container and kept with its callback in customView and customViewCallback;
 * onHideCustomView clears both again. File chooser requests go through the activity's single-Uri
 * chooser and are adapted to the Uri array that the WebView expects.
 */
package com.alterel.weather.sdk.news;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Page progress, full-screen custom views (video) and the page's file chooser. */
class NewsWebChromeClient extends WebChromeClient {

    final NewsWebActivity activity;

    NewsWebChromeClient(NewsWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.updateProgress(newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view is shown at a time: a second request is refused by telling its
        // callback right away that it is hidden.
        if (activity.customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        activity.customView = view;
        activity.customViewCallback = callback;
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.contentContainer.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHideCustomView() {
        // A hide with no custom view showing does nothing, so the loading view and container stay
        // as they are.
        if (activity.customView == null) {
            return;
        }
        activity.contentContainer.removeView(activity.customView);
        activity.loadingView.setVisibility(View.GONE);
        activity.customView = null;
        activity.customViewCallback.onCustomViewHidden();
        activity.customViewCallback = null;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        activity.openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                // A null Uri is passed on as null; any other Uri is wrapped in a one-element
                // array.
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            }
        });
        // Returning true tells the WebView that this client handles the request and will answer
        // through filePathCallback.
        return true;
    }

}
