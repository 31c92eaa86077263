/*
 * Loader that fetches suggested poolers from the service, taking no arguments besides the context.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pooler;

import java.util.List;

public class PoolersSuggestionsLoader extends AbstractLoader<List<Pooler>> {
    public PoolersSuggestionsLoader(Context context) {
        super(context);
    }

    @Override
    protected List<Pooler> doLoadInBackground() {
        return getService().poolersSugesstions();
    }

}
