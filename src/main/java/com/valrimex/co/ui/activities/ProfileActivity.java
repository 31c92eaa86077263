/*
 * Enables the up arrow and adds ProfileFragment as the screen's first fragment.
 */
package com.valrimex.co.ui.activities;

import android.os.Bundle;

import com.valrimex.co.ui.fragments.ProfileFragment;

/**
 * Hosts ProfileFragment, which sets its own title.
 */
public class ProfileActivity extends AbstractActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the restored fragment is already present, so adding again would stack a
        // second copy.
        if (savedInstanceState == null) {
            addFirstFragment(new ProfileFragment());
        }
    }
}
