/*
 * Lets the user pick a source location and then searches for poolers near it. Tapping the location
 * field calls openGoogleAutoComplete, and the choice comes back as a SourceLocationSelectedEvent.
 * That event stores both the PoolLocation and a Location built from its coordinates. The find
 * button goes on only once validate confirms a source is set; searchPoolers then restarts a loader
 * keyed on those coordinates, and the results go to a PoolersListFragment pushed onto the back
 * stack. Clearing resets the text and both location fields together.
 */
package com.valrimex.co.ui.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.NearbyPoolersLoader;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.models.Pooler;
import com.valrimex.co.otto.events.SourceLocationSelectedEvent;
import com.valrimex.co.ui.activities.AbstractActionBarActivity;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.utils.Utils;
import com.devspark.robototextview.widget.RobotoEditText;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class SearchPoolersFragment extends AbstractProgressFragment implements View.OnClickListener {

    private RobotoEditText selectSourceEditText;
    /**
     * Set and cleared together with mLocation; validate checks only this field, relying on the
     * pair staying in step.
     */
    private PoolLocation mSourceLocation;
    /**
     * Holds only the latitude and longitude copied from mSourceLocation; this is what the search
     * loader reads.
     */
    private Location mLocation;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_search_poolers);
        setTitle("Search Poolers", "");
        setContentShown(true);

        selectSourceEditText = (RobotoEditText) getContentView().findViewById(R.id.selectLocationEditText);
        selectSourceEditText.setOnClickListener(this);
        getContentView().findViewById(R.id.findPoolersButton).setOnClickListener(this);
        getContentView().findViewById(R.id.clear_location).setOnClickListener(this);
    }

    private void showSelectionDialog(final String launchMode) {
        new MaterialDialog.Builder(getActivity())
                .title("Select location from")
                .items(new CharSequence[]{"Recent Locations", "Search Locations", "Nearby Locations", "Saved Location"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        LocationContainerFragment locationContainerFragment = new LocationContainerFragment();
                        Bundle bundle = new Bundle();
                        switch (which) {
                            case 0: //recent locations
                                List<PoolLocation> poolLocationList = Utils.getRecentLocations();
                                if (poolLocationList != null && poolLocationList.size() != 0)
                                    bundle.putString("screen_name", "recent_locations");
                                else {
                                    showSnackbar("No recent locations for you!");
                                    return;
                                }
                                break;
                            case 1: //search locations
                                bundle.putString("screen_name", "search_locations");
                                break;
                            case 2: //nearby locations
                                bundle.putString("screen_name", "nearby_locations");
                                break;
                            case 3: //saved locations
                                bundle.putString("screen_name", "saved_locations");
                                break;
                        }
                        bundle.putString("launch_mode", launchMode);
                        locationContainerFragment.setArguments(bundle);
                        ((AbstractActionBarActivity)getActivity()).addWithBackStackFragment(SearchPoolersFragment.this, locationContainerFragment);
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.selectLocationEditText:
                openGoogleAutoComplete("select_source_location", false);
                break;
            case R.id.clear_location:
                selectSourceEditText.setText("");
                // Both fields are nulled so that validate fails again until a new location is
                // chosen.
                mSourceLocation =null;
                mLocation = null;
                break;
            case R.id.findPoolersButton:
                // validate shows its own snackbar, so a failed check needs no further handling
                // here.
                if(validate())
                searchPoolers();
                break;
        }
    }

    /**
     * mLocation is captured into the callback here, so later changes to the field do not affect a
     * load already started.
     */
    private void searchPoolers() {
        setContentShown(false);
        getLoaderManager().restartLoader(R.id.nearby_poolers_loader,
                null,
                new NearbyPoolersCallback((AbstractActivity)getActivity(), mLocation));
    }

    /**
     * Keeps its own reference to the Location so onCreateLoader can build the NearbyPoolersLoader
     * from its latitude and longitude.
     */
    private  class NearbyPoolersCallback extends AbstractLoader.AbstractLoaderCallbacks<List<Pooler>> {

        private final Location location;

        public NearbyPoolersCallback(AbstractActivity activity, Location location) {
            super(activity);
            this.location = location;
        }

        @Override
        public void onResponse(AbstractLoader<List<Pooler>> loader, final List<Pooler> response) {
            setContentShown(true);
            // The list screen is added from a Runnable posted through mHandler instead of directly
            // inside the loader callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Copying into an ArrayList gives a concrete Serializable list for the bundle.
                    // An empty result still opens the list screen, because no size check is made.
                    final ArrayList<Pooler> poolers = new ArrayList<Pooler>(response);
                    PoolersListFragment poolersListFragment = new PoolersListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("poolers_list", poolers);
                    bundle.putSerializable("launch_mode", "display_search_results");
                    poolersListFragment.setArguments(bundle);
                    ((AbstractActionBarActivity)getActivity()).addWithBackStackFragment(SearchPoolersFragment.this, poolersListFragment);
                }
            });
        }

        @Override
        public boolean onError(AbstractLoader<List<Pooler>> loader, RetrofitError error) {
            // The base result is ignored: the generic error string is always shown and true is
            // always returned.
            super.onError(loader, error);
            setContentShown(true);
            showSnackbar(getResources().getString(R.string.error));
            return true;
        }

        @Override
        public Loader<List<Pooler>> onCreateLoader(int id, Bundle args) {
            // Reads location without a null check. searchPoolers is reached only after validate
            // passes, and the event handler sets mLocation in the same step as mSourceLocation.
            return new NearbyPoolersLoader(getActivity(), location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Returns true only when a source location has been picked; otherwise it prompts the user and
     * returns false.
     */
    private boolean validate() {
        boolean valid = true;
        if(mSourceLocation == null)
        {
            valid = false;
            showSnackbar("Please select location first");
        }
        return valid;
    }

    @Subscribe
    public void onSourceLocationSelectedEvent(SourceLocationSelectedEvent sourceLocationSelectedEvent)
    {
        getActivity().onBackPressed();
        // Each selection overwrites the previous source: the name fills the field, and the
        // coordinates are copied into a fresh Location for the loader.
        selectSourceEditText.setText(sourceLocationSelectedEvent.getPoolLocation().getName());
        mSourceLocation = sourceLocationSelectedEvent.getPoolLocation();
        mLocation = new Location("");
        mLocation.setLatitude(mSourceLocation.getLatitude());
        mLocation.setLongitude(mSourceLocation.getLongitude());
    }
}
