/*
 * Main screen that hosts HomeFragment and registers the device for push messages. Registration
 * checks Google Play Services, then, if no token is stored, gets a GCM registration id on a
 * background thread. The id is sent to the server through a loader, and the token is saved in
 * preferences only after the server responds. The chain repeats on each onCreate and each
 * NetworkConnectedEvent until a token is stored. When the user is logged in, Back opens
 * ThanksActivity instead of leaving normally.
 */
package com.valrimex.co.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.RegisterForNotificationsLoader;
import com.valrimex.co.otto.events.NetworkConnectedEvent;
import com.valrimex.co.ui.fragments.HomeFragment;
import com.valrimex.co.utils.AppConstants;
import com.valrimex.co.utils.AppPreference;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.otto.Subscribe;

public class MainActivity extends AbstractActionBarActivity {

    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private String TAG = MainActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private Context context;
    private GoogleCloudMessaging gcm;
    private String regid;
    private String mRegId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;

        if (savedInstanceState == null) {
            addFirstFragment(new HomeFragment());
        }

        // Runs on every creation, including after rotation; with a token already stored it goes no
        // further than the Play Services check.
        registerForPushNotifications();
    }

    private void registerForPushNotifications() {
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            // A non-empty stored token means the server step already succeeded, because the token
            // is saved only in onResponse.
            regid = AppPreference.getInstance().getGcmToken();
            if (TextUtils.isEmpty(regid)) {
                registerInBackground();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Delivered only while this activity is resumed, since AbstractActivity registers it on the
     * bus in onResume.
     */
    @Subscribe
    public void onNetworkConnected(NetworkConnectedEvent event) {
        registerForPushNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The result is not used here; the call only shows the recovery dialog or finishes the
        // activity when Play Services is unavailable.
        checkPlayServices();
    }

    /**
     * Returns the application's version code from the package manager.
     *
     * @return the application's version code.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is treated as fatal and turned into an unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When logged in, Back starts ThanksActivity with launch_mode "share_on_google_plus",
        // finishes this activity and consumes the key; when logged out, Back gets the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!AppPreference.getInstance().isLoggedIn()) {
                return super.onKeyDown(keyCode, event);
            } else if (AppPreference.getInstance().isLoggedIn()) {
                Intent intent = new Intent(MainActivity.this, ThanksActivity.class);
                intent.putExtra("launch_mode", "share_on_google_plus");
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS returns false. A recoverable one shows the dialog; any
        // other one finishes the activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Registers the application with GCM servers asynchronously, then
     * registers the device on the server.
     */

    private void registerInBackground() {

        // A raw AsyncTask, so the parameter and result types are Object; the three null parameters
        // passed to execute are never read.
        new AsyncTask() {
            @Override
            protected String doInBackground(Object[] params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register blocks on a network call, which is why it runs on the background
                    // thread.
                    regid = gcm.register(AppConstants.GCM_SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    // mRegId is the value handed to the server loader.
                    mRegId = regid;

                } catch (Exception ex) {
                    // On failure, msg holds the error text and mRegId keeps its previous value.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(Object s) {
                super.onPostExecute(s);
                // Runs on the main thread and restarts the server loader whatever msg says.
                registerDeviceOnServer();
            }
        }.execute(null, null, null);

    }

    private void registerDeviceOnServer() {
        // restartLoader drops any earlier loader with this id, so each call sends the token
        // current at that moment instead of reusing an earlier result.
        getSupportLoaderManager().restartLoader(R.id.notifications_register_loader, null,
                new NotificationRegisterLoaderCallback(MainActivity.this, mRegId));
    }

    private class NotificationRegisterLoaderCallback extends
            AbstractLoader.AbstractLoaderCallbacks<String> {

        private final AbstractActivity mActivity;
        private final String token;

        public NotificationRegisterLoaderCallback(
                AbstractActivity activity, String token) {
            super(activity);
            mActivity = activity;
            this.token = token;
        }

        @Override
        public void onResponse(AbstractLoader<String> loader, String data) {
            // Stored only after the server replies, so a failed upload leaves the token empty and
            // registration runs again later.
            AppPreference.getInstance().setGCMToken(token);
        }

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new RegisterForNotificationsLoader(MainActivity.this, token);
        }
    }
}
