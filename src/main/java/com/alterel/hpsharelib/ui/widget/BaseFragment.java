package com.alterel.hpsharelib.ui.widget;

import android.app.Fragment;

import client.core.model.Event;

/**
 * A fragment with a title for its host activity, which also hands it the events it receives.
 */
public class BaseFragment extends Fragment {
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void onEventInUiThread(Event event) {
    }
}
