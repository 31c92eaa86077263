/*
 * Loader that removes a pickup point from a pool and returns the updated pool.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.CreateUpdatePoolRequest;
import com.valrimex.co.models.Pool;

public class RemovePickupPointToPoolLoader extends AbstractLoader<Pool> {
    private Pool pool;


    public RemovePickupPointToPoolLoader(Context context, Pool pool) {
        super(context);
        this.pool = pool;
    }

    @Override
    protected Pool doLoadInBackground() {
        // All three place arguments are null; only the pool's own data go into the request.
        return getService().removePickupPoint(pool.get_id(), new CreateUpdatePoolRequest(pool, null, null, null));
    }
}
