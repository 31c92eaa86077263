/*
 * Fetches the Poolers near a coordinate pair: the constructor stores latitude and longitude, and
 * the background load passes them unchanged to the service's nearbyPoolers call, returning its
 * list.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pooler;

import java.util.List;

/**
 * Loads the poolers near the given coordinates.
 */
public class NearbyPoolersLoader extends AbstractLoader<List<Pooler>> {
    private double latitude, longitude;

    public NearbyPoolersLoader(Context context, double latitude, double longitude) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected List<Pooler> doLoadInBackground() {
        return getService().nearbyPoolers(latitude, longitude);
    }

}
