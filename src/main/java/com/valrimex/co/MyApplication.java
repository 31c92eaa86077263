/*
 * Sets up process-wide state when the app process starts: a static application context, an event
 * bus and an activity lifecycle handler that answers foreground checks, then starts a crash
 * reporting session. Analytics trackers are built on first request and cached per tracker name.
 */
package com.valrimex.co;

import android.app.Application;
import android.content.Context;

import com.valrimex.co.utils.MyLifecycleHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.splunk.mint.Mint;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.HashMap;

public class MyApplication extends Application {

    /**
     * Null until onCreate runs, so getEventBus returns null if called before that.
     */
    private static Bus mEventBus;
    private MyLifecycleHandler myLifecycleHandler;
    /**
     * Filled lazily by getTracker, holding at most one tracker per enum value.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    /**
     * Null until onCreate assigns it; code reading it earlier gets null.
     */
    public static Context mContext = null;

    public static Bus getEventBus() {
        return mEventBus;
    }

    public static boolean isApplicationInForeground() {
        return MyLifecycleHandler.isApplicationInForeground();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // ThreadEnforcer.MAIN makes the bus reject register and post calls made off the main
        // thread.
        mEventBus = new Bus(ThreadEnforcer.MAIN);
        myLifecycleHandler = new MyLifecycleHandler();
        registerActivityLifecycleCallbacks(myLifecycleHandler);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
    }

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Synchronized so two callers cannot both miss the cache and build separate trackers for one
     * name; each name gets a tracker built from R.xml.tracker.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker = analytics.newTracker(R.xml.tracker);
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }
}
