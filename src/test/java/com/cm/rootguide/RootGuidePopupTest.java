/*
 * Tests RootGuidePopup on a Robolectric Activity and records each listener callback as a string in
 * events. checkRootAndShow and showIfNotVisible show the popup and start a su check that reports
 * through the popup's handler as codes, a log text and a done message; awaitDone waits for these.
 * The root_checker preferences carry the rooted result from one check to the next, so clearing
 * them makes the next check run as unrooted. The handler is also sent messages directly, to check
 * it copes with no listener and with a finishing activity.
 */
package com.cm.rootguide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.yh.android.clean.R;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootGuidePopupTest {

    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final View parent = activity.getWindow().getDecorView();

    /**
     * onCode is recorded as "code N", onText as the text itself and onDone as "done", all in the
     * shared events list.
     */
    private RootGuidePopup popup() {
        RootGuidePopup popup = new RootGuidePopup(activity);
        popup.setListener(new RootGuidePopup.RootGuideListener() {
            public void onCode(int code) { events.add("code " + code); }
            public void onText(String text) { events.add(text); }
            public void onDone() { events.add("done"); }
        });
        return popup;
    }

    /** Idles the main looper until the su check is done (bounded), then past the delayed log text. */
    private void awaitDone() throws InterruptedException {
        // At most 400 rounds of a looper idle plus a 50 ms sleep, about 20 s; the check reports
        // back from off the test thread, so real time must pass.
        for (int i = 0; i < 400 && !events.contains("done"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(events.toString(), events.contains("done"));
    }

    @Test
    public void checkShowsPopupRunsSuThenRootedSkipsPopup() throws Exception {
        RootGuidePopup popup = popup();
        // The first check shows the popup, with text cs4, before the su result is known.
        popup.checkRootAndShow(parent, false);
        assertTrue(popup.isPopupVisible());
        assertEquals("cs4", ((TextView) popup.popup.getContentView().findViewById(R.id.ago)).getText().toString());
        awaitDone();
        // The check reports code 1, code 2 and done in that order, then a log text containing
        // uid=0, and the popup is dismissed.
        assertEquals("[code 1, code 2, done]", events.subList(0, 3).toString());
        assertTrue(events.get(3), events.get(3).contains("uid=0"));
        assertFalse(popup.popup.isShowing());

        events.clear();
        // A second check on a new popup reports only code 2 and never creates a PopupWindow,
        // reusing the rooted result of the first check.
        RootGuidePopup rooted = popup();
        rooted.checkRootAndShow(parent, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[code 2]", events.toString());
        assertNull(rooted.popup);
    }

    @Test
    public void showIfNotVisibleAndDismiss() throws Exception {
        RootGuidePopup popup = popup();
        popup.showIfNotVisible(parent, 0, false);
        PopupWindow first = popup.popup;
        // A second show while the popup is visible reuses the same PopupWindow.
        popup.showIfNotVisible(parent, 0, false);
        assertSame(first, popup.popup);
        // Dismissing does not stop the check already started; awaitDone still sees done.
        popup.dismissPopup();
        awaitDone();
        // Unrooted again: the check runs, but a dismissed popup never shows again.
        activity.getSharedPreferences("root_checker", 0).edit().clear().commit();
        events.clear();
        popup.showIfNotVisible(parent, 0, false);
        assertSame(first, popup.popup);
        assertFalse(popup.isPopupVisible());
        awaitDone();
    }

    @Test
    public void handlerGuardsNullListenerAndFinishingActivity() {
        RootGuidePopup silent = new RootGuidePopup(activity);
        // Messages 2, 5 with a log object, and 6 go to a popup that has no listener and must not
        // throw.
        silent.handler.sendEmptyMessage(2);
        silent.handler.obtainMessage(5, "log").sendToTarget();
        silent.handler.sendEmptyMessage(6);

        RootGuidePopup popup = popup();
        // A PopupWindow is set and shown directly and the activity is finished; message 6 still
        // reports done but leaves that popup showing.
        popup.popup = new PopupWindow(new View(activity), 10, 10);
        popup.popup.showAtLocation(parent, 0, 0, 0);
        activity.finish();
        popup.handler.sendEmptyMessage(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.popup.isShowing());
        assertEquals("[done]", events.toString());
    }
}
