/*
 * Dismisses the activity's menu popup on a touch outside it and consumes that touch.
 */
package com.alterel.weather.sdk.news;

import android.view.MotionEvent;
import android.view.View;

/** A touch outside the menu popup closes it. */
class PopupTouchListener implements View.OnTouchListener {

    final NewsWebActivity activity;

    PopupTouchListener(NewsWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch counts as outside when the system reports ACTION_OUTSIDE, or when a down event
        // falls beyond the view's bounds, for example an x of -5 or an x equal to the width.
        boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE
                || (event.getAction() == MotionEvent.ACTION_DOWN
                && (event.getX() < 0 || event.getX() >= v.getWidth()
                || event.getY() < 0 || event.getY() >= v.getHeight()));
        if (outside && activity.menuPopup != null && activity.menuPopup.isShowing()) {
            activity.menuPopup.dismiss();
            return true;
        }
        // Touches inside the view, or made while no popup is showing, return false and reach the
        // view as usual.
        return false;
    }

}
