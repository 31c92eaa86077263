/*
 * Shows poolers in a list view, one pooler_item row each with name, upper-cased gender, status,
 * join date, up to two saved locations, an owner tag and an owned-pools count. The constructor
 * resolves red and green colors from resources. setData supplies the list that getCount and
 * getView read. Rows are recycled through a holder stored in the view tag, so every shown field is
 * rewritten on each bind.
 */
package com.valrimex.co.ui.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrimex.co.R;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.models.Pooler;
import com.devspark.robototextview.widget.RobotoTextView;

import java.util.List;

public class PoolersListAdapter extends BaseAdapter {
	Context mContext;
	private List<Pooler> mPoolers;
	private final LayoutInflater mLayoutInflater;
	private final int green;
	private final int red;

	public PoolersListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		// Colors are resolved from resources once, here, rather than per row.
		red = mContext.getResources().getColor(R.color.red);
		green = mContext.getResources().getColor(R.color.green);

	}

	@Override
	public int getCount() {
		return mPoolers == null ? 0 : mPoolers.size();
	}

	@Override
	public Object getItem(int position) {
		return mPoolers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up only when a row is first inflated; reused rows take them from
		// the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.pooler_item, null);
			viewHolder = new ViewHolder();

			viewHolder.poolerName = (RobotoTextView) convertView
					.findViewById(R.id.poolerName);
			viewHolder.genderText = (RobotoTextView) convertView
					.findViewById(R.id.genderText);
			viewHolder.statusMessageText = (RobotoTextView) convertView
					.findViewById(R.id.statusMessageText);
			viewHolder.firstLocation = (RobotoTextView) convertView
					.findViewById(R.id.firstLocation);
			viewHolder.secondLocation = (RobotoTextView) convertView
					.findViewById(R.id.secondLocation);
			viewHolder.memberSinceText = (RobotoTextView) convertView
					.findViewById(R.id.memberSinceText);
			viewHolder.ownerTag = (RobotoTextView) convertView
					.findViewById(R.id.ownerTag);
			viewHolder.numberOfPoolsOwned = (RobotoTextView) convertView
					.findViewById(R.id.numberOfPoolsOwned);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Pooler pooler = mPoolers.get(position);
		// Visibility is set both ways so a recycled row drops an owner tag left from a previous
		// pooler.
		if (pooler.isOwner()) {
			viewHolder.ownerTag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ownerTag.setVisibility(View.GONE);
		}
		viewHolder.poolerName.setText(pooler.getName());
		viewHolder.genderText.setText(pooler.getGender().toUpperCase());
		viewHolder.statusMessageText.setText(pooler.getStatus());
		viewHolder.memberSinceText.setText("Member since: " + pooler.getCreated_at());
		// The first location fills firstLocation as name, comma, formatted address; a null entry
		// or an empty list clears it. With no locations the second line is cleared here too, and
		// again below.
		if (pooler.getLocations().size() > 0) {
			PoolLocation location = pooler.getLocations().get(0);
			if (location != null) {
				viewHolder.firstLocation.setText(location.getName() + "," + location.getFormattedAddress());
			} else {
				viewHolder.firstLocation.setText("");
			}
		} else {
			viewHolder.firstLocation.setText("");
			viewHolder.secondLocation.setText("");
		}

		// Count text: 1 gives "- Owns 1 pool", 3 gives "- Owns 3 pools", and 0 or less leaves it
		// empty.
		if (pooler.getPoolsOwnedSize() == 1) {
			viewHolder.numberOfPoolsOwned.setText("- Owns " + pooler.getPoolsOwnedSize()	+ " pool");
		} else if (pooler.getPoolsOwnedSize() > 1) {
			viewHolder.numberOfPoolsOwned.setText("- Owns " + pooler.getPoolsOwnedSize() + " pools");
		} else {
			viewHolder.numberOfPoolsOwned.setText("");
		}

		
		// A second entry fills secondLocation the same way; fewer than two locations or a null
		// entry clears it.
		if (pooler.getLocations().size() > 1) {
			PoolLocation location = pooler.getLocations().get(1);
			if (location != null) {
				viewHolder.secondLocation.setText(location.getName() + "," + location.getFormattedAddress());
			} else {
				viewHolder.secondLocation.setText("");
			}
		} else {
			viewHolder.secondLocation.setText("");
		}

		return convertView;
	}

	public void setData(List<Pooler> poolers) {
		this.mPoolers = poolers;
	}

	/**
	 * Caches the row's child views between reuses.
	 */
	private class ViewHolder {
		public RobotoTextView poolerName;
		public RobotoTextView genderText;
		public RobotoTextView statusMessageText;
		public RobotoTextView firstLocation;
		public RobotoTextView secondLocation;
		public RobotoTextView amountsEditText;
		public RobotoTextView memberSinceText;
		public RobotoTextView ownerTag;
		public RobotoTextView numberOfPoolsOwned;
	}
}
