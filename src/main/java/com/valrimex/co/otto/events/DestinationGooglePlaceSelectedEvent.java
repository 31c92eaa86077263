/*
 * Wraps one GooglePlace in a final field that the constructor sets and the getter returns; null is
 * not rejected.
 */
package com.valrimex.co.otto.events;

import com.valrimex.co.models.GooglePlace;

public class DestinationGooglePlaceSelectedEvent {
    private final GooglePlace googlePlace;

    public DestinationGooglePlaceSelectedEvent(GooglePlace googlePlace) {
        this.googlePlace = googlePlace;
    }

    public GooglePlace getGooglePlace() {
        return googlePlace;
    }
}
