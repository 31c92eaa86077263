/*
 * SupportMapFragment that notifies an optional MapreadyListner right after the superclass has
 * created its view.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.SupportMapFragment;

public class MySupportMapFragment extends SupportMapFragment {

    MapreadyListner mapreadyListner;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener must be set before the view is created, or the call is skipped.
        if(mapreadyListner!=null)
        mapreadyListner.onMapready();
    }

    public void setOnMapReadyListner(MapreadyListner mapreadyListner){
        this.mapreadyListner=mapreadyListner;
    }
}
