/*
 * Picks one of two flows from the fragment arguments. In the list flow, the locations for the
 * chosen screen come from the preference cache, a loader or the recent list, and are posted as a
 * PoolLocationsReceivedEvent for the list and map pages to show. In the picker flow, the result
 * reaches onActivityResult, which stores it in mGooglePlace. onResume then checks the address and
 * posts the selection. Nearby and search loaders read the shared mLocation, so they can only run
 * after onLocationUpdated has stored a fix. A SavedLocationsUpdatedEvent from the detail screen
 * makes the saved-locations screen reload from the rewritten cache.
 */
package com.valrimex.co.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.MyApplication;
import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.NearbyLocationsLoader;
import com.valrimex.co.loaders.SavedLocationsLoader;
import com.valrimex.co.loaders.SearchLocationsLoader;
import com.valrimex.co.location.SmartLocation;
import com.valrimex.co.models.GooglePlace;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.otto.events.DestinationLocationSelectedEvent;
import com.valrimex.co.otto.events.LocationReceivedEvent;
import com.valrimex.co.otto.events.PoolLocationSelectedEvent;
import com.valrimex.co.otto.events.PoolLocationsReceivedEvent;
import com.valrimex.co.otto.events.SavedLocationsUpdatedEvent;
import com.valrimex.co.otto.events.SourceLocationSelectedEvent;
import com.valrimex.co.ui.activities.AbstractActionBarActivity;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.utils.AppPreference;
import com.valrimex.co.utils.Utils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.List;

import retrofit.RetrofitError;

/**
 * With a screen_name (saved, recent, nearby or search locations) it shows a list tab and a map
 * tab and feeds both the locations of that screen; a chosen location opens its details.
 * Without one it opens the place picker as soon as it is created. When a place comes back it
 * reports it on the event bus as a source or a destination, depending on launch_mode. With
 * address_needed set, a place without a formatted address is refused and the user is asked to
 * pick again.
 */
public class LocationContainerFragment extends AbstractProgressFragment implements SmartLocation.OnLocationUpdatedListener, SearchView.OnQueryTextListener, MaterialTabListener {
    private static final String TAG = LocationContainerFragment.class.getSimpleName();
    /**
     * Last fix from onLocationUpdated. LocationsCallback dereferences it when it builds a loader,
     * so nearby and search loaders must not start before a fix has arrived.
     */
    private Location mLocation;
    /**
     * Read only when a picked place is reported in onResume; any value other than the two select
     * modes reports nothing.
     */
    private String mLaunchMode;
    private String mScreenName;

    /**
     * Returns the screen name read from the arguments, or an empty string when the argument was
     * absent.
     */
    public String getmScreenName() {
        return mScreenName;
    }

    /**
     * Filled by onActivityResult when the picker returns OK and read in onResume, which the
     * framework runs after the result has been delivered.
     */
    private GooglePlace mGooglePlace;

    private static final int PLACE_PICKER_REQUEST_CODE = 1111;
    /**
     * When true, a picked place whose formatted address is empty is rejected in onResume instead
     * of being reported.
     */
    private boolean bAddressNeeded;
    private ViewPager mainViewPager;
    private MaterialTabHost materialTabHost;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_location_container);
        setContentShown(true);

        setHasOptionsMenu(false);
        // All three arguments have defaults, so a missing key gives the picker flow with no
        // address check and no launch mode.
        mScreenName = getArguments().getString("screen_name", "");
        mLaunchMode = getArguments().getString("launch_mode", "");
        bAddressNeeded = getArguments().getBoolean("address_needed", false);

        // An empty screen name means the caller only wants a place chosen; the pager and tabs are
        // never built in that case.
        if (TextUtils.isEmpty(mScreenName)) {
            launchPlacePicker();
        } else {
            setTitle("Locations", "");
            setupViewPager();
            // Saved and recent locations need no device position. Only the nearby and search
            // screens reach the SmartLocation request, which later decides between a loader and
            // the search menu.
            if (mScreenName.equals("saved_locations")) {
                fetchSavedLocations();
            } else if (mScreenName.equals("recent_locations")) {
                showRecentLocations();
            } else {
                // Nearby and search locations are looked up around the device's position.
                SmartLocation.getInstance().requestLocation(this);
            }
        }
    }

    /**
     * Also called from the no-address dialog, so a rejected place sends the user straight back
     * into the picker.
     */
    private void launchPlacePicker() {

        findPlace();
    }

    /**
     * Page 0 is the list and page 1 the map. Both read this fragment through getParentFragment.
     */
    private void setupViewPager() {
        View v = getContentView();
        mainViewPager = (ViewPager) v.findViewById(R.id.mainViewPager);
        // Uses the child fragment manager, so the list and map pages are nested in this fragment
        // and go away with it.
        mainViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new LocationsListFragment() : new LocationsMapFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        materialTabHost = (MaterialTabHost) v.findViewById(R.id.tabs);
        // Tab order must match page order, because onTabSelected passes the tab position straight
        // to setCurrentItem: List is position 0, Map is position 1.
        materialTabHost.addTab(materialTabHost.newTab().setText("List").setTabListener(this));
        materialTabHost.addTab(materialTabHost.newTab().setText("Map").setTabListener(this));
        // Swiping moves the tab highlight, and onTabSelected moves the pager, which keeps the two
        // in step in both directions.
        mainViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                materialTabHost.setSelectedNavigationItem(position);
            }
        });
    }

    @Subscribe
    public void onPoolLocationSelectedEvent(PoolLocationSelectedEvent poolLocationSelectedEvent) {
        // The add_remove_location mode makes LocationDetailFragment show its save or remove
        // button. Its result comes back here as a SavedLocationsUpdatedEvent.
        LocationDetailFragment locationDetailFragment = new LocationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("pool_location", poolLocationSelectedEvent.getPoolLocation());
        bundle.putString("launch_mode", "add_remove_location");
        locationDetailFragment.setArguments(bundle);
        ((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(this, locationDetailFragment);
    }

    /**
     * Only the search screen has a menu: a search box, offered once the device's position is known.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Built with the action bar's themed context so the search box matches the bar's styling
        // rather than the fragment's.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        // SHOW_AS_ACTION_ALWAYS keeps the search box in the bar instead of the overflow menu.
        MenuItemCompat.setActionView(menu.add("Search").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS), searchView);
    }

    @Override
    public void onLocationUpdated(Location location) {
        // The fix can arrive after the fragment has left the screen.
        if (!isAdded()) return;
        mLocation = location;
        postEvent(new LocationReceivedEvent(location));
        // Nearby locations load as soon as a fix exists. Any other screen that gets here waits for
        // a typed query, so it only switches on the options menu.
        if (mScreenName.equals("nearby_locations")) {
            // A null query makes LocationsCallback build a NearbyLocationsLoader around the fix
            // just stored.
            getLoaderManager().restartLoader(R.id.nearby_locations_loader, null, new LocationsCallback((AbstractActivity) getActivity(), null));
        } else {
            setHasOptionsMenu(true);
        }
    }

    /**
     * A save or removal in LocationDetailFragment has rewritten the saved-locations cache.
     */
    @Subscribe
    public void onSavedLocationsUpdatedEvent(SavedLocationsUpdatedEvent savedLocationsUpdatedEvent) {
        // The detail screen writes the new list to AppPreference before posting this event, so
        // fetchSavedLocations takes the cached branch rather than calling the server.
        if (mScreenName.equals("saved_locations")) {
            fetchSavedLocations();
        }
    }

    private void showRecentLocations() {
        // The event goes out after 500 ms instead of at once. Otto drops events that have no
        // subscriber, so the list and map pages only see it if they have registered by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<PoolLocation> recentLocations = Utils.getRecentLocations();
                postEvent(new PoolLocationsReceivedEvent(recentLocations));
            }
        }, 500);
    }

    @Override
    public void onLocationOff() {
        // Called instead of onLocationUpdated when location is switched off, so nearby and search
        // loaders never start.
        showLocationOffWarning();
    }

    private void fetchSavedLocations() {
        // An empty cache means no list has been stored yet, so the server is asked. Otherwise the
        // stored JSON is parsed and no request is made.
        if (TextUtils.isEmpty(AppPreference.getInstance().getSavedLocations())) {
            getLoaderManager().restartLoader(R.id.saved_locations_loader, null, new SavedLocationsCallback((AbstractActivity) getActivity()));
        } else {
            List<PoolLocation> savedLocations = new Gson().fromJson(AppPreference.getInstance().getSavedLocations(), new TypeToken<List<PoolLocation>>() {
            }.getType());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    postEvent(new PoolLocationsReceivedEvent(savedLocations));
                }
            }, 500);
        }
    }

    /**
     * Fetches the saved list from the server and stores it in AppPreference, so later calls to
     * fetchSavedLocations read it from the cache.
     */
    private class SavedLocationsCallback extends AbstractLoader.AbstractLoaderCallbacks<List<PoolLocation>> {
        public SavedLocationsCallback(AbstractActivity activity) {
            super(activity);
        }

        @Override
        public void onResponse(AbstractLoader<List<PoolLocation>> loader, List<PoolLocation> response) {
            setContentShown(true);
            Utils.saveallLocations(response);
            postEvent(new PoolLocationsReceivedEvent(response));
            Gson gson = new Gson();
            // Stored after the event is posted. It is written as the same JSON shape that
            // fetchSavedLocations parses with its List<PoolLocation> TypeToken.
            AppPreference.getInstance().setSavedLocations(gson.toJson(response));
        }

        @Override
        public boolean onError(AbstractLoader<List<PoolLocation>> loader, RetrofitError error) {
            // Passes the base class's handled flag through unchanged and adds its own snackbar.
            boolean handled = super.onError(loader, error);
            setContentShown(true);
            showSnackbar(getResources().getString(R.string.error));
            return handled;
        }

        @Override
        public Loader<List<PoolLocation>> onCreateLoader(int i, Bundle bundle) {
            return new SavedLocationsLoader(getActivity());
        }
    }

    /**
     * Nearby locations when the query is null, otherwise the locations matching it, both around
     * mLocation.
     */
    private class LocationsCallback extends AbstractLoader.AbstractLoaderCallbacks<List<PoolLocation>> {
        /**
         * Chooses the loader: null means nearby, anything else is a search term.
         */
        private final String query;

        public LocationsCallback(AbstractActivity activity, String query) {
            super(activity);
            this.query = query;
        }

        @Override
        public void onResponse(AbstractLoader<List<PoolLocation>> loader, List<PoolLocation> response) {
            postEvent(new PoolLocationsReceivedEvent(response));
        }

        @Override
        public boolean onError(AbstractLoader<List<PoolLocation>> loader, RetrofitError error) {
            boolean handled = super.onError(loader, error);
            showSnackbar(getResources().getString(R.string.error));
            return handled;
        }

        @Override
        public Loader<List<PoolLocation>> onCreateLoader(int i, Bundle bundle) {
            if (query == null) {
                return new NearbyLocationsLoader(getActivity(), mLocation.getLatitude(), mLocation.getLongitude());
            }
            return new SearchLocationsLoader(getActivity(), mLocation.getLatitude(), mLocation.getLongitude(), query);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // The same loader id is restarted on each submit, so a new query replaces the previous
        // search loader. The results reach the pages as a PoolLocationsReceivedEvent.
        getLoaderManager().restartLoader(R.id.search_locations_loader, null, new LocationsCallback((AbstractActivity) getActivity(), s));
        // Returning false leaves SearchView free to do its default submit handling after the
        // loader has been started.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing does nothing; a search runs only on submit.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mGooglePlace != null) {
            // Checked on each resume while mGooglePlace is set. A place with no address shows the
            // dialog and posts no selection event.
            if (bAddressNeeded && TextUtils.isEmpty(mGooglePlace.getFormattedAddress())) {
                askForLocationAgain();
            } else {
                // Posted once the resume is over: the subscribers pop this screen off the back
                // stack, which the fragment manager refuses while it is resuming fragments.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The source and destination events carry the same PoolLocation, converted
                        // from the GooglePlace, and are told apart only by their type.
                        if (mLaunchMode.equals("select_source_location")) {
                            MyApplication.getEventBus().post(new SourceLocationSelectedEvent(Utils.getPoolLocationFromGooglePlace(mGooglePlace)));
                        } else if (mLaunchMode.equals("select_destination_location")) {
                            MyApplication.getEventBus().post(new DestinationLocationSelectedEvent(Utils.getPoolLocationFromGooglePlace(mGooglePlace)));
                        }
                    }
                });
            }
        }
    }

    private void askForLocationAgain() {
        // Positive reopens the picker; negative leaves the screen; neutral only runs the base
        // behaviour.
        new MaterialDialog.Builder(getActivity()).title("No Address associated with this location!")
                .content("Please select location again.")
                .positiveText("Select Location")
                .negativeText("Cancel")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        launchPlacePicker();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // The dialog can outlive the fragment's attachment, so the activity is
                        // checked before it is used.
                        if (getActivity() != null)
                            getActivity().onBackPressed();
                    }


                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }

                })
                .show();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * startActivityForResult is called on the fragment itself, so the picker's result comes back
     * to this fragment's onActivityResult under PLACE_PICKER_REQUEST_CODE.
     */
    public void findPlace() {
        try {
            new AutocompleteFilter.Builder().setTypeFilter(2).build();
            PlacePicker.IntentBuilder intentBuilder = new PlacePicker.IntentBuilder();
            Intent intent = intentBuilder.build(getActivity());
            startActivityForResult(intent, PLACE_PICKER_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
            // Play Services missing or outdated; the picker is not shown.
        } catch (GooglePlayServicesNotAvailableException e) {
            // Play Services unavailable; the picker is not shown.
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests with other codes fall through untouched, and so do result codes other than the
        // three handled here.
        if (requestCode == PLACE_PICKER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlacePicker.getPlace(getActivity(), data);
                mGooglePlace = Utils.getGooglePlace(place);
                Log.i(TAG, "Place: " + place.getName());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.i(TAG, status.getStatusMessage());
                showSnackbar(getResources().getString(R.string.error));
                // Leaving on error and on cancel means the caller never receives a selection event
                // for this launch.
                getActivity().onBackPressed();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The user canceled the operation.
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onTabSelected(MaterialTab materialTab) {
        // The tab position doubles as the page index, because tabs were added in page order.
        mainViewPager.setCurrentItem(materialTab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab materialTab) {

    }

    @Override
    public void onTabUnselected(MaterialTab materialTab) {

    }
}
