/*
 * Wraps an android.app.AlertDialog behind a small builder and handle. The Builder passes the
 * title, message, positive button and single-choice items straight to an AlertDialog.Builder. It
 * keeps the custom view and the padding flag itself and applies them only in create, once the
 * AlertDialog exists. The resulting MyAlertDialog passes show, dismiss, isShowing and
 * outside-touch cancelling through to that dialog.
 */
package com.alterel.hpsharelib.ui.dlg.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's alert dialog, built on android.app.AlertDialog.
 */
public class MyAlertDialog {
    private final AlertDialog dialog;

    /**
     * Package-private, so dialogs are made only through Builder.create or Builder.show.
     */
    MyAlertDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        /**
         * Null until setView is called; while it is null, create sets no custom view.
         */
        private View view;
        private boolean noPadding = false;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setSingleChoiceItems(String[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            builder.setSingleChoiceItems(items, checkedItem, listener);
            return this;
        }

        /**
         * The view becomes the dialog's content; fill asks for it to span the dialog, which an
         * AlertDialog's custom view already does.
         */
        public Builder setView(View view, boolean fill) {
            this.view = view;
            return this;
        }

        /**
         * With true the custom view is laid out without the dialog's padding around it.
         */
        public Builder setCustomNoPadding(boolean noPadding) {
            this.noPadding = noPadding;
            return this;
        }

        public MyAlertDialog create() {
            // The custom view is applied to the dialog that was just built, where both the plain
            // and the spacing form of setView are available.
            AlertDialog dialog = builder.create();
            if (view != null) {
                if (noPadding) {
                    // Zero spacing on the left, top, right and bottom removes the padding around
                    // the custom view.
                    dialog.setView(view, 0, 0, 0, 0);
                } else {
                    dialog.setView(view);
                }
            }
            return new MyAlertDialog(dialog);
        }

        /**
         * Builds and shows the dialog in one step and returns the handle so that the caller can
         * dismiss it later.
         */
        public MyAlertDialog show() {
            MyAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
