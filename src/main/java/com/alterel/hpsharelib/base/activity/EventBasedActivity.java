package com.alterel.hpsharelib.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import client.core.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity that receives posted events on the main thread while it is alive (created and not
 * yet destroyed).
 */
public class EventBasedActivity extends Activity {
    // Touched only on the main thread.
    private static final List<EventBasedActivity> sLiveActivities = new ArrayList<EventBasedActivity>();

    private boolean needMenu = false;
    private final List<OnToggleMenuListener> toggleMenuListeners = new ArrayList<OnToggleMenuListener>();

    public interface OnToggleMenuListener {
        void onToggleMenu();
    }

    /**
     * May be called from any thread. The event reaches every live activity on the main thread.
     */
    public static void postEvent(final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventBasedActivity activity : new ArrayList<EventBasedActivity>(sLiveActivities)) {
                    activity.onEventInUiThread(event);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sLiveActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        sLiveActivities.remove(this);
        super.onDestroy();
    }

    public void onEventInUiThread(Event event) {
    }

    public void setNeedMenu(boolean need) {
        needMenu = need;
    }

    public void addToggleMenuListner(OnToggleMenuListener listener) {
        toggleMenuListeners.add(listener);
    }

    /**
     * On a SmartBar device the menu key toggles the screen's menu once setNeedMenu(true) was called.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && needMenu) {
            for (OnToggleMenuListener listener : toggleMenuListeners) {
                listener.onToggleMenu();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
