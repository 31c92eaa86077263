/*
 * Loader that fetches the pools created by the pooler with the given id; the id is fixed at
 * construction.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pool;

import java.util.List;

public class PoolsCreatedLoader extends AbstractLoader<List<Pool>> {
    private final String poolerId;

    public PoolsCreatedLoader(Context context, String poolerId) {
        super(context);
        this.poolerId = poolerId;
    }

    @Override
    protected List<Pool> doLoadInBackground() {
        return getService().poolsCreated(poolerId);
    }

}
