/*
 * Sends one active or inactive flag, fixed at construction, to the service's updateProfileStatus
 * call in the background and returns the resulting Pooler.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Pooler;

public class UpdateProfileStatusLoader extends AbstractLoader<Pooler> {

    /**
     * Final, so each loader always sends the same flag; a different state needs a new loader.
     */
    private final boolean is_profile_active;

    public UpdateProfileStatusLoader(Context context, boolean is_profile_active) {
        super(context);
        this.is_profile_active = is_profile_active;
    }

    @Override
    protected Pooler doLoadInBackground() {
        return getService().updateProfileStatus(is_profile_active);
    }
}
