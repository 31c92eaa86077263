/*
 * Shows notifications in a list view, one notification_item row each with title, message and
 * update time. The constructor also reads the user id from AppPreference. setData hands over the
 * list that getCount and getView read, and rows are recycled through a holder kept in the view
 * tag.
 */
package com.valrimex.co.ui.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrimex.co.R;
import com.valrimex.co.models.Notification;
import com.valrimex.co.utils.AppPreference;
import com.devspark.robototextview.widget.RobotoTextView;

import java.util.List;

public class NotificationsListAdapter extends BaseAdapter{
	Context mContext;
	private List<Notification> mNotificationList;
	private final LayoutInflater mLayoutInflater;
	private final String userId;

	public NotificationsListAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);

		userId = AppPreference.getInstance().getUserId();
	}

	@Override
	public int getCount() {
		// Zero rows while no list has been set.
		return mNotificationList == null ? 0 : mNotificationList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNotificationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflate and look up child views only for a new row; reused rows bring their holder in
		// the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.notification_item, null);
			viewHolder = new ViewHolder();

			viewHolder.notificationTitle = (RobotoTextView) convertView
					.findViewById(R.id.notificationTitle);
			viewHolder.notificationMessage = (RobotoTextView) convertView
					.findViewById(R.id.notificationMessage);

			viewHolder.lastUpdateOnText = (RobotoTextView) convertView
					.findViewById(R.id.lastUpdateOnText);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// All three text fields are set on every call, overwriting whatever a recycled row showed
		// before.
		Notification notification = mNotificationList.get(position);
		viewHolder.notificationTitle.setText(notification.getTitle());
		viewHolder.notificationMessage.setText(notification.getMessage());
		viewHolder.lastUpdateOnText.setText(notification.getUpdated_at());

		return convertView;
	}

	/**
	 * Replaces the list reference without notifying observers.
	 */
	public void setData(List<Notification> notifications) {
		this.mNotificationList = notifications;
	}

	static class ViewHolder {
		public RobotoTextView notificationTitle;
		public RobotoTextView notificationMessage;
		public RobotoTextView lastUpdateOnText;
	}


}
