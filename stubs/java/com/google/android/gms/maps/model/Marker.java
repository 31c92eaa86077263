/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (play-services-maps):
 * a marker on a GoogleMap, with the position android-maps-utils reads, moves and removes.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker made by GoogleMap.addMarker. It is on the map while it is in the map's marker list;
 * remove() takes it out.
 */
public final class Marker {
    private final List<Marker> mMapMarkers;
    private LatLng mPosition;

    /**
     * @param mapMarkers the marker list of the map the marker is added to
     */
    public Marker(List<Marker> mapMarkers, LatLng position) {
        mMapMarkers = mapMarkers;
        mPosition = position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
