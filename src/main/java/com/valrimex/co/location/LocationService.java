package com.valrimex.co.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.valrimex.co.utils.AppConstants;

/**
 * Started by SmartLocation. Gets one location fix from the first enabled provider, GPS before
 * network, sends it as a local broadcast to SmartLocation's receiver and stops itself.
 */
public class LocationService extends Service {

    private LocationManager mLocationManager;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Intent intent = new Intent(AppConstants.LOCATION_UPDATED_INTENT);
            intent.putExtra(AppConstants.LOCATION, location);
            LocalBroadcastManager.getInstance(LocationService.this).sendBroadcast(intent);
            stopSelf();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String provider = null;
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            // SmartLocation only starts the service with a provider on; nothing to wait for.
            stopSelf();
        } else {
            // The fix is delivered on the main looper.
            mLocationManager.requestSingleUpdate(provider, mLocationListener, Looper.getMainLooper());
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationManager.removeUpdates(mLocationListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
