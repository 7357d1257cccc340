package com.cm.rootguide;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alterel.base.util.system.DimenUtils;
import com.cm.root.RootCheckTask;
import com.cm.root.RootChecker;
import com.keniu.security.AppContextHolder;
import com.yh.android.clean.R;

/**
 * The Class RootGuidePopup.
 */
public class RootGuidePopup {
    
    /**
     * Callback for root guide events.
     */
    public interface RootGuideListener {

        /**
         * On code.
         *
         * @param code the code
         */
        void onCode(int code);

        /**
         * On text.
         *
         * @param text the text
         */
        void onText(String text);

        /**
         * On done.
         */
        void onDone();
    }

    /**
     * Receives the root check results and forwards them to the handler.
     */
    private class RootCheckCallback implements RootCheckTask.RootCheckListener {

        /* (non-Javadoc)
         * @see com.cm.root.RootCheckTask.RootCheckListener#onStatus(int)
         */
        @Override
        public void onStatus(int code) {
            // Status codes from the check task are passed on unchanged as the message's what
            // value, so their meaning is decided only by the handler.
            handler.sendEmptyMessage(code);
        }

        /* (non-Javadoc)
         * @see com.cm.root.RootCheckTask.RootCheckListener#onResult(java.lang.String)
         */
        @Override
        public void onResult(String log) {
            // Result message 5 carries the task log in obj.
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = log;

            // Screens 500 wide or less get the result after 1000 ms, wider ones after 200 ms.
            if (isScreenNarrow()) {
                handler.sendMessageDelayed(msg, 1000);
            }
            else {
                handler.sendMessageDelayed(msg, 200);
            }
        }

        /* (non-Javadoc)
         * @see com.cm.root.RootCheckTask.RootCheckListener#onFinished()
         */
        @Override
        public void onFinished() {
            // Message 6 is sent at once, so it can be handled before a still-delayed result
            // message 5.
            handler.sendEmptyMessage(6);
        }

    }

    /** The listener. */
    RootGuideListener listener = null;

    /** The popup. */
    PopupWindow popup = null;

    /** The popup shown. */
    boolean popupShown = false;

    /** The dismissed. */
    private boolean dismissed = false;

    /** The last check time. */
    long lastCheckTime = 0;

    /** The activity. */
    private Activity activity;
    
    /** The pending flag. */
    private boolean pendingFlag = false;
    
    /** The start time. */
    private long startTime = 0;

    /** The handler. */
    Handler handler = new StatusHandler(this);

    /**
     * Checks if is activity finishing.
     *
     * @return true, if is activity finishing
     */
    final boolean isActivityFinishing() {
        return activity.isFinishing();
    }

    /**
     * Checks if is popup visible.
     *
     * @return true, if is popup visible
     */
    public boolean isPopupVisible() {
        // All three must hold: a popup exists, the window reports showing, and showPopup
        // completed.
        return (popup != null) && popup.isShowing() && isPopupShown();
    }

    /**
     * Dismiss popup.
     */
    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
        // Set even when no popup exists. Nothing resets it, so every later showPopup call on this
        // instance returns early.
        dismissed = true;
    }

    /**
     * Checks if is popup shown.
     *
     * @return true, if is popup shown
     */
    public boolean isPopupShown() {
        return popupShown;
    }

    /**
     * Instantiates a new root guide popup.
     *
     * @param activity the activity
     */
    public RootGuidePopup(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(RootGuideListener listener) {
        this.listener = listener;
    }

    /**
     * Check root and show.
     *
     * @param parentView the parent view
     * @param delayToCheck the delay to check
     */
    public void checkRootAndShow(View parentView, boolean delayToCheck) {
    	// On an already rooted device only STATUS_GRANTED is sent: no task starts, no popup shows, and
    	// lastCheckTime keeps its old value.
    	boolean rootMode = RootChecker.getInstance().checkRoot();
        if (rootMode) {
            handler.sendEmptyMessage(RootCheckTask.STATUS_GRANTED);
        } else {
            lastCheckTime = System.currentTimeMillis();
            // Elapsed realtime is unaffected by wall-clock changes. The wall-clock value is kept
            // separately in lastCheckTime.
            startTime = SystemClock.elapsedRealtime();
            RootCheckTask task= new RootCheckTask();
            task.setDelayCheck(delayToCheck);
            task.setListener(new RootCheckCallback());
            task.start();
            // The task starts before the popup exists, so its callbacks may reach the handler
            // before or without a popup.
            showPopup(parentView);
        }
    }

    /**
     * Shows the full-screen popup over the parent view.
     *
     * @param parentView the parent view
     */
    private void showPopup(View parentView) {
        // Any failed guard leaves popup and popupShown unchanged; no window is added.
        if (isActivityFinishing())
            return;
        if (dismissed)
            return;
        if (parentView == null)
            return;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout's root params are ignored. The PopupWindow
        // below sets MATCH_PARENT both ways.
        View popupView = inflater.inflate(R.layout.l3, null);
        ((TextView) popupView.findViewById(R.id.ago)).setText(activity.getString(R.string.cs4));
        popup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popup.setTouchable(true);
        // Centered with zero offsets; together with MATCH_PARENT this covers the parent's window.
        popup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        popupShown = true;
    }

    /**
     * Show if not visible.
     *
     * @param parentView the parent view
     * @param delay the delay
     * @param forceCheck the force check
     */
    public void showIfNotVisible(View parentView, int delay, boolean forceCheck) {
        // Starts a new check only when no popup exists or the existing one is not showing.
        // forceCheck becomes the task's delay-check setting.
        if (popup == null || !popup.isShowing()) {
            checkRootAndShow(parentView, forceCheck);
        }
    }

    /**
     * Checks if is within window.
     *
     * @param totalTime the total time
     * @return true, if is within window
     */
    private boolean isWithinWindow(long totalTime) {
        // The bound is inclusive: 2000 ms itself counts as within the window.
        return totalTime <= (2000);
    }

    /**
     * Checks if is screen narrow.
     *
     * @return true, if is screen narrow
     */
    private boolean isScreenNarrow() {
        int width = DimenUtils.getScreenWidth(AppContextHolder.getContext());
        return width <= 500;
    }
}
