/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.CameraPosition
 * (play-services-maps): where the map camera looks.
 */
package com.google.android.gms.maps.model;

/**
 * Camera target, zoom level, tilt and bearing.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    /**
     * Builds a position; tilt and bearing stay 0.
     */
    public static final class Builder {
        private LatLng mTarget;
        private float mZoom;

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(mTarget, mZoom, 0, 0);
        }
    }
}
