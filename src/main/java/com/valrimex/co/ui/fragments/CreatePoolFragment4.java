/*
 * Collects ride preferences: no smoking, AC, women only, vehicle available, and an odd/even/all
 * type chosen with three radio buttons. onActivityCreated finds the widgets, reads the Pool from
 * the parent CreatePoolFragment, and checks each widget to match that Pool. Clicking continue
 * copies every widget state back into the Pool without validation and posts GoNextPageEvent on the
 * application event bus. The vehicle_available flag stored here is the one CreatePoolFragment5
 * reads to decide whether vehicle info is asked for.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.valrimex.co.MyApplication;
import com.valrimex.co.R;
import com.valrimex.co.models.Pool;
import com.valrimex.co.otto.events.GoNextPageEvent;
import com.devspark.robototextview.widget.RobotoCheckBox;

public class CreatePoolFragment4 extends AbstractProgressFragment implements View.OnClickListener {

    private RobotoCheckBox noSmokingCheckBox;

    private RobotoCheckBox acCheckBox;

    private RobotoCheckBox womenonlyCheckBox;
    private RobotoCheckBox vehicleCheckBox;

    private RadioButton allRadioButton;
    private RadioButton evenRadioButton;
    private RadioButton oddRadioButton;

    private Pool mPool;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_create_pool_4);
        setContentShown(true);

        noSmokingCheckBox = (RobotoCheckBox) getContentView().findViewById(R.id.noSmokingCheckBox);
        womenonlyCheckBox = (RobotoCheckBox) getContentView().findViewById(R.id.womensOnlyCheckBox);
        vehicleCheckBox = (RobotoCheckBox) getContentView().findViewById(R.id.vehicleCheckBox);
        acCheckBox = (RobotoCheckBox) getContentView().findViewById(R.id.acCheckBox);

        allRadioButton = (RadioButton) getContentView().findViewById(R.id.all_radio_button);
        evenRadioButton = (RadioButton) getContentView().findViewById(R.id.even_radio_button);
        oddRadioButton = (RadioButton) getContentView().findViewById(R.id.odd_radio_button);

        getContentView().findViewById(R.id.continueButton4).setOnClickListener(this);
        // Requires a CreatePoolFragment parent; the Pool it returns is both the source of the
        // initial states and the target of onClick.
        mPool = ((CreatePoolFragment) getParentFragment()).getmPool();
        noSmokingCheckBox.setChecked(mPool.isPref_no_smoking());
        acCheckBox.setChecked(mPool.isPref_ac());
        womenonlyCheckBox.setChecked(mPool.isPref_women_only());
        vehicleCheckBox.setChecked(mPool.isVehicle_available());

        // The odd/even type must not be null, since equals is called on it. Only the exact,
        // case-sensitive "even" or "odd" selects those buttons; "all", "Even" or any other text
        // selects all.
        if (mPool.getOdd_even_type().equals("even")) {
            // All three buttons are set in every branch, so exactly one of them starts checked.
            allRadioButton.setChecked(false);
            evenRadioButton.setChecked(true);
            oddRadioButton.setChecked(false);
        } else if (mPool.getOdd_even_type().equals("odd")) {
            allRadioButton.setChecked(false);
            evenRadioButton.setChecked(false);
            oddRadioButton.setChecked(true);
        } else {
            allRadioButton.setChecked(true);
            evenRadioButton.setChecked(false);
            oddRadioButton.setChecked(false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continueButton4:
                // Every click overwrites all four flags; there is nothing to validate on this
                // page.
                mPool.setPref_no_smoking(noSmokingCheckBox.isChecked());
                mPool.setPref_women_only(womenonlyCheckBox.isChecked());
                mPool.setPref_ac(acCheckBox.isChecked());
                mPool.setVehicle_available(vehicleCheckBox.isChecked());
                // Even wins if both even and odd are checked, and with neither checked the type
                // becomes "all". So the only values stored are the three that the load step maps.
                if (evenRadioButton.isChecked()) {
                    mPool.setOdd_even_type("even");
                } else if (oddRadioButton.isChecked()) {
                    mPool.setOdd_even_type("odd");
                } else {
                    mPool.setOdd_even_type("all");

                }
                MyApplication.getEventBus().post(new GoNextPageEvent());
                break;
            default:
                break;
        }
    }

}
