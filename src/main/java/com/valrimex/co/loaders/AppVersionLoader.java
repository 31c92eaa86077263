/*
 * Loader that fetches the latest app version record from the service, with no input of its own.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.AppVersion;

public class AppVersionLoader extends AbstractLoader<AppVersion> {
    public AppVersionLoader(Context context) {
        super(context);
    }

    @Override
    protected AppVersion doLoadInBackground() {
        return getService().getLatestAppVersion();
    }
}
