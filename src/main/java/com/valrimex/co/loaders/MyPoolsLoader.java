/*
 * Loader that fetches the pool list from the service's myPools call; it takes no arguments beyond
 * the context.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pool;

import java.util.List;

public class MyPoolsLoader extends AbstractLoader<List<Pool>> {
    public MyPoolsLoader(Context context) {
        super(context);
    }

    @Override
    protected List<Pool> doLoadInBackground() {
        return getService().myPools();
    }
}
