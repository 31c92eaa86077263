/*
 * Lists the user's requests in a sticky-header list and keeps it current. fetchRequests restarts
 * one loader, and the callback rebuilds the screen each time. It is triggered on creation, by a
 * local "new_push_notification" broadcast and by the MessageSentEvent handler. The broadcast
 * receiver is registered in onResume and removed in onPause, so pushes refresh the list only while
 * the fragment is resumed. Tapping a row opens RequestDetailActivity with that Request.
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
import android.widget.AdapterView;

import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.RequestsLoader;
import com.valrimex.co.models.Request;
import com.valrimex.co.models.RequestsResponse;
import com.valrimex.co.otto.events.MessageSentEvent;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.activities.RequestDetailActivity;
import com.valrimex.co.ui.fragments.adapters.RequestsListAdapter;
import com.squareup.otto.Subscribe;

import retrofit.RetrofitError;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RequestsListFragment extends AbstractProgressFragment implements  AdapterView.OnItemClickListener{

    private StickyListHeadersListView mStickyListHeadersListView;
    private RequestsListAdapter mRequestsListAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(R.layout.fragment_request_list);
        mStickyListHeadersListView = (StickyListHeadersListView) getContentView().findViewById(R.id.requestsList);
        fetchRequests();

    }


    /**
     * Created once per fragment, so the same instance is both registered and unregistered.
     */
    private PushNotificationReceiver pushNotificationReceiver = new PushNotificationReceiver();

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

    private void registerPushNotificationReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("new_push_notification");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pushNotificationReceiver, intentFilter);
    }

    private class PushNotificationReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Re-fetches the whole list on every matching broadcast, without looking at the
            // notification's contents.
            if(action.equals("new_push_notification"))
            {
              fetchRequests();
            }
        }
    }
    @Subscribe
    public void onMessageSentEventReceived(MessageSentEvent messageSentEvent)
    {
        fetchRequests();
    }

    private void fetchRequests() {
        // Restarting under the same id replaces a running load, so a newer trigger supersedes an
        // older one.
        setContentShown(false);
        getLoaderManager().restartLoader(R.id.requests_loader,
                null,
                new RequestsCallback((AbstractActivity) getActivity()));
    }

    private class RequestsCallback extends AbstractLoader.AbstractLoaderCallbacks<RequestsResponse> {

        public RequestsCallback(AbstractActivity activity) {
            super(activity);
        }

        @Override
        public void onResponse(AbstractLoader<RequestsResponse> loader, RequestsResponse response) {
            setContentShown(true);
            updateListView(response);
        }

        @Override
        public boolean onError(AbstractLoader<RequestsResponse> loader, RetrofitError error) {
            // The generic message is shown whether or not the base class handled the error, and
            // the base class's result is returned.
            boolean result = super.onError(loader, error);
            setContentShown(true);
            showSnackbar("OOPS, Something went wrong :(");
            return result;
        }

        @Override
        public Loader<RequestsResponse> onCreateLoader(int id, Bundle args) {
            return new RequestsLoader(getActivity());
        }
    }

    /**
     * The layout is inflated afresh on each response, so the list view and adapter are looked up
     * and created again rather than reused. A non-empty list fills a new adapter; an empty one
     * swaps in view_no_requests, whose button opens the save-locations dialog instead.
     */
    public void updateListView(RequestsResponse response) {
        if (response.getAllRequests().size() > 0)
        {
            setContentView(R.layout.fragment_request_list);
            mStickyListHeadersListView = (StickyListHeadersListView) getContentView().findViewById(R.id.requestsList);
            mRequestsListAdapter = new RequestsListAdapter(getActivity());
            mRequestsListAdapter.setData(response);
            mStickyListHeadersListView.setAdapter(mRequestsListAdapter);
            // Item clicks are wired only here, after mRequestsListAdapter exists, so onItemClick
            // never runs with a null adapter.
            mStickyListHeadersListView.setOnItemClickListener(this);
            setContentShown(true);
        }
        else
        {
            setContentView(R.layout.view_no_requests);

            getContentView().findViewById(R.id.saveLocationsNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSaveLocationsNowDialog();
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is used to fetch the Request from the adapter, and that Request is
        // passed to the detail screen.
        Intent intent = new Intent(getActivity(), RequestDetailActivity.class);
        intent.putExtra("request", (Request)mRequestsListAdapter.getItem(position));
        startActivity(intent);
    }
}
