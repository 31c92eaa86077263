/*
 * Feeds a sticky-header list of requests from one RequestsResponse handed in through setData, with
 * received requests shown first and sent ones after. getView fills each row from getAllRequests(),
 * while getHeaderView, getHeaderId and the SectionIndexer methods split positions at
 * getReceived().size(), so getAllRequests() must list every received request before any sent one.
 * Row text depends on whether the stored user id equals the request sender's id: sent rows get a
 * phrase naming the receiver, received rows show the sender's name plus a phrase. Only getCount
 * guards against a null response, so setData must run before anything else reads rows, headers or
 * sections.
 */
package com.valrimex.co.ui.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.valrimex.co.R;
import com.valrimex.co.models.Request;
import com.valrimex.co.models.RequestsResponse;
import com.valrimex.co.utils.AppConstants;
import com.valrimex.co.utils.AppPreference;
import com.devspark.robototextview.widget.RobotoTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RequestsListAdapter extends BaseAdapter implements
        StickyListHeadersAdapter, SectionIndexer {

    /**
     * Section labels for getSections; index 0 matches header id 0 (received) and index 1 matches
     * header id 1 (sent).
     */
    static String[] headers = new String[]{"Received", "Sent"};

    Context mContext;
    private final int red;
    private final int green;
    /**
     * Read once in the constructor, so a later change of the stored user id is not seen by this
     * instance; it is an empty string when none is stored.
     */
    private final String userId;
    private final LayoutInflater mLayoutInflater;

    /**
     * Null until setData is called; getCount reports 0 while it is null.
     */
    private RequestsResponse requestsResponse;

    static class ViewHolder {
        public RobotoTextView title, message, fromTo, lastUpdateOn, requestType, requestStatus;
    }

    static class HeaderViewHolder {
        public RobotoTextView headerTitle;
    }

    public RequestsListAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        userId = AppPreference.getInstance().getUserId();
        red = context.getResources().getColor(R.color.red);
        green = context.getResources().getColor(R.color.green);
    }

    @Override
    public int getCount() {
        return requestsResponse == null ? 0 : requestsResponse.getAllRequests().size();
    }

    @Override
    public Object getItem(int position) {
        return requestsResponse.getAllRequests().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // The holder is tagged on a freshly inflated view so that recycled rows reuse the cached
        // lookups instead of calling findViewById again.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.request_item, null);

            viewHolder = new ViewHolder();
            viewHolder.title = (RobotoTextView) convertView.findViewById(R.id.title);
            viewHolder.message = (RobotoTextView) convertView.findViewById(R.id.message);
            viewHolder.fromTo = (RobotoTextView) convertView.findViewById(R.id.fromTo);
            viewHolder.lastUpdateOn = (RobotoTextView) convertView.findViewById(R.id.lastUpdateOn);
            viewHolder.requestType = (RobotoTextView) convertView.findViewById(R.id.requestType);
            viewHolder.requestStatus = (RobotoTextView) convertView.findViewById(R.id.requestStatus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Request request = requestsResponse.getAllRequests().get(position);
        // Concatenating with "" turns a null message or date into the text "null" instead of
        // passing null to setText.
        viewHolder.message.setText("" + request.getMessage());
        viewHolder.lastUpdateOn.setText("" + request.getUpdated_at());

        viewHolder.requestStatus.setText(request.getRequest_status());

        if (request.getRequest_status().equals(AppConstants.ACCEPTED)) {
            viewHolder.requestStatus.setVisibility(View.VISIBLE);
        } else {
            viewHolder.requestStatus.setVisibility(View.VISIBLE);
        }
        // This runs after the status branch above, so message requests always end with the status
        // hidden.
        if(request.getRequest_type().equals(AppConstants.MESSAGE_REQUEST)) {
            viewHolder.requestStatus.setVisibility(View.GONE);
        }

        // Message to show what this request signifies
        // if requestSender is myself
        if (userId.equals(request.getRequest_sender().get_id())) {
            // At most one type test matches, because the request types are distinct strings; an
            // unknown type leaves message empty. For example, a join request to a receiver named R
            // gives " To join R's pool".
            String receiverName = request.getRequest_receiver().getName();
            String message = "";
            if (request.getRequest_type().equals(AppConstants.JOIN_POOL_REQUEST)) {
                message = " To join "+receiverName+"'s pool";
            } else if (request.getRequest_type().equals(AppConstants.LEAVE_POOL_REQUEST)) {
                message = " You left "+receiverName+"'s pool";
            } else if (request.getRequest_type().equals(AppConstants.INVITE_TO_POOL_REQUEST)) {
                message = receiverName+" invited to join your pool";
            } else if (request.getRequest_type().equals(AppConstants.ADD_PICKUP_POINT_REQUEST)) {
                message = " To add pickup point in "+receiverName+"'s pool";
            } else if (request.getRequest_type().equals(AppConstants.REMOVE_PICKUP_POINT_REQUEST)) {
                message = " To remove pickup point in "+receiverName+"'s pool";
            }if (request.getRequest_type().equals(AppConstants.MESSAGE_REQUEST)) {
                message = " Message to  "+receiverName;
            }
            viewHolder.title.setText("");
            viewHolder.requestType.setText(message);
            viewHolder.fromTo.setText("");
            // Writes the built phrase back onto the Request model, so its title reflects the most
            // recent time this row was bound.
            request.setTitle(""+message);

        } else {    // if message is received
            // Received branch: the sender's name goes in the title and the phrase in requestType.
            // For example, sender S with a join request gives the title "S", the type " wants to
            // join your pool" and the stored title "S wants to join your pool".
            String senderName = request.getRequest_sender().getName();
            String message = "";
            if (request.getRequest_type().equals(AppConstants.JOIN_POOL_REQUEST)) {
                message = " wants to join your pool";
            } else if (request.getRequest_type().equals(AppConstants.LEAVE_POOL_REQUEST)) {
                message = " left your pool";
            } else if (request.getRequest_type().equals(AppConstants.INVITE_TO_POOL_REQUEST)) {
                message = " invited you to join pool";
            } else if (request.getRequest_type().equals(AppConstants.ADD_PICKUP_POINT_REQUEST)) {
                message = " wants to add pickup point in your pool";
            } else if (request.getRequest_type().equals(AppConstants.REMOVE_PICKUP_POINT_REQUEST)) {
                message = " wants to remove pickup point in your pool";
            }if (request.getRequest_type().equals(AppConstants.MESSAGE_REQUEST)) {
                message = " sent a message to you";
            }
            viewHolder.title.setText(senderName);
            viewHolder.requestType.setText(message);
            viewHolder.fromTo.setText("");
            request.setTitle(""+senderName+message);
        }

        return convertView;
    }

    public void setData(RequestsResponse response) {
        requestsResponse = response;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.request_section_header, null);

            viewHolder = new HeaderViewHolder();
            viewHolder.headerTitle = (RobotoTextView) convertView.findViewById(R.id.headerTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }

        // With 3 received requests, positions 0–2 show "Received" and positions 3 onward show
        // "Sent".
        if (position < requestsResponse.getReceived().size()) {
            viewHolder.headerTitle.setText("Received");
        } else {
            viewHolder.headerTitle.setText("Sent");
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows that share an id are grouped under one sticky header, so the ids split the list
        // into two groups at the received count.
        return position < requestsResponse.getReceived().size() ? 0 : 1;
    }

    @Override
    public String[] getSections() {
        return headers;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Section 0 starts at position 0; section 1, and any higher index, starts right after the
        // last received row, so 3 received requests give position 3.
        return sectionIndex >= 1 ? requestsResponse.getReceived().size() : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position < requestsResponse.getReceived().size() ? 0 : 1;
    }
}
