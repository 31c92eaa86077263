/*
 * Loader that invites the pooler with poolerId to the pool with poolId, attaching a message, and
 * returns the resulting Request from the service.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Request;

public class InviteToPoolRequestLoader extends AbstractLoader<Request> {
    private String poolId,poolerId,message;


    public InviteToPoolRequestLoader(Context context, String poolId, String poolerId,String message) {
        super(context);
        this.poolId=poolId;
        this.poolerId=poolerId;
        this.message=message;
    }

    @Override
    protected Request doLoadInBackground() {
        return getService().inviteToPool(poolId,poolerId,message);
    }
}
