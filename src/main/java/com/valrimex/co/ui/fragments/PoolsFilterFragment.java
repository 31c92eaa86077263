/*
 * Edits pool search filters. An optional FilterCriteria parcelable from the "filters" argument is
 * copied into the even/odd radio buttons, the seven weekday buttons and four preference check
 * boxes. Pressing refine builds a new FilterCriteria from the current widget states, posts it on
 * the application event bus as a RefinePoolEvent, and then leaves the screen through a back press.
 * All widgets are bound in onActivityCreated, which must run before onClick reads them.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.valrimex.co.MyApplication;
import com.valrimex.co.R;
import com.valrimex.co.otto.events.RefinePoolEvent;
import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoCheckBox;
import com.doomonafireball.betterpickers.recurrencepicker.WeekButton;

public class PoolsFilterFragment extends AbstractProgressFragment implements
        android.view.View.OnClickListener {
    /**
     * Holds the incoming criteria and is then replaced by the newly built one on refine.
     */
    private FilterCriteria filterCriteria;
    private RadioButton allDays;
    private RadioButton evenDays;
    private RadioButton oddDays;
    private WeekButton monButton;
    private WeekButton tueButton;
    private WeekButton wedButton;
    private WeekButton thuButton;
    private WeekButton friButton;
    private WeekButton satButton;
    private WeekButton sunButton;
    private RobotoCheckBox noSmokingCheckBox;
    private RobotoCheckBox womenonlyCheckBox;
    private RobotoCheckBox vehicleCheckBox;
    private RobotoCheckBox acCheckBox;
    private RobotoButton refinePools;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_pools_filter);
        setTitle("Refine", "Pools");
        setContentShown(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getParcelable returns null when the key is absent, and the widgets then keep their
            // layout defaults.
            filterCriteria = bundle.getParcelable("filters");
        }
        refinePools = (RobotoButton) getContentView().findViewById(
                R.id.refine_pools);
        refinePools.setOnClickListener(this);
        allDays = (RadioButton) getContentView().findViewById(R.id.all_pools);
        evenDays = (RadioButton) getContentView().findViewById(R.id.even_pools);
        oddDays = (RadioButton) getContentView().findViewById(R.id.odd_pools);

        monButton = (WeekButton) getContentView().findViewById(R.id.mon);
        tueButton = (WeekButton) getContentView().findViewById(R.id.tue);
        wedButton = (WeekButton) getContentView().findViewById(R.id.wed);
        thuButton = (WeekButton) getContentView().findViewById(R.id.thu);
        friButton = (WeekButton) getContentView().findViewById(R.id.fri);
        satButton = (WeekButton) getContentView().findViewById(R.id.sat);
        sunButton = (WeekButton) getContentView().findViewById(R.id.sun);

        noSmokingCheckBox = (RobotoCheckBox) getContentView().findViewById(
                R.id.noSmokingCheckBox);
        womenonlyCheckBox = (RobotoCheckBox) getContentView().findViewById(
                R.id.womensOnlyCheckBox);
        vehicleCheckBox = (RobotoCheckBox) getContentView().findViewById(
                R.id.vehicleCheckBox);
        acCheckBox = (RobotoCheckBox) getContentView().findViewById(
                R.id.acCheckBox);

        if (filterCriteria != null) {

            // A switch on a null String throws NullPointerException, so a null type is handled
            // here first and treated as "all".
            if (filterCriteria.getEven_odd_type() == null) {
                evenDays.setChecked(false);
                oddDays.setChecked(false);
                allDays.setChecked(true);
            } else {
                // The match is case-sensitive: "Even" or any other value falls to default and
                // selects all days.
                switch (filterCriteria.getEven_odd_type()) {
                    case "all":
                        evenDays.setChecked(false);
                        oddDays.setChecked(false);
                        allDays.setChecked(true);
                        break;
                    case "even":
                        evenDays.setChecked(true);
                        oddDays.setChecked(false);
                        allDays.setChecked(false);
                        break;
                    case "odd":
                        evenDays.setChecked(false);
                        oddDays.setChecked(true);
                        allDays.setChecked(false);
                        break;
                    default:
                        evenDays.setChecked(false);
                        oddDays.setChecked(false);
                        allDays.setChecked(true);
                        break;
                }

            }
            // Each weekday flag and preference maps one to one onto its widget.
            monButton.setChecked(filterCriteria.isMon());
            tueButton.setChecked(filterCriteria.isTue());
            wedButton.setChecked(filterCriteria.isWed());
            thuButton.setChecked(filterCriteria.isThu());
            friButton.setChecked(filterCriteria.isFri());
            satButton.setChecked(filterCriteria.isSat());
            sunButton.setChecked(filterCriteria.isSun());
            womenonlyCheckBox.setChecked(filterCriteria.isPref_women_only());
            noSmokingCheckBox.setChecked(filterCriteria.isPref_no_smoking());
            acCheckBox.setChecked(filterCriteria.isPref_ac());
            vehicleCheckBox.setChecked(filterCriteria.isVehicle_available());

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refine_pools:
                // Even is checked before odd, so even wins if both are checked. If neither is
                // checked, the type is "all".
                String even_odd_type;
                if (evenDays.isChecked()) {
                    even_odd_type = "even";
                } else if (oddDays.isChecked()) {
                    even_odd_type = "odd";
                } else {
                    even_odd_type = "all";
                }
                // Every field is rebuilt from the widget state, so nothing from the incoming
                // criteria carries over except what the widgets now show.
                filterCriteria = new FilterCriteriaBuilder()
                        .setEven_odd_type(even_odd_type)
                        .setMon(monButton.isChecked())
                        .setTue(tueButton.isChecked())
                        .setWed(wedButton.isChecked())
                        .setThu(thuButton.isChecked())
                        .setFri(friButton.isChecked())
                        .setSat(satButton.isChecked())
                        .setSun(sunButton.isChecked())
                        .setPref_ac(acCheckBox.isChecked())
                        .setPref_no_smoking(noSmokingCheckBox.isChecked())
                        .setPref_women_only(womenonlyCheckBox.isChecked())
                        .setVehicle_available(vehicleCheckBox.isChecked())
                        .createFilterCriteria();

                // Subscribers receive the new criteria before the back press closes this screen.
                MyApplication.getEventBus().post(new RefinePoolEvent(filterCriteria));
                getActivity().onBackPressed();
                break;
            // Only the refine button registers this listener, so other ids are ignored.
            default:
                break;
        }
    }
}
