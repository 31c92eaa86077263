/*
 * Hosts LocationContainerFragment and passes the launching intent's "screen_name" extra on to it
 * unchanged. If the extra is missing, the fragment receives null under that key.
 */
package com.valrimex.co.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.valrimex.co.ui.fragments.LocationContainerFragment;

public class LocationActivity extends AbstractActionBarActivity {

    private String mScreenName;
    private Toolbar mToolbar;
    private SearchView mSearchView;
    private LocationContainerFragment locationContainerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mScreenName = getIntent().getStringExtra("screen_name");

        locationContainerFragment = new LocationContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("screen_name",mScreenName);
        locationContainerFragment.setArguments(bundle);
        if (savedInstanceState == null) {
            addFirstFragment(locationContainerFragment);
        }
    }
}
