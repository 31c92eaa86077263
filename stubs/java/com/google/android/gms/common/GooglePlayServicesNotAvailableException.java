/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException
 * (play-services-base): declared by PlacePicker.IntentBuilder.build, never thrown by the stand-ins.
 */
package com.google.android.gms.common;

/**
 * Play services are not available on the device.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
