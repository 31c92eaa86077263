/*
 * Bundles a Pool with source and destination GooglePlace values and at most one pickup place into
 * a single request object. Callers set everything through the constructor or the pool, source and
 * destination setters.
 */
package com.valrimex.co.models;

import java.util.ArrayList;

public class CreateUpdatePoolRequest {

    private Pool pool;

    private GooglePlace source_google_place;

    private GooglePlace destination_google_place;

    /**
     * Stays null when no pickup point is given, so it either is absent or holds exactly one place;
     * no accessor reads or replaces it.
     */
    private ArrayList<GooglePlace> places;

    public CreateUpdatePoolRequest(Pool pool, GooglePlace source, GooglePlace destination, GooglePlace pickupPoint) {
        this.pool = pool;
        this.source_google_place = source;
        this.destination_google_place = destination;
        if(pickupPoint !=null) {
            this.places = new ArrayList<GooglePlace>();
            this.places.add(pickupPoint);
        }
    }

    public Pool getPool() {
        return pool;
    }

    public void setPool(Pool pool) {
        this.pool = pool;
    }

    public GooglePlace getSource_google_place() {
        return source_google_place;
    }

    public void setSource_google_place(GooglePlace source_google_place) {
        this.source_google_place = source_google_place;
    }

    public GooglePlace getDestination_google_place() {
        return destination_google_place;
    }

    public void setDestination_google_place(GooglePlace destination_google_place) {
        this.destination_google_place = destination_google_place;
    }
}
