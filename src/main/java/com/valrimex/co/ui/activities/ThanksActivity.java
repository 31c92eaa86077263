/*
 * Ends a flow by showing one of three screens, chosen by the launch_mode string: a save-locations
 * reminder, a Google+ share screen, or a thanks screen built from a serialized pool extra. The
 * mode is held in mLaunchmode and saved across recreation. It also drives back handling: from the
 * reminder, back swaps in the share screen and switches the mode; from the share screen, back asks
 * whether to exit; in any other mode, back behaves normally.
 */
package com.valrimex.co.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.models.Pool;
import com.valrimex.co.ui.fragments.GooglePlusOneFragment;
import com.valrimex.co.ui.fragments.SaveLocationsReminderFragment;
import com.valrimex.co.ui.fragments.ThanksFragment;

public class ThanksActivity extends AbstractActionBarActivity {

	private Pool mPool;
	private String mLaunchmode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("");
		mLaunchmode = getIntent().getStringExtra("launch_mode");
		// After recreation the mode is the one onBackPressed may have switched to.
		if (savedInstanceState != null) {
			mLaunchmode = savedInstanceState.getString("launch_mode");
		}
		if (!TextUtils.isEmpty(mLaunchmode)
				&& mLaunchmode.equals("remind_save_locations")) {
			// Fragments are added only on first creation, because after recreation the fragment
			// manager restores the existing one.
			if (savedInstanceState == null) {
				addFirstFragment(new SaveLocationsReminderFragment());
			}
		} else if (!TextUtils.isEmpty(mLaunchmode)
				&& mLaunchmode.equals("share_on_google_plus")) {
			GooglePlusOneFragment googlePlusOneFragment = new GooglePlusOneFragment();
			if (savedInstanceState == null) {
				addFirstFragment(googlePlusOneFragment);
			}

		} else {
			mPool = (Pool) getIntent().getSerializableExtra("pool");
			Bundle bundle = new Bundle();
			// When a pool is present, the thanks screen receives it along with the edit_pool mode;
			// when there is none, it gets an empty bundle.
			if (mPool != null) {
				bundle.putSerializable("pool", mPool);
				bundle.putString("launch_mode", "edit_pool");
			}
			ThanksFragment thanksFragment = new ThanksFragment();
			thanksFragment.setArguments(bundle);
			if (savedInstanceState == null) {
				addFirstFragment(thanksFragment);
			}

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("launch_mode", mLaunchmode);
	}

	@Override
	public void onBackPressed() {
		if (!TextUtils.isEmpty(mLaunchmode)
				&& mLaunchmode.equals("remind_save_locations")) {
			replaceFragment(new GooglePlusOneFragment());
			// Changing the mode makes the next back press reach the exit prompt instead of this
			// branch again.
			mLaunchmode = "share_on_google_plus";
		} else if (!TextUtils.isEmpty(mLaunchmode)
				&& mLaunchmode.equals("share_on_google_plus")) {
			showConfirmExit();
		} else {
			super.onBackPressed();
		}
	}

	public void showConfirmExit() {
		new MaterialDialog.Builder(this).title("Exit from App")
				.content("Are you sure ?").positiveText("Yes")
				.negativeText("No,Take me back!")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						finish();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
						// Declining to exit opens MainActivity and then closes this screen;
						// accepting only finishes this screen.
						startActivity(new Intent(ThanksActivity.this,
								MainActivity.class));
						finish();
					}

				}).show();
	}
}
