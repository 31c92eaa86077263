/*
 * Loads the user's notifications with a NotificationsLoader and shows them as a list, or shows an
 * empty-state layout whose button opens the save-locations chooser. A load runs when the
 * fragment's activity is created. Another load runs whenever a local "new_push_notification"
 * broadcast arrives, because the receiver is registered in onResume and unregistered in onPause,
 * so broadcasts are heard only while the screen is resumed. Each load hides the content until its
 * callback shows it again.
 */
package com.valrimex.co.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.NotificationsLoader;
import com.valrimex.co.models.Notification;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.fragments.adapters.NotificationsListAdapter;

import java.util.List;

import retrofit.RetrofitError;

public class NotificationsListFragment extends AbstractProgressFragment {

    private ListView listView;

    private NotificationsListAdapter mNotificationsListAdapter;
    /**
     * One receiver instance is used for both registering and unregistering, so onPause removes
     * exactly the object that onResume added.
     */
    private PushNotificationReceiver pushNotificationReceiver=new PushNotificationReceiver();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_notification_list);
        listView = (ListView) getContentView().findViewById(R.id.notificationList);
        fetchNotifications();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pushNotificationReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        registerPushNotificationReceiver();
    }

    private void registerPushNotificationReceiver(){
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("new_push_notification");
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pushNotificationReceiver,intentFilter);
    }

    private void fetchNotifications() {
        setContentShown(false);
        // restartLoader discards any load under the same id, so a push that arrives during a fetch
        // starts a new request.
        getLoaderManager().restartLoader(R.id.notifications_loader, null, new NotificationsCallback((AbstractActivity) getActivity()));
    }

    public void updateListView(List<Notification> response) {
        if(response.size()>0) {
            // The layout is inflated again because an earlier empty result may have replaced it
            // with the no-notifications view.
            setContentView(R.layout.fragment_notification_list);
            listView = (ListView) getContentView().findViewById(R.id.notificationList);
            mNotificationsListAdapter = new NotificationsListAdapter(getActivity());
            mNotificationsListAdapter.setData(response);
            listView.setAdapter(mNotificationsListAdapter);
            setContentShown(true);
        }else{
            setContentView(R.layout.view_no_notifications);
            // On an empty result, the saveLocationsNow button opens the same save-locations
            // chooser that the location screen offers.
            getContentView().findViewById(R.id.saveLocationsNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSaveLocationsNowDialog();
                }
            });
        }
    }
    private class NotificationsCallback extends AbstractLoader.AbstractLoaderCallbacks<List<Notification>> {
        public NotificationsCallback(AbstractActivity activity) {
            super(activity);
        }

        @Override
        public void onResponse(AbstractLoader<List<Notification>> loader, List<Notification> response) {
            // Content is shown before updateListView, which shows it again after swapping in the
            // list layout.
            setContentShown(true);
            updateListView(response);
        }

        @Override
        public boolean onError(AbstractLoader<List<Notification>> loader, RetrofitError error) {
            boolean result = super.onError(loader, error);
            // Unlike the login callbacks, this shows the generic snackbar whatever the base
            // onError returns.
            setContentShown(true);
            showSnackbar("OOPS, Something went wrong :(");
            return result;
        }

        @Override
        public Loader<List<Notification>> onCreateLoader(int id, Bundle bundle) {
            return new NotificationsLoader(getActivity());
        }
    }

    private class PushNotificationReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("new_push_notification")){
                // Each matching broadcast triggers a full new fetch rather than an update to the
                // current list.
                fetchNotifications();
            }
        }
    }
}
