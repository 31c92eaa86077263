/*
 * Loader that sends a request, with a message, to leave the pool with the given id and returns the
 * resulting Request.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Request;

public class LeavePoolRequestLoader extends AbstractLoader<Request> {
    private String poolId,message;

    public LeavePoolRequestLoader(Context context, String poolId,String message) {
        super(context);
        this.poolId=poolId;
        this.message=message;
    }

    @Override
    protected Request doLoadInBackground() {
        return getService().leavePoolRequest(poolId,message);
    }
}
