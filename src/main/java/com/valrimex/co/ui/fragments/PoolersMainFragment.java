/*
 * Menu screen whose three buttons each start PoolersActivity with a "screen_name" extra naming
 * nearby, suggested or searched poolers.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valrimex.co.R;
import com.valrimex.co.ui.activities.PoolersActivity;

public class PoolersMainFragment extends AbstractProgressFragment implements
		View.OnClickListener {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.fragment_poolers_main);
		setContentShown(true);
		View contentView = getContentView();
		contentView.findViewById(R.id.nearbyPoolers).setOnClickListener(this);
		contentView.findViewById(R.id.sugesstedPoolers).setOnClickListener(
				this);
		contentView.findViewById(R.id.searchPoolers).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), PoolersActivity.class);
		// Only these three views are registered, so each click carries one of the three screen
		// names.
		switch (v.getId()) {
		case R.id.nearbyPoolers:
			intent.putExtra("screen_name", "nearby_poolers");
			break;
		case R.id.sugesstedPoolers:
			intent.putExtra("screen_name", "poolers_suggestions");
			break;
		case R.id.searchPoolers:
			intent.putExtra("screen_name", "search_poolers");
			break;
		}
		startActivity(intent);
	}
}
