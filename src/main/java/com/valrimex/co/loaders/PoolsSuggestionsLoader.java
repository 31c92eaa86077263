/*
 * Loader that fetches suggested pools from the service; it needs nothing but a context.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pool;

import java.util.List;

public class PoolsSuggestionsLoader extends AbstractLoader<List<Pool>> {
    public PoolsSuggestionsLoader(Context context) {
        super(context);
    }

    @Override
    protected List<Pool> doLoadInBackground() {
        return getService().poolsSuggestions();
    }

}
