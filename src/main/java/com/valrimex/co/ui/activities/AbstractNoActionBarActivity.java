/*
 * Base for screens without an action bar; it only inflates activity_no_action_bar after the common
 * setup in AbstractActivity.
 */
package com.valrimex.co.ui.activities;

import android.os.Bundle;

import com.valrimex.co.R;

public abstract class AbstractNoActionBarActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_no_action_bar);
    }

}
