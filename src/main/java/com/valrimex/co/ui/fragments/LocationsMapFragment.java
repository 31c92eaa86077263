/*
 * Shows pool locations on a Google map as clustered markers labelled with their names, and moves
 * the camera to new results or to the device location. A new map fragment is added on every resume
 * and removed on pause. Its asynchronous onMapReady callback is what sets map, so a
 * PoolLocationsReceivedEvent that arrives before the map is ready is kept and replayed from
 * onMapReady. Tapping a single marker posts a PoolLocationSelectedEvent and adds the location to
 * the recent ones.
 */
package com.valrimex.co.ui.fragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valrimex.co.MyApplication;
import com.valrimex.co.R;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.otto.events.LocationReceivedEvent;
import com.valrimex.co.otto.events.PoolLocationSelectedEvent;
import com.valrimex.co.otto.events.PoolLocationsReceivedEvent;
import com.valrimex.co.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.squareup.otto.Subscribe;

public class LocationsMapFragment extends AbstractProgressFragment implements ClusterManager.OnClusterItemClickListener<PoolLocation>, OnMapReadyCallback {
    /**
     * Null until onMapReady runs; every method that draws on the map checks it first.
     */
    private GoogleMap map;
    private ClusterManager<PoolLocation> mClusterManager;
    private Location mLocation;
    /**
     * The most recent result, kept so onMapReady can draw it when the map arrives after the event.
     */
    private PoolLocationsReceivedEvent mPoolLocationsReceivedEvent;
    private SupportMapFragment mMapFragment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_location);
        setContentShown(true);
        setHasOptionsMenu(false);

    }

    @Override
    public void onResume() {
        super.onResume();
        addMapFragment();
    }

    private void addMapFragment() {
        // Because a new SupportMapFragment is created on each resume, onMapReady runs again, and
        // the stored event is redrawn on the new map.
        mMapFragment = new SupportMapFragment();
        mMapFragment.getMapAsync(this);
        replaceFragment(R.id.mapContainer, mMapFragment);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addMapFragment: the child is found under the map fragment's simple class name
        // and removed, so the next onResume adds a new one.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(mMapFragment.getClass().getSimpleName());
        getChildFragmentManager().beginTransaction().remove(fragment).commit();
    }

    @Subscribe
    public void onPoolLocationsReceived(PoolLocationsReceivedEvent poolLocationsReceivedEvent) {
        mPoolLocationsReceivedEvent = poolLocationsReceivedEvent;
        if (map != null) {
            // A new ClusterManager is built for each event, and map.clear() removes the markers of
            // any earlier result before the new items are added.
            mClusterManager = new ClusterManager<PoolLocation>(getActivity(), map);
            // The cluster manager needs camera changes to re-cluster when the zoom changes, and
            // marker clicks so that onClusterItemClick fires.
            map.setOnCameraChangeListener(mClusterManager);
            map.setOnMarkerClickListener(mClusterManager);
            map.clear();

            mClusterManager.setRenderer(new LocationClusterRenderer(getActivity(), map, mClusterManager));
            mClusterManager.addItems(poolLocationsReceivedEvent.getPoolLocations());
            mClusterManager.setOnClusterItemClickListener(this);
            // Only a non-empty result moves the camera, and it moves to the first location; an
            // empty result just leaves a cleared map.
            if(poolLocationsReceivedEvent.getPoolLocations().size()>0) {
                Location location = new Location("");
                location.setLatitude(poolLocationsReceivedEvent.getPoolLocations().get(0).getLatitude());
                location.setLongitude(poolLocationsReceivedEvent.getPoolLocations().get(0).getLongitude());
                animateCamera(location);
            }
        }
    }

    @Subscribe
    public void onLocationsReceived(LocationReceivedEvent locationReceivedEvent) {
        mLocation = locationReceivedEvent.getLocation();
        // The camera also follows the device location, so whichever event arrives last sets the
        // view; a move requested before the map is ready is dropped, not replayed.
        animateCamera(mLocation);


    }

    private void animateCamera(Location location) {
        if (map != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(12.0f).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public boolean onClusterItemClick(PoolLocation poolLocation) {
        MyApplication.getEventBus().post(new PoolLocationSelectedEvent(poolLocation));
        Utils.addtoRecentLocations(poolLocation);
        // Returning false keeps the map's default marker-click behaviour after the selection is
        // posted.
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map=googleMap;
        map.setMyLocationEnabled(true);
        // Replays a result that arrived while map was still null.
        if(mPoolLocationsReceivedEvent!=null){
            onPoolLocationsReceived(mPoolLocationsReceivedEvent);
        }
    }

    /**
     * Draws each single location as a text bubble showing its name, made by IconGenerator and
     * anchored at the generator's anchor point so the bubble's tip sits on the location.
     */
    private class LocationClusterRenderer extends DefaultClusterRenderer<PoolLocation> {
        private IconGenerator iconFactory;

        public LocationClusterRenderer(Context context, GoogleMap map, ClusterManager<PoolLocation> clusterManager) {
            super(context, map, clusterManager);
            iconFactory = new IconGenerator(getActivity());

        }

        @Override
        protected void onBeforeClusterItemRendered(PoolLocation poolLocation, MarkerOptions markerOptions) {
            super.onBeforeClusterItemRendered(poolLocation, markerOptions);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(poolLocation.getName())))
                    .position(poolLocation.getPosition())
                    .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<PoolLocation> cluster, MarkerOptions markerOptions) {
            super.onBeforeClusterRendered(cluster, markerOptions);
        }


        @Override
        protected boolean shouldRenderAsCluster(Cluster<PoolLocation> cluster) {
            // Only groups of more than one location are drawn as a cluster.
            return cluster.getSize() > 1;
        }
    }
}
