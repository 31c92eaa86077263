/*
 * Runs the first page of the pool form, where the source and destination are chosen. It takes the
 * shared pool and places from the parent CreatePoolFragment and prefills both fields from the
 * pool. Tapping a field opens location autocomplete with a mode string, the clear buttons empty a
 * field, and continue checks both fields, names the pool and posts a next-page event. Selection
 * events from the bus fill a field, convert the location to a GooglePlace and hand it to the
 * parent for submission.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.MyApplication;
import com.valrimex.co.R;
import com.valrimex.co.models.GooglePlace;
import com.valrimex.co.models.Pool;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.otto.events.DestinationLocationSelectedEvent;
import com.valrimex.co.otto.events.GoNextPageEvent;
import com.valrimex.co.otto.events.SourceLocationSelectedEvent;
import com.valrimex.co.ui.activities.AbstractActionBarActivity;
import com.valrimex.co.utils.Utils;
import com.devspark.robototextview.widget.RobotoEditText;
import com.squareup.otto.Subscribe;

import java.util.List;

public class CreatePoolFragment1 extends AbstractProgressFragment implements
		View.OnClickListener {

	private RobotoEditText selectSourceEditText;
	private RobotoEditText selectDestinationEditText;
	private PoolLocation mSourceLocation;
	private PoolLocation mDestinationLocation;
	private Pool mPool;
	private GooglePlace mSourceGooglePlace;
	private GooglePlace mDestinationGooglePlace;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.fragment_create_pool_1);
		setContentShown(true);
		selectSourceEditText = (RobotoEditText) getContentView().findViewById(
				R.id.selectSourceEditText);
		selectSourceEditText.setOnClickListener(this);
		selectDestinationEditText = (RobotoEditText) getContentView()
				.findViewById(R.id.selectDestinationEditText);
		selectDestinationEditText.setOnClickListener(this);
		getContentView().findViewById(R.id.continueButton1).setOnClickListener(
				this);
		getContentView().findViewById(R.id.clear_source).setOnClickListener(
				this);
		getContentView().findViewById(R.id.clear_destination)
				.setOnClickListener(this);
		// The parent must be a CreatePoolFragment, or these casts throw ClassCastException.
		mPool = ((CreatePoolFragment) getParentFragment()).getmPool();
		mDestinationGooglePlace = ((CreatePoolFragment) getParentFragment())
				.getmDestinationGooglePlace();
		mSourceGooglePlace = ((CreatePoolFragment) getParentFragment())
				.getmSourceGooglePlace();
		// Prefills only the endpoints the pool already has; a pool without them leaves both fields
		// blank.
		if (mPool.getSource() != null) {
			mSourceLocation = mPool.getSource();
			selectSourceEditText.setText(mPool.getSource().getName());
		}
		if (mPool.getDestination() != null) {
			mDestinationLocation = mPool.getDestination();
			selectDestinationEditText.setText(mPool.getDestination().getName());
		}
	}

	/**
	 * Maps the chosen item index to a screen_name and pushes a LocationContainerFragment onto the
	 * back stack with the given launch mode.
	 */
	private void showSelectionDialog(final String launchMode) {
		new MaterialDialog.Builder(getActivity())
				.title("Select location from")
				.items(new CharSequence[] { "Recent Locations",
						"Search Locations", "Nearby Locations",
						"Saved Location" })
				.itemsCallback(new MaterialDialog.ListCallback() {

					@Override
					public void onSelection(MaterialDialog dialog, View view,
							int which, CharSequence text) {
						LocationContainerFragment locationContainerFragment = new LocationContainerFragment();
						Bundle bundle = new Bundle();
						switch (which) {
						case 0:
							List<PoolLocation> recentLocations = Utils
									.getRecentLocations();
							// Choosing Recent Locations when none are stored shows a message and
							// returns before any screen is added.
							if (recentLocations == null
									|| recentLocations.size() == 0) {
								showSnackbar("No recent locations for you!");
								return;
							}
							bundle.putString("screen_name", "recent_locations");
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

						// An unknown index leaves screen_name unset in the bundle.
						default:
							break;
						}
						bundle.putString("launch_mode", launchMode);
						locationContainerFragment.setArguments(bundle);
						((AbstractActionBarActivity) getActivity())
								.addWithBackStackFragment(getParentFragment(),
										locationContainerFragment);
					}

				}).show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectSourceEditText:
			openGoogleAutoComplete("select_source_location", true);
			break;
		case R.id.clear_source:
			// Clearing the text makes validate fail until a new location is picked.
			selectSourceEditText.setText("");
			mSourceLocation = null;
			break;
		case R.id.selectDestinationEditText:
			openGoogleAutoComplete("select_destination_location", true);
			break;
		case R.id.clear_destination:
			selectDestinationEditText.setText("");
			mDestinationLocation = null;
			break;
		case R.id.continueButton1:
			if (validate()) {
				// A source "Mall" and a destination "Office" give the name "From Mall- To Office".
				mPool.setName("From "
						+ selectSourceEditText.getText().toString() + "- To "
						+ selectDestinationEditText.getText().toString());
				MyApplication.getEventBus().post(new GoNextPageEvent());
			} else {
				showSnackbar("Please select source and destination location!");
			}
			break;
		default:
			break;
		}
	}

	private boolean validate() {
		// Checks only the displayed text, not the stored location fields.
		return (!TextUtils.isEmpty(selectSourceEditText.getText().toString()) && !TextUtils
				.isEmpty(selectDestinationEditText.getText().toString())) ? true
				: false;
	}

	@Subscribe
	public void onSourceLocationSelectedEvent(SourceLocationSelectedEvent event) {
		getActivity().onBackPressed();
		selectSourceEditText.setText(event.getPoolLocation().getName());
		mSourceLocation = event.getPoolLocation();
		// The converted place is kept here and also pushed to the parent, whose loader callback
		// reads the parent's copy at submit time.
		mSourceGooglePlace = Utils
				.getGooglePlaceFromPoolLocation(mSourceLocation);
		((CreatePoolFragment) getParentFragment())
				.setmSourceGooglePlace(mSourceGooglePlace);
	}

	@Subscribe
	public void onDestinationLocationSelectedEvent(
			DestinationLocationSelectedEvent event) {
		getActivity().onBackPressed();
		selectDestinationEditText.setText(event.getPoolLocation().getName());
		// Mirrors the source handler, this time for the destination field.
		mDestinationLocation = event.getPoolLocation();
		mDestinationGooglePlace = Utils
				.getGooglePlaceFromPoolLocation(mDestinationLocation);
		((CreatePoolFragment) getParentFragment())
				.setmDestinationGooglePlace(mDestinationGooglePlace);
	}
}
