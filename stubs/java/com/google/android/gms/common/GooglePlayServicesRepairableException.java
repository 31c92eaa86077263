/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesRepairableException
 * (play-services-base): declared by PlacePicker.IntentBuilder.build, never thrown by the stand-ins.
 */
package com.google.android.gms.common;

/**
 * Play services are missing or out of date, in a way the user can repair.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
