/*
 * Fetches the PoolLocations near a coordinate pair by passing the latitude and longitude captured
 * at construction to the service's nearbyLocations call when AbstractLoader runs its background
 * load.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.PoolLocation;

import java.util.List;

/**
 * Loads the locations near the given coordinates.
 */
public class NearbyLocationsLoader extends AbstractLoader<List<PoolLocation>> {
    private double latitude, longitude;

    public NearbyLocationsLoader(Context context, double latitude, double longitude) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected List<PoolLocation> doLoadInBackground() {
        return getService().nearbyLocations(latitude, longitude);
    }

}
