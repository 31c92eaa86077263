/*
 * Shows one pool's details, taken from the hosting PoolDetailActivity, and turns the current
 * user's relation to that pool into actions. onActivityCreated fills the layout and wires three
 * clickable views. isOwner and isMember both compare against the stored user id, and they decide
 * both the button labels, set once, and the branch onClick takes at tap time. Server work runs
 * through loaders whose callbacks hide the content while a request is in flight and restore it on
 * response or error; on success they push a list fragment onto the back stack or close the
 * activity. Join and leave requests instead hand the pool to SendRequestFragment.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.PoolStatusToggleLoader;
import com.valrimex.co.loaders.PotentialPoolersLoader;
import com.valrimex.co.loaders.SimilarPoolsLoader;
import com.valrimex.co.models.Pool;
import com.valrimex.co.models.Pooler;
import com.valrimex.co.ui.activities.AbstractActionBarActivity;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.activities.PoolDetailActivity;
import com.valrimex.co.utils.AppPreference;
import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoCheckBox;
import com.devspark.robototextview.widget.RobotoTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Detail page placed inside a parent fragment; new screens are added with getParentFragment() as
 * the anchor, so this fragment must be hosted as a child fragment.
 */
public class PoolDetailFragment extends AbstractProgressFragment implements View.OnClickListener {

    /**
     * Assigned once in onActivityCreated and read by every click handler and loader callback
     * afterwards.
     */
    private Pool mPool;
    private View ownerContainer;
    private RobotoTextView moreButton;
    private RobotoButton ctaButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_pool_detail);
        setHasOptionsMenu(false);
        // The cast requires the host activity to be PoolDetailActivity; any other host throws
        // ClassCastException here.
        mPool = ((PoolDetailActivity) getActivity()).getPool();
        // The pool is already in memory, so the content is shown at once with no loading phase.
        setContentShown(true);

        ((RobotoTextView) getContentView().findViewById(R.id.name)).setText(mPool.getName());
        ((RobotoTextView) getContentView().findViewById(R.id.createdText)).setText("created on: " + mPool.getCreated_at());
        ((RobotoTextView) getContentView().findViewById(R.id.updatedText)).setText("last updated on: " + mPool.getUpdated_at());
        ((RobotoTextView) getContentView().findViewById(R.id.vehicleInfo)).setText(mPool.getVehicle_info());
        ((RobotoTextView) getContentView().findViewById(R.id.descriptionText)).setText(mPool.getDescription());
        ((RobotoTextView) getContentView().findViewById(R.id.ownerName)).setText(mPool.getOwner().getName());
        ((RobotoTextView) getContentView().findViewById(R.id.numberOfMales)).setText("" + mPool.getMaleCount());
        ((RobotoTextView) getContentView().findViewById(R.id.numberOfFemales)).setText("" + mPool.getFemaleCount());
        ((RobotoTextView) getContentView().findViewById(R.id.seatsAvailable)).setText("" + mPool.getFemaleCount());
        // Seats left are total seats plus one minus the member count, e.g. 3 total seats and 2
        // members give (3 + 1) - 2 = 2 seats.
        int available_seats = ((mPool.getTotal_seats() + 1) - mPool.getMember_poolers().size());
        // The singular label is used for 1 and also for 0 or a negative count; only 2 or more
        // gives the plural.
        if (available_seats <= 1) {
            ((RobotoTextView) getContentView().findViewById(R.id.seatsAvailable)).setText(available_seats + " seat available");
        } else {
            ((RobotoTextView) getContentView().findViewById(R.id.seatsAvailable)).setText(available_seats + " seats available");
        }
        ((RobotoTextView) getContentView().findViewById(R.id.timings)).setText(mPool.getStart_time() + " - " + mPool.getEnd_time());
        ((RobotoTextView) getContentView().findViewById(R.id.daysOfWeek)).setText(mPool.getRunsOnString());
        ((RobotoCheckBox) getContentView().findViewById(R.id.vehicleCheckBox)).setChecked(mPool.isVehicle_available());
        ((RobotoCheckBox) getContentView().findViewById(R.id.acAvailableCheckbox)).setChecked(mPool.isPref_ac());
        ((RobotoCheckBox) getContentView().findViewById(R.id.noSmokingCheckBox)).setChecked(mPool.isPref_no_smoking());
        ((RobotoCheckBox) getContentView().findViewById(R.id.womensOnlyCheckBox)).setChecked(mPool.isPref_women_only());
        // The vehicle details block only shows when the pool reports a vehicle; otherwise it takes
        // no space.
        if (mPool.isVehicle_available()) {
            getContentView().findViewById(R.id.vehicleInfoContainer).setVisibility(View.VISIBLE);
        } else {
            getContentView().findViewById(R.id.vehicleInfoContainer).setVisibility(View.GONE);
        }
        ownerContainer = getContentView().findViewById(R.id.ownerContainer);
        moreButton = (RobotoTextView) getContentView().findViewById(R.id.moreButton);
        ctaButton = (RobotoButton) getContentView().findViewById(R.id.ctaButton);
        ctaButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);


        // Owners do not see their own profile block, and a GONE view receives no clicks, so the
        // listener set below never fires for them.
        if (isOwner(mPool)) {
            ownerContainer.setVisibility(View.GONE);
        }
        // Only the exact lower-case values "even" and "odd" show the badge; any other value hides
        // the container.
        if (mPool.getOdd_even_type().equals("even")) {
            getContentView().findViewById(R.id.even_odd_container).setVisibility(View.VISIBLE);
            ((RobotoTextView) getContentView().findViewById(R.id.even_odd_text)).setText("even".toUpperCase());
        } else if (mPool.getOdd_even_type().equals("odd")) {
            getContentView().findViewById(R.id.even_odd_container).setVisibility(View.VISIBLE);
            ((RobotoTextView) getContentView().findViewById(R.id.even_odd_text)).setText("odd".toUpperCase());
        } else {
            getContentView().findViewById(R.id.even_odd_container).setVisibility(View.GONE);
        }
        ownerContainer.setOnClickListener(this);
        // Labels are computed once here, while onClick re-tests ownership and membership on each
        // tap, so both must keep the same order of tests: owner first, then member.
        setUpMoreButton();
        setUpCtaButton();
    }

    /**
     * Owners get an activate or deactivate label matching the pool's current state; members get
     * leave; everyone else gets join.
     */
    private void setUpCtaButton() {
        if (isOwner(mPool)) {
            if (mPool.isActive()) {
                ctaButton.setText("Deactivate this Pool!");
            } else {
                ctaButton.setText("Activate this Pool!");
            }
        } else if (isMember(mPool)) {
            ctaButton.setText("Leave this Pool");
        } else {
            ctaButton.setText("Send join Pool request");
        }
    }

    private void setUpMoreButton() {
        if (isOwner(mPool)) {
            moreButton.setText("Pooler Suggestions");
        } else {
            moreButton.setText("Similar Pools");
        }
    }

    /**
     * Ownership means the pool's owner id equals the user id stored in AppPreference.
     */
    private boolean isOwner(Pool pool) {
        final String userID = AppPreference.getInstance().getUserId();
        return pool.getPool_owner_id().equals(userID);


    }

    /**
     * Linear scan of the member list by id; an empty list gives false.
     */
    private boolean isMember(Pool pool) {
        final String userID = AppPreference.getInstance().getUserId();
        for (Pooler pooler : pool.getMember_poolers()) {
            if (pooler.get_id().equals(userID))
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Each case re-reads mPool and the stored user id at click time instead of relying on the
        // label text.
        switch (v.getId()) {
            case R.id.ctaButton:
                if (isOwner(mPool)) {
                    if (mPool.isActive()) {
                        showToggleConfirmationDialog("To Deactivate this Pool");
                    } else {
                        showToggleConfirmationDialog("To Activate this Pool again");
                    }
                } else if (isMember(mPool)) {
                    requestLeavePool();
                } else {
                    requestJoinPool();
                }
                break;
            case R.id.ownerContainer:
                openOwnerProfile();
                break;
            case R.id.moreButton:
                if (isOwner(mPool)) {
                    requestPotentialPoolers();
                } else {
                    requestSimilarPools();
                }
                break;
        }
    }

    /**
     * Only the positive button starts the status request; the other buttons just close the dialog.
     */
    private void showToggleConfirmationDialog(String question) {
        new MaterialDialog.Builder(getActivity())
                .title("Are you Sure?")
                .content(question)
                .positiveText("Yes").negativeText("Cancel")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        requestActivateDeactivatePool();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }
                })
                .show();
    }

    /**
     * Content is hidden until the callback restores it; restartLoader discards any earlier loader
     * with this id, so each confirmation sends a fresh request.
     */
    private void requestActivateDeactivatePool() {
        setContentShown(false);
        getLoaderManager().restartLoader(R.id.pool_status_toggle_loader, null, new PoolStatusToggleCallback((AbstractActivity) getActivity(), mPool.get_id()));
    }

    /**
     * Opens the owner's profile by passing the owner object under the "pooler" key and adding the
     * fragment to the back stack.
     */
    private void openOwnerProfile() {
        PoolerDetailFragment f = new PoolerDetailFragment();
        Bundle b = new Bundle();
        b.putSerializable("pooler", mPool.getOwner());
        f.setArguments(b);
        ((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(getParentFragment(), f);
    }

    private void requestSimilarPools() {
        setContentShown(false);
        getLoaderManager().restartLoader(R.id.similar_pools_loader, null, new SimilarPoolsCallback((AbstractActivity) getActivity(), mPool.get_id()));
    }

    private void requestPotentialPoolers() {
        setContentShown(false);
        getLoaderManager().restartLoader(R.id.potential_poolers_loader, null, new PotentialPoolersCallback((AbstractActivity) getActivity(), mPool.get_id()));
    }

    private void requestJoinPool() {
        // A pool is full when the member count reaches total seats plus one, e.g. 3 seats and 4
        // members gives 4 <= 4, so a snackbar is shown instead of the request screen.
        if ((mPool.getTotal_seats() + 1) <= mPool.getMember_poolers().size()) {
            showSnackbar("This pool has no available seats!");
        } else {
            SendRequestFragment f = new SendRequestFragment();
            Bundle b = new Bundle();
            b.putSerializable("pool", mPool);
            b.putString("request_type", "join_pool_request");
            f.setArguments(b);
            ((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(getParentFragment(), f);
        }
    }

    /**
     * Leaving has no seat check; it opens the same request screen with the leave request type.
     */
    private void requestLeavePool() {
        SendRequestFragment f = new SendRequestFragment();
        Bundle b = new Bundle();
        b.putSerializable("pool", mPool);
        b.putString("request_type", "leave_pool_request");
        f.setArguments(b);
        ((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(getParentFragment(), f);
    }

    /**
     * Loads pools similar to this one and shows them as a search-result list.
     */
    private class SimilarPoolsCallback extends AbstractLoader.AbstractLoaderCallbacks<List<Pool>> {

        private final String poolId;

        public SimilarPoolsCallback(AbstractActivity activity, String poolId) {
            super(activity);
            this.poolId = poolId;
        }

        @Override
        public void onResponse(AbstractLoader<List<Pool>> loader, final List<Pool> data) {
            setContentShown(true);
            // Posting defers the fragment transaction to a later message on the handler rather
            // than running it inside the loader callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The result is copied into an ArrayList because putSerializable needs a
                    // Serializable type, which the List interface is not.
                    ArrayList<Pool> pools = new ArrayList<Pool>(data);
                    PoolsListFragment poolsListFragment = new PoolsListFragment();
                    Bundle b = new Bundle();
                    b.putSerializable("pool_list", pools);
                    b.putString("launch_mode", "display_search_results");
                    poolsListFragment.setArguments(b);
                    ((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(getParentFragment(), poolsListFragment);

                }
            });
        }

        @Override
        public boolean onError(AbstractLoader<List<Pool>> loader, RetrofitError e) {
            // Unlike the other two callbacks, this one shows no snackbar of its own and returns
            // whatever the base handler returns.
            boolean result = super.onError(loader, e);
            setContentShown(true);
            return result;
        }

        @Override
        public Loader<List<Pool>> onCreateLoader(int i, Bundle bundle) {
            // The loader uses the pool id captured when the callback was built.
            return new SimilarPoolsLoader(getActivity(), poolId);
        }
    }

    /**
     * For owners: loads users who could join this pool and lists them so they can be invited.
     */
    private class PotentialPoolersCallback extends AbstractLoader.AbstractLoaderCallbacks<List<Pooler>> {

        private final String poolId;

        public PotentialPoolersCallback(AbstractActivity activity, String poolId) {
            super(activity);
            this.poolId = poolId;
        }

        @Override
        public void onResponse(AbstractLoader<List<Pooler>> loader, final List<Pooler> data) {
            setContentShown(true);
            setContentShown(true);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Pooler> poolers = new ArrayList<Pooler>(data);
                    PoolersListFragment poolersListFragment = new PoolersListFragment();
                    Bundle b = new Bundle();
                    b.putSerializable("poolers_list", poolers);
                    b.putString("launch_mode", "invite_to_pool");
                    // The pool is passed along so invitations from the list target this pool.
                    b.putSerializable("pool", mPool);
                    poolersListFragment.setArguments(b);
                    ((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(getParentFragment(), poolersListFragment);
                }
            });
        }

        @Override
        public boolean onError(AbstractLoader<List<Pooler>> loader, RetrofitError e) {
            super.onError(loader, e);
            setContentShown(true);
            showSnackbar("OOPS, Something went wrong :(");
            // Returning true after showing its own snackbar reports the error as handled.
            return true;
        }

        @Override
        public Loader<List<Pooler>> onCreateLoader(int i, Bundle bundle) {
            return new PotentialPoolersLoader(getActivity(), poolId);
        }
    }

    /**
     * Flips the pool's active state on the server; on success the hosting activity is closed
     * rather than the page refreshed.
     */
    private class PoolStatusToggleCallback extends AbstractLoader.AbstractLoaderCallbacks<Pool> {

        private final String poolId;

        public PoolStatusToggleCallback(AbstractActivity activity, String poolId) {
            super(activity);
            this.poolId = poolId;
        }

        @Override
        public void onResponse(AbstractLoader<Pool> loader, Pool data) {
            setContentShown(true);
            setContentShown(true);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Closing the activity leaves the detail screen, so the stale mPool, still
                    // showing the old state, is never displayed again.
                    getActivity().finish();
                }
            });
        }

        @Override
        public boolean onError(AbstractLoader<Pool> loader, RetrofitError e) {
            super.onError(loader, e);
            setContentShown(true);
            showSnackbar("OOPS, Something went wrong :(");
            return true;
        }

        @Override
        public Loader<Pool> onCreateLoader(int i, Bundle bundle) {
            return new PoolStatusToggleLoader(getActivity(), poolId);
        }
    }
}
