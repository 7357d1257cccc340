/*
 * Tests that EventBasedActivity.postEvent, called from a worker thread, delivers the event to a
 * live screen's onEventInUiThread on the main thread, and only once the main looper runs. A screen
 * destroyed before the post gets nothing.
 */
package com.alterel.hpsharelib.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import client.core.model.Event;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventBasedActivityTest {

    /**
     * Records each event it receives and the thread it arrived on.
     */
    public static class Screen extends EventBasedActivity {
        final List<Event> events = new ArrayList<Event>();
        Thread thread;

        @Override
        public void onEventInUiThread(Event event) {
            events.add(event);
            thread = Thread.currentThread();
        }
    }

    @Test
    public void eventFromWorkerReachesOnlyLiveScreensOnMainThread() throws Exception {
        ActivityController<Screen> live = Robolectric.buildActivity(Screen.class).create();
        ActivityController<Screen> gone = Robolectric.buildActivity(Screen.class).create().destroy();
        final Event event = new Event();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBasedActivity.postEvent(event);
            }
        });
        worker.start();
        // Joining makes sure the post has happened before the checks below.
        worker.join();
        // Delivery is posted to the main looper, not made on the worker, so nothing has arrived
        // yet.
        assertTrue(live.get().events.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, live.get().events.size());
        assertSame(event, live.get().events.get(0));
        assertSame(Looper.getMainLooper().getThread(), live.get().thread);
        assertTrue(gone.get().events.isEmpty());
        // Destroyed at the end so the screen does not stay live after the test.
        live.destroy();
    }
}
