/*
 * Fetches the Pools near a coordinate pair; the coordinates fixed at construction are handed,
 * latitude first, to the service's nearbyPools call on the background load.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pool;

import java.util.List;

/**
 * Loads the pools near the given coordinates.
 */
public class NearbyPoolsLoader extends AbstractLoader<List<Pool>> {
    private double latitude, longitude;

    public NearbyPoolsLoader(Context context, double latitude, double longitude) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected List<Pool> doLoadInBackground() {
        return getService().nearbyPools(latitude, longitude);
    }

}
