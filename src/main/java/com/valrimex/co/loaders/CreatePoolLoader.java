/*
 * Loader that creates a pool from a Pool plus its source and destination places and returns the
 * pool the service sends back.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.CreateUpdatePoolRequest;
import com.valrimex.co.models.GooglePlace;
import com.valrimex.co.models.Pool;

public class CreatePoolLoader extends AbstractLoader<Pool> {
    private Pool pool;
    private GooglePlace source_google_place, destination_google_place;

    public CreatePoolLoader(Context context, Pool pool, GooglePlace source, GooglePlace destination) {
        super(context);
        this.pool = pool;
        this.source_google_place=source;
        this.destination_google_place=destination;
    }

    @Override
    protected Pool doLoadInBackground() {
        // Only source and destination places are sent; the pickup-point slot is null.
        return getService().createPoolRequest(new CreateUpdatePoolRequest(pool, source_google_place, destination_google_place, null));
    }
}
