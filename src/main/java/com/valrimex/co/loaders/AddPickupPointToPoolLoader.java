/*
 * Loader that adds a pickup point, given as a GooglePlace, to an existing pool and returns the
 * pool the service sends back.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.CreateUpdatePoolRequest;
import com.valrimex.co.models.GooglePlace;
import com.valrimex.co.models.Pool;

public class AddPickupPointToPoolLoader extends AbstractLoader<Pool> {
    private Pool pool;
    private final GooglePlace googlePlaceFromPoolLocation;

    public AddPickupPointToPoolLoader(Context context, Pool pool, GooglePlace googlePlaceFromPoolLocation) {
        super(context);
        this.pool = pool;
        this.googlePlaceFromPoolLocation = googlePlaceFromPoolLocation;
    }

    @Override
    protected Pool doLoadInBackground() {
        // The place fills the request's last slot while source and destination stay null; pool
        // must be non-null since its id is read.
        return getService().addPickupPoint(pool.get_id(), new CreateUpdatePoolRequest(pool, null, null, googlePlaceFromPoolLocation));
    }
}
