/*
 * Shows one request or message taken from the hosting RequestDetailActivity and lets the current
 * user act on it. onActivityCreated fills the views from mRequest and compares the stored user id
 * with the sender's id to decide whether the other party is the sender or the receiver. The same
 * comparison decides which action buttons appear and whose profile or contact screen opens.
 * Accept, reject and withdraw all go through processRequest, which restarts one loader; its
 * callback finishes the activity on success or shows the server's error body on failure. Tapping
 * the pool opens a new activity, while the location, profile and contact screens are pushed onto
 * the back stack.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.ProcessRequestLoader;
import com.valrimex.co.models.Request;
import com.valrimex.co.ui.activities.AbstractActionBarActivity;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.activities.PoolDetailActivity;
import com.valrimex.co.ui.activities.RequestDetailActivity;
import com.valrimex.co.utils.AppPreference;
import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoTextView;

import org.apache.commons.io.IOUtils;

import retrofit.RetrofitError;

public class RequestDetailFragment extends AbstractProgressFragment implements View.OnClickListener{

    private RobotoTextView requestTitle;
    private RobotoTextView requestStatusText;
    private RobotoTextView createdText;
    private RobotoTextView updatedText;
    private RobotoTextView messageText;
    private RobotoTextView poolName;
    private RobotoTextView locationName;
    private RobotoButton contactSenderReceiver;
    private RobotoTextView senderReceiverLabel;
    private RobotoTextView senderReceiverName;
    /**
     * Taken from the host activity rather than from fragment arguments, so this fragment only
     * works inside RequestDetailActivity; every click handler reads it.
     */
    private Request mRequest;
    /**
     * Compared against the request sender's _id to decide the viewer's role; a match means the
     * viewer sent the request.
     */
    private String mUserId;
    private RobotoButton acceptRequest;
    private RobotoButton rejectRequest;
    private RobotoButton withdrawRequest;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_request_detail);
        setContentShown(true);
        // Both fields must be set before updateRequestActionsButtons runs below, because it calls
        // mRequest.getRequest_status() and mUserId.equals(...).
        mRequest = ((RequestDetailActivity)getActivity()).getRequest();
        mUserId = AppPreference.getInstance().getUserId();

        // Only the exact type "message_request" gets the message title; any other type, including
        // an unknown one, is treated as a request.
        if(mRequest.getRequest_type().equals("message_request"))
            setTitle("Message Details", "");
        else
            setTitle("Request Details", "");

        requestTitle = (RobotoTextView)getContentView().findViewById(R.id.requestTitle);
        requestStatusText = (RobotoTextView)getContentView().findViewById(R.id.requestStatusText);
        createdText = (RobotoTextView)getContentView().findViewById(R.id.createdText);
        updatedText = (RobotoTextView)getContentView().findViewById(R.id.updatedText);
        messageText = (RobotoTextView)getContentView().findViewById(R.id.messageText);
        poolName = (RobotoTextView)getContentView().findViewById(R.id.poolName);
        locationName = (RobotoTextView)getContentView().findViewById(R.id.locationName);
        senderReceiverLabel = (RobotoTextView)getContentView().findViewById(R.id.senderReceiverLabel);
        senderReceiverName = (RobotoTextView)getContentView().findViewById(R.id.senderReceiverName);


        acceptRequest = (RobotoButton)getContentView().findViewById(R.id.acceptRequest);
        rejectRequest = (RobotoButton)getContentView().findViewById(R.id.rejectRequest);
        contactSenderReceiver = (RobotoButton)getContentView().findViewById(R.id.contactSenderReceiver);
        withdrawRequest = (RobotoButton)getContentView().findViewById(R.id.withdrawRequest);

        getContentView().findViewById(R.id.senderReceiverContainer).setOnClickListener(this);
        getContentView().findViewById(R.id.locationContainer).setOnClickListener(this);
        getContentView().findViewById(R.id.poolContainer).setOnClickListener(this);

        acceptRequest.setOnClickListener(this);
        rejectRequest.setOnClickListener(this);
        withdrawRequest.setOnClickListener(this);
        contactSenderReceiver.setOnClickListener(this);

        // Runs only after the four buttons have been looked up, since it sets their visibility
        // directly.
        updateRequestActionsButtons();

        requestTitle.setText(mRequest.getTitle());
        // Messages have no status to show, so the status line is blanked rather than hidden.
        if(mRequest.getRequest_type().equals("message_request"))
            requestStatusText.setText("");
        else
            requestStatusText.setText(mRequest.getRequest_status());

        createdText.setText("created at: " + mRequest.getCreated_at());
        updatedText.setText("last updated on: " + mRequest.getUpdated_at());
        messageText.setText(mRequest.getMessage());

        // A missing pool or address hides the whole tappable row, so its click handler cannot be
        // reached for that request.
        if(mRequest.getPool() != null)
            poolName.setText(mRequest.getPool().getName());
        else
            getContentView().findViewById(R.id.poolContainer).setVisibility(View.GONE);

        if (mRequest.getAddress() != null)
            locationName.setText(mRequest.getAddress().getName());
        else
            getContentView().findViewById(R.id.locationContainer).setVisibility(View.GONE);

        // Names the other party: if the viewer's id equals the sender's id, the receiver is shown,
        // otherwise the sender. For example, a request from A to B shows "Receiver: B" to A and
        // "Sender: A" to B.
        if(mUserId.equals(mRequest.getRequest_sender().get_id()))
        {
            senderReceiverLabel.setText("Receiver");
            senderReceiverName.setText(mRequest.getRequest_receiver().getName());
        }
        else
        {
            senderReceiverLabel.setText("Sender");
            senderReceiverName.setText(mRequest.getRequest_sender().getName());
        }
    }

    /**
     * Only a pending, non-message request shows any buttons. Its sender sees Withdraw alone, and
     * anyone else sees Accept and Reject. Every other status, and every message, hides all three;
     * for example, status "accepted" hides everything no matter who is viewing.
     */
    private void updateRequestActionsButtons() {
        if(mRequest.getRequest_status().equals("pending"))
        {
            if(mRequest.getRequest_type().equals("message_request"))
            {
                acceptRequest.setVisibility(View.GONE);
                rejectRequest.setVisibility(View.GONE);
                withdrawRequest.setVisibility(View.GONE);
            }
            else
            {
                if(mUserId.equals(mRequest.getRequest_sender().get_id()))
                {
                    acceptRequest.setVisibility(View.GONE);
                    rejectRequest.setVisibility(View.GONE);
                    withdrawRequest.setVisibility(View.VISIBLE);
                }
                else
                {
                    acceptRequest.setVisibility(View.VISIBLE);
                    rejectRequest.setVisibility(View.VISIBLE);
                    withdrawRequest.setVisibility(View.GONE);
                }
            }
        }else
        {
            acceptRequest.setVisibility(View.GONE);
            rejectRequest.setVisibility(View.GONE);
            withdrawRequest.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each id maps to one action; the three request buttons differ only in the action string
        // passed to processRequest.
        switch (v.getId())
        {
            case R.id.poolContainer:
                openPool();
                break;
            case R.id.locationContainer:
                openLocationDetail();
                break;
            case R.id.senderReceiverContainer:
                openPoolerProfile();
                break;
            case R.id.contactSenderReceiver:
                openContactSenderReceiver();
                break;
            case R.id.acceptRequest:
                processRequest("accept");
                break;
            case R.id.rejectRequest:
                processRequest("reject");
                break;
            case R.id.withdrawRequest:
                processRequest("withdraw");
                break;
        }
    }

    /**
     * Opens a SendRequestFragment addressed to the other party, using the same sender/receiver
     * test as the profile row. The type is forced to "message_request" whatever this request's own
     * type is.
     */
    private void openContactSenderReceiver() {
        SendRequestFragment sendRequestFragment = new SendRequestFragment();
        Bundle bundle = new Bundle();
        if(mUserId.equals(mRequest.getRequest_sender().get_id()))
            bundle.putSerializable("request_receiver", mRequest.getRequest_receiver());
        else
            bundle.putSerializable("request_receiver", mRequest.getRequest_sender());
        bundle.putString("request_type", "message_request");
        sendRequestFragment.setArguments(bundle);
        ((AbstractActionBarActivity)getActivity()).addWithBackStackFragment(this, sendRequestFragment);
    }



    private void openLocationDetail() {
        LocationDetailFragment locationDetailFragment = new LocationDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("pool_location", mRequest.getAddress());
        locationDetailFragment.setArguments(bundle);
        ((AbstractActionBarActivity)getActivity()).addWithBackStackFragment(this, locationDetailFragment);
    }

    /**
     * Unlike the other destinations, the pool opens in its own PoolDetailActivity rather than on
     * this activity's back stack.
     */
    private void openPool() {
        Intent intent = new Intent(getActivity(), PoolDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("pool", mRequest.getPool());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openPoolerProfile() {
        PoolerDetailFragment poolerDetailFragment = new PoolerDetailFragment();
        Bundle bundle = new Bundle();
        if(mUserId.equals(mRequest.getRequest_sender().get_id()))
            bundle.putSerializable("pooler", mRequest.getRequest_receiver());
        else
            bundle.putSerializable("pooler", mRequest.getRequest_sender());
        poolerDetailFragment.setArguments(bundle);
        ((AbstractActionBarActivity)getActivity()).addWithBackStackFragment(this, poolerDetailFragment);
    }



    /**
     * Content is marked not shown until a callback shows it again. Restarting under the fixed
     * loader id replaces any earlier load with that id, so a later tap starts a fresh call with
     * its own action.
     */
    private void processRequest(String action)
    {
        setContentShown(false);
        getLoaderManager().restartLoader(R.id.process_request_loader,
                null,
                new ProcessRequestCallback((AbstractActivity) getActivity(), mRequest.get_id(), action));
    }

    /**
     * Carries the request id and action into onCreateLoader, which builds the ProcessRequestLoader
     * from them.
     */
    private class ProcessRequestCallback extends AbstractLoader.AbstractLoaderCallbacks<Request> {
        private final String requestId;
        private final String action;

        public ProcessRequestCallback(AbstractActivity activity, String requestId, String action) {
            super(activity);
            this.requestId = requestId;
            this.action = action;
        }

        @Override
        public void onResponse(AbstractLoader<Request> loader, Request response) {
            setContentShown(true);
            showSnackbar("Success!");
            // On success the whole detail activity closes, returning the user to the screen that
            // started it.
            getActivity().finish();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });

        }

        @Override
        public boolean onError(AbstractLoader<Request> loader, RetrofitError error) {
            // The base class is asked first. This method reads and shows the error body itself
            // only when the base class returns false, and it passes that result back unchanged.
            boolean result = super.onError(loader, error);

            if (!result) {
                // show the raw error body with the JSON punctuation blanked out
                String message = "";
                try {
                    // Any failure here, such as a missing response or body, is caught and leaves
                    // message empty, so the snackbar gets empty text.
                    message = IOUtils.toString(error.getResponse().getBody().in());
                    // Braces, brackets and colons become spaces so a JSON body reads as words:
                    // {"error":"Not found"} becomes  "error" "Not found"  with the quotes kept.
                    message = message.replace("{", " ");
                    message = message.replace("}", " ");
                    message = message.replace("[", " ");
                    message = message.replace("]", " ");
                    message = message.replace(":", " ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showSnackbar(message);
            }
            // Runs on both branches so the content is shown again after any error.
            setContentShown(true);
            return result;
        }

        @Override
        public Loader<Request> onCreateLoader(int id, Bundle args) {
            // Called by the loader manager on each restart; the id and args are not used.
            return new ProcessRequestLoader(getActivity(), requestId, action);
        }
    }
}
