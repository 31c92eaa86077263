/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.VisibleRegion
 * (play-services-maps): the part of the map on screen, here only as its bounds.
 */
package com.google.android.gms.maps.model;

/**
 * Visible part of the map; made by Projection.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
