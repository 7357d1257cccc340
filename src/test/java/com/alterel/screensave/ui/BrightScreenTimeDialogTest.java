/*
 * Drives BrightScreenTimeDialog on a set-up Activity and reads its four KNumberPicker values back
 * as start hour:minute and end hour:minute. The confirming button must store the picked times in
 * ServiceConfigManager and pass the formatted range to the callback. The other button must store
 * nothing. The results list records each callback, so its size shows how often the callback ran.
 */
package com.alterel.screensave.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.alterel.hpsharelib.configmanager.ServiceConfigManager;
import com.yh.android.clean.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BrightScreenTimeDialogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ServiceConfigManager config = ServiceConfigManager.getInstanse(activity);
    private final List<String> results = new ArrayList<>();

    /**
     * Idling the main looper lets the dialog show before the latest AlertDialog is fetched; each
     * call builds a new dialog, which starts from the times stored so far.
     */
    private AlertDialog open() {
        new BrightScreenTimeDialog().show(activity, results::add);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static KNumberPicker picker(AlertDialog dialog, int id) {
        return (KNumberPicker) dialog.findViewById(id);
    }

    /**
     * Joins start hour and minute, the literal separator, then end hour and minute, the same shape
     * as the string the callback receives.
     */
    private static String shown(AlertDialog d) {
        return picker(d, R.id.a5s).getDisplayValue() + ":" + picker(d, R.id.a5t).getDisplayValue() + "- -"
                + picker(d, R.id.a5u).getDisplayValue() + ":" + picker(d, R.id.a5v).getDisplayValue();
    }

    @Test
    public void okStoresTimesAndCancelStoresNothing() {
        AlertDialog dialog = open();
        // Before anything is saved the pickers show 22:00 to 07:00; the end hour picker tops out
        // at 23 and the end minute picker at 59.
        assertEquals("22:00- -07:00", shown(dialog));
        assertEquals(23, picker(dialog, R.id.a5u).getMaxValue());
        assertEquals(59, picker(dialog, R.id.a5v).getMaxValue());

        picker(dialog, R.id.a5s).setValue(9);
        picker(dialog, R.id.a5v).setValue(45);
        // a5x confirms: after start hour 9 and end minute 45 are set, the callback gets 09:00-
        // -07:45, and both values are stored.
        dialog.findViewById(R.id.a5x).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[09:00- -07:45]", results.toString());
        assertEquals(9, config.getNightModeStartTime().getHours());
        assertEquals(45, config.getNightModeEndTime().getMinutes());

        dialog = open();
        assertEquals("09:00- -07:45", shown(dialog));
        picker(dialog, R.id.a5t).setValue(30);
        // a5w closes without saving: the start minute of 30 is dropped, the callback count stays
        // at one and the stored start minute is still 0.
        dialog.findViewById(R.id.a5w).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, results.size());
        assertEquals(0, config.getNightModeStartTime().getMinutes());
    }
}
