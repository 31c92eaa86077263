/*
 * Loader that fetches pools similar to the pool with the given id; the id is set once at
 * construction.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pool;

import java.util.List;

public class SimilarPoolsLoader extends AbstractLoader<List<Pool>> {
    String poolId;

    public SimilarPoolsLoader(Context context, String poolId) {
        super(context);
        this.poolId = poolId;
    }

    @Override
    protected List<Pool> doLoadInBackground() {
        return getService().similarPools(poolId);
    }

}
