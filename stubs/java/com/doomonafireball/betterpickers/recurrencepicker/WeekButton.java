/*
 * Stand-in for betterpickers' com.doomonafireball.betterpickers.recurrencepicker.WeekButton:
 * a ToggleButton for one weekday that shows its XML text (android:text) both on and off.
 */
package com.doomonafireball.betterpickers.recurrencepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * Weekday toggle. ToggleButton would replace the text with its ON/OFF labels, so the XML text is
 * made both labels. Without an android:text the labels are empty.
 */
public class WeekButton extends ToggleButton {

    public WeekButton(Context context) {
        this(context, null);
    }

    public WeekButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        a.recycle();
        if (text == null) {
            text = "";
        }
        setTextOn(text);
        setTextOff(text);
        setText(text);
    }
}
