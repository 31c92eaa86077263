/*
 * Feeds a list of pool locations into a list view, one location_item row per entry, each showing
 * name, category, distance, pooler and pool counts, address and a bookmark icon. The constructor
 * fixes the reference point for distances from the stored last location. setData supplies the list
 * that getCount and getView then read. Row views are recycled through a holder kept in the view
 * tag, so child lookups happen once per inflated row.
 */
package com.valrimex.co.ui.fragments.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valrimex.co.R;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.utils.AppPreference;
import com.valrimex.co.utils.Utils;
import com.devspark.robototextview.widget.RobotoTextView;

import java.util.List;

public class LocationListAdapter extends BaseAdapter {
	Context mContext;
	private List<PoolLocation> mPoolLocations;
	private final LayoutInflater mLayoutInflater;
	/**
	 * Reference point for distances, parsed once in the constructor; it stays at 0,0 when no last
	 * location is stored.
	 */
	private double  latitude = 0;
	private double  longitude = 0;

	public LocationListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		String locationStr = AppPreference.getInstance().getLastLocation();
		// The stored value is split on a comma, first part latitude and second longitude; for
		// example "12.5,77.6" gives 12.5 and 77.6. Later changes to the stored location are not
		// seen by an adapter that already exists.
		if (!TextUtils.isEmpty(locationStr)) {
			String[] latLng = locationStr.split(",");
			latitude = Double.parseDouble(latLng[0]);
			longitude = Double.parseDouble(latLng[1]);
		}
	}

	@Override
	public int getCount() {
		// A null list, before setData is called, counts as zero rows, so the list view draws
		// nothing.
		return mPoolLocations == null ? 0 : mPoolLocations.size();
	}

	@Override
	public Object getItem(int position) {
		return mPoolLocations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A fresh row is inflated and its child views looked up once; a recycled row gets them
		// back from its tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.location_item, null);
			viewHolder = new ViewHolder();

			viewHolder.name = (RobotoTextView) convertView
					.findViewById(R.id.name);
			viewHolder.categoryName = (RobotoTextView) convertView
					.findViewById(R.id.categoryName);
			viewHolder.distance = (RobotoTextView) convertView
					.findViewById(R.id.distance);

			viewHolder.numberOfPoolers = (RobotoTextView) convertView
					.findViewById(R.id.numberOfPoolers);
			viewHolder.numberOfPools = (RobotoTextView) convertView
					.findViewById(R.id.numberOfPools);
			viewHolder.address = (RobotoTextView) convertView
					.findViewById(R.id.address);
			viewHolder.savedTag = (ImageView) convertView
					.findViewById(R.id.savedTag);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PoolLocation location= mPoolLocations.get(position);
		// Distance runs from the stored reference point to this location in meters, then goes
		// through Utils.formatDistance for display.
		Integer distance = Utils.getDistanceInMeters(latitude,longitude,location.getLatitude(), location.getLongitude());
		String formattedDistance = Utils.formatDistance(distance);

		viewHolder.name.setText(""+ mPoolLocations.get(position).getName());
		viewHolder.categoryName.setText(""+ location.getCategoryName());
		viewHolder.distance.setText(formattedDistance);
		viewHolder.numberOfPoolers.setText(""+ location.getPooler_ids().size());
		viewHolder.numberOfPools.setText(""+ location.getPool_ids().size());
		viewHolder.address.setText(location.getFormattedAddress());
		// Both branches set the icon, so a recycled row never keeps the previous location's
		// bookmark state.
		if (Utils.isSavedLocation(location)) {
			viewHolder.savedTag.setImageResource(R.drawable.ic_bookmark_red);
		} else {
			viewHolder.savedTag.setImageResource(R.drawable.ic_bookmark_outline_red);
		}

		return convertView;
	}

	/**
	 * Only swaps the list reference; it does not call notifyDataSetChanged itself.
	 */
	public void setData(List<PoolLocation> poolLocations) {
		this.mPoolLocations = poolLocations;
	}

	/**
	 * Caches the row's child views so getView skips findViewById when a row is reused.
	 */
	static class ViewHolder {
		public RobotoTextView name;
		public RobotoTextView categoryName;
		public RobotoTextView distance;
		public RobotoTextView numberOfPoolers;
		public RobotoTextView numberOfPools;
		public RobotoTextView address;
		public ImageView savedTag;
	}
}
