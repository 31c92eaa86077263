/*
 * Loader that asks the service for pools similar to a trip given by source and destination
 * coordinates.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pool;

import java.util.List;

public class SearchSimilarPoolsLoader extends AbstractLoader<List<Pool>> {
    private double sourceLatitude, sourceLongitude, destinationLatitude, destinationLongitude;

    /**
     * Values pass through unchanged in source latitude, source longitude, destination latitude,
     * destination longitude order; swapping any pair would query a different point.
     */
    public SearchSimilarPoolsLoader(Context context, double sourceLatitude, double sourceLongitude, double destinationLatitude, double destinationLongitude) {
        super(context);
        this.sourceLatitude = sourceLatitude;
        this.sourceLongitude = sourceLongitude;
        this.destinationLatitude = destinationLatitude;
        this.destinationLongitude = destinationLongitude;
    }

    @Override
    protected List<Pool> doLoadInBackground() {
        return getService().searchSimilarPools(sourceLatitude, sourceLongitude, destinationLatitude, destinationLongitude);
    }

}
