package com.alterel.feedback;

import android.content.Intent;
import android.os.Bundle;

import client.core.model.Event;

import com.alterel.hpsharelib.base.activity.EventBasedActivity;

/**
 * Hosts FeedbackFragment. The intent's extras use the fragment's own keys: KEY_TYPE (int),
 * KEY_TAG, KEY_PATH1 and KEY_PATH2 (picture paths), KEY_NAME and KEY_URL (an app's name and icon
 * url). No extra opens the default form.
 */
public class FeedBackActivity extends EventBasedActivity {

    private FeedbackFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            fragment = createFragment(getIntent());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else {
            // The fragment manager has brought back the fragment of the earlier instance.
            fragment = (FeedbackFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
        setTitle(fragment.getTitle());
    }

    /**
     * Chooses the fragment's factory by the extras present: app name or url, then picture paths,
     * then tag, then type.
     */
    static FeedbackFragment createFragment(Intent intent) {
        int type = intent.getIntExtra(FeedbackFragment.KEY_TYPE, 0);
        if (intent.hasExtra(FeedbackFragment.KEY_NAME) || intent.hasExtra(FeedbackFragment.KEY_URL)) {
            return FeedbackFragment.newInstanceWithNameUrl(intent.getStringExtra(FeedbackFragment.KEY_NAME),
                    intent.getStringExtra(FeedbackFragment.KEY_URL), type);
        } else if (intent.hasExtra(FeedbackFragment.KEY_PATH1) || intent.hasExtra(FeedbackFragment.KEY_PATH2)) {
            return FeedbackFragment.newInstanceWithPaths(type, intent.getStringExtra(FeedbackFragment.KEY_PATH1),
                    intent.getStringExtra(FeedbackFragment.KEY_PATH2));
        } else if (intent.hasExtra(FeedbackFragment.KEY_TAG)) {
            return FeedbackFragment.newInstanceWithTag(type, intent.getStringExtra(FeedbackFragment.KEY_TAG));
        } else if (intent.hasExtra(FeedbackFragment.KEY_TYPE)) {
            return FeedbackFragment.newInstanceForType(type);
        }
        return FeedbackFragment.newInstance();
    }

    @Override
    public void onEventInUiThread(Event event) {
        if (fragment != null) {
            fragment.onEventInUiThread(event);
        }
    }

    /** Called by the fragment when the server has kept the feedback, before it finishes this screen. */
    public void onFeedbackSent() {
        setResult(RESULT_OK);
    }
}
