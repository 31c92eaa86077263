package com.valrimex.co.models;

import com.valrimex.co.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user of the app. owner is a client-side flag, set while showing a pool's members; it is a
 * plain boolean, never the owner object that Pool carries under the same name.
 */
public class Pooler extends BaseModel implements Serializable {

    private String name;

    private String email;

    private String gender;

    private String mobile_number;

    private String status;

    private String created_at;

    private ArrayList<PoolLocation> locations;

    private int poolsOwnedSize;

    private boolean owner;

    private boolean is_profile_active;

    private boolean is_email_suggestions_active;

    private boolean is_notification_suggestions_active;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * "male" or "female".
     */
    public String getGender() {
        return gender;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The server value formatted for display, e.g. "18 Dec 2026".
     */
    public String getCreated_at() {
        return Utils.getFormattedDate(created_at);
    }

    public ArrayList<PoolLocation> getLocations() {
        return locations;
    }

    public int getPoolsOwnedSize() {
        return poolsOwnedSize;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean is_profile_active() {
        return is_profile_active;
    }

    public boolean is_email_suggestions_active() {
        return is_email_suggestions_active;
    }

    public boolean is_notification_suggestions_active() {
        return is_notification_suggestions_active;
    }
}
