/*
 * Shows a list of carpool pools for the screen named in the fragment arguments, taken either
 * straight from the arguments as search results or fetched once a device location arrives. In the
 * normal mode, onResume asks SmartLocation for a fix. For my_pools it first shows a cached JSON
 * copy from AppPreference. onLocationUpdated then restarts a loader, and that loader's callback
 * hands the result to updateView. updateView stores the full list in mPools, and showPools filters
 * it by mFilterCriteria, which an Otto RefinePoolEvent replaces. showPools then switches between
 * the list layout and an empty layout. The create button and the empty-screen link both open
 * CreatePoolActivity only while the stored per-user pool count is under the limit.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.MyPoolsLoader;
import com.valrimex.co.loaders.NearbyPoolsLoader;
import com.valrimex.co.loaders.PoolsSuggestionsLoader;
import com.valrimex.co.loaders.SearchPoolsByDestinationLocationLoader;
import com.valrimex.co.loaders.SearchPoolsBySourceLocationLoader;
import com.valrimex.co.location.SmartLocation;
import com.valrimex.co.models.Pool;
import com.valrimex.co.otto.events.LocationReceivedEvent;
import com.valrimex.co.otto.events.RefinePoolEvent;
import com.valrimex.co.ui.activities.AbstractActionBarActivity;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.activities.CreatePoolActivity;
import com.valrimex.co.ui.activities.PoolDetailActivity;
import com.valrimex.co.ui.fragments.adapters.PoolListAdapter;
import com.valrimex.co.utils.AppConstants;
import com.valrimex.co.utils.AppPreference;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class PoolsListFragment extends AbstractProgressFragment implements SmartLocation.OnLocationUpdatedListener,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Menu item id for the refine action, matched in onOptionsItemSelected.
     */
    private static final int REFINE_POOLS = 100;
    /**
     * Compared with each pool's owner id in MyPoolsCallback to count the pools this user owns.
     */
    private String mUserID;
    private String mScreenName;
    /**
     * Unfiltered list from the last load or from the arguments; showPools only ever filters a
     * copy, so each new criteria set starts from the full list. Null until the first result
     * arrives.
     */
    private List<Pool> mPools;
    private PoolListAdapter mPoolListAdapter;
    /**
     * display_search_results means the pools come in the arguments, with no location fetch and a
     * hidden create button.
     */
    private String mLaunchMode;
    /**
     * Null means no filtering; set by onRefinePools and handed back to the filter screen so it
     * opens with the current choices.
     */
    private FilterCriteria mFilterCriteria;
    private ListView mListView;
    private FloatingActionButton mCreatePoolButton;
    private FloatingActionsMenu floatingActionsMenu;

    /**
     * Suppressed warnings cover the unchecked cast of the serializable pool_list argument to List
     * of Pool.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_pools_list);
        // Starts hidden; the search-results branch shows the content at once, while the other
        // branch waits for a loader callback to call setContentShown(true).
        setContentShown(false);
        setHasOptionsMenu(true);
        mUserID = AppPreference.getInstance().getUserId();
        // Missing keys default to empty strings, so the equals checks throughout never meet a null
        // name; the arguments Bundle itself must be set.
        mScreenName = getArguments().getString("screen_name", "");
        mLaunchMode = getArguments().getString("launch_mode", "");
        mCreatePoolButton = (FloatingActionButton) getContentView().findViewById(R.id.createPoolButton);
        floatingActionsMenu = (FloatingActionsMenu) getContentView().findViewById(R.id.floatingActionsMenu);
        // Search results are displayed from the arguments with no fetch at all.
        if (mLaunchMode.equals("display_search_results")) {
            setTitle("Search results", "Pools");
            setContentShown(true);
            updateView((List<Pool>) getArguments().getSerializable("pool_list"));
            mCreatePoolButton.setVisibility(View.INVISIBLE);
        } else {
            setTitle("Pools", "");
            showProgressWithMessage("getting your current location..");
            if (mScreenName.equals("nearby_pools")) {
                setTitle("Pools", "All Nearby");
            } else if (mScreenName.equals("nearby_pools_start_here")) {
                setTitle("Pools", "Start here");
            } else if (mScreenName.equals("nearby_pools_ends_here")) {
                setTitle("Pools", "Ends here");
            } else if (mScreenName.equals("my_pools")) {
                setTitle("Pools", "I am member of");
            } else if (mScreenName.equals("suggested_pools")) {
                setTitle("Pools", "Suggestions");
            } else if (mScreenName.equals("search_pools")) {
                setTitle("Search results", "Pools");
            }
            mCreatePoolButton.setVisibility(View.VISIBLE);
            mCreatePoolButton.setOnClickListener(PoolsListFragment.this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // my_pools gets no refine action, matching showPools, which also skips the refine hint for
        // that screen.
        if (!mScreenName.equals("my_pools"))
            menu.add(Menu.NONE, REFINE_POOLS, Menu.NONE, R.string.refine)
                    .setIcon(R.drawable.ic_icon_filter)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case REFINE_POOLS:
                // Null means no load has finished yet; an empty but loaded list still opens the
                // filter screen.
                if (mPools == null) {
                    showSnackbar("There are no pools to filter!");
                    break;
                }
                PoolsFilterFragment poolsFilterFragment = new PoolsFilterFragment();
                // Passing the current criteria lets the filter screen start from them; with no
                // criteria yet it gets no arguments.
                if (mFilterCriteria != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("filters", mFilterCriteria);
                    poolsFilterFragment.setArguments(bundle);
                }
                ((AbstractActionBarActivity) getActivity())
                        .addWithBackStackFragment(PoolsListFragment.this, poolsFilterFragment);
                break;
        }
        // The refine case breaks here rather than returning, so the super result is what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached JSON saved by MyPoolsCallback is shown straight away, before the network
        // reload that the location fix below triggers.
        if (mScreenName.equals("my_pools")) {
            String poolsData = AppPreference.getInstance().getMyPools();
            if (!TextUtils.isEmpty(poolsData)) {
                Gson gson = new Gson();
                List<Pool> myPools = gson.fromJson(poolsData, new TypeToken<List<Pool>>() {
                }.getType());
                updateView(myPools);
            }
        }
        // Every screen waits for a location, including my_pools and suggested_pools, whose loaders
        // take no coordinates; the fetch itself starts in onLocationUpdated.
        SmartLocation.getInstance().requestLocation(PoolsListFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the request in onResume so no location updates are asked for while paused.
        SmartLocation.getInstance().stopLocationRequest();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((AbstractActionBarActivity) getActivity()).hideNotice();
    }

    @Override
    public void onLocationUpdated(Location location) {
        // Location callbacks can arrive after the fragment is detached, and the event post and
        // loader calls below need an attached fragment.
        if (!isAdded()) return;
        // The fix is posted on the event bus before the screen-specific fetch starts.
        postEvent(new LocationReceivedEvent(location));
        // search_pools and unknown screen names start no fetch here.
        if (mScreenName.equals("nearby_pools")) {
            fetchNearbyPools(location);
        } else if (mScreenName.equals("nearby_pools_start_here")) {
            fetchNearbyStartPools(location);
        } else if (mScreenName.equals("nearby_pools_ends_here")) {
            fetchNearbyEndPools(location);
        } else if (mScreenName.equals("my_pools")) {
            fetchMyPools();
        } else if (mScreenName.equals("suggested_pools")) {
            fetchPoolsSuggestions();
        }
    }

    private void fetchPoolsSuggestions() {
        showProgressWithMessage("getting pools suggestions..");
        // restartLoader discards any earlier loader with this id, so each new location gives a
        // fresh request rather than a cached result.
        getLoaderManager().restartLoader(R.id.pools_suggestions_loader, null,
                new PoolsSuggestionsCallback((AbstractActivity) getActivity()));
    }

    @Override
    public void onLocationOff() {
        showLocationOffWarning();
    }

    private void fetchMyPools() {
        showProgressWithMessage("getting your pools..");
        getLoaderManager().restartLoader(R.id.my_pools_loader, null,
                new MyPoolsCallback((AbstractActivity) getActivity()));
    }

    /**
     * The three nearby variants share one loader id; NearbyPoolsCallback.onCreateLoader chooses
     * the real loader from mScreenName, so only the progress message differs between these
     * methods.
     */
    private void fetchNearbyPools(Location location) {
        showProgressWithMessage("getting nearby pools..");
        getLoaderManager().restartLoader(R.id.nearby_pools_loader, null,
                new NearbyPoolsCallback((AbstractActivity) getActivity(), location));
    }

    private void fetchNearbyStartPools(Location location) {
        showProgressWithMessage("getting pools starting here..");
        getLoaderManager().restartLoader(R.id.nearby_pools_loader, null,
                new NearbyPoolsCallback((AbstractActivity) getActivity(), location));
    }

    private void fetchNearbyEndPools(Location location) {
        showProgressWithMessage("getting pools ends here..");
        getLoaderManager().restartLoader(R.id.nearby_pools_loader, null,
                new NearbyPoolsCallback((AbstractActivity) getActivity(), location));
    }

    private void updateView(List<Pool> pools) {
        // Keeps the raw list so later criteria changes are applied to it again.
        mPools = pools;
        showPools(mPools);
    }

    @Subscribe
    public void onRefinePools(RefinePoolEvent refinePoolEvent) {
        // Replaces the criteria wholesale and refilters the stored list without a new fetch.
        mFilterCriteria = refinePoolEvent.getFilterCriteria();
        showPools(mPools);
    }

    private void showPools(List<Pool> pools) {
        // With null criteria or a null list this returns the same list instance unchanged.
        List<Pool> filteredPools = getFilteredPools(pools, mFilterCriteria);
        if (!mScreenName.equals("my_pools")) {
            ((AbstractActionBarActivity) getActivity()).showNotice(mPools.size() + " pools," +
                    " You can refine pools," +
                    "by Top Right icon");
        }
        // The matched-count notice overrides the general one only when filtering removed at least
        // one pool: 12 pools with 4 matching shows "4 pools matched", while 12 of 12 keeps the
        // general notice.
        if (mFilterCriteria != null && mPools != null && mPools.size() > filteredPools.size()) {
            ((AbstractActionBarActivity) getActivity()).showNotice(filteredPools.size() + " pools matched your criteria");
        }
        // An empty filtered list swaps in the empty layout, whose own link to create a pool
        // replaces the floating button.
        if (filteredPools != null && filteredPools.size() <= 0) {
            setContentView(R.layout.view_no_pools);
            getContentView().findViewById(R.id.goToCreatePool).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same per-user limit as the create button.
                    if (AppPreference.getInstance().getMyPoolsCount() >= AppConstants.MAX_POOL_COUNT) {
                        showSnackbar("Only 5 pools allowed per user :)");
                        return;
                    }
                    Intent intent = new Intent(getActivity(), CreatePoolActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            // The layout is set again on every refresh so the list comes back after an empty
            // result; every view from the earlier layout has to be looked up again.
            setContentView(R.layout.fragment_pools_list);
            // The new layout has its own create button, joined as in onActivityCreated.
            mCreatePoolButton = (FloatingActionButton) getContentView().findViewById(R.id.createPoolButton);
            floatingActionsMenu = (FloatingActionsMenu) getContentView().findViewById(R.id.floatingActionsMenu);
            // Repeats the launch-mode choice from onActivityCreated because the fresh layout's
            // button starts with its default visibility.
            if (mLaunchMode.equals("display_search_results")) {
                mCreatePoolButton.setVisibility(View.INVISIBLE);
            } else {
                mCreatePoolButton.setOnClickListener(PoolsListFragment.this);
            }
            mListView = (ListView) getContentView().findViewById(R.id.poolListView);
            // The adapter is created once and reused across layout swaps; only its data is
            // replaced.
            if (mPoolListAdapter == null)
                mPoolListAdapter = new PoolListAdapter(getActivity());
            mPoolListAdapter.setData(filteredPools);
            mListView.setAdapter(mPoolListAdapter);
            // Re-attached each time because the ListView is a new instance after setContentView.
            mListView.setOnItemClickListener(PoolsListFragment.this);
            setContentShown(true);
        }
    }

    private List<Pool> getFilteredPools(List<Pool> pools, FilterCriteria filterCriteria) {
        List<Pool> filteredPools;
        if (filterCriteria == null || pools == null) {
            filteredPools = pools;
        } else {
            // Keeps the input order; capacity is the input size, the most that can match.
            int nIterations = pools.size();
            filteredPools = new ArrayList<Pool>(nIterations);
            for (int i = 0; i <nIterations ; i++) {
                Pool pool = pools.get(i);
                if (isMatchesCriteria(pool, filterCriteria)) {
                    filteredPools.add(pool);
                }
            }
        }
        return filteredPools;
    }

    /**
     * The odd/even type must be equal. Each boolean preference and weekday works only as a
     * requirement: an unticked option accepts any pool, and a ticked one needs the pool to have
     * it. For example, criteria with only Mon and pref_ac ticked keep a pool with Mon, Tue and AC,
     * and drop one with Mon but no AC.
     */
    private boolean isMatchesCriteria(Pool pool, FilterCriteria filterCriteria) {
        return  (filterCriteria.getEven_odd_type().equals(pool.getOdd_even_type()) &&
                (!filterCriteria.isPref_women_only() || pool.isPref_women_only()) &&
                (!filterCriteria.isPref_ac() || pool.isPref_ac()) &&
                (!filterCriteria.isPref_no_smoking() || pool.isPref_no_smoking()) &&
                (!filterCriteria.isVehicle_available() || pool.isVehicle_available()) &&
                (!filterCriteria.isMon() || pool.isMon()) &&
                (!filterCriteria.isTue() || pool.isTue()) &&
                (!filterCriteria.isWed() || pool.isWed()) &&
                (!filterCriteria.isThu() || pool.isThu()) &&
                (!filterCriteria.isFri() || pool.isFri()) &&
                (!filterCriteria.isSat() || pool.isSat()) &&
                (!filterCriteria.isSun() || pool.isSun()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), PoolDetailActivity.class);
        Bundle bundle = new Bundle();
        // The position indexes the adapter's filtered data, not mPools, so the pool passed on is
        // the one that was tapped.
        bundle.putSerializable("pool", (Pool) mPoolListAdapter.getItem(position));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.createPoolButton:
                // Collapses the floating menu before leaving the screen or showing the snackbar.
                floatingActionsMenu.collapse();
                // This is the count MyPoolsCallback last saved, so it reflects the latest my_pools
                // load, not a fresh server count.
                int nMyPools = AppPreference.getInstance().getMyPoolsCount();
                if (nMyPools < AppConstants.MAX_POOL_COUNT) {
                    Intent intent = new Intent(getActivity(), CreatePoolActivity.class);
                    startActivity(intent);
                } else {
                    showSnackbar("Only 5 pools allowed per user :)");
                }
                break;
        }
    }

    /**
     * Loader callbacks for suggested pools; both the response and the error path reveal the
     * content area, so the progress view is cleared either way.
     */
    private class PoolsSuggestionsCallback extends AbstractLoader.AbstractLoaderCallbacks<List<Pool>> {
        public PoolsSuggestionsCallback(AbstractActivity parentActivity) {
            super(parentActivity);
        }

        @Override
        public void onResponse(AbstractLoader<List<Pool>> loader, List<Pool> poolList) {
            // Results can be delivered after detach; the guard keeps the view updates below off a
            // detached fragment.
            if (!isAdded()) return;
            setContentShown(true);
            updateView(poolList);
        }

        @Override
        public boolean onError(AbstractLoader<List<Pool>> loader, RetrofitError error) {
            // The base error handling runs before the attached check, so it happens even after
            // detach.
            super.onError(loader, error);
            if (!isAdded()) return true;
            setContentShown(true);
            showSnackbar("OOPS, Something went wrong :(");
            return true;
        }

        @Override
        public Loader<List<Pool>> onCreateLoader(int id, Bundle args) {
            return new PoolsSuggestionsLoader(getActivity());
        }
    }

    /**
     * Besides showing the list, this caches it as JSON for onResume and recounts the owned pools
     * that the create limit reads.
     */
    private class MyPoolsCallback extends AbstractLoader.AbstractLoaderCallbacks<List<Pool>> {
        public MyPoolsCallback(AbstractActivity parentActivity) {
            super(parentActivity);
        }

        @Override
        public void onResponse(AbstractLoader<List<Pool>> loader, List<Pool> poolList) {
            if (!isAdded()) return;
            setContentShown(true);
            Gson gson = new Gson();
            AppPreference.getInstance().saveMyPools(gson.toJson(poolList));
            // Only owned pools count toward the limit: if 4 pools come back and 2 have
            // pool_owner_id equal to mUserID, 2 is saved.
            int nMyPools = 0;
            for (Pool pool : poolList) {
                if (mUserID.equals(pool.getPool_owner_id())) {
                    nMyPools++;
                }
            }
            AppPreference.getInstance().saveMyPoolsCount(nMyPools);
            updateView(poolList);
        }

        @Override
        public boolean onError(AbstractLoader<List<Pool>> loader, RetrofitError error) {
            super.onError(loader, error);
            if (!isAdded()) return true;
            setContentShown(true);
            showSnackbar("OOPS, Something went wrong :(");
            return true;
        }

        @Override
        public Loader<List<Pool>> onCreateLoader(int id, Bundle args) {
            return new MyPoolsLoader(getActivity());
        }
    }

    /**
     * Holds the location that triggered the fetch so onCreateLoader can pass its latitude and
     * longitude to the chosen loader.
     */
    private class NearbyPoolsCallback extends AbstractLoader.AbstractLoaderCallbacks<List<Pool>> {
        private final Location location;

        public NearbyPoolsCallback(AbstractActivity parentActivity, Location location) {
            super(parentActivity);
            this.location = location;
        }

        @Override
        public void onResponse(AbstractLoader<List<Pool>> loader, List<Pool> poolList) {
            if (!isAdded()) return;
            setContentShown(true);
            updateView(poolList);
        }

        @Override
        public boolean onError(AbstractLoader<List<Pool>> loader, RetrofitError error) {
            super.onError(loader, error);
            if (!isAdded()) return true;
            setContentShown(true);
            showSnackbar("OOPS, Something went wrong :(");
            return true;
        }

        @Override
        public Loader<List<Pool>> onCreateLoader(int id, Bundle args) {
            // Chooses the loader by screen: all nearby pools, pools searched by source point, or
            // pools searched by destination point.
            if (mScreenName.equals("nearby_pools")) {
                return new NearbyPoolsLoader(getActivity(), location.getLatitude(), location.getLongitude());
            } else if (mScreenName.equals("nearby_pools_start_here")) {
                return new SearchPoolsBySourceLocationLoader(getActivity(), location.getLatitude(), location.getLongitude());
            } else if (mScreenName.equals("nearby_pools_ends_here")) {
                return new SearchPoolsByDestinationLocationLoader(getActivity(), location.getLatitude(), location.getLongitude());
            } else {
                return null;
            }
        }
    }
}
