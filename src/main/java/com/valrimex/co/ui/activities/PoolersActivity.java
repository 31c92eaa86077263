/*
 * Chooses the first fragment from the required "screen_name" extra. "search_poolers" shows
 * SearchPoolersFragment with no arguments. Any other value shows PoolersListFragment, which
 * receives the screen name.
 */
package com.valrimex.co.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.valrimex.co.ui.fragments.PoolersListFragment;
import com.valrimex.co.ui.fragments.SearchPoolersFragment;

public class PoolersActivity extends AbstractActionBarActivity {

    private String mScreenName;
    private Toolbar mToolbar;
    private PoolersListFragment mPoolersListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mScreenName = getIntent().getStringExtra("screen_name");

        mPoolersListFragment = new PoolersListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", mScreenName);
        mPoolersListFragment.setArguments(bundle);
        if (savedInstanceState == null) {
            // A missing extra makes this equals call throw.
            if (mScreenName.equals("search_poolers")) {
                addFirstFragment(new SearchPoolersFragment());
            } else {
                addFirstFragment(mPoolersListFragment);
            }
        }

    }
}
