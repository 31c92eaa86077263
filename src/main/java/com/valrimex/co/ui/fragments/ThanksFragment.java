/*
 * Shows a success screen with an up arrow and two actions: one opens the share intent, the other
 * closes the hosting activity. The Pool passed under the "pool" argument key is read into a field.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.valrimex.co.R;
import com.valrimex.co.models.Pool;

public class ThanksFragment extends AbstractProgressFragment implements View.OnClickListener {

    private Pool mPool;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_thanks);
        setTitle("Success", "");
        setContentShown(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The arguments bundle must be set and hold a Serializable Pool under "pool"; with no
        // bundle, getArguments returns null and this line throws.
        mPool = (Pool) getArguments().getSerializable("pool");

        getContentView().findViewById(R.id.sharingContainer).setOnClickListener(this);
        getContentView().findViewById(R.id.shareLater).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sharingContainer:
                startActivity(getShareDialogIntent());
                break;

            case R.id.shareLater:
                getActivity().finish();
                break;
        }
    }
}
