/*
 * Before each draw of the menu popup, sets the layout width of every child of its R.id.rb
 * container to that container's measured width, so all rows span the same width.
 */
package com.alterel.weather.sdk.news;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.yh.android.clean.R;

class PopupPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final NewsWebActivity activity;

    PopupPreDrawListener(NewsWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        // Any exception, such as a missing rb container, is swallowed; returning true always lets
        // the draw go ahead.
        try {
            if (null != activity.menuPopup) {
                View contentView = activity.menuPopup.getContentView();
                if (contentView != null) {
                    ViewGroup viewGroup = ((ViewGroup) contentView
                            .findViewById(R.id.rb));

                    int childCount = viewGroup.getChildCount();
                    for (int childIndex = 0; childIndex < childCount; ++childIndex) {
                        View view = viewGroup.getChildAt(childIndex);
                        view.getLayoutParams().width = viewGroup.getMeasuredWidth();
                    }
                }
            }
        } catch (Exception e) {
        }

        return true;
    }

}
