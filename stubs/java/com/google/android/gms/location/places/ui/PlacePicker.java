/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.ui.PlacePicker
 * (play-services-location, Places): the picker Intent has the fixed action
 * "com.google.android.gms.location.places.ui.PICK_PLACE", and the picked place is read back from
 * the result Intent's extras. Whoever answers the picker (a person, or a Robolectric test through
 * shadowOf(activity).receiveResult(pickerIntent, Activity.RESULT_OK, result)) puts these extras
 * on the result Intent:
 *   "place_id"        String  the place id
 *   "place_name"      String  the name
 *   "place_address"   String  the address (missing reads as "", i.e. a place without an address)
 *   "place_latitude"  double  the latitude
 *   "place_longitude" double  the longitude
 * A missing name also reads as ""; missing coordinates read as 0.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Builds the picker Intent and reads the picked place from its result.
 */
public class PlacePicker {
    private static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    private static final String EXTRA_ID = "place_id";
    private static final String EXTRA_NAME = "place_name";
    private static final String EXTRA_ADDRESS = "place_address";
    private static final String EXTRA_LATITUDE = "place_latitude";
    private static final String EXTRA_LONGITUDE = "place_longitude";

    private PlacePicker() {
    }

    public static Place getPlace(Context context, Intent intent) {
        String name = intent.getStringExtra(EXTRA_NAME);
        String address = intent.getStringExtra(EXTRA_ADDRESS);
        return new PickedPlace(intent.getStringExtra(EXTRA_ID),
                name != null ? name : "",
                address != null ? address : "",
                new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static class IntentBuilder {

        /**
         * Never throws here; the exceptions are those of Play services.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }

    /**
     * The place read from a result Intent.
     */
    private static class PickedPlace implements Place {
        private final String mId;
        private final CharSequence mName;
        private final CharSequence mAddress;
        private final LatLng mLatLng;

        PickedPlace(String id, CharSequence name, CharSequence address, LatLng latLng) {
            mId = id;
            mName = name;
            mAddress = address;
            mLatLng = latLng;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public CharSequence getName() {
            return mName;
        }

        @Override
        public LatLng getLatLng() {
            return mLatLng;
        }

        @Override
        public CharSequence getAddress() {
            return mAddress;
        }
    }
}
