/*
 * Shows one pooler's profile built from fragment arguments. It has a header with name, gender,
 * join text and status, a list of the pooler's locations, and a footer button that opens
 * SendRequestFragment. The launch mode decides whether that button sends a pool invite, which also
 * passes the pool, or a message request; the button is hidden on the user's own profile. The
 * "pools started" header entry starts a loader for the pooler's created pools, and its callback
 * pushes a PoolsListFragment with the result. Tapping a location row opens it in a map app.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.PoolsCreatedLoader;
import com.valrimex.co.models.Pool;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.models.Pooler;
import com.valrimex.co.ui.activities.AbstractActionBarActivity;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.fragments.adapters.PickupPointsListAdapter;
import com.valrimex.co.utils.AppPreference;
import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class PoolerDetailFragment extends AbstractProgressFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView pickupPointList;
    private PickupPointsListAdapter pickupPointsListAdapter;
    /**
     * Read from the "pooler" argument and must be present, since every header field and the
     * locations list read from it.
     */
    private Pooler mPooler;
    /**
     * Only sent on when the launch mode is invite_to_pool.
     */
    private Pool mPool;
    private View footerView;
    private View headerView;
    /**
     * Defaults to an empty string, so the equals checks never run on null.
     */
    private String mLaunchmode;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_pooler_detail);
        setTitle("Pooler Details", "");
        mPooler = (Pooler) getArguments().getSerializable("pooler");
        mPool = (Pool) getArguments().getSerializable("pool");
        mLaunchmode = getArguments().getString("launch_mode", "");
        setContentShown(true);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.pooler_detail_header, null);
        ((RobotoTextView) headerView.findViewById(R.id.name)).setText(mPooler.getName());
        ((RobotoTextView) headerView.findViewById(R.id.genderMemberSinceText)).setText(mPooler.getGender().toUpperCase() + ", Member Since " + mPooler.getCreated_at());
        ((RobotoTextView) headerView.findViewById(R.id.statusMessageText)).setText(mPooler.getStatus());
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.roboto_button, null);
        footerView.findViewById(R.id.robotoButton).setOnClickListener(this);

        pickupPointList = (ListView) getContentView().findViewById(R.id.pickupPointsList);
        pickupPointList.setVerticalScrollBarEnabled(false);
        // Header and footer are added before setAdapter, as older ListView versions require.
        pickupPointList.addHeaderView(headerView);
        pickupPointList.addFooterView(footerView);
        pickupPointList.setOnItemClickListener(this);
        pickupPointsListAdapter = new PickupPointsListAdapter(getActivity());
        pickupPointsListAdapter.setData(mPooler.getLocations());
        // With no locations only the list label is hidden; the header itself stays.
        if (mPooler.getLocations().size() <= 0) {
            headerView.findViewById(R.id.pickupPointsListLabel).setVisibility(View.GONE);
        }
        // With no owned pools the pools-started entry is hidden rather than clickable.
        // requestPoolsCreated therefore only runs for a positive count.
        if (mPooler.getPoolsOwnedSize() <= 0) {
            headerView.findViewById(R.id.poolsStarted).setVisibility(View.GONE);

        } else {
            headerView.findViewById(R.id.poolsStarted).setOnClickListener(this);

        }
        pickupPointList.setAdapter(pickupPointsListAdapter);
        if (mLaunchmode.equals("invite_to_pool"))
            ((RobotoButton) footerView.findViewById(R.id.robotoButton)).setText("Invite to your pool");

        // On the user's own profile the request button is hidden, so no request to oneself can be
        // started from here.
        if (mPooler.get_id().equals(AppPreference.getInstance().getUserId())) {
            headerView.findViewById(R.id.thisIsYou).setVisibility(View.VISIBLE);
            footerView.findViewById(R.id.robotoButton).setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.thisIsYou).setVisibility(View.GONE);
            footerView.findViewById(R.id.robotoButton).setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.robotoButton:
                SendRequestFragment sendRequestFragment = new SendRequestFragment();
                Bundle bundle = new Bundle();
                // Invite requests carry the pool as well; message requests carry only the
                // receiver.
                if (mLaunchmode.equals("invite_to_pool")) {
                    bundle.putSerializable("request_receiver", mPooler);
                    bundle.putSerializable("pool", mPool);
                    bundle.putString("request_type", "invite_to_pool_request");
                } else {
                    bundle.putSerializable("request_receiver", mPooler);
                    bundle.putString("request_type", "message_request");

                }
                sendRequestFragment.setArguments(bundle);

                ((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(PoolerDetailFragment.this, sendRequestFragment);

                break;
            case R.id.poolsStarted:
                requestPoolsCreated();

                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // position 0 is the header view
        if (i > 0) {
            // Subtracts one for the header, so position 1 maps to the first location.
            PoolLocation location = pickupPointsListAdapter.getData().get(i - 1);
            openMap(location.getLatitude(), location.getLongitude(), location.getName());

        }
    }
    public void openMap(double latitude, double longitude, String name) {

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + latitude + "," + longitude + "(" + name + ")"));
        if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }


    /**
     * Shows progress, then restartLoader forces a fresh load for this pooler even if a loader with
     * the same id already ran.
     */
    private void requestPoolsCreated() {
        setContentShown(false);
        getLoaderManager().restartLoader(R.id.pools_created_loader, null, new PoolsCreatedCallback((AbstractActivity) getActivity(), mPooler.get_id()));
    }

    private class PoolsCreatedCallback extends AbstractLoader.AbstractLoaderCallbacks<List<Pool>> {
        private final String poolerId;

        public PoolsCreatedCallback(AbstractActivity activity, String poolerid) {
            super(activity);
            this.poolerId = poolerid;
        }

        @Override
        public void onResponse(AbstractLoader<List<Pool>> loader, final List<Pool> response) {
            setContentShown(true);
            // The fragment transaction is posted to the handler, because committing one directly
            // inside a loader's finish callback throws IllegalStateException.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The result is copied into an ArrayList because Bundle.putSerializable needs
                    // a Serializable type, which List is not.
                    ArrayList<Pool> pools = new ArrayList<Pool>(response);
                    PoolsListFragment poolsListFragment = new PoolsListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("pool_list", pools);
                    bundle.putString("launch_mode", "display_search_results");
                    poolsListFragment.setArguments(bundle);
                    // When this fragment is nested, the list is added relative to the parent
                    // fragment; otherwise it is added relative to this one.
                    if (getParentFragment() != null)
                        ((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(getParentFragment(), poolsListFragment);
                    else
                        ((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(PoolerDetailFragment.this, poolsListFragment);

                }
            });
        }

        @Override
        public boolean onError(AbstractLoader<List<Pool>> loader, RetrofitError error) {
            // Only the progress state is reset here; any message is left to the base class.
            boolean handled = super.onError(loader, error);
            setContentShown(true);
            return handled;
        }

        @Override
        public Loader<List<Pool>> onCreateLoader(int i, Bundle bundle) {
            return new PoolsCreatedLoader(getActivity(), poolerId);
        }

    }


}
