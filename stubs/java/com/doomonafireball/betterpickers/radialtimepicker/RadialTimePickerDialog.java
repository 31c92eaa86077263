/*
 * Stand-in for betterpickers' com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog:
 * a support DialogFragment showing the platform TimePickerDialog; its Set (positive) button hands
 * the chosen time to the OnTimeSetListener.
 */
package com.doomonafireball.betterpickers.radialtimepicker;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

/**
 * Time picker dialog. The initial time, the 24-hour flag and the theme are kept in the arguments;
 * the listener is kept in a field only, so a dialog re-created from saved state tells nobody.
 */
public class RadialTimePickerDialog extends DialogFragment {
    private static final String KEY_HOUR_OF_DAY = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_IS_24_HOUR = "is_24_hour";
    private static final String KEY_THEME_DARK = "theme_dark";

    private OnTimeSetListener mCallback;

    public static RadialTimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        RadialTimePickerDialog dialog = new RadialTimePickerDialog();
        dialog.mCallback = callback;
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR_OF_DAY, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_IS_24_HOUR, is24HourMode);
        dialog.setArguments(args);
        return dialog;
    }

    public void setThemeDark(boolean dark) {
        getArguments().putBoolean(KEY_THEME_DARK, dark);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int theme = args.getBoolean(KEY_THEME_DARK)
                ? android.R.style.Theme_Holo_Dialog
                : android.R.style.Theme_Holo_Light_Dialog;
        return new TimePickerDialog(getActivity(), theme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (mCallback != null) {
                    mCallback.onTimeSet(RadialTimePickerDialog.this, hourOfDay, minute);
                }
            }
        }, args.getInt(KEY_HOUR_OF_DAY), args.getInt(KEY_MINUTE), args.getBoolean(KEY_IS_24_HOUR));
    }

    public interface OnTimeSetListener {

        void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute);
    }
}
