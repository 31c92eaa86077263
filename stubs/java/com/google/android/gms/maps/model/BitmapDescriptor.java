/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor
 * (play-services-maps): a marker image. Nothing is drawn, so it holds nothing.
 */
package com.google.android.gms.maps.model;

/**
 * Marker image made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
