/*
 * Hands one location to a caller's listener through a singleton. If both GPS and network providers
 * are off, it calls onLocationOff. If a stored last location is under five minutes old, it
 * delivers that location after one second. Otherwise it registers a local broadcast receiver and
 * starts LocationService; each "location.service.location.updated" broadcast is saved to
 * AppPreference as text and passed on to the listener. The receiver and listener are static and
 * shared, so only the latest request's listener gets broadcasts until stopLocationRequest clears
 * it.
 */
package com.valrimex.co.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.valrimex.co.MyApplication;
import com.valrimex.co.utils.AppPreference;

public class SmartLocation {

    /**
     * 1000 * 60 * 5 = 300000 ms; a stored fix newer than this is reused instead of starting the
     * service.
     */
    private static final long LOCATION_FRESHNESS_TIME_IN_MILLISECONDS = 1000 * 60 * 5; //5 Minutes

    private static SmartLocation mInstance;

    private SmartLocation() {

    }

    /**
     * The receiver is created only with the first instance, so requestLocation depends on
     * getInstance having run before it registers that receiver.
     */
    public static SmartLocation getInstance(){
        if(mInstance == null) {
            mInstance = new SmartLocation();
            mLocationReceiver = new LocationReceiver();
        }
        return mInstance;
    }

    /**
     * Either enabled provider counts as on; only when both are off does the caller get
     * onLocationOff.
     */
    private static boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) MyApplication.mContext.getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static LocationReceiver mLocationReceiver;

    public static interface OnLocationUpdatedListener {
        void onLocationUpdated(Location location);

        void onLocationOff();
    }

    /**
     * Static and overwritten by each service-path request, so an earlier caller stops getting
     * broadcasts once a newer one registers.
     */
    private static OnLocationUpdatedListener mOnLocationUpdatedListener;

    public void requestLocation(final OnLocationUpdatedListener onLocationUpdatedListener) {
        if(!isLocationEnabled()) {
            if(onLocationUpdatedListener!=null)
                onLocationUpdatedListener.onLocationOff();
        } else if(isLastLocationFresh()) {
            // new Handler() binds to the calling thread's Looper, so this path needs a Looper
            // thread such as the main one. The stored location is read again when the task runs
            // one second later. The listener is called without a null check here and is not
            // stored, so later broadcasts do not reach it.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLocationUpdatedListener.onLocationUpdated(getLastLocation());
                }
            },1000);
        } else {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("location.service.location.updated");
            // Registered once: a second registration would hand each broadcast over twice.
            LocalBroadcastManager.getInstance(MyApplication.mContext).unregisterReceiver(mLocationReceiver);
            LocalBroadcastManager.getInstance(MyApplication.mContext).registerReceiver(mLocationReceiver, intentfilter);
            Intent  intent = new Intent(MyApplication.mContext, LocationService.class);
            // Stored before the service starts, so a broadcast from that service finds the
            // listener.
            mOnLocationUpdatedListener = onLocationUpdatedListener;
            MyApplication.mContext.startService(intent);
        }
    }

    private static class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled, and a broadcast without a "location" extra is ignored.
            if (intent.getAction().equals("location.service.location.updated")) {
                Location location = intent.getParcelableExtra("location");
                if(location != null) {
                    // Written as "latitude,longitude,time,provider", for example
                    // "12.5,77.25,1000,gps"; getLastLocation splits it back in the same order, so
                    // both sides must change together.
                    AppPreference.getInstance().setLastLocation(location.getLatitude()+","+location.getLongitude()+","+location.getTime()+","+location.getProvider());
                    if(mOnLocationUpdatedListener!= null)
                        mOnLocationUpdatedListener.onLocationUpdated(location);
                }
            }
        }

    }

    /**
     * Returns null when nothing is stored. Otherwise it rebuilds a Location from the four
     * comma-separated parts, and the empty provider given to the constructor is replaced by the
     * stored one.
     */
    private Location getLastLocation() {
        String storedLocation = AppPreference.getInstance().getLastLocation();
        Location lastLocation;
        if(storedLocation == null) {
            return null;
        } else {
            String[] values = storedLocation.split(",");
            lastLocation = new Location("");
            lastLocation.setLatitude(Double.parseDouble(values[0]));
            lastLocation.setLongitude(Double.parseDouble(values[1]));
            lastLocation.setTime(Long.parseLong(values[2]));
            lastLocation.setProvider(values[3]);
            return lastLocation;
        }
    }

    private boolean isLastLocationFresh() {
        Location lastLocation = getLastLocation();
        if(lastLocation == null)
            return false;
        // With a stored time of 1000000, expiry is 1300000, so the fix counts as fresh while the
        // current time is below that.
        Long expiryTime = lastLocation.getTime() + LOCATION_FRESHNESS_TIME_IN_MILLISECONDS;

        return expiryTime > System.currentTimeMillis();
    }

    /**
     * Only drops the listener: the receiver stays registered, and later broadcasts are still saved
     * to AppPreference.
     */
    public void stopLocationRequest() {
        mOnLocationUpdatedListener = null;
    }
}
