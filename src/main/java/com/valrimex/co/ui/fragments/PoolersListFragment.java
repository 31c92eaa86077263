/*
 * Shows a list of poolers in one of several modes chosen by the "launch_mode" argument: the
 * members of the pool held by the hosting PoolDetailActivity, a serialized list passed in the
 * arguments (search results or invite suggestions), or otherwise a list loaded after a location
 * fix. onResume asks SmartLocation for a location and onPause stops the request. Each fix is
 * posted as an event and, depending on "screen_name", restarts either the nearby loader with that
 * fix's coordinates or the suggestions loader. Both loader callbacks feed results into updateView,
 * which swaps in either the list layout or an empty-state layout. Tapping a row opens
 * PoolerDetailFragment on the back stack, carrying the pool along in invite mode.
 */
package com.valrimex.co.ui.fragments;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.NearbyPoolersLoader;
import com.valrimex.co.loaders.PoolersSuggestionsLoader;
import com.valrimex.co.location.SmartLocation;
import com.valrimex.co.models.Pool;
import com.valrimex.co.models.Pooler;
import com.valrimex.co.otto.events.LocationReceivedEvent;
import com.valrimex.co.ui.activities.AbstractActionBarActivity;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.activities.PoolDetailActivity;
import com.valrimex.co.ui.fragments.adapters.PoolersListAdapter;

import java.util.List;

import retrofit.RetrofitError;

public class PoolersListFragment extends AbstractProgressFragment implements
		SmartLocation.OnLocationUpdatedListener, AdapterView.OnItemClickListener {
	private PoolersListAdapter mPoolersListAdapter;
	private ListView mListView;
	private String mScreenName;
	private String mLaunchMode;
	private Location mLocation;
	/**
	 * Set in the member and invite modes; in invite mode it is passed on to the detail screen when
	 * a row is tapped.
	 */
	private Pool mPool;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.fragment_poolers_list);
		setContentShown(false);

		// The empty-string defaults keep the equals checks below from ever seeing null, though the
		// fragment still needs an arguments bundle.
		mScreenName = getArguments().getString("screen_name", "");
		mLaunchMode = getArguments().getString("launch_mode", "");

		if (mLaunchMode.equals("display_pool_members")) {
			setContentShown(true);
			// This mode requires the host to be a PoolDetailActivity, or the cast throws
			// ClassCastException.
			mPool = ((PoolDetailActivity) getActivity()).getPool();
			// Each flag is first cleared so that only the member whose id matches the pool owner
			// id is marked. Example: owner id "a" with members a and b gives a true and b false.
			for (Pooler pooler : mPool.getMember_poolers()) {
				pooler.setOwner(false);
				if (mPool.getPool_owner_id().equals(pooler.get_id())) {
					pooler.setOwner(true);
				}
			}
			updateView(mPool.getMember_poolers());
		} else if (mLaunchMode.equals("display_search_results")) {
			setTitle("Search results", "Poolers");
			setContentShown(true);
			// The arguments must hold a List<Pooler> under "poolers_list", since updateView calls
			// size() on the result.
			updateView((List<Pooler>) getArguments().getSerializable(
					"poolers_list"));
		} else if (mLaunchMode.equals("invite_to_pool")) {
			setTitle("Pooler sugesstions", "");
			mPool = (Pool) getArguments().getSerializable("pool");
			setContentShown(true);
			updateView((List<Pooler>) getArguments().getSerializable(
					"poolers_list"));
		} else {
			// No data exists yet in this branch, so the progress stays up until a location fix
			// starts a loader. An unknown screen name keeps the plain "Poolers" title.
			showProgressWithMessage("getting your current location..");
			setTitle("Poolers", "");
			if (mScreenName.equals("nearby_poolers")) {
				setTitle("Poolers", "Nearby");
			} else if (mScreenName.equals("poolers_suggestions")) {
				setTitle("Poolers", "Suggestions");
			} else if (mScreenName.equals("search_poolers")) {
				setTitle("Search results", "Poolers");
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Requested on every resume, even in the display modes, where fixes only post the event.
		SmartLocation.getInstance().requestLocation(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the request in onResume so that no fixes arrive while paused.
		SmartLocation.getInstance().stopLocationRequest();
	}

	@Override
	public void onLocationUpdated(Location location) {
		// Fixes that arrive after the fragment has left its activity are dropped.
		if (isAdded()) {
			postEvent(new LocationReceivedEvent(location));
			// Only these two screen names start a load; "search_poolers" does not.
			if (mScreenName.equals("nearby_poolers")) {
				fetchNearbyPoolers(location);
			} else if (mScreenName.equals("poolers_suggestions")) {
				fetchPoolersSuggestions();
			}

			mLocation = location;
		}
	}

	private void fetchPoolersSuggestions() {
		showProgressWithMessage("getting poolers suggestions");
		// restartLoader drops any earlier loader with this id, so every fix starts a fresh
		// request.
		getLoaderManager().restartLoader(R.id.poolers_suggestions_loader, null,
				new PoolersSuggestionsCallback((AbstractActivity) getActivity()));
	}

	@Override
	public void onLocationOff() {
		showLocationOffWarning();
	}

	private void fetchNearbyPoolers(final Location location) {
		showProgressWithMessage("getting nearby poolers..");
		// The new callback captures this fix, and its onCreateLoader reads the latitude and
		// longitude from it.
		getLoaderManager().restartLoader(
				R.id.nearby_poolers_loader,
				null,
				new NearbyPoolersCallback((AbstractActivity) getActivity(),
						location));
	}

	@SuppressWarnings("deprecation")
	private void updateView(List<Pooler> result) {
		// Example: three poolers show the notice "3 poolers found!", except in member mode. An
		// empty list shows the no-poolers layout instead.
		if (result.size() > 0) {
			if (!mLaunchMode.equals("display_pool_members"))
				((AbstractActionBarActivity) getActivity()).showNotice(result.size()
						+ " poolers found!");

			// The list layout is set again because an earlier empty result may have replaced it.
			setContentView(R.layout.fragment_poolers_list);
			mListView = (ListView) getContentView()
					.findViewById(R.id.poolersListView);
			// The adapter is created once and reused across reloads, and setData replaces its
			// rows.
			if (mPoolersListAdapter == null) {
				mPoolersListAdapter = new PoolersListAdapter(getActivity());
			}
			mPoolersListAdapter.setData(result);
			mListView.setAdapter(mPoolersListAdapter);
			mListView.setOnItemClickListener(this);
			setContentShown(true);
		} else {
			setContentView(R.layout.view_no_poolers);
			getContentView().findViewById(R.id.saveLocationsNow)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The empty-state button offers to save locations.
							showSaveLocationsNowDialog();
						}
					});
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PoolerDetailFragment fragment = new PoolerDetailFragment();
		Bundle data = new Bundle();
		// The position indexes the data most recently given to the adapter in updateView.
		data.putSerializable("pooler",
				(Pooler) mPoolersListAdapter.getItem(position));
		if (mLaunchMode.equals("invite_to_pool")) {
			data.putString("launch_mode", "invite_to_pool");
			data.putSerializable("pool", mPool);
		}
		fragment.setArguments(data);
		// When nested, the parent fragment rather than this one is handed to the activity's
		// back-stack helper.
		if (getParentFragment() != null)
			((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(
					this.getParentFragment(), fragment);
		else
			((AbstractActionBarActivity) getActivity()).addWithBackStackFragment(this,
					fragment);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		((AbstractActionBarActivity) getActivity()).hideNotice();
	}

	private class PoolersSuggestionsCallback extends
			AbstractLoader.AbstractLoaderCallbacks<List<Pooler>> {

		public PoolersSuggestionsCallback(AbstractActivity activity) {
			super(activity);
		}

		@Override
		public void onResponse(AbstractLoader<List<Pooler>> loader,
				List<Pooler> result) {
			if (PoolersListFragment.this.isAdded()) {
				PoolersListFragment.this.setContentShown(true);
				PoolersListFragment.this.updateView(result);
			}
		}

		@Override
		public boolean onError(AbstractLoader<List<Pooler>> loader,
				RetrofitError error) {
			super.onError(loader, error);
			if (PoolersListFragment.this.isAdded()) {
				PoolersListFragment.this.setContentShown(true);
				PoolersListFragment.this.showSnackbar("OOPS, Something went wrong :(");
			}
			return true;
		}

		@Override
		public Loader<List<Pooler>> onCreateLoader(int id, Bundle bundle) {
			return new PoolersSuggestionsLoader(PoolersListFragment.this.getActivity());
		}
	}

	private class NearbyPoolersCallback extends
			AbstractLoader.AbstractLoaderCallbacks<List<Pooler>> {
		/**
		 * Kept final so that the loader uses the coordinates of the fix that triggered it.
		 */
		private final Location location;

		public NearbyPoolersCallback(AbstractActivity activity, Location location) {
			super(activity);
			this.location = location;
		}

		@Override
		public void onResponse(AbstractLoader<List<Pooler>> loader,
				List<Pooler> result) {
			if (PoolersListFragment.this.isAdded()) {
				PoolersListFragment.this.setContentShown(true);
				PoolersListFragment.this.updateView(result);
			}
		}

		@Override
		public boolean onError(AbstractLoader<List<Pooler>> loader,
				RetrofitError error) {
			super.onError(loader, error);
			if (PoolersListFragment.this.isAdded()) {
				PoolersListFragment.this.setContentShown(true);
				PoolersListFragment.this.showSnackbar("OOPS, Something went wrong :(");
			}
			return true;
		}

		@Override
		public Loader<List<Pooler>> onCreateLoader(int id, Bundle bundle) {
			return new NearbyPoolersLoader(PoolersListFragment.this.getActivity(),
					location.getLatitude(), location.getLongitude());
		}
	}

}
