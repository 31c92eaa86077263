/*
 * Loader that updates an existing pool with new data and source and destination places, and
 * returns the pool as saved.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.CreateUpdatePoolRequest;
import com.valrimex.co.models.GooglePlace;
import com.valrimex.co.models.Pool;

public class UpdatePoolLoader extends AbstractLoader<Pool> {
    private Pool pool;
    private GooglePlace source_google_place, destination_google_place;

    public UpdatePoolLoader(Context context, Pool pool, GooglePlace source_google_place, GooglePlace destination_google_place) {
        super(context);
        this.pool = pool;
        this.source_google_place = source_google_place;
        this.destination_google_place = destination_google_place;
    }

    @Override
    protected Pool doLoadInBackground() {
        // The id comes from the pool itself, so pool must be non-null; the pickup-point slot is
        // null, as in pool creation.
        return getService().updatePoolRequest(pool.get_id(), new CreateUpdatePoolRequest(pool, source_google_place, destination_google_place, null));
    }
}
