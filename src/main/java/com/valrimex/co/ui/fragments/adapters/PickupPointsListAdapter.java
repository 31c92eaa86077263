/*
 * Lists pickup points for a list view, one pickup_item row per location with name, category,
 * distance from the stored last location, address and an optional Destination or Source tag. The
 * list can be set whole with setData or grown one point at a time with addPickupPoint. getData
 * hands back the same list object the rows are drawn from. Rows are recycled through a holder kept
 * in the view tag.
 */
package com.valrimex.co.ui.fragments.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrimex.co.R;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.utils.AppPreference;
import com.valrimex.co.utils.Utils;
import com.devspark.robototextview.widget.RobotoTextView;

import java.util.ArrayList;

public class PickupPointsListAdapter extends BaseAdapter {
	private final Context mContext;
	private ArrayList<PoolLocation> mPickupPoints;
	private final LayoutInflater mLayoutInflater;
	private double latitude = 0;
	private double longitude = 0;

	public PickupPointsListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		// Reads the last location as a "lat,lng" string; when it is empty the reference point
		// stays at 0,0, so distances are measured from there.
		String locationStr = AppPreference.getInstance().getLastLocation();
		if (!TextUtils.isEmpty(locationStr)) {
			String[] strings = locationStr.split(",");
			latitude = Double.parseDouble(strings[0]);
			longitude = Double.parseDouble(strings[1]);
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made through it affect what getView draws.
	 */
	public ArrayList<PoolLocation> getData() {
		return mPickupPoints;
	}

	public void setData(ArrayList<PoolLocation> pickup_points) {
		this.mPickupPoints = pickup_points;
	}

	@Override
	public int getCount() {
		return mPickupPoints == null ? 0 : mPickupPoints.size();
	}

	@Override
	public Object getItem(int position) {
		return mPickupPoints.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.pickup_item, null);
			viewHolder = new ViewHolder();

			viewHolder.name = (RobotoTextView) convertView.findViewById(R.id.name);
			viewHolder.categoryName = (RobotoTextView) convertView.findViewById(R.id.categoryName);
			viewHolder.distance = (RobotoTextView) convertView.findViewById(R.id.distance);
			viewHolder.locationTag = (RobotoTextView) convertView.findViewById(R.id.locationTag);
			viewHolder.address = (RobotoTextView) convertView.findViewById(R.id.address);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PoolLocation location = mPickupPoints.get(position);
		// Meters from the reference point to this pickup point, formatted for display by
		// Utils.formatDistance.
		Integer distance = Utils.getDistanceInMeters(latitude, longitude, location.getLatitude(), location.getLongitude());
		String formattedDistance = Utils.formatDistance(distance);

		viewHolder.name.setText("" + mPickupPoints.get(position).getName());
		viewHolder.categoryName.setText(""+location.getCategoryName());
		viewHolder.distance.setText(formattedDistance);
		viewHolder.address.setText(location.getFormattedAddress());

		// Destination is tested first, so a point flagged as both destination and source shows
		// Destination. Otherwise the tag is hidden, which also clears one left visible on a
		// recycled row.
		if (location.isDestination()) {
			viewHolder.locationTag.setVisibility(View.VISIBLE);
			viewHolder.locationTag.setText("Destination");
		} else if (location.isSource()) {
			viewHolder.locationTag.setVisibility(View.VISIBLE);
			viewHolder.locationTag.setText("Source");
		} else {
			viewHolder.locationTag.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Creates the list on first use so points can be added before any setData call; it does not
	 * notify the list view.
	 */
	public void addPickupPoint(PoolLocation pickup_point) {
		if (mPickupPoints == null) {
			mPickupPoints = new ArrayList<PoolLocation>();
		}
		mPickupPoints.add(pickup_point);
	}


	static class ViewHolder {
		public RobotoTextView name;
		public RobotoTextView categoryName;
		public RobotoTextView distance;
		public RobotoTextView locationTag;
		public RobotoTextView address;
	}
}
