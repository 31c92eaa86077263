/*
 * Stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback
 * (play-services-maps): told when a map fragment's GoogleMap can be used.
 */
package com.google.android.gms.maps;

/**
 * Callback of SupportMapFragment.getMapAsync.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
