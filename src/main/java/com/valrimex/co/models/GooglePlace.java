/*
 * Holds one place's id, name, coordinates and address as a plain Serializable bean with a getter
 * and setter per field; nothing is derived or checked, so every value reads back exactly as it was
 * set.
 */
package com.valrimex.co.models;

import java.io.Serializable;

/**
 * A place picked from Google, as sent to the server; the address is a single string.
 */
public class GooglePlace implements Serializable {

    private String id;

    private String name;

    private double lat;

    private double lng;

    /**
     * A single string, unlike PoolLocation, which keeps address lines in a list and joins them on
     * read.
     */
    private String formattedAddress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }
}
