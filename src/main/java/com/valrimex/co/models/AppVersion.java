/*
 * Holds one integer labelled android, read and written through a plain getter and setter.
 */
package com.valrimex.co.models;

public class AppVersion {
    private int android;

    public int getAndroid() {
        return android;
    }

    public void setAndroid(int android) {
        this.android = android;
    }
}
