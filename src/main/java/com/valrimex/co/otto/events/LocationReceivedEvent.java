/*
 * Carries one Location as an event object; it is set at construction and only read afterwards.
 */
package com.valrimex.co.otto.events;

import android.location.Location;

public class LocationReceivedEvent {

    private Location location;

    public LocationReceivedEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
