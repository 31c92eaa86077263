/*
 * Loader that applies an action string to the request with the given id and returns the updated
 * Request.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Request;

public class ProcessRequestLoader extends AbstractLoader<Request> {
    private String action, requestId;

    /**
     * Takes requestId before action, the same order the service call uses.
     */
    public ProcessRequestLoader(Context context, String requestId, String action
    ) {
        super(context);
        this.requestId = requestId;
        this.action = action;
    }

    @Override
    protected Request doLoadInBackground() {
        return getService().processRequest(requestId, action);
    }
}
