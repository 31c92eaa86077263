/*
 * Shows LoginFragment under a toolbar titled "Login", adding it only on first creation so a
 * restored fragment is not duplicated.
 */
package com.valrimex.co.ui.activities;

import android.os.Bundle;

import com.valrimex.co.ui.fragments.LoginFragment;

public class LoginActivity extends AbstractActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Login");

        if (savedInstanceState == null) {
            addFirstFragment(new LoginFragment());
        }
    }
}
