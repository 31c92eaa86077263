/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.ui.PlaceAutocomplete
 * (play-services-location, Places): the error result code of a place picker, and its status read
 * from the result Intent's String extra "status_message".
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

/**
 * Result code and status of a failed pick.
 */
public class PlaceAutocomplete {
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;
    private static final String EXTRA_STATUS_MESSAGE = "status_message";

    private PlaceAutocomplete() {
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }
}
