/*
 * Flips between two children built in the constructor: a centered loading text at index 0 and a
 * retry button at index 1, whose tap goes to the callback set by setRequestLoadCB. Callers switch
 * views with showLoading and showError. hideLoading only makes the text invisible and leaves the
 * displayed child as it is.
 */
package com.alterel.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.yh.android.clean.R;

/**
 * Shows the state of a network load: a loading text (child 0) or an error view with a retry
 * button (child 1).
 */
public class CmNetworkStateViewFlipper extends ViewFlipper {
    private final TextView loadingView;
    private RequestLoadCallback requestLoadCallback;

    public interface RequestLoadCallback {
        void onRequestLoad();
    }

    public CmNetworkStateViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new TextView(context);
        loadingView.setGravity(Gravity.CENTER);
        // Added first, so it is child 0, the index that showLoading displays.
        addView(loadingView);

        Button retryButton = new Button(context);
        retryButton.setText(R.string.shared_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any callback is set does nothing.
                if (requestLoadCallback != null) {
                    requestLoadCallback.onRequestLoad();
                }
            }
        });
        addView(retryButton);
    }

    public void showLoading() {
        // The text is made visible again first, because an earlier hideLoading may have left it
        // invisible while child 0 was still showing.
        loadingView.setVisibility(View.VISIBLE);
        setDisplayedChild(0);
    }

    public void setLoadingText(String text) {
        loadingView.setText(text);
    }

    /**
     * Hides the loading text; an error view that is showing stays.
     */
    public void hideLoading() {
        loadingView.setVisibility(View.INVISIBLE);
    }

    public void showError() {
        setDisplayedChild(1);
    }

    public void setRequestLoadCB(RequestLoadCallback callback) {
        requestLoadCallback = callback;
    }
}
