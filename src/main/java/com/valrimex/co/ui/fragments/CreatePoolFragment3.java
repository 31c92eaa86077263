/*
 * Lets the user pick which weekdays the pool runs on, as one page of the pool-creation form.
 * onActivityCreated inflates the layout and finds the seven day buttons. It then reads the Pool
 * from the parent CreatePoolFragment and sets each button from that Pool's day flag. When continue
 * is clicked and at least one day is checked, all seven flags are written back to that Pool and a
 * GoNextPageEvent is posted on the application event bus. onActivityCreated must have run before
 * any click, because the buttons and mPool are assigned there.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.valrimex.co.MyApplication;
import com.valrimex.co.R;
import com.valrimex.co.models.Pool;
import com.valrimex.co.otto.events.GoNextPageEvent;
import com.devspark.robototextview.widget.RobotoEditText;
import com.doomonafireball.betterpickers.recurrencepicker.WeekButton;

public class CreatePoolFragment3 extends AbstractProgressFragment implements View.OnClickListener {

    private RobotoEditText startTimeEditText;

    private RobotoEditText endTimeEditText;

    private WeekButton monButton;
    private WeekButton tueButton;
    private WeekButton wedButton;
    private WeekButton thuButton;
    private WeekButton friButton;
    private WeekButton satButton;
    private WeekButton sunButton;

    /**
     * Pool obtained from the parent in onActivityCreated; onClick writes the chosen days into it.
     */
    private Pool mPool;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_create_pool_3);
        setContentShown(true);

        // Each id must be in fragment_create_pool_3 and be a WeekButton: a different widget fails
        // the cast, and a missing id gives null, which fails at the setChecked calls below.
        monButton = (WeekButton) getContentView().findViewById(R.id.mon);
        tueButton = (WeekButton) getContentView().findViewById(R.id.tue);
        wedButton = (WeekButton) getContentView().findViewById(R.id.wed);
        thuButton = (WeekButton) getContentView().findViewById(R.id.thu);
        friButton = (WeekButton) getContentView().findViewById(R.id.fri);
        satButton = (WeekButton) getContentView().findViewById(R.id.sat);
        sunButton = (WeekButton) getContentView().findViewById(R.id.sun);

        getContentView().findViewById(R.id.continueButton3).setOnClickListener(this);
        // The cast requires this fragment to be a child of a CreatePoolFragment; with no parent
        // fragment the call is made on null.
        mPool = ((CreatePoolFragment) getParentFragment()).getmPool();
        // The buttons start from the flags the Pool already holds, so days chosen earlier stay
        // checked.
        monButton.setChecked(mPool.isMon());
        tueButton.setChecked(mPool.isTue());
        wedButton.setChecked(mPool.isWed());
        thuButton.setChecked(mPool.isThu());
        friButton.setChecked(mPool.isFri());
        satButton.setChecked(mPool.isSat());
        sunButton.setChecked(mPool.isSun());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continueButton3:
                // On failed validation the Pool is left untouched and no page change is posted.
                if (validate()) {
                    mPool.setMon(monButton.isChecked());
                    mPool.setTue(tueButton.isChecked());
                    mPool.setWed(wedButton.isChecked());
                    mPool.setThu(thuButton.isChecked());
                    mPool.setFri(friButton.isChecked());
                    mPool.setSat(satButton.isChecked());
                    mPool.setSun(sunButton.isChecked());
                    // Posted only after all seven flags are set, so a handler that reads the Pool
                    // sees the new days.
                    MyApplication.getEventBus().post(new GoNextPageEvent());
                } else {
                    showSnackbar("Please select at least one day!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * True if any day is checked. For example, only Sunday checked gives true; no day checked
     * gives false.
     */
    private boolean validate() {
        return (
                        monButton.isChecked()
                                || tueButton.isChecked()
                                || wedButton.isChecked()
                                || thuButton.isChecked()
                                || friButton.isChecked()
                                || satButton.isChecked()
                                || sunButton.isChecked()
        );
    }
}
