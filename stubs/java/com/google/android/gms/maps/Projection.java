/*
 * Stand-in for Google Play services' com.google.android.gms.maps.Projection (play-services-maps):
 * the visible region of the map, which android-maps-utils' DefaultClusterRenderer reads.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen mapping of a camera position. The stand-in screen is a fixed square of VIEW_SIZE units
 * on the Web Mercator scale of map tiles, where the whole world is 256 units wide at zoom 0 and
 * doubles with each zoom level. Tilt and bearing are ignored.
 */
public final class Projection {
    private static final double VIEW_SIZE = 512;

    private final VisibleRegion mVisibleRegion;

    Projection(CameraPosition camera) {
        double worldSize = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude / 360 + 0.5) * worldSize;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        // Kept just under one world wide, so that west and east never meet.
        double halfWidth = Math.min(VIEW_SIZE, worldSize * 0.999999) / 2;
        double halfHeight = VIEW_SIZE / 2;
        LatLng southwest = new LatLng(latitude(y + halfHeight, worldSize), (x - halfWidth) / worldSize * 360 - 180);
        LatLng northeast = new LatLng(latitude(y - halfHeight, worldSize), (x + halfWidth) / worldSize * 360 - 180);
        mVisibleRegion = new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    public VisibleRegion getVisibleRegion() {
        return mVisibleRegion;
    }

    /**
     * The latitude at Mercator y (0 at the top of the world), clamped to the world.
     */
    private static double latitude(double y, double worldSize) {
        double clamped = Math.max(0, Math.min(worldSize, y));
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - clamped / worldSize) * 2 * Math.PI)) - Math.PI / 2);
    }
}
