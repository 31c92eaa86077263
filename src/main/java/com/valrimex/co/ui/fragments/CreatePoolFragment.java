/*
 * Runs the multi-page create or edit pool flow: a ViewPager of child pages with a line indicator,
 * plus the shared Pool and source and destination places that the pages read and write through the
 * getters and setters. The edit_pool argument chooses the title and whether the pool comes from
 * the arguments or starts empty. Bus events drive the flow: a back press steps one page back or
 * asks to quit, a next-page event steps forward, and a submit event sends the pool through a
 * create or update loader. On success it refreshes the cached pool list when editing, then opens
 * ThanksActivity and finishes.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.CreatePoolLoader;
import com.valrimex.co.loaders.UpdatePoolLoader;
import com.valrimex.co.models.GooglePlace;
import com.valrimex.co.models.Pool;
import com.valrimex.co.otto.BackPressOnPoolCreateUpdatePage;
import com.valrimex.co.otto.events.CreatePoolEvent;
import com.valrimex.co.otto.events.GoNextPageEvent;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.activities.ThanksActivity;
import com.valrimex.co.ui.fragments.adapters.CreatePoolFragmentStatePagerAdapter;
import com.valrimex.co.utils.AppPreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.LinePageIndicator;

import java.util.List;

import org.apache.commons.io.IOUtils;

import retrofit.RetrofitError;

public class CreatePoolFragment extends AbstractProgressFragment {

	private ViewPager mainViewPager;
	private CreatePoolFragmentStatePagerAdapter mCreatePoolFragmentStatePagerAdapter;
	private LinePageIndicator linePageIndicator;
	private Pool mPool;
	private String mLaunchMode;
	private GooglePlace mSourceGooglePlace;
	private GooglePlace mDestinationGooglePlace;

	public Pool getmPool() {
		return mPool;
	}

	public void setmPool(Pool mPool) {
		this.mPool = mPool;
	}

	public GooglePlace getmSourceGooglePlace() {
		return mSourceGooglePlace;
	}

	public void setmSourceGooglePlace(GooglePlace mSourceGooglePlace) {
		this.mSourceGooglePlace = mSourceGooglePlace;
	}

	public GooglePlace getmDestinationGooglePlace() {
		return mDestinationGooglePlace;
	}

	public void setmDestinationGooglePlace(GooglePlace mDestinationGooglePlace) {
		this.mDestinationGooglePlace = mDestinationGooglePlace;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.fragment_create_pool);
		setContentShown(true);
		// Defaults to an empty string so the later equals checks on mLaunchMode never see null
		// when the key is absent.
		mLaunchMode = getArguments().getString("launch_mode", "");
		mainViewPager = (ViewPager) getContentView().findViewById(
				R.id.mainViewPager);
		mCreatePoolFragmentStatePagerAdapter = new CreatePoolFragmentStatePagerAdapter(
				getChildFragmentManager());
		mainViewPager.setAdapter(mCreatePoolFragmentStatePagerAdapter);

		linePageIndicator = (LinePageIndicator) getContentView()
				.findViewById(R.id.indicator);

		linePageIndicator.setViewPager(mainViewPager);
		linePageIndicator.setSelectedColor(getResources().getColor(
				R.color.apptheme_color));
		linePageIndicator.setUnselectedColor(getResources().getColor(
				R.color.dark_grey));
		linePageIndicator.setCentered(true);
		// Child pages fetch this pool through getmPool and change it in place, so every page works
		// on the same object.
		if (mLaunchMode.equals("edit_pool")) {
			setTitle("Edit Pool", "");
			mPool = (Pool) getArguments().getSerializable("pool");
		} else {
			setTitle("Create Pool", "");
			mPool = new Pool();
		}

	}

	@Subscribe
	public void onBackPress(BackPressOnPoolCreateUpdatePage event) {
		final int currentPage = mainViewPager.getCurrentItem();
		// From index 2 this moves to index 1; only on the first page does back offer to abandon
		// the flow.
		if (currentPage > 0) {
			mainViewPager.setCurrentItem(currentPage - 1);
		} else {
			showConfirmExitPopup();
		}

	}

	@Subscribe
	public void onReceivedGoNextPageEvent(GoNextPageEvent event) {
		int currentPage = mainViewPager.getCurrentItem();
		// With three pages, index 2 is the last one, so a next-page event there does nothing.
		if (currentPage < mCreatePoolFragmentStatePagerAdapter.getCount() - 1) {
			mainViewPager.setCurrentItem(currentPage + 1, true);
		}
	}

	@Subscribe
	public void onSubmitCreatePoolEvent(CreatePoolEvent event) {
		// Hides the content while the request runs; onResponse and onError show it again.
		setContentShown(false);
		Pool finalPool = null;
		try {
			// The clone has its counts, owner, endpoints, pickup points and members cleared, while
			// mPool itself keeps its fields for the cache and the thanks screen.
			finalPool = (Pool) mPool.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		finalPool.setMaleCount(null);
		finalPool.setFemaleCount(null);
		finalPool.setOwner(null);
		finalPool.setSource(null);
		finalPool.setDestination(null);
		finalPool.setPickup_points(null);
		finalPool.setMember_poolers(null);
		if (mLaunchMode.equals("edit_pool")) {
			// restartLoader drops any earlier loader under this id, so each submit issues a fresh
			// request.
			getLoaderManager().restartLoader(
					R.id.edit_pool_loader,
					null,
					new CreateUpdatePoolCallback((AbstractActivity) getActivity(),
							finalPool));
		} else {
			getLoaderManager().restartLoader(
					R.id.create_pool_loader,
					null,
					new CreateUpdatePoolCallback((AbstractActivity) getActivity(),
							mPool));
		}

	}

	public void showConfirmExitPopup() {
		new MaterialDialog.Builder(getActivity())
		.title("Create/update pool is in progress..")
		.content("Are you sure to leave it in between,you will lose all filled details?")
		.positiveText("Yes").negativeText("Cancel")
		.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				super.onPositive(dialog);
				if (getActivity() != null) {
					getActivity().finish();
				}
			}

		}).show();

	}

	/**
	 * Serves as the loader callback for both modes: it holds the pool to send and picks the loader
	 * type from mLaunchMode when the loader is created.
	 */
	private class CreateUpdatePoolCallback extends
	AbstractLoader.AbstractLoaderCallbacks<Pool> {

		private Pool pool;

		public CreateUpdatePoolCallback(AbstractActivity activity, Pool pool) {
			super(activity);
			this.pool = pool;
		}

		@Override
		public void onResponse(final AbstractLoader<Pool> loader,
				final Pool response) {
			setContentShown(true);
			// Editing rewrites the JSON pool cache by removing the entry with the same id and
			// appending mPool. For example, cached [A, B] after editing B becomes [A, B'], which
			// moves the edited pool last. Nothing is written when the cache is empty.
			if (mLaunchMode.equals("edit_pool")) {
				String poolsData = AppPreference.getInstance().getMyPools();
				if (!TextUtils.isEmpty(poolsData)) {
					Gson gson = new Gson();
					List<Pool> myPools = gson.fromJson(poolsData,
							new TypeToken<List<Pool>>() {
							}.getType());
					for (Pool cachedPool : myPools) {
						if (cachedPool.get_id().equals(mPool.get_id())) {
							myPools.remove(cachedPool);
							// Stopping right after the removal keeps the for-each iterator from
							// advancing over the modified list, which can throw
							// ConcurrentModificationException.
							break;
						}
					}
					myPools.add(mPool);
					AppPreference.getInstance().saveMyPools(gson.toJson(myPools));
				}
			}

			AppPreference.getInstance().setPoolsCreated(true);
			Intent intent = new Intent(getActivity(), ThanksActivity.class);
			// The thanks screen gets mPool, not the server response, and this activity finishes so
			// that back does not return to the form.
			intent.putExtra("pool", mPool);
			startActivity(intent);
			getActivity().finish();

		}

		@Override
		public boolean onError(AbstractLoader<Pool> loader, RetrofitError error) {
			// The raw body is shown only when the base class leaves the error unhandled, with
			// braces, brackets and colons turned into spaces; for example, {"msg":"bad"} becomes
			// "msg" "bad" with spaces around it. If reading the body throws, for instance when
			// there is no response, an empty message is shown.
			boolean result = super.onError(loader, error);
			if (!result) {
				String responseBody = "";
				try {
					responseBody = IOUtils.toString(error.getResponse()
							.getBody().in());
					responseBody = responseBody.replace("{", " ");
					responseBody = responseBody.replace("}", " ");
					responseBody = responseBody.replace("[", " ");
					responseBody = responseBody.replace("]", " ");
					responseBody = responseBody.replace(":", " ");
				} catch (Exception e) {
					e.printStackTrace();
				}
				showSnackbar(responseBody);
			}
			setContentShown(true);
			return result;
		}

		@Override
		public Loader<Pool> onCreateLoader(int id, Bundle args) {
			// The places are read from this fragment's fields at the moment the loader is created,
			// which is where the first page stores them.
			return mLaunchMode.equals("edit_pool") ? new UpdatePoolLoader(
					getActivity(), pool, mSourceGooglePlace,
					mDestinationGooglePlace) : new CreatePoolLoader(
							getActivity(), pool, mSourceGooglePlace,
							mDestinationGooglePlace);
		}

	}
}
