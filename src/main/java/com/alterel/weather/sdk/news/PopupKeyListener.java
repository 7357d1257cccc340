/*
 * Closes the activity's menu popup when the back or menu key is released while the popup is
 * showing.
 */
package com.alterel.weather.sdk.news;

import android.view.KeyEvent;
import android.view.View;

/** The back or menu key closes the menu popup. */
class PopupKeyListener implements View.OnKeyListener {

    final NewsWebActivity activity;

    PopupKeyListener(NewsWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Other keys are passed on by returning false.
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP && activity.menuPopup != null
                && activity.menuPopup.isShowing()) {
            activity.menuPopup.dismiss();
        }
        // Both the down and up events of these two keys are consumed, even when no popup is
        // showing.
        return true;
    }

}
