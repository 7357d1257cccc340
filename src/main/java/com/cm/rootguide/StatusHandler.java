package com.cm.rootguide;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The popup's handler, on the main thread: status codes go to the listener's onCode, message 5's
 * text to onText, and message 6 dismisses the popup and calls onDone.
 */
class StatusHandler extends Handler {

    private final RootGuidePopup popup;

    StatusHandler(RootGuidePopup popup) {
        super(Looper.getMainLooper());
        this.popup = popup;
    }

    @Override
    public void handleMessage(Message msg) {
        RootGuidePopup.RootGuideListener listener = popup.listener;
        switch (msg.what) {
        case 5:
            if (listener != null) {
                listener.onText((String) msg.obj);
            }
            break;
        case 6:
            // The popup is left alone while its activity is finishing.
            if (!popup.isActivityFinishing()) {
                popup.dismissPopup();
            }
            if (listener != null) {
                listener.onDone();
            }
            break;
        default:
            if (listener != null) {
                listener.onCode(msg.what);
            }
            break;
        }
    }
}
