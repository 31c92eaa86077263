package com.valrimex.co.ui.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valrimex.co.R;
import com.devspark.robototextview.widget.RobotoTextView;

import java.util.ArrayList;

/**
 * Grid adapter for the installed apps to share with, showing each app's icon and label.
 * Position i is mList.get(i), the same list the caller indexes on a click.
 */
public class ShareAdapter extends BaseAdapter {
	Context mContext;
	private ArrayList<PackageInfo> mList;
	private final LayoutInflater mLayoutInflater;
	private final PackageManager mPackageManager;

	public ShareAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mPackageManager = mContext.getPackageManager();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.share_item, null);
			viewHolder = new ViewHolder();
			viewHolder.shareIcon = (ImageView) convertView.findViewById(R.id.shareIcon);
			viewHolder.shareLabel = (RobotoTextView) convertView.findViewById(R.id.shareLabel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PackageInfo info = mList.get(position);
		viewHolder.shareIcon.setImageDrawable(info.applicationInfo.loadIcon(mPackageManager));
		viewHolder.shareLabel.setText(info.applicationInfo.loadLabel(mPackageManager));

		return convertView;
	}

	/**
	 * Stores the reference only; the caller must call notifyDataSetChanged if the list changes
	 * after the adapter is set.
	 */
	public void setData(ArrayList<PackageInfo> list) {
		this.mList = list;
	}

	static class ViewHolder {
		public ImageView shareIcon;
		public RobotoTextView shareLabel;
	}
}
