/*
 * Renders carpool pools in a list view, one pool_item row each with name, running days, free
 * seats, time window, amount, a membership tag and preference icons. The constructor captures the
 * current user id once. getView compares that id with the pool owner and with each member to
 * choose between the owner tag, the member tag or none. setData supplies the list read by getCount
 * and getView, and rows reuse their looked-up child views through a holder stored in the view tag.
 */
package com.valrimex.co.ui.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valrimex.co.R;
import com.valrimex.co.models.Pool;
import com.valrimex.co.models.Pooler;
import com.valrimex.co.utils.AppPreference;
import com.devspark.robototextview.widget.RobotoTextView;

import java.util.List;

public class PoolListAdapter extends BaseAdapter {
	Context mContext;
	private List<Pool> mPools;
	private final LayoutInflater mLayoutInflater;
	/**
	 * Current user id, read at construction and used to decide the owner and member tags.
	 */
	private final String mUserid;

	public PoolListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mUserid = AppPreference.getInstance().getUserId();
	}

	@Override
	public int getCount() {
		return mPools == null ? 0 : mPools.size();
	}

	@Override
	public Object getItem(int position) {
		return mPools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// New rows are inflated and their twelve child views looked up once; recycled rows take
		// the holder from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.pool_item, null);
			viewHolder = new ViewHolder();

			viewHolder.name = (RobotoTextView) convertView.findViewById(R.id.name);
			viewHolder.seatsEditText = (RobotoTextView) convertView.findViewById(R.id.seatsEditText);
			viewHolder.timeEditText = (RobotoTextView) convertView.findViewById(R.id.timeEditText);
			viewHolder.daysOfWeek = (RobotoTextView) convertView.findViewById(R.id.daysOfWeek);
			viewHolder.amountsEditText = (RobotoTextView) convertView.findViewById(R.id.amountsEditText);
			viewHolder.membershipTag = (RobotoTextView) convertView.findViewById(R.id.membershipTag);
			viewHolder.poolDeactivatedTag = (RobotoTextView) convertView.findViewById(R.id.poolDeactivatedTag);
			viewHolder.womensOnlyImage = (ImageView) convertView.findViewById(R.id.women_only_image);
			viewHolder.acOnlyImage = (ImageView) convertView.findViewById(R.id.ac_only_image);
			viewHolder.noSmokingImage = (ImageView) convertView.findViewById(R.id.no_smoking_image);
			viewHolder.evenOddImage = (ImageView) convertView.findViewById(R.id.even_odd_image);
			viewHolder.vehicleImage = (ImageView) convertView.findViewById(R.id.vehicle_image);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Pool pool = mPools.get(position);
		viewHolder.name.setText(pool.getName());
		viewHolder.daysOfWeek.setText(pool.getRunsOnString());
		// Free seats are total_seats plus one, minus the member count; for example 3 seats with 2
		// members gives 2 and the text "2 seats available", while a result of 1 or less takes the
		// singular wording.
		int seatsAvailable = (pool.getTotal_seats()+1) - pool.getMember_poolers().size();
		if (seatsAvailable <= 1) {
			viewHolder.seatsEditText.setText(seatsAvailable + " seat available");
		} else {
			viewHolder.seatsEditText.setText("" + seatsAvailable + " seats available");
		}
		viewHolder.timeEditText.setText("" + pool.getStart_time() + " - " + pool.getEnd_time());
		viewHolder.amountsEditText.setText(""+pool.getAmountMessage());

		boolean isMember=false;
		// Linear scan of the members that stops at the first id equal to the current user.
		for (Pooler pooler: pool.getMember_poolers()){
			if (pooler.get_id().equals(mUserid)) {
				isMember = true;
				break;
			}
		}

		// Hidden first on every bind so a recycled row cannot keep a deactivated tag from another
		// pool; only an inactive pool owned by the user shows it.
		viewHolder.poolDeactivatedTag.setVisibility(View.GONE);
		// Ownership is checked before membership, so an owner who also appears among the members
		// is labelled as owner.
		if (pool.getPool_owner_id().equals(mUserid)) {
			viewHolder.membershipTag.setVisibility(View.VISIBLE);
			viewHolder.membershipTag.setText("You are Owner");
			if (!pool.isActive()) {
				viewHolder.poolDeactivatedTag.setVisibility(View.VISIBLE);
			}
		} else if (isMember) {
			viewHolder.membershipTag.setVisibility(View.VISIBLE);
			viewHolder.membershipTag.setText("You are member");
		} else {
			viewHolder.membershipTag.setVisibility(View.GONE);
		}

		// Update Icons
		//// Vehicle
		if (pool.isVehicle_available()) {
			// Each icon pair sets either the activated or the deactivated drawable, so a reused
			// row always reflects this pool's flags.
			viewHolder.vehicleImage.setImageResource(R.drawable.ic_vehicle_activated);
		} else {
			viewHolder.vehicleImage.setImageResource(R.drawable.ic_vehicle_deactivated);
		}

		//// Women Only
		if (pool.isPref_women_only()) {
			viewHolder.womensOnlyImage.setImageResource(R.drawable.ic_woman_only_activated);
		} else {
			viewHolder.womensOnlyImage.setImageResource(R.drawable.ic_woman_only_deactivated);
		}

		//// A/C
		if (pool.isPref_ac()) {
			viewHolder.acOnlyImage.setImageResource(R.drawable.ic_ac_activated);
		} else {
			viewHolder.acOnlyImage.setImageResource(R.drawable.ic_ac_deactivated);
		}

		//// No Smoking
		if (pool.isPref_no_smoking()) {
			viewHolder.noSmokingImage.setImageResource(R.drawable.ic_no_smoking_activated);
		} else {
			viewHolder.noSmokingImage.setImageResource(R.drawable.ic_no_smoking_deactivated);
		}

		//// Even or Odd
		if (pool.getOdd_even_type().equals("even")) {
			// Only the values "even" and "odd" show the icon; any other value hides it. Visibility
			// is set on every branch so recycled rows stay correct.
			viewHolder.evenOddImage.setVisibility(View.VISIBLE);
			viewHolder.evenOddImage.setImageResource(R.drawable.ic_even_activated);
		} else if (pool.getOdd_even_type().equals("odd")) {
			viewHolder.evenOddImage.setVisibility(View.VISIBLE);
			viewHolder.evenOddImage.setImageResource(R.drawable.ic_odd_activated);
		} else {
			viewHolder.evenOddImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Swaps the list reference only; observers are not notified here.
	 */
	public void setData(List<Pool> pools) {
		this.mPools = pools;
	}

	/**
	 * Holds the row's child views between reuses.
	 */
	private class ViewHolder {
		public RobotoTextView name;
		public RobotoTextView seatsEditText;
		public RobotoTextView amountsEditText;
		public RobotoTextView timeEditText;
		public RobotoTextView daysOfWeek;
		public RobotoTextView membershipTag;
		public RobotoTextView poolDeactivatedTag;
		public ImageView womensOnlyImage;
		public ImageView acOnlyImage;
		public ImageView noSmokingImage;
		public ImageView evenOddImage;
		public ImageView vehicleImage;
	}
}
