/*
 * Shows RequestDetailFragment for the Request passed as the "request" extra. The activity exposes
 * the request and its toolbar through getters, and titles the bar "Message" for a request of type
 * "message_request" and "Request" for any other type, with "Details" as the subtitle.
 */
package com.valrimex.co.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.valrimex.co.R;
import com.valrimex.co.models.Request;
import com.valrimex.co.ui.fragments.RequestDetailFragment;

public class RequestDetailActivity extends AbstractActionBarActivity {

    private Request mRequest;
    private Toolbar mToolbar;

    public Request getRequest() {
        return mRequest;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRequest = (Request) getIntent().getSerializableExtra("request");

        // The toolbar is looked up again here because the parent keeps its own reference private;
        // getToolbar returns this one.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extra must be present and have a non-null type, or this line throws.
        if (mRequest.getRequest_type().equals("message_request")) {
            getSupportActionBar().setTitle("Message");
        } else {
            getSupportActionBar().setTitle("Request");
        }
        getSupportActionBar().setSubtitle("Details");

        if (savedInstanceState == null) {
            addFirstFragment(new RequestDetailFragment());
        }
    }
}
