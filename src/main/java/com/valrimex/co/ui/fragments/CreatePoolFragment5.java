/*
 * Final page of pool creation: number of seats, vehicle info and description, then a confirmed
 * submit. updateView reads the Pool from the parent CreatePoolFragment, fills the fields, and
 * shows or hides the vehicle section depending on vehicle_available. It runs when the view is
 * created and again whenever the page becomes visible to the user, so a change made on the
 * preferences page is applied here. On submit, validate must pass; the field values are then
 * written into the Pool and a dialog asks for confirmation. Only its positive button posts
 * CreatePoolEvent on the application event bus.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.MyApplication;
import com.valrimex.co.R;
import com.valrimex.co.models.Pool;
import com.valrimex.co.otto.events.CreatePoolEvent;
import com.devspark.robototextview.widget.RobotoEditText;

public class CreatePoolFragment5 extends AbstractProgressFragment implements View.OnClickListener {

    private RobotoEditText numberOfSeatsEditText;

    private RobotoEditText vehicleInfoEditText;

    private RobotoEditText descriptionEditText;

    private View vehicleInfoContainer;

    /**
     * Reassigned on each updateView, so it holds whatever Pool the parent returned most recently.
     */
    private Pool mPool;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_create_pool_5);
        setContentShown(true);
        getContentView().findViewById(R.id.submitCreatePoolButton).setOnClickListener(this);
        numberOfSeatsEditText = (RobotoEditText) getContentView().findViewById(R.id.numberOfSeatsEditText);
        vehicleInfoEditText = (RobotoEditText) getContentView().findViewById(R.id.vehicleInfoEditText);
        vehicleInfoContainer = getContentView().findViewById(R.id.vehicle_info_container);
        descriptionEditText = (RobotoEditText) getContentView().findViewById(R.id.descriptionEditText);

        updateView();

    }

    /**
     * Fills the views from the parent's Pool and sets the vehicle-dependent layout. It can run
     * several times, each time overwriting any text typed into the three fields with the Pool's
     * values.
     */
    private void updateView() {
        mPool = ((CreatePoolFragment) getParentFragment()).getmPool();

        // A seat count of 0 or less leaves the field empty so its hint shows. For example, 4 is
        // shown as "4", but 0 is not shown as "0".
        if (mPool.getTotal_seats() > 0) {
            numberOfSeatsEditText.setText(mPool.getTotal_seats() + "");
        }

        vehicleInfoEditText.setText(mPool.getVehicle_info());
        descriptionEditText.setText(mPool.getDescription());
        numberOfSeatsEditText.requestFocus();

        // With a vehicle, the seat count means seats on offer and vehicle info is shown. Without
        // one, it means poolers wanted and the vehicle section is hidden.
        if (mPool.isVehicle_available()) {
            vehicleInfoContainer.setVisibility(View.VISIBLE);
            numberOfSeatsEditText.setHint("number of seats available..");

        } else {
            vehicleInfoContainer.setVisibility(View.GONE);
            numberOfSeatsEditText.setHint("number of poolers wanted..");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only when the page turns visible, not when it is hidden.
        if (isVisibleToUser) {
            updateView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitCreatePoolButton:
                if (validate()) {
                    Pool pool = ((CreatePoolFragment) getParentFragment()).getmPool();
                    // The seat text must be a whole number within int range for parseInt: the layout
                    // takes digits only, nine at most. validate only checks that it is not empty.
                    pool.setTotal_seats(Integer.parseInt(numberOfSeatsEditText.getText().toString()));
                    pool.setVehicle_info(vehicleInfoEditText.getText().toString());
                    pool.setDescription(descriptionEditText.getText().toString());
                    // When no vehicle is available, the vehicle field is hidden, and any text it
                    // holds is replaced by a fixed phrase.
                    if (!mPool.isVehicle_available()) {
                        pool.setVehicle_info("vehicle not available");
                    }
                    String title;
                    String question;
                    // TextUtils.isEmpty treats both null and "" as empty. A Pool without an _id
                    // gets create wording; one with an _id gets update wording.
                    if (TextUtils.isEmpty(pool.get_id())) {
                        title = "Create new pool";
                        question = "Are you sure to create new pool ?";
                    } else {
                        title = "Update pool";
                        question = "Are you sure to update pool details ?";
                    }
                    new MaterialDialog.Builder(getActivity())
                            .title(title)
                            .content(question)
                            .positiveText("Yes")
                            .negativeText("Cancel")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    // Only Yes posts CreatePoolEvent. Cancel and the neutral
                                    // handler call only the base methods and post nothing, but the
                                    // values written above stay in the Pool either way.
                                    MyApplication.getEventBus().post(new CreatePoolEvent());
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                    super.onNeutral(dialog);
                                }
                            })
                            .show();
                } else {
                    showSnackbar("All fields are mandatory!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Invalid if seats or description is empty, or if a vehicle is available and vehicle info is
     * empty (&& binds tighter than ||). For example, with no vehicle, seats "3", description "x"
     * and empty vehicle info, the result is valid.
     */
    private boolean validate() {
        return !(TextUtils.isEmpty(numberOfSeatsEditText.getText().toString())
                || TextUtils.isEmpty(descriptionEditText.getText().toString())
                || mPool.isVehicle_available() && TextUtils.isEmpty(vehicleInfoEditText.getText().toString()));
    }

}
