/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.Tracker
 * (play-services-analytics): a tracker that records nothing.
 */
package com.google.android.gms.analytics;

/**
 * Analytics tracker made by GoogleAnalytics.newTracker.
 */
public class Tracker {

    Tracker() {
    }
}
