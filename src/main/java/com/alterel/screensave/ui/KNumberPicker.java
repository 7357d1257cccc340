package com.alterel.screensave.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * A NumberPicker that shows its values in two digits, e.g. 07.
 */
public class KNumberPicker extends NumberPicker {

    private static final Formatter TWO_DIGITS = new Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    public KNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFormatter(TWO_DIGITS);
    }

    /**
     * @return the text shown for the current value, in two digits
     */
    public String getDisplayValue() {
        return TWO_DIGITS.format(getValue());
    }
}
