/*
 * Wraps one PoolLocation in a final field that the constructor sets and the getter returns; null
 * is not rejected.
 */
package com.valrimex.co.otto.events;

import com.valrimex.co.models.PoolLocation;

public class SourceLocationSelectedEvent {
    private final PoolLocation poolLocation;

    public SourceLocationSelectedEvent(PoolLocation poolLocation) {
        this.poolLocation = poolLocation;
    }

    public PoolLocation getPoolLocation() {
        return poolLocation;
    }
}
