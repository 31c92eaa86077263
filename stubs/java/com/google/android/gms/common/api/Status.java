/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Status (play-services-base):
 * the result status of a Play services call, here only its message.
 */
package com.google.android.gms.common.api;

/**
 * Result status carrying a message; made by PlaceAutocomplete.getStatus.
 */
public class Status {
    private final String mStatusMessage;

    public Status(String statusMessage) {
        mStatusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }
}
