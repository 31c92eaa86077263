package com.valrimex.co.models;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A place: a pool's source, destination or pickup point, or a user's location. The address is
 * kept as a list of lines and read back as one string. Two locations are equal when their _id is.
 * source and destination are client-side flags.
 */
public class PoolLocation extends BaseModel implements Serializable, ClusterItem {

    private String name;

    private ArrayList<String> formattedAddress;

    private double latitude;

    private double longitude;

    private String categoryName;

    private ArrayList<String> pooler_ids;

    private ArrayList<String> pool_ids;

    private String foursquare_venue_id;

    private boolean googlePlace;

    private boolean source;

    private boolean destination;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The address lines joined with ", "; null when there are none.
     */
    public String getFormattedAddress() {
        if (formattedAddress == null)
            return null;
        return TextUtils.join(", ", formattedAddress);
    }

    public void setFormattedAddress(ArrayList<String> formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<String> getPooler_ids() {
        return pooler_ids;
    }

    public ArrayList<String> getPool_ids() {
        return pool_ids;
    }

    /**
     * For a Google place this holds the Google place id.
     */
    public String getFoursquare_venue_id() {
        return foursquare_venue_id;
    }

    public void setFoursquare_venue_id(String foursquare_venue_id) {
        this.foursquare_venue_id = foursquare_venue_id;
    }

    public boolean isGooglePlace() {
        return googlePlace;
    }

    public void setGooglePlace(boolean googlePlace) {
        this.googlePlace = googlePlace;
    }

    public boolean isSource() {
        return source;
    }

    public void setSource(boolean source) {
        this.source = source;
    }

    public boolean isDestination() {
        return destination;
    }

    public void setDestination(boolean destination) {
        this.destination = destination;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Compared by _id, so a copy parsed again from JSON equals the original. Locations without
     * an _id are equal only to themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof PoolLocation) || get_id() == null)
            return false;
        return get_id().equals(((PoolLocation) o).get_id());
    }

    @Override
    public int hashCode() {
        return get_id() == null ? System.identityHashCode(this) : get_id().hashCode();
    }
}
