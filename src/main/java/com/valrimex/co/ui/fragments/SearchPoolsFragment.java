/*
 * Lets the user choose a source location, a destination location or both, then search for pools
 * matching them and open the results in a list screen. A location is either preset from the
 * fragment arguments by launch mode or delivered by an Otto selection event. Both paths go through
 * setSourceLocation or setDestinationLocation, which keep the text field and the stored
 * PoolLocation in step. The find button checks that at least one location is set. It then restarts
 * a loader whose callback snapshots both locations, builds the matching search loader and, on
 * success, pushes a PoolsListFragment carrying the results.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.SearchPoolsByDestinationLocationLoader;
import com.valrimex.co.loaders.SearchPoolsBySourceLocationLoader;
import com.valrimex.co.loaders.SearchSimilarPoolsLoader;
import com.valrimex.co.models.Pool;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.otto.events.DestinationLocationSelectedEvent;
import com.valrimex.co.otto.events.SourceLocationSelectedEvent;
import com.valrimex.co.ui.activities.AbstractActionBarActivity;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.utils.Utils;
import com.devspark.robototextview.widget.RobotoEditText;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class SearchPoolsFragment extends AbstractProgressFragment implements View.OnClickListener{

    private RobotoEditText selectDestinationEditText;
    private RobotoEditText selectSourceEditText;
    /**
     * Chosen start point; null means none chosen, and both validate() and the loader choice in
     * SearchPoolsCallback rely on that.
     */
    private PoolLocation mSourceLocation;
    /**
     * Location passed in through the pool_location argument; it fills the source or the
     * destination depending on launch_mode.
     */
    private PoolLocation mPoolLocation;
    /**
     * Chosen end point; null means none chosen.
     */
    private PoolLocation mDestinationLocation;
    private String mLaunchMode;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_search_pools);

        // These fields must be assigned before the argument handling below, because
        // setSourceLocation and setDestinationLocation write into them.
        selectSourceEditText= (RobotoEditText) getContentView().findViewById(R.id.startTimeEditText);
        selectSourceEditText.setOnClickListener(this);
        selectDestinationEditText= (RobotoEditText) getContentView().findViewById(R.id.endTimeEditText);
        selectDestinationEditText.setOnClickListener(this);

        // Arguments are optional: with none, or with either launch_mode or pool_location missing,
        // the screen opens with both fields blank.
        Bundle extras=getArguments();
        if(extras!=null){
            mLaunchMode=extras.getString("launch_mode");
            mPoolLocation= (PoolLocation) extras.getSerializable("pool_location");

            if(mLaunchMode!=null && mPoolLocation!=null){

                // search_pool_starts_here presets the source and search_pool_ends_here presets the
                // destination; any other mode presets nothing.
                if(mLaunchMode.equals("search_pool_starts_here")){
                    setSourceLocation(mPoolLocation);
                }
                else if(mLaunchMode.equals("search_pool_ends_here")){
                    setDestinationLocation(mPoolLocation);
                }
            }
         }

        setTitle("Search Pools","");
        // Shows the form at once; searchPools later switches back to the loading state until a
        // loader callback turns content on again.
        setContentShown(true);
        getContentView().findViewById(R.id.findPoolsButton).setOnClickListener(this);
        getContentView().findViewById(R.id.clear_source).setOnClickListener(this);
        getContentView().findViewById(R.id.clear_destination).setOnClickListener(this);
    }

    /**
     * Offers four location sources. The chosen index becomes the screen_name given to a
     * LocationContainerFragment, and launchMode goes unchanged into the same bundle.
     */
    private void showSelectionDialog(final String launchMode) {
        new MaterialDialog.Builder(getActivity())
                .title("Select location from")
                .items(new CharSequence[]{"Recent Locations", "Search Locations", "Nearby Locations", "Saved Location"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        LocationContainerFragment locationContainerFragment=new LocationContainerFragment();
                        Bundle bundle=new Bundle();
                        switch (which){
                            case 0:
                                List<PoolLocation> recentLocations= Utils.getRecentLocations();
                                // Recent locations are checked up front: null or empty shows a
                                // snackbar and returns before any fragment is created or added.
                                if(recentLocations==null||recentLocations.size()==0){
                                    showSnackbar("No recent locations for you!");
                                    return;
                                }
                                bundle.putString("screen_name","recent_locations");
                                break;
                            case 1:
                                bundle.putString("screen_name","search_locations");
                                break;
                            case 2:
                                bundle.putString("screen_name","nearby_locations");
                                break;
                            case 3:
                                bundle.putString("screen_name","saved_locations");
                                break;
                        }
                        bundle.putString("launch_mode",launchMode);
                        locationContainerFragment.setArguments(bundle);
                        ((AbstractActionBarActivity)getActivity()).addWithBackStackFragment(SearchPoolsFragment.this,locationContainerFragment);
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // Each clear button resets both the field text and the stored location, so a cleared
            // field no longer counts in validate().
            case R.id.clear_source:
                selectSourceEditText.setText("");
                mSourceLocation=null;
                break;
            case R.id.clear_destination:
                selectDestinationEditText.setText("");
                mDestinationLocation=null;
                break;

            // Tapping a field opens the autocomplete picker with a mode string naming which end is
            // being chosen.
            case R.id.startTimeEditText:
                openGoogleAutoComplete("select_source_location",false);
                break;

            case R.id.endTimeEditText:
                openGoogleAutoComplete("select_destination_location", false);
                break;
            case R.id.findPoolsButton:
                // Searching only starts when validate() passes.
                if(validate()){
                    searchPools();
                }
                break;
        }
    }



    private void searchPools() {
        // Enters the loading state; onResponse and onError both turn content back on.
        setContentShown(false);
        // restartLoader rather than initLoader, so every tap builds a new loader from the current
        // locations instead of reusing a finished one under the same id.
        getLoaderManager().restartLoader(R.id.search_pools_loader,null,new SearchPoolsCallback((AbstractActivity)getActivity(),mSourceLocation,mDestinationLocation));
    }

    private boolean validate() {
        boolean valid=true;

        // Either end alone is enough; only both null fails. For example, source set and
        // destination null passes.
        if(mSourceLocation==null&&mDestinationLocation==null){
            showSnackbar("Select at least one source oe destination location!");
            valid=false;
        }

        return valid;
    }

    /**
     * Otto calls this when a SourceLocationSelectedEvent is posted to a bus the fragment is
     * registered on. The activity goes back one step first, then the field is filled.
     */
    @Subscribe
    public void onSourceLocationSelectedEvent(SourceLocationSelectedEvent sourceLocationSelectedEvent){
        getActivity().onBackPressed();

        setSourceLocation(sourceLocationSelectedEvent.getPoolLocation());
    }

    /**
     * Keeps the text field and mSourceLocation in step; poolLocation must be non-null because its
     * name is read.
     */
    private void setSourceLocation(PoolLocation poolLocation){
        selectSourceEditText.setText(poolLocation.getName());
        mSourceLocation=poolLocation;
    }

    //Destination location

    @Subscribe
    public void onDestinationLocationSelectedEvent(DestinationLocationSelectedEvent destinationLocationSelectedEvent){
        // Same order as the source event: go back, then store the destination.
        getActivity().onBackPressed();

        setDestinationLocation(destinationLocationSelectedEvent.getPoolLocation());
    }

    private void setDestinationLocation(PoolLocation poolLocation){
        selectDestinationEditText.setText(poolLocation.getName());
        mDestinationLocation=poolLocation;
    }

    //Search pool

    private class SearchPoolsCallback extends AbstractLoader.AbstractLoaderCallbacks<List<Pool>> {

        /**
         * Locations are captured at construction, so later edits to the fragment's fields do not
         * change which loader onCreateLoader builds for this search.
         */
        private final PoolLocation sourceLocation;
        private final PoolLocation destinationLocation;

        public SearchPoolsCallback(AbstractActivity activity,PoolLocation sourceLocation,PoolLocation destinationLocation) {
            super(activity);
            this.sourceLocation=sourceLocation;
            this.destinationLocation=destinationLocation;
        }
        @Override
        public void onResponse(AbstractLoader<List<Pool>> loader, final List<Pool> response) {
            // Content is shown again before the results screen is added on top.
            setContentShown(true);
            // The fragment transaction is posted rather than run here, since fragment transactions
            // cannot be committed from inside a loader's finished callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Copied into an ArrayList because Bundle.putSerializable needs a Serializable
                    // type, and the List interface is not one.
                    ArrayList<Pool> poolArrayList=new ArrayList<>(response);
                    PoolsListFragment poolsListFragment=new PoolsListFragment();
                    Bundle bundle= new Bundle();
                    bundle.putSerializable("pool_list",poolArrayList);
                    bundle.putString("launch_mode","display_search_results");
                    poolsListFragment.setArguments(bundle);
                    ((AbstractActionBarActivity)getActivity()).addWithBackStackFragment(SearchPoolsFragment.this,poolsListFragment);
                }
            });
        }

        @Override
        public boolean onError(AbstractLoader<List<Pool>> loader, RetrofitError error) {
            // The base handler's result is kept and returned; this override only adds restoring
            // the content and a generic error message.
            boolean handled=super.onError(loader, error);
            setContentShown(true);
            showSnackbar(getResources().getString(R.string.error));
            return handled;
        }

        @Override
        public Loader<List<Pool>> onCreateLoader(int id, Bundle args) {
            // Chooses by which ends are set. With both set, the similar-pools loader gets all four
            // coordinates. With only the source, for example destination null, the source loader
            // gets two.
            if(sourceLocation!=null&& destinationLocation!=null){
                return new SearchSimilarPoolsLoader(getActivity(),sourceLocation.getLatitude(),sourceLocation.getLongitude(),destinationLocation.getLatitude(),destinationLocation.getLongitude());
            }
            else if(sourceLocation!=null){
                return new SearchPoolsBySourceLocationLoader(getActivity(),sourceLocation.getLatitude(),sourceLocation.getLongitude());
            }
            else if(destinationLocation!=null){
                return new SearchPoolsByDestinationLocationLoader(getActivity(),destinationLocation.getLatitude(),destinationLocation.getLongitude());
            }
            // Reached only when both locations are null, which validate() keeps searchPools from
            // requesting.
            return null;
        }
    }
}
