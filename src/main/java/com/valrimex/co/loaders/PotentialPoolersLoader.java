/*
 * Loader that fetches the potential poolers the service lists for the pool with the given id.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pooler;

import java.util.List;

public class PotentialPoolersLoader extends AbstractLoader<List<Pooler>> {
    String poolId;

    public PotentialPoolersLoader(Context context,String poolId) {
        super(context);
        this.poolId = poolId;
    }

    @Override
    protected List<Pooler> doLoadInBackground() {
        return getService().potentialPoolers(poolId);
    }

}
