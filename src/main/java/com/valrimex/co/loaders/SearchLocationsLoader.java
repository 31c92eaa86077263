/*
 * Loader that searches pool locations by a text query together with a latitude and longitude.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.PoolLocation;

import java.util.List;

public class SearchLocationsLoader extends AbstractLoader<List<PoolLocation>> {
    private String query;
    private double latitude, longitude;

    /**
     * Coordinates come before the query here, in the same order the service call takes them.
     */
    public SearchLocationsLoader(Context context, double latitude, double longitude, String query) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
        this.query = query;
    }

    @Override
    protected List<PoolLocation> doLoadInBackground() {
        return getService().searchLocations(latitude, longitude, query);
    }

}
