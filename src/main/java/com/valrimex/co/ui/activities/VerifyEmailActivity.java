package com.valrimex.co.ui.activities;

import android.os.Bundle;

import com.valrimex.co.ui.fragments.VerifyEmailFragment;

public class VerifyEmailActivity extends AbstractActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Verify Email");

        // Skipped on recreation, where the restored VerifyEmailFragment is already in the
        // container.
        if (savedInstanceState == null) {
            addFirstFragment(new VerifyEmailFragment());
        }
    }
}
