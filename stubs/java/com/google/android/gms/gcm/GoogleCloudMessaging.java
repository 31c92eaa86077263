/*
 * Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging
 * (play-services-gcm): registration makes its own registration id; nothing is sent anywhere.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Registers the app for push messages. The registration id is made here, from the sender id and
 * a random UUID, so each call gives a new id.
 */
public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public String register(String senderId) throws IOException {
        return senderId + ":" + UUID.randomUUID();
    }
}
