/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.LatLngBounds
 * (play-services-maps): a lat/lng rectangle; android-maps-utils asks whether it contains a point.
 */
package com.google.android.gms.maps.model;

/**
 * Rectangle from its south-west to its north-east corner. When the west edge is east of the east
 * edge, the rectangle crosses the 180th meridian.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
            return false;
        }
        if (southwest.longitude <= northeast.longitude) {
            return southwest.longitude <= point.longitude && point.longitude <= northeast.longitude;
        }
        return southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
    }
}
