/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMapOptions
 * (play-services-maps): options for a map fragment. Only the initial camera matters here; the map
 * draws nothing, so lite mode, toolbar, map type and view lifecycle make no difference.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Options passed to SupportMapFragment.newInstance.
 */
public final class GoogleMapOptions {
    private CameraPosition mCamera;

    public GoogleMapOptions liteMode(boolean enabled) {
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions mapType(int mapType) {
        return this;
    }

    public GoogleMapOptions useViewLifecycleInFragment(boolean useViewLifecycleInFragment) {
        return this;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        mCamera = camera;
        return this;
    }

    CameraPosition getCamera() {
        return mCamera;
    }
}
