/*
 * Loader that fetches the service's getAllRequests result as a single RequestsResponse, with no
 * arguments.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.RequestsResponse;

public class RequestsLoader extends AbstractLoader<RequestsResponse> {
    public RequestsLoader(Context context) {
        super(context);
    }

    @Override
    protected RequestsResponse doLoadInBackground() {
        return getService().getAllRequests();
    }
}
