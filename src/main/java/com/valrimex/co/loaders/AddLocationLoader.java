/*
 * Loader that adds the location with the given id through the service and receives the resulting
 * list of pool locations.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.PoolLocation;

import java.util.List;

public class AddLocationLoader extends AbstractLoader<List<PoolLocation>> {
    private String locationID;

    public AddLocationLoader(Context context, String locationID) {
        super(context);
        this.locationID = locationID;
    }

    @Override
    protected List<PoolLocation> doLoadInBackground() {
        return getService().addLocation(locationID);
    }

}
