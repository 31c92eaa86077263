/*
 * Shows pool locations as a list inside a parent LocationContainerFragment, whose screen name sets
 * the first state: a search prompt for "search_locations", a wait message for every other screen.
 * Results arrive as a PoolLocationsReceivedEvent through the @Subscribe handler, which either
 * rebuilds the list or swaps in an empty-state layout. Tapping a row posts a
 * PoolLocationSelectedEvent on the application event bus and records the location as recent.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrimex.co.MyApplication;
import com.valrimex.co.R;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.otto.events.PoolLocationSelectedEvent;
import com.valrimex.co.otto.events.PoolLocationsReceivedEvent;
import com.valrimex.co.ui.fragments.adapters.LocationListAdapter;
import com.valrimex.co.utils.Utils;
import com.squareup.otto.Subscribe;

public class LocationsListFragment extends AbstractProgressFragment implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private LocationListAdapter mLocationListAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_location_list);
        // Only the search screen skips the wait message and shows its prompt straight away; the
        // other screens wait for a PoolLocationsReceivedEvent.
        if(((LocationContainerFragment)getParentFragment()).getmScreenName().equals("search_locations")){
            setContentShown(true);
            setEmptyText("Please enter location to search..");
        }else{
            showProgressWithMessage("Please wait..");
        }
        setHasOptionsMenu(false);
        mListView = (ListView) getContentView().findViewById(R.id.locationsList);

    }

    @Subscribe
    public void onPoolLocationsReceived(PoolLocationsReceivedEvent poolLocationsReceivedEvent) {
        setContentShown(true);
        if(poolLocationsReceivedEvent.getPoolLocations().size()>0){
            // The layout is inflated again because an earlier empty result may have replaced it
            // with a no-locations view, so mListView must be looked up again before the adapter is
            // attached.
            setContentView(R.layout.fragment_location_list);
            mListView=(ListView)getContentView().findViewById(R.id.locationsList);
            mLocationListAdapter = new LocationListAdapter(getActivity());
            mLocationListAdapter.setData(poolLocationsReceivedEvent.getPoolLocations());
            mListView.setAdapter(mLocationListAdapter);
            mListView.setOnItemClickListener(this);
            setContentShown(true);
        }else{
            // With no locations, the saved screen gets its own empty view, and every other screen,
            // including a null name, gets the generic one.
            String screenName = ((LocationContainerFragment) getParentFragment()).getmScreenName();
            if(screenName!=null && screenName.equals("saved_locations")){
                setContentView(R.layout.view_no_saved_locations);
            }else{
                setContentView(R.layout.view_no_locations);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both calls read the same adapter position, so the posted event and the recent-locations
        // entry refer to the same PoolLocation.
        MyApplication.getEventBus().post(new PoolLocationSelectedEvent((PoolLocation) mLocationListAdapter.getItem(position)));
        Utils.addtoRecentLocations((PoolLocation)mLocationListAdapter.getItem(position));
    }
}
