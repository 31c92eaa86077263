/*
 * Shows RegisterFragment under a toolbar titled "Register", adding it only on first creation so a
 * restored fragment is not duplicated.
 */
package com.valrimex.co.ui.activities;

import android.os.Bundle;

import com.valrimex.co.ui.fragments.RegisterFragment;

public class RegisterActivity extends AbstractActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Register");

        if (savedInstanceState == null) {
            addFirstFragment(new RegisterFragment());
        }
    }
}
