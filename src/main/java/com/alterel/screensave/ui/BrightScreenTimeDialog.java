/*
 * Lets the user choose a daily start and end time in a dialog of four number pickers seeded from
 * the stored night-mode times. show inflates the layout, configures the pickers and wires both
 * buttons to onClick, so show must run before any click arrives. The confirm button joins the four
 * displayed values into one string, saves it through the shared config manager and passes the same
 * string to the listener. The other button only closes the dialog.
 */
package com.alterel.screensave.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.alterel.hpsharelib.configmanager.ServiceConfigManager;
import com.alterel.hpsharelib.ui.dlg.alert.MyAlertDialog;
import com.keniu.security.AppContextHolder;
import com.yh.android.clean.R;

public class BrightScreenTimeDialog implements View.OnClickListener {
    /**
     * Set by show and kept for onClick, which reads the pickers when the confirm button is
     * pressed.
     */
    Activity activity = null;
    View dialogView = null;
    MyAlertDialog dialog = null;
    KNumberPicker startHourPicker = null;
    KNumberPicker startMinutePicker = null;
    KNumberPicker endHourPicker = null;
    KNumberPicker endMinutePicker = null;
    SelectTimeListener listener = null;

    public void show(Activity _activity, SelectTimeListener updateListener) {
        if (_activity != null) {
            this.activity = _activity;
            this.listener = updateListener;
            this.dialogView = LayoutInflater.from(this.activity).inflate(R.layout.gm, null);
            ServiceConfigManager manager = ServiceConfigManager.getInstanse(AppContextHolder.getContext());
            this.startHourPicker = (KNumberPicker) this.dialogView.findViewById(R.id.a5s);
            // Hours run 0 to 23 and minutes 0 to 59, and each picker starts at the matching part
            // of the stored start or end time.
            this.startHourPicker.setMaxValue(23);
            this.startHourPicker.setMinValue(0);
            this.startHourPicker.setValue(manager.getNightModeStartTime().getHours());
            this.startHourPicker.setFocusable(true);
            this.startHourPicker.setFocusableInTouchMode(true);
            this.startMinutePicker = (KNumberPicker) this.dialogView.findViewById(R.id.a5t);
            this.startMinutePicker.setMaxValue(59);
            this.startMinutePicker.setMinValue(0);
            this.startMinutePicker.setValue(manager.getNightModeStartTime().getMinutes());
            this.startMinutePicker.setFocusable(true);
            this.startMinutePicker.setFocusableInTouchMode(true);
            this.endHourPicker = (KNumberPicker) this.dialogView.findViewById(R.id.a5u);
            this.endHourPicker.setMaxValue(23);
            this.endHourPicker.setMinValue(0);
            this.endHourPicker.setValue(manager.getNightModeEndTime().getHours());
            this.endHourPicker.setFocusable(true);
            this.endHourPicker.setFocusableInTouchMode(true);
            this.endMinutePicker = (KNumberPicker) this.dialogView.findViewById(R.id.a5v);
            this.endMinutePicker.setMaxValue(59);
            this.endMinutePicker.setMinValue(0);
            this.endMinutePicker.setValue(manager.getNightModeEndTime().getMinutes());
            this.endMinutePicker.setFocusable(true);
            this.endMinutePicker.setFocusableInTouchMode(true);
            // Both buttons route to this object's onClick, which tells them apart by view id.
            this.dialogView.findViewById(R.id.a5w).setOnClickListener(this);
            this.dialogView.findViewById(R.id.a5x).setOnClickListener(this);
            // The pickers are configured even if the activity is finishing, but the dialog is then
            // never created, so dialog stays null and dismissDialog does nothing.
            if (!_activity.isFinishing()) {
                this.dialog = new MyAlertDialog.Builder(this.activity).setView(this.dialogView, true).setCustomNoPadding(true).create();
                this.dialog.setCanceledOnTouchOutside(true);
                if (!this.dialog.isShowing()) {
                    this.dialog.show();
                }
            }
        }
    }

    private void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens for either button, before the id check.
        dismissDialog();
        // For example, displayed values 22, 05, 07 and 30 give 22:05- -07:30; the exact digits
        // depend on what getDisplayValue returns.
        if (v.getId() == R.id.a5x) {
            // Stored as "startHour:startMinute- -endHour:endMinute".
            String time = "" + this.startHourPicker.getDisplayValue() + ":" + this.startMinutePicker.getDisplayValue() + "- -" + this.endHourPicker.getDisplayValue() + ":" + this.endMinutePicker.getDisplayValue();
            // The string is saved before the listener runs, so the listener sees the new value
            // already stored.
            ServiceConfigManager.getInstanse(AppContextHolder.getContext()).setNightModeTime(time);
            this.listener.onResult(time);
        }
    }

    public interface SelectTimeListener {
        void onResult(String str);
    }
}
