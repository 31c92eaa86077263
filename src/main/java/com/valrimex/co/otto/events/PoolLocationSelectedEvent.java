/*
 * Wraps one PoolLocation that, unlike the source and destination events, can be replaced after
 * construction through the setter; nothing checks for null.
 */
package com.valrimex.co.otto.events;

import com.valrimex.co.models.PoolLocation;

public class PoolLocationSelectedEvent {
    private PoolLocation poolLocation;

    public PoolLocationSelectedEvent(PoolLocation poolLocation) {
        this.poolLocation = poolLocation;
    }

    public PoolLocation getPoolLocation() {
        return poolLocation;
    }

    public void setPoolLocation(PoolLocation poolLocation) {
        this.poolLocation = poolLocation;
    }
}
