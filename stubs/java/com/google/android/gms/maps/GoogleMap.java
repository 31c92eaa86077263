/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (play-services-maps, the
 * API with OnCameraChangeListener that android-maps-utils 0.4 needs). Nothing is drawn: the map
 * keeps its camera position and the markers added to it, tells the camera-change listener when the
 * camera moves, and hands marker clicks to the marker-click listener.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a SupportMapFragment. Use it on the main thread.
 * <p>
 * The real map is clicked on screen; this one has no screen, so getMarkers() and clickMarker(Marker)
 * (stand-in only, used by nothing in the app) let a test or a person click a marker.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCameraPosition;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    /**
     * @param cameraPosition the initial camera; null means (0, 0) at zoom 2
     */
    GoogleMap(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition != null ? cameraPosition : new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options.getPosition());
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Removes all markers.
     */
    public void clear() {
        mMarkers.clear();
    }

    /**
     * Map clicks never happen on this map, so the listener is not kept.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    /**
     * There is no my-location layer to show.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Moves the camera at once (there is nothing to animate) and tells the camera-change listener.
     */
    public void animateCamera(CameraUpdate update) {
        mCameraPosition = update.mCameraPosition;
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Projection getProjection() {
        return new Projection(mCameraPosition);
    }

    /**
     * Stand-in only: the markers now on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(mMarkers);
    }

    /**
     * Stand-in only: a tap on the marker, handed to the marker-click listener.
     *
     * @return whether the listener consumed the click; false without a listener
     */
    public boolean clickMarker(Marker marker) {
        return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
    }

    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    /**
     * Implemented by android-maps-utils; info windows are never shown here.
     */
    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    /**
     * Implemented by android-maps-utils; markers are never dragged here.
     */
    public interface OnMarkerDragListener {

        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    /**
     * Implemented by android-maps-utils; info windows are never shown here.
     */
    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
