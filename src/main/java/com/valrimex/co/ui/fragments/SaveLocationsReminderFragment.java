/*
 * Shows a prompt to save locations with two choices: Remind later goes back through the activity's
 * back handling, and Save now opens the inherited save-locations dialog. The up arrow is turned
 * off in onActivityCreated, so the user leaves this screen with back or one of these buttons.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.valrimex.co.R;
import com.valrimex.co.models.Pool;

public class SaveLocationsReminderFragment extends AbstractProgressFragment implements  View.OnClickListener{

    private Pool mPool;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_save_some_locations);
        // Hiding up navigation leaves back and Remind later as the ways out of this prompt.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setTitle("Save locations", "");
        setContentShown(true);
        getContentView().findViewById(R.id.saveLocationsNowButton).setOnClickListener(this);
        getContentView().findViewById(R.id.remindLater).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.remindLater:
                getActivity().onBackPressed();
                break;
            case R.id.saveLocationsNowButton:
                showSaveLocationsNowDialog();
                break;
        }
    }
}
