/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.Place
 * (play-services-location, Places): the place a picker returned.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * A picked place: its id, name, address and coordinates.
 */
public interface Place {

    String getId();

    CharSequence getName();

    LatLng getLatLng();

    CharSequence getAddress();
}
