/*
 * Loader that fetches the notification list from the service; it has no parameters, so every
 * instance issues the same request.
 */
package com.valrimex.co.loaders;

import android.content.Context;

import com.valrimex.co.models.Notification;

import java.util.List;

public class NotificationsLoader extends AbstractLoader<List<Notification>> {
    public NotificationsLoader(Context context) {
        super(context);
    }

    @Override
    protected List<Notification> doLoadInBackground() {
        return getService().getNotifications();
    }
}
