/*
 * Shows the pickup points of the pool held by the hosting PoolDetailActivity, and lets the current
 * user add or remove points through a floating actions menu when they own the pool. Adding starts
 * from the menu, then an Otto SourceLocationSelectedEvent opens a confirmation dialog, which runs
 * an add loader. Removing goes from a chooser dialog to a confirmation dialog to a remove loader.
 * Both loader callbacks replace mPool with the server's pool, flag the source and destination
 * entries, refresh the cached list of the user's pools in preferences and reload the adapter.
 * Tapping a row opens that point in a map app.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.AddPickupPointToPoolLoader;
import com.valrimex.co.loaders.RemovePickupPointToPoolLoader;
import com.valrimex.co.models.GooglePlace;
import com.valrimex.co.models.Pool;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.otto.events.SourceLocationSelectedEvent;
import com.valrimex.co.ui.activities.AbstractActionBarActivity;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.activities.PoolDetailActivity;
import com.valrimex.co.ui.fragments.adapters.PickupPointsListAdapter;
import com.valrimex.co.utils.AppPreference;
import com.valrimex.co.utils.Utils;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

import retrofit.RetrofitError;

public class PoolPickupPointsFragment extends AbstractProgressFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Only assigned when the user owns the pool. onClick is only registered in that case, so this
     * field is non-null whenever onClick runs.
     */
    private FloatingActionsMenu floatingActionsMenu;
    private ListView mListView;
    private PickupPointsListAdapter mPickupPointsListAdapter;
    /**
     * The pool being shown. It starts as the activity's pool and is replaced by the server
     * response after each add or remove.
     */
    private Pool mPool;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_pool_pickup_points);
        setContentShown(true);
        setHasOptionsMenu(false);
        mListView = (ListView) getContentView().findViewById(R.id.pickupPointsList);

        mPickupPointsListAdapter = new PickupPointsListAdapter(getActivity());
        // The host is cast to PoolDetailActivity, so this fragment only works inside that
        // activity.
        mPool = ((PoolDetailActivity) getActivity()).getPool();
        mPickupPointsListAdapter.setData(mPool.getPickup_points());
        mListView.setAdapter(mPickupPointsListAdapter);
        // Non-owners never get the add/remove controls; the whole menu is hidden rather than
        // disabled.
        if (isOwner()) {
            floatingActionsMenu = (FloatingActionsMenu) getContentView().findViewById(R.id.floatingActionsMenu);
            getContentView().findViewById(R.id.addPickupPoints).setOnClickListener(this);
            getContentView().findViewById(R.id.removePickupPoints).setOnClickListener(this);
        } else {
            getContentView().findViewById(R.id.floatingActionsMenu).setVisibility(View.GONE);
        }

        mListView.setOnItemClickListener(this);

    }

    /**
     * Compares the stored user id with the pool's owner id. The owner id must be non-null because
     * equals is called on it.
     */
    private boolean isOwner() {
        String userID = AppPreference.getInstance().getUserId();
        return mPool.getPool_owner_id().equals(userID);
    }

    /**
     * Opens a LocationContainerFragment on the parent fragment's back stack. It tells that
     * fragment which list to show through screen_name and passes launchMode through unchanged.
     */
    private void showSelectionDialog(final String launchMode) {

        new MaterialDialog.Builder(getActivity()).title("Select location from")
                .items(new CharSequence[]{"Recent Locations", "Search Locations", "Nearby Locations", "Saved Location"}).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        LocationContainerFragment locationContainerFragment = new LocationContainerFragment();
                        Bundle bundle = new Bundle();
                        // Positions follow the order of the item array: 0 recent, 1 search, 2
                        // nearby, 3 saved.
                        switch (which) {
                            case 0:
                                List<PoolLocation> recentLocations = Utils.getRecentLocations();
                                // With no recent locations stored, the dialog shows a snackbar and
                                // returns, so no empty screen is pushed.
                                if (recentLocations == null || recentLocations.size() == 0) {
                                    showSnackbar("No recent locations for you!");
                                    return;
                                } else {

                                    bundle.putString("screen_name", "recent_locations");
                                }
                                break;
                            case 1:
                                bundle.putString("screen_name", "search_locations");
                                break;
                            case 2:
                                bundle.putString("screen_name", "nearby_locations");
                                break;
                            case 3:
                                bundle.putString("screen_name", "saved_locations");
                                break;
                        }
                        bundle.putString("launch_mode", launchMode);
                        locationContainerFragment.setArguments(bundle);
                        ((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(getParentFragment(), locationContainerFragment);
                    }
                }).show();

    }

    /**
     * Labels every adapter row as "name- Address: address" in adapter order. The index the dialog
     * reports is therefore also the adapter index used to pick the location to confirm.
     */
    public void showPickupPointsSelectionDialog() {

        CharSequence[] items = new CharSequence[mPickupPointsListAdapter.getCount()];
        for (int i = 0; i < mPickupPointsListAdapter.getCount(); i++) {
            PoolLocation loc = mPickupPointsListAdapter.getData().get(i);
            items[i] = loc.getName() + "- Address: " + loc.getFormattedAddress();
        }
        new MaterialDialog.Builder(getActivity())
                .title("Select pickup point you want to remove")
                .items(items)
                .itemsCallbackSingleChoice(
                        -1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                // Remove with nothing chosen gives -1 and just closes the chooser.
                                if (i < 0) {
                                    return false;
                                }
                                // A choice only leads to a confirmation popup; nothing is removed
                                // until its Yes button is pressed.
                                showConfirmRemoveLocationPopup(mPickupPointsListAdapter.getData().get(i));
                                return false;
                            }
                        })
                .positiveText("Remove")
                .show();
    }

    @Override
    public void onClick(View view) {

        // Both ids belong to the owner's menu buttons, and each branch collapses the menu around
        // opening the next dialog or screen.
        switch (view.getId()) {
            case R.id.removePickupPoints:
                floatingActionsMenu.collapse();
                showPickupPointsSelectionDialog();
                break;
            case R.id.addPickupPoints:
                openGoogleAutoComplete("select_source_location", true);
                floatingActionsMenu.collapse();
                break;

        }

    }

    /**
     * Builds a geo URI centred on a query point: 12.9, 77.6 and "Gate" give
     * geo:0,0?q=12.9,77.6(Gate). When no installed app resolves the intent nothing happens, which
     * avoids startActivity throwing ActivityNotFoundException.
     */
    public void openMap(double latitude, double longitude, String name) {

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + name + ")"));
        if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    /**
     * Only the Yes button has an effect. Cancel and neutral just call the default handlers, so the
     * dialog closes without a request.
     */
    public void showConfirmAddLocationPopup(final PoolLocation poolLocation) {
        new MaterialDialog.Builder(getActivity())
                .title("Are you sure to Add below pickup point ?")
                .content(poolLocation.getName() + " -Address: " + poolLocation.getFormattedAddress())
                .positiveText("Yes")
                .negativeText("Cancel")
                .callback(
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                addPickupPoint(poolLocation);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {
                                super.onNeutral(dialog);
                            }
                        })
                .show();

    }

    /**
     * Same shape as the add popup. Yes hands the point to removePickupPoint, which may still
     * refuse it.
     */
    public void showConfirmRemoveLocationPopup(final PoolLocation poolLocation) {
        new MaterialDialog.Builder(getActivity())
                .title("Are you sure to Remove below pickup point ?")
                .content(poolLocation.getName() + " -Address: " + poolLocation.getFormattedAddress())
                .positiveText("Yes")
                .negativeText("Cancel")
                .callback(
                        new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                removePickupPoint(poolLocation);
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {
                                super.onNeutral(dialog);
                            }
                        })
                .show();

    }

    /**
     * Builds a Pool carrying only the pool id and a one-element pickup id list. It is passed to
     * AddPickupPointToPoolLoader through AddPickupCallback, together with the point converted to a
     * GooglePlace.
     */
    private void addPickupPoint(final PoolLocation poolLocation) {
        Pool pool = new Pool();
        pool.set_id(mPool.get_id());

        // placeholder pickup point id sent along with the new place
        ArrayList<String> pickupPoints = new ArrayList<>();
        pickupPoints.add("dummy_bad_hack");
        pool.setPickup_point_ids(pickupPoints);

        // Switches to the progress view. The loader callback switches it back on both success and
        // error.
        setContentShown(false);
        // restartLoader discards any earlier loader with this id, so a second add always runs a
        // new request instead of reusing the old result.
        getLoaderManager().restartLoader(R.id.addPickupPoints_loader, null,
                new AddPickupCallback((AbstractActivity) getActivity(), pool, Utils.getGooglePlaceFromPoolLocation(poolLocation)));
    }

    private void removePickupPoint(final PoolLocation poolLocation) {

        // Source and destination are refused before any request is made. Only other points reach
        // the remove loader.
        if (poolLocation.get_id().equals(mPool.getSource_id()) || poolLocation.get_id().equals(mPool.getDestination_id())) {
            showSnackbar("You cannot remove source or destination location!");
        } else {
            // The request pool holds just the pool id and the single pickup id to remove.
            Pool pool = new Pool();
            pool.set_id(mPool.get_id());
            ArrayList<String> pickupPoints = new ArrayList<>();
            pickupPoints.add(poolLocation.get_id());
            pool.setPickup_point_ids(pickupPoints);

            setContentShown(false);
            getLoaderManager().restartLoader(R.id.removePickupPoints_loader, null,
                    new RemovePickupCallback((AbstractActivity) getActivity(), pool));

        }
    }

    /**
     * Called through the Otto bus when a location is selected. It backs out of the picker screen
     * first, then asks for confirmation before anything is added.
     */
    @Subscribe
    public void onSourceLocationSelectedEvent(SourceLocationSelectedEvent sourceLocationSelectedEvent) {
        getActivity().onBackPressed();
        showConfirmAddLocationPopup(sourceLocationSelectedEvent.getPoolLocation());

    }


    /**
     * Sets the source or destination flag on entries of mPool's pickup list whose id matches. It
     * only ever sets flags to true, never clears them, and it reads mPool, so callers must assign
     * the new pool first.
     */
    public void updatePickupPointswithSourceDestination() {

        List<PoolLocation> locations = mPool.getPickup_points();
            /*update source and destination in list*/
        for (PoolLocation poolLocation : locations) {
            if (poolLocation.get_id().equals(mPool.getSource_id())) {
                poolLocation.setSource(true);
            }
            if (poolLocation.get_id().equals(mPool.getDestination_id())) {
                poolLocation.setDestination(true);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        PoolLocation location = mPickupPointsListAdapter.getData().get(i);
        openMap(location.getLatitude(), location.getLongitude(), location.getName());

    }

    /**
     * Keeps the cached JSON list of the user's pools in step with the server. The cached pool with
     * the same id is dropped and the new one appended, so updating B in [A,B,C] gives [A,C,B].
     * With nothing cached, nothing is written. Removing inside the for-each avoids a
     * ConcurrentModificationException only because the loop breaks right after.
     */
    private void updateMyPoolsPreference(Pool pool) {
        String poolsData = AppPreference.getInstance().getMyPools();
        if (!TextUtils.isEmpty(poolsData)) {
            Gson gson = new Gson();

            List<Pool> poolList = gson.fromJson(poolsData, new TypeToken<List<Pool>>() {
            }.getType());
            for (Pool cachedPool : poolList) {
                if (cachedPool.get_id().equals(pool.get_id())) {
                    poolList.remove(cachedPool);
                    break;
                }
            }
            poolList.add(pool);

            AppPreference.getInstance().saveMyPools(gson.toJson(poolList));
        }
    }


    /**
     * Loader callbacks for adding a point. It keeps the request pool and place so that
     * onCreateLoader can build the loader when restartLoader asks for it.
     */
    private class AddPickupCallback extends AbstractLoader.AbstractLoaderCallbacks<Pool> {
        private Pool pool;
        private final GooglePlace googlePlaceFromPoolLocation;

        public AddPickupCallback(AbstractActivity activity, Pool pool, GooglePlace googlePlaceFromPoolLocation) {
            super(activity);
            this.pool = pool;
            this.googlePlaceFromPoolLocation = googlePlaceFromPoolLocation;
        }

        @Override
        public void onResponse(AbstractLoader<Pool> loader, Pool pool) {
            setContentShown(true);
            // mPool must be replaced before updatePickupPointswithSourceDestination runs, because
            // that method reads the pickup list from mPool.
            mPool = pool;
            updateMyPoolsPreference(mPool);
            updatePickupPointswithSourceDestination();
            mPickupPointsListAdapter.setData(pool.getPickup_points());
            // The adapter gets new data and then a change notification, so the ListView redraws
            // with the server's list.
            mPickupPointsListAdapter.notifyDataSetChanged();
            showSnackbar("Pickup points updated!");
        }

        @Override
        public boolean onError(AbstractLoader<Pool> loader, RetrofitError error) {

            // The raw response body is shown only when the base class did not handle the error.
            boolean handled = super.onError(loader, error);
            if (!handled) {
                String errorMessage = "";
                try {
                    // Reads the HTTP error body and turns JSON punctuation into spaces:
                    // {"error":"full"} becomes  "error" "full" . If there is no response or body,
                    // an exception is thrown inside the try, and the snackbar gets an empty
                    // message.
                    errorMessage = IOUtils.toString(error.getResponse().getBody().in());
                    errorMessage = errorMessage.replace("{", " ");
                    errorMessage = errorMessage.replace("}", " ");
                    errorMessage = errorMessage.replace("[", " ");
                    errorMessage = errorMessage.replace("]", " ");
                    errorMessage = errorMessage.replace(":", " ");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                showSnackbar(errorMessage);
            }
            // Restores the content view whether or not the error was handled.
            setContentShown(true);
            return handled;

        }

        @Override
        public Loader<Pool> onCreateLoader(int i, Bundle bundle) {
            return new AddPickupPointToPoolLoader(getActivity(), pool, googlePlaceFromPoolLocation);
        }

    }

    /**
     * Callbacks for removal. Response and error handling follow the same steps as
     * AddPickupCallback.
     */
    private class RemovePickupCallback extends AbstractLoader.AbstractLoaderCallbacks<Pool> {
        private Pool pool;

        public RemovePickupCallback(AbstractActivity activity, Pool pool) {
            super(activity);
            this.pool = pool;
        }

        @Override
        public void onResponse(AbstractLoader<Pool> loader, Pool pool) {
            setContentShown(true);
            // Assigned before updatePickupPointswithSourceDestination for the same reason as in
            // the add callback.
            mPool = pool;
            updateMyPoolsPreference(mPool);
            updatePickupPointswithSourceDestination();
            mPickupPointsListAdapter.setData(pool.getPickup_points());
            mPickupPointsListAdapter.notifyDataSetChanged();
            showSnackbar("Pickup points updated!");
        }

        @Override
        public boolean onError(AbstractLoader<Pool> loader, RetrofitError error) {

            boolean handled = super.onError(loader, error);
            if (!handled) {
                String errorMessage = "";
                try {
                    // Same clean-up of the error body as in the add callback: braces, brackets and
                    // colons become spaces before display.
                    errorMessage = IOUtils.toString(error.getResponse().getBody().in());
                    errorMessage = errorMessage.replace("{", " ");
                    errorMessage = errorMessage.replace("}", " ");
                    errorMessage = errorMessage.replace("[", " ");
                    errorMessage = errorMessage.replace("]", " ");
                    errorMessage = errorMessage.replace(":", " ");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                showSnackbar(errorMessage);
            }
            setContentShown(true);

            return handled;

        }

        @Override
        public Loader<Pool> onCreateLoader(int i, Bundle bundle) {
            return new RemovePickupPointToPoolLoader(getActivity(), pool);
        }
    }
}
