/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions
 * (play-services-maps): the description of a marker to add to a GoogleMap.
 */
package com.google.android.gms.maps.model;

/**
 * Marker description. Only the position is kept: nothing is drawn, so title, icon and anchor have
 * no effect.
 */
public final class MarkerOptions {
    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
