/*
 * Runs the second page of the pool form, which collects the start and end times. It prefills both
 * from the shared pool and opens a radial time picker when a field is tapped. On continue, once
 * both fields are filled, it copies the chosen times into the pool and posts a next-page event.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valrimex.co.MyApplication;
import com.valrimex.co.R;
import com.valrimex.co.models.Pool;
import com.valrimex.co.otto.events.GoNextPageEvent;
import com.devspark.robototextview.widget.RobotoEditText;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

public class CreatePoolFragment2 extends AbstractProgressFragment implements
		View.OnClickListener {

	private RobotoEditText startTimeEditText;
	private RobotoEditText endTimeEditText;
	private String mStartTimeStr;
	private String mEndTimeStr;
	private Pool mPool;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.fragment_create_pool_2);
		setContentShown(true);
		startTimeEditText = (RobotoEditText) getContentView().findViewById(
				R.id.startTimeEditText);
		startTimeEditText.setOnClickListener(this);
		// The tags let the single picker listener tell which stored string to update.
		startTimeEditText.setTag("start_time");
		endTimeEditText = (RobotoEditText) getContentView().findViewById(
				R.id.endTimeEditText);
		endTimeEditText.setOnClickListener(this);
		endTimeEditText.setTag("end_time");
		getContentView().findViewById(R.id.continueButton2).setOnClickListener(
				this);
		// This is the same pool object the other pages use, so the setters below change what the
		// parent submits.
		mPool = ((CreatePoolFragment) getParentFragment()).getmPool();
		if (!TextUtils.isEmpty(mPool.getStart_time())) {
			startTimeEditText.setText(mPool.getStart_time());
			mStartTimeStr = mPool.getStart_time();
		}
		if (!TextUtils.isEmpty(mPool.getEnd_time())) {
			endTimeEditText.setText(mPool.getEnd_time());
			mEndTimeStr = mPool.getEnd_time();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startTimeEditText:
			// The picker starts at 8:00 for the start field and 9:00 for the end field, not at the
			// time already shown.
			showTimePicker(startTimeEditText, 8, 0);
			break;
		case R.id.endTimeEditText:
			showTimePicker(endTimeEditText, 9, 0);
			break;
		case R.id.continueButton2:
			// Checks the visible text; the stored strings come from the picker or the prefill.
			if (validate()) {
				mPool.setStart_time(mStartTimeStr);
				mPool.setEnd_time(mEndTimeStr);
				MyApplication.getEventBus().post(new GoNextPageEvent());
			} else {
				showSnackbar("Please select start & end time!");
			}
			break;
		default:
			break;
		}

	}

	private boolean validate() {
		// Requires both fields to be non-empty; if either is blank, the caller shows a message
		// instead of advancing.
		return (!TextUtils.isEmpty(endTimeEditText.getText().toString()) && !TextUtils
				.isEmpty(startTimeEditText.getText().toString())) ? true
				: false;
	}

	/**
	 * Formats the picked time as 12-hour with AM/PM, with minutes zero-padded. For example, 13:05
	 * gives "1:05 PM", 9:30 gives "9:30 AM" and 0:15 gives "12:15 AM".
	 */
	private void showTimePicker(final RobotoEditText robotoEditText, int initialHour,
			int initialMinute) {
		RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog
				.newInstance(new RadialTimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(RadialTimePickerDialog dialog,
							int hourOfDay, int minute) {
						String amPmSuffix;
						int hour = hourOfDay;
						// Hours 12 to 23 become PM and lose 12, and an hour of 0 then becomes 12,
						// so noon shows as 12:00 PM.
						if (hourOfDay >= 12) {
							amPmSuffix = " PM";
							hour = hour - 12;
						} else {
							amPmSuffix = " AM";
						}
						if (hour == 0) {
							hour = 12;
						}
						// Minutes below 10 get a leading zero, so 7 becomes "07".
						String time = minute < 10 ? hour + ":0" + minute : hour + ":"
								+ minute;
								time += amPmSuffix;
								// The tag decides which stored string takes the value; the field
								// text is set in either case.
								if(robotoEditText.getTag().equals("start_time")){
									mStartTimeStr = time;
								}
								if(robotoEditText.getTag().equals("end_time")){
									mEndTimeStr = time;
								}
								robotoEditText.setText(time);
					}
				}, initialHour, initialMinute, false);
		timePickerDialog.setThemeDark(true);
		timePickerDialog.show(getChildFragmentManager(),
				timePickerDialog.getClass().getSimpleName());
	}
}
