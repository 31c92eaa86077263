/*
 * Base for screens that have a toolbar as their action bar and a notice line about location.
 * onCreate inflates activity_action_bar and installs its toolbar, so subclasses can call
 * getSupportActionBar right after super.onCreate. While the activity is resumed, a receiver
 * listens for location-provider changes and shows or hides the notice depending on whether GPS or
 * network location is enabled.
 */
package com.valrimex.co.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valrimex.co.R;
import com.devspark.robototextview.widget.RobotoTextView;

public abstract class AbstractActionBarActivity extends AbstractActivity {

    private Toolbar mToolbar;
    private IntentFilter mIntentFilter;
    private RobotoTextView noticeText;
    /**
     * This is one receiver per activity; the registration in onResume and the removal in onPause
     * must stay paired, because Android throws when a receiver that isn't registered is
     * unregistered.
     */
    private LocationBroadcastReceiver locationReceiver = new LocationBroadcastReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_action_bar);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);

        // The filter is built here and reused on every onResume, so onCreate must run before the
        // first registration.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.location.PROVIDERS_CHANGED");

        noticeText = (RobotoTextView) findViewById(R.id.noticeText);

    }

    @Override
    protected void onResume() {
        super.onResume();

        //register a broadcast receiver that informs the activity that the location provider's settings have changed
        registerReceiver(locationReceiver, mIntentFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();

        //unregister the broadcast receiver
        unregisterReceiver(locationReceiver);
    }

    /**
     * Provider changes that happen while the activity is paused are not seen, and the notice
     * changes only when a broadcast arrives, not on resume.
     */
    private class LocationBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            //manage location accordingly
            LocationManager locationMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // The notice is shown only when both GPS and network providers are off; one enabled
            // provider is enough to hide it.
            if (!locationMgr.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) && !locationMgr.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
                //no location provider is enabled, ask the user to turn one on
                showNotice("Please turn on location under device settings");
            } else {
                hideNotice();
            }
        }

    }

    /**
     * Requires the noticeText view from activity_action_bar, so it works only after onCreate.
     */
    public void showNotice(String noticeText) {
        this.noticeText.setText(noticeText);
        this.noticeText.setVisibility(View.VISIBLE);
    }

    public void hideNotice() {
        if (this.noticeText.getVisibility() == View.VISIBLE) {
            this.noticeText.setVisibility(View.GONE);
        }
    }
}
