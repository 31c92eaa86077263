/*
 * Loader that fetches saved pool locations from the service; it has no arguments, so each run
 * repeats the same request.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.PoolLocation;

import java.util.List;

public class SavedLocationsLoader extends AbstractLoader<List<PoolLocation>> {

    public SavedLocationsLoader(Context context) {
        super(context);
    }

    @Override
    protected List<PoolLocation> doLoadInBackground() {
        return getService().savedLocations();
    }

}
