/*
 * Loader that toggles the status of the pool with the given id on the server and returns the pool
 * as updated.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pool;

public class PoolStatusToggleLoader extends AbstractLoader<Pool> {
    String poolId;

    public PoolStatusToggleLoader(Context context, String poolId) {
        super(context);
        this.poolId = poolId;
    }

    @Override
    protected Pool doLoadInBackground() {
        return getService().togglePoolStatus(poolId);
    }

}
