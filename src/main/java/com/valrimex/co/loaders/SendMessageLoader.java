/*
 * Loader that sends a message to the pooler with the given id and returns the resulting Request.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Request;

public class SendMessageLoader extends AbstractLoader<Request> {

    private String message, poolerId;

    /**
     * Takes poolerId before message, the same order the service call uses.
     */
    public SendMessageLoader(Context context, String poolerId, String message) {
        super(context);
        this.poolerId = poolerId;
        this.message = message;
    }

    @Override
    protected Request doLoadInBackground() {
        return getService().sendMessageToPooler(poolerId, message);
    }

}
