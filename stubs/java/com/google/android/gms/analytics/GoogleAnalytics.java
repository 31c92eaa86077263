/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics
 * (play-services-analytics): hands out trackers that record nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point of analytics; nothing is collected or sent.
 */
public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The tracker configuration resource is not read.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
