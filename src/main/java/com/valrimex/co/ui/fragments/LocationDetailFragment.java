/*
 * Shows one location as a name, an address, a static map tile and two search links, from either a
 * pool_location or a google_place argument. The Save menu item and the call-to-action button start
 * add or remove loaders. When a request succeeds, the returned list is written to Utils and the
 * AppPreference cache, a SavedLocationsUpdatedEvent is posted and the screen leaves. The search
 * links start nearby-pools or nearby-poolers loaders, or a PoolsActivity for start or end
 * searches, around the same coordinates. The map tile is built anew on each onResume and removed
 * on each onPause.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.MyApplication;
import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.AddLocationLoader;
import com.valrimex.co.loaders.NearbyPoolersLoader;
import com.valrimex.co.loaders.NearbyPoolsLoader;
import com.valrimex.co.loaders.RemoveLocationLoader;
import com.valrimex.co.models.GooglePlace;
import com.valrimex.co.models.Pool;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.models.Pooler;
import com.valrimex.co.otto.events.SavedLocationsUpdatedEvent;
import com.valrimex.co.ui.activities.AbstractActionBarActivity;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.activities.PoolsActivity;
import com.valrimex.co.utils.AppPreference;
import com.valrimex.co.utils.Utils;
import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoTextView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Everything shown and every request sent reads mPoolLocation; the other fields are view handles
 * or map settings built once in onActivityCreated.
 */
public class LocationDetailFragment extends AbstractProgressFragment implements View.OnClickListener {
    private String mLaunchMode;
    private GooglePlace mGooglePlace;
    private RobotoButton ctaButton;
    private PoolLocation mPoolLocation;
    private RobotoTextView searchPoolsHere;
    private RobotoTextView searchPoolersHere;
    private SupportMapFragment mMapFragment;
    /**
     * Built once in onActivityCreated and reused by each showMapTile call, so every resume gets
     * the same camera and marker.
     */
    private GoogleMapOptions googleMapOptions;
    private LatLng latLng;
    private MarkerOptions markerOptions;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_location_detail);
        setTitle("Location Details", "");
        setHasOptionsMenu(true);
        // pool_location wins when both arguments are present. At least one must be supplied,
        // because mPoolLocation is dereferenced unconditionally below.
        mPoolLocation = (PoolLocation) getArguments().getSerializable("pool_location");
        // A google_place argument is converted only when pool_location is absent.
        mGooglePlace = (GooglePlace) getArguments().getSerializable("google_place");

        if (mPoolLocation == null && mGooglePlace != null)
            mPoolLocation = Utils.getPoolLocationFromGooglePlace(mGooglePlace);

        mLaunchMode = getArguments().getString("launch_mode", "");

        ctaButton = (RobotoButton) getContentView().findViewById(R.id.ctaButton);
        searchPoolsHere = (RobotoTextView) getContentView().findViewById(R.id.search_pools_here);
        searchPoolersHere = (RobotoTextView) getContentView().findViewById(R.id.search_poolers_here);

        // These labels show the location's name, so a location without a name reads, for example,
        // "Pools @ null".
        searchPoolsHere.setText("Pools @ " + mPoolLocation.getName());
        searchPoolersHere.setText("Poolers @ " + mPoolLocation.getName());


        // The two search texts work in every mode; the button only in this one. INVISIBLE keeps
        // the button's layout space.
        searchPoolsHere.setOnClickListener(this);
        searchPoolersHere.setOnClickListener(this);
        if (mLaunchMode.equals("add_remove_location")) {

            ctaButton.setOnClickListener(this);

            // The label reflects the saved state when the screen opens. onClick checks
            // Utils.isSavedLocation again, so the action follows the state at click time.
            if (Utils.isSavedLocation(mPoolLocation)) {
                ctaButton.setText("Remove from saved locations");
            } else {
                ctaButton.setText("Save location");
            }
        } else {
            ctaButton.setVisibility(View.INVISIBLE);
        }

        setContentShown(true);

        googleMapOptions = new GoogleMapOptions();
        // Lite mode draws a non-interactive map image, which suits a small fixed tile.
        googleMapOptions.liteMode(true);
        googleMapOptions.mapToolbarEnabled(false);
        googleMapOptions.mapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMapOptions.useViewLifecycleInFragment(true);

        latLng = new LatLng(mPoolLocation.getLatitude(), mPoolLocation.getLongitude());
        // CameraPosition takes target, zoom, tilt and bearing, so the camera is centred on the
        // location at zoom 17 with no tilt or rotation.
        googleMapOptions.camera(new CameraPosition(latLng, 17, 0, 0));

        markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(mPoolLocation.getName());

        RobotoTextView name = (RobotoTextView) getContentView().findViewById(R.id.name);
        name.setText(mPoolLocation.getName());
        RobotoTextView address = (RobotoTextView) getContentView().findViewById(R.id.address);
        // Concatenation with an empty string turns a null address into the text "null" instead of
        // throwing.
        address.setText("" + mPoolLocation.getFormattedAddress());

    }

    private void showMapTile(final MarkerOptions markerOptions) {

        // A new SupportMapFragment is made on every resume, because onPause removes the previous
        // one.
        mMapFragment = SupportMapFragment.newInstance(googleMapOptions);
        replaceFragment(R.id.mapTile, mMapFragment);

        // Give the map fragment time to attach before adding the marker.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // getMap can still be null if the map is not ready after 500 ms. In that case the
                // tile is shown without a marker and nothing is retried.
                if (mMapFragment.getMap() != null) {
                    mMapFragment.getMap().addMarker(markerOptions);
                    // Clearing both listeners means taps on the tile or the marker are not handled
                    // here.
                    mMapFragment.getMap().setOnMapClickListener(null);
                    mMapFragment.getMap().setOnMarkerClickListener(null);
                }
            }
        }, 500);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is built when the screen first shows it, so the Save item appears only when the
        // location was not saved at that time.
        if (!Utils.isSavedLocation(mPoolLocation)) {
            menu.add("Save").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setIcon(R.drawable.ic_bookmark_outline_white);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Matches on the title text, so it must stay the exact string used in onCreateOptionsMenu.
        // It returns false for every item.
        if (item != null && item.getTitle() != null && item.getTitle().toString().equals("Save")) {
            requestAddLocation(mPoolLocation.get_id());
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Looks the map up by its class's simple name as tag, so it relies on replaceFragment
        // having added it under that tag.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(mMapFragment.getClass().getSimpleName());
        getChildFragmentManager().beginTransaction().remove(fragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is rebuilt here because onPause removed it. The marker is added from the same
        // markerOptions each time.
        showMapTile(markerOptions);
    }

    private void showSearchPoolSelectionDialog() {
        new MaterialDialog.Builder(getActivity())
                .title("Search pools")
                .items(new CharSequence[]{"All", "Starts here", "Ends here"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        Bundle bundle = new Bundle();
                        // Choice 0 runs the nearby-pools loader here and returns before the intent
                        // is built. Choices 1 and 2 open PoolsActivity with a start or end launch
                        // mode, and both carry the location.
                        switch (which) {
                            case 0:
                                searchAllPools();
                                return;
                            case 1:
                                bundle.putString("screen_name", "search_pools");
                                bundle.putString("launch_mode", "search_pool_starts_here");
                                break;
                            case 2:
                                bundle.putString("screen_name", "search_pools");
                                bundle.putString("launch_mode", "search_pool_ends_here");
                                break;
                        }
                        bundle.putSerializable("pool_location", mPoolLocation);
                        Intent intent = new Intent(getActivity(), PoolsActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }).show();
    }

    private void searchPoolers() {
        setContentShown(false);
        // The content view stays hidden until NearbyPoolersCallback reports back, by either
        // onResponse or onError.
        getLoaderManager().restartLoader(R.id.nearby_poolers_loader, null, new NearbyPoolersCallback((AbstractActivity) getActivity(), mPoolLocation));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_pools_here:
                showSearchPoolSelectionDialog();
                break;
            case R.id.search_poolers_here:
                searchPoolers();
                break;
            case R.id.ctaButton:
                // Chooses remove or add from the saved state at the moment of the click, then
                // hides the content until the callback shows it again.
                if (Utils.isSavedLocation(mPoolLocation)) {
                    requestRemoveLocation(mPoolLocation.get_id());
                } else {
                    requestAddLocation(mPoolLocation.get_id());
                }
                setContentShown(false);
                break;
        }
    }

    private void searchAllPools() {
        setContentShown(false);
        getLoaderManager().restartLoader(R.id.nearby_pools_loader, null, new NearbyPoolsCallback((AbstractActivity) getActivity(), mPoolLocation));
    }

    /**
     * The same loader id is restarted on each request, so a second tap replaces the pending add
     * loader.
     */
    private void requestAddLocation(String locationID) {
        getLoaderManager().restartLoader(R.id.add_locations_loader, null, new AddLocationCallback((AbstractActivity) getActivity(), locationID));
    }

    private void requestRemoveLocation(String locationID) {
        getLoaderManager().restartLoader(R.id.remove_locations_loader, null, new RemoveLocationCallback((AbstractActivity) getActivity(), locationID));
    }

    /**
     * The server answers with the whole saved-locations list. That list replaces the cached copy,
     * so no local merge is done here.
     */
    private class AddLocationCallback extends AbstractLoader.AbstractLoaderCallbacks<List<PoolLocation>> {
        private final String locationID;

        public AddLocationCallback(AbstractActivity activity, String locationID) {
            super(activity);
            this.locationID = locationID;
        }

        @Override
        public void onResponse(AbstractLoader<List<PoolLocation>> loader, List<PoolLocation> response) {
            setContentShown(true);
            Gson gson = new Gson();
            Utils.saveallLocations(response);
            AppPreference.getInstance().setSavedLocations(gson.toJson(response));
            // Posted after the cache write, so a LocationContainerFragment showing saved locations
            // reloads the new list from AppPreference.
            MyApplication.getEventBus().post(new SavedLocationsUpdatedEvent());
            // Leaving the screen is posted to mHandler, so it runs after this callback and the
            // snackbar call have returned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });
            showSnackbar((mPoolLocation.getName() + " saved successfully :)"));
        }

        @Override
        public boolean onError(AbstractLoader<List<PoolLocation>> loader, RetrofitError error) {
            super.onError(loader, error);
            setContentShown(true);
            showSnackbar("OOPS, Something went wrong :(");
            // Reports the error as handled whatever the base class returned.
            return true;
        }

        @Override
        public Loader<List<PoolLocation>> onCreateLoader(int i, Bundle bundle) {
            return new AddLocationLoader(getActivity(), locationID);
        }
    }

    private class RemoveLocationCallback extends AbstractLoader.AbstractLoaderCallbacks<List<PoolLocation>> {
        private final String locationID;

        public RemoveLocationCallback(AbstractActivity activity, String locationID) {
            super(activity);
            this.locationID = locationID;
        }

        @Override
        public void onResponse(AbstractLoader<List<PoolLocation>> loader, List<PoolLocation> response) {
            setContentShown(true);
            Gson gson = new Gson();
            Utils.saveallLocations(response);
            // Removing a location also drops it from the recent list, so it does not come back
            // through the recent-locations screen.
            Utils.removeFromRecentLocations(mPoolLocation);
            AppPreference.getInstance().setSavedLocations(gson.toJson(response));
            // Same order as the add path: cache first, then the event, then the posted back press.
            MyApplication.getEventBus().post(new SavedLocationsUpdatedEvent());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });
            showSnackbar((mPoolLocation.getName() + " removed!"));
        }

        @Override
        public boolean onError(AbstractLoader<List<PoolLocation>> loader, RetrofitError error) {
            super.onError(loader, error);
            setContentShown(true);
            showSnackbar("OOPS, Something went wrong :(");
            return true;
        }

        @Override
        public Loader<List<PoolLocation>> onCreateLoader(int i, Bundle bundle) {
            return new RemoveLocationLoader(getActivity(), locationID);
        }
    }

    private class NearbyPoolersCallback extends AbstractLoader.AbstractLoaderCallbacks<List<Pooler>> {

        /**
         * The coordinates are captured at construction, so the loader searches around this
         * location even if mPoolLocation is later replaced.
         */
        private final PoolLocation location;

        public NearbyPoolersCallback(AbstractActivity activity, PoolLocation location) {
            super(activity);
            this.location = location;
        }

        @Override
        public void onResponse(AbstractLoader<List<Pooler>> loader, final List<Pooler> response) {
            setContentShown(true);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Copied into an ArrayList because Bundle.putSerializable needs a
                    // Serializable, and a plain List is not guaranteed to be one.
                    ArrayList<Pooler> poolers = new ArrayList<Pooler>(response);
                    PoolersListFragment fragment = new PoolersListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("poolers_list", poolers);
                    bundle.putSerializable("launch_mode", "display_search_results");
                    fragment.setArguments(bundle);
                    ((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(LocationDetailFragment.this, fragment);
                }
            });


        }

        @Override
        public boolean onError(AbstractLoader<List<Pooler>> loader, RetrofitError error) {

            super.onError(loader, error);
            setContentShown(true);
            showSnackbar(getResources().getString(R.string.error));
            return true;
        }

        @Override
        public Loader<List<Pooler>> onCreateLoader(int i, Bundle bundle) {
            return new NearbyPoolersLoader(getActivity(), location.getLatitude(), location.getLongitude());
        }

    }

    private class NearbyPoolsCallback extends AbstractLoader.AbstractLoaderCallbacks<List<Pool>> {

        private final PoolLocation location;

        public NearbyPoolsCallback(AbstractActivity activity, PoolLocation location) {
            super(activity);
            this.location = location;
        }

        @Override
        public void onResponse(AbstractLoader<List<Pool>> loader, final List<Pool> response) {
            // The request can finish after the fragment is detached. Without this check,
            // getActivity would be null and the transaction would fail.
            if (isAdded()) {
                setContentShown(true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Pool> pools = new ArrayList<Pool>(response);
                        PoolsListFragment fragment = new PoolsListFragment();
                        Bundle bundle = new Bundle();
                        // The pools list is read under pool_list in display_search_results mode;
                        // the pooler path uses poolers_list.
                        bundle.putSerializable("pool_list", pools);
                        bundle.putString("launch_mode", "display_search_results");
                        fragment.setArguments(bundle);
                        ((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(LocationDetailFragment.this, fragment);
                    }
                });
            }


        }

        @Override
        public boolean onError(AbstractLoader<List<Pool>> loader, RetrofitError error) {
            super.onError(loader, error);
            // As in onResponse, the UI is touched only while attached, but the error is still
            // reported as handled.
            if (isAdded()) {
                setContentShown(true);
                showSnackbar("OOPS, Something went wrong :(");
            }
            return true;
        }

        @Override
        public Loader<List<Pool>> onCreateLoader(int i, Bundle bundle) {
            // Searches pools around the location captured at construction. The start and end
            // filters use PoolsActivity instead.
            return new NearbyPoolsLoader(getActivity(), location.getLatitude(), location.getLongitude());
        }

    }


}
