/*
 * Carries a list of PoolLocation objects by reference, so the getter returns the list itself and a
 * receiver's changes to it are seen by every other holder. The setter can swap in another list
 * after construction.
 */
package com.valrimex.co.otto.events;

import com.valrimex.co.models.PoolLocation;

import java.util.List;

public class PoolLocationsReceivedEvent {

    private List<PoolLocation> poolLocations;

    public PoolLocationsReceivedEvent(List<PoolLocation> poolLocations) {
        this.poolLocations = poolLocations;
    }

    public List<PoolLocation> getPoolLocations() {
        return poolLocations;
    }

    public void setPoolLocations(List<PoolLocation> poolLocations) {
        this.poolLocations = poolLocations;
    }
}
