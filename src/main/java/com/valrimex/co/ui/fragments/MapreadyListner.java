/*
 * Callback that MySupportMapFragment invokes once its view exists.
 */
package com.valrimex.co.ui.fragments;

public interface MapreadyListner {
     void onMapready();
}
