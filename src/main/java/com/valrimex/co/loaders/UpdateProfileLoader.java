/*
 * Carries the profile fields fixed at construction into a background load that passes them to the
 * service's updateProfile call and returns the Pooler it gives back.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pooler;

public class UpdateProfileLoader extends AbstractLoader<Pooler> {

    private String name;

    private String gender;

    private String mobile_number;

    private String status;

    public UpdateProfileLoader(Context context, String name, String gender, String mobile_number, String status) {
        super(context);
        this.name = name;
        this.gender = gender;
        this.mobile_number = mobile_number;
        this.status = status;
    }

    @Override
    protected Pooler doLoadInBackground() {
        // Values go through unchanged in this order; nothing here checks them for null or empty.
        return getService().updateProfile(name, gender, mobile_number, status);
    }
}
