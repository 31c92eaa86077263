/*
 * Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment
 * (play-services-maps): a support Fragment whose view is an empty FrameLayout and whose GoogleMap
 * draws nothing.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Map fragment. Its GoogleMap exists from the first getMap() or getMapAsync() call, even before
 * the fragment is added, and starts at the camera of the options given to newInstance. The options
 * are not saved with the fragment's state.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMapOptions mOptions;
    private GoogleMap mMap;

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.mOptions = options;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap() {
        if (mMap == null) {
            mMap = new GoogleMap(mOptions != null ? mOptions.getCamera() : null);
        }
        return mMap;
    }

    /**
     * Hands the map to the callback from a message posted to the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(getMap());
            }
        });
    }
}
