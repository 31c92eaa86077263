/*
 * Searches pools by destination near a coordinate pair: the coordinates kept by the constructor go
 * to searchPoolsByDestinationLocation when the background load runs.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pool;

import java.util.List;

/**
 * Loads the pools that end near the given coordinates.
 */
public class SearchPoolsByDestinationLocationLoader extends AbstractLoader<List<Pool>> {
    /**
     * Fixed per loader instance with no setter, so a search at another point needs a new loader.
     */
    private double latitude, longitude;

    public SearchPoolsByDestinationLocationLoader(Context context, double latitude, double longitude) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected List<Pool> doLoadInBackground() {
        return getService().searchPoolsByDestinationLocation(latitude, longitude);
    }

}
