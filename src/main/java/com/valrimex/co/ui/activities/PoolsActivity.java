/*
 * Chooses the first fragment from the required "screen_name" extra. "search_pools" shows
 * SearchPoolsFragment, which receives all of the intent's extras. Any other value shows
 * PoolsListFragment, which receives only the screen name.
 */
package com.valrimex.co.ui.activities;

import android.os.Bundle;

import com.valrimex.co.ui.fragments.PoolsListFragment;
import com.valrimex.co.ui.fragments.SearchPoolsFragment;

public class PoolsActivity extends AbstractActionBarActivity {

    private String mScreenName;
    private PoolsListFragment poolsListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mScreenName = getIntent().getStringExtra("screen_name");

        poolsListFragment = new PoolsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mScreenName);
        poolsListFragment.setArguments(bundle);
        if (savedInstanceState == null) {
            // A missing extra makes this equals call throw; the list fragment is built even when
            // it goes unused.
            if (mScreenName.equals("search_pools")) {
                SearchPoolsFragment searchPoolsFragment = new SearchPoolsFragment();
                searchPoolsFragment.setArguments(getIntent().getExtras());
                addFirstFragment(searchPoolsFragment);
            } else {
                addFirstFragment(poolsListFragment);
            }
        }
    }
}
