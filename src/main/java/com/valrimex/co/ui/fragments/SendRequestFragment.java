/*
 * Lets the user write a message tied to one of four request kinds: joining a pool, leaving it, a
 * private message, or inviting someone to a pool. The pool, the receiver and the request type come
 * from the fragment arguments, and updateView sets the labels and the confirmation question for
 * that type. The send button requires a non-empty message and then asks for confirmation. After
 * that, sendRequest restarts a loader whose callback builds the matching network loader. On
 * success each callback shows content, confirms with a snackbar and goes back one step. On error
 * it shows a generic snackbar and reports the error as handled.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.MyApplication;
import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.InviteToPoolRequestLoader;
import com.valrimex.co.loaders.JoinPoolRequestLoader;
import com.valrimex.co.loaders.LeavePoolRequestLoader;
import com.valrimex.co.loaders.SendMessageLoader;
import com.valrimex.co.models.Pool;
import com.valrimex.co.models.Pooler;
import com.valrimex.co.models.Request;
import com.valrimex.co.otto.events.MessageSentEvent;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoEditText;
import com.devspark.robototextview.widget.RobotoTextView;

import retrofit.RetrofitError;

public class SendRequestFragment extends AbstractProgressFragment implements View.OnClickListener{

    private Pooler mPooler;
    private Pool mPool;
    /**
     * Confirmation text for the dialog, set per request type by updateView.
     */
    private String mQuestion;
    private RobotoButton sendRequest;
    private RobotoTextView receiverName;
    private RobotoTextView subject;
    private RobotoEditText messageEditText;
    /**
     * One of join_pool_request, leave_pool_request, message_request or invite_to_pool_request; it
     * drives both the labels and which loader is started.
     */
    private String mRequestType;
    /**
     * Recipient for message and invite requests; join and leave show the pool owner instead.
     */
    private Pooler mReceiver;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setContentView(R.layout.fragment_send_request);
        // The form is shown right away, since nothing is loaded before the user types.
        setContentShown(true);

        // Arguments must be set because getArguments() is read directly, and request_type must be
        // non-null because updateView calls equals on it. Join and leave need pool, message needs
        // request_receiver, and invite needs both.
        mPool=(Pool)getArguments().getSerializable("pool");
        mPooler=(Pooler)getArguments().getSerializable("pooler");
        mReceiver=(Pooler)getArguments().getSerializable("request_receiver");

        mRequestType=getArguments().getString("request_type");

        sendRequest=(RobotoButton)getContentView().findViewById(R.id.sendRequest);

        receiverName=(RobotoTextView)getContentView().findViewById(R.id.receiverName);
        subject=(RobotoTextView)getContentView().findViewById(R.id.subject);

        sendRequest.setOnClickListener(this);

        messageEditText=(RobotoEditText)getContentView().findViewById(R.id.messageEditText);
        // Puts the cursor in the message field when the screen opens.
        messageEditText.requestFocus();

        updateView(mRequestType);
    }

    /**
     * Independent ifs, each keyed on one request type; a type matching none leaves the layout's
     * own labels and mQuestion null.
     */
    private void updateView(String requestType) {
        if(requestType.equals("join_pool_request")){
            mQuestion="Are you want to sure send this request?";
            setTitle("Request","Join pool");
            receiverName.setText(mPool.getOwner().getName());
            subject.setText("Join pool request");
        }
        // Leaving also relabels the button and gives the message field a hint, so the message here
        // carries the reason.
        if(requestType.equals("leave_pool_request")){
            mQuestion="Are you sure to leave this pool?";
            setTitle("Leave pool","");
            receiverName.setText(mPool.getOwner().getName());
            subject.setText("Leaving pool");
            sendRequest.setText("Leave Pool");
            messageEditText.setHint("You can specify reason why you are leaving this pool here..");
        }
        if(requestType.equals("message_request")){
            mQuestion="Are you want to send this message?";
            setTitle("Contact", "Send message");
            receiverName.setText(mReceiver.getName());
            subject.setText("Private message");
            sendRequest.setText("Send message");
        }
        // Invite names the receiver, while join and leave name the pool owner.
        if(requestType.equals("invite_to_pool_request")){
            mQuestion="Are you want to sure send this request?";
            setTitle("Request","Invite to pool");
            receiverName.setText(mReceiver.getName());
            subject.setText("Invite to pool request");
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.sendRequest:
                // An empty message only shows a snackbar; otherwise nothing is sent until the user
                // confirms.
                if(validate()){
                    new MaterialDialog.Builder(getActivity())
                            .title("Confirm")
                            .content(mQuestion)
                            .positiveText("Yes")
                            .negativeText("Cancel")
                            .callback(new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);
                                    sendRequest();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                    super.onNeutral(dialog);
                                }
                            })
                            .show();
                }
                else {
                    showSnackbar("Please enter message..");
                }
                break;
        }
    }

    private boolean validate() {
        // Only a zero-length text fails. A message of a single space passes, since
        // TextUtils.isEmpty checks only for null or length 0.
        return !TextUtils.isEmpty(messageEditText.getText().toString());
    }

    private void sendRequest() {
        // The dialog button can fire after the fragment is detached; skipping then avoids using
        // getLoaderManager and getActivity without an attached activity.
        if(isAdded()){

            // Each request type starts its own callback with the message text read at this moment.
            // Leave reuses join's loader id, so either one restarts the loader under that id.
            if(mRequestType.equals("message_request")){
                getLoaderManager().restartLoader(R.id.message_pooler_loader,null,new MessagePoolerCallback((AbstractActivity)getActivity(),mReceiver.get_id(),messageEditText.getText().toString()));
            }
            if(mRequestType.equals("join_pool_request")){
                getLoaderManager().restartLoader(R.id.join_pool_loader,null,new JoinPoolRequestCallback((AbstractActivity)getActivity(),mPool.get_id(),messageEditText.getText().toString()));
            }
            if(mRequestType.equals("leave_pool_request")){
                getLoaderManager().restartLoader(R.id.join_pool_loader,null,new LeavePoolRequestCallback((AbstractActivity)getActivity(),mPool.get_id(),messageEditText.getText().toString()));
            }
            if(mRequestType.equals("invite_to_pool_request")){
                // Invite carries both the pool id and the receiver's id.
                getLoaderManager().restartLoader(R.id.invite_to_pool_loader,null,new InviteToPoolRequestCallback((AbstractActivity)getActivity(),mPool.get_id(),mReceiver.get_id(),messageEditText.getText().toString()));
            }
        }
    }

    /**
     * Sends a private message to poolerId; on success it also announces the send on the
     * application event bus.
     */
    private class MessagePoolerCallback extends AbstractLoader.AbstractLoaderCallbacks<Request> {
        private final String poolerId;
        private final String message;

        public MessagePoolerCallback(AbstractActivity activity,String poolerId,String message) {
            super(activity);
            this.poolerId=poolerId;
            this.message=message;
        }

        @Override
        public void onResponse(AbstractLoader<Request> loader, Request response) {
            // Restores content, confirms, notifies subscribers through MessageSentEvent, then goes
            // back.
            setContentShown(true);
            showSnackbar("Message sent successfully!");
            MyApplication.getEventBus().post(new MessageSentEvent());
            // Back navigation is posted to run after this loader callback returns, because
            // fragment transactions cannot be committed from inside one.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });

        }

        @Override
        public boolean onError(AbstractLoader<Request> loader, RetrofitError error) {
            // The base handler runs for its side effects but its result is ignored; returning true
            // marks the error as handled whatever the base decided.
            super.onError(loader, error);
            setContentShown(true);
            showSnackbar("OOPS, Something went wrong :(");
            return true;
        }

        @Override
        public Loader<Request> onCreateLoader(int id, Bundle args) {
            // Uses the id and text captured when the callback was built.
            return new SendMessageLoader(getActivity(),poolerId,message);
        }
    }

    /**
     * Invites poolerId into poolId with the typed message attached.
     */
    private class InviteToPoolRequestCallback extends AbstractLoader.AbstractLoaderCallbacks<Request> {
        private final String poolId;
        private final String poolerId;
        private final String message;


        public InviteToPoolRequestCallback(AbstractActivity activity,String poolId,String poolerId,String message) {
            super(activity);
            this.poolId=poolId;
            this.poolerId=poolerId;
            this.message=message;
        }

        @Override
        public void onResponse(AbstractLoader<Request> loader, Request response) {
            setContentShown(true);
            showSnackbar("Invite to pool request sent successfully!");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });

        }

        @Override
        public boolean onError(AbstractLoader<Request> loader, RetrofitError error) {
            // Same error path as the other callbacks: content back, generic snackbar, reported as
            // handled.
            super.onError(loader, error);
            setContentShown(true);
            showSnackbar("OOPS, Something went wrong :(");
            return true;
        }

        @Override
        public Loader<Request> onCreateLoader(int id, Bundle args) {
            return new InviteToPoolRequestLoader(getActivity(),poolId,poolerId,message);
        }
    }

    /**
     * Asks to leave poolId, sending the typed reason as the message.
     */
    private class LeavePoolRequestCallback extends AbstractLoader.AbstractLoaderCallbacks<Request> {
        private final String poolId;
        private final String message;


        public LeavePoolRequestCallback(AbstractActivity activity,String poolId,String message) {
            super(activity);
            this.poolId=poolId;
            this.message=message;
        }

        @Override
        public void onResponse(AbstractLoader<Request> loader, Request response) {
            // On success the user is told they left, and the screen goes back one step.
            setContentShown(true);
            showSnackbar("You left pool successfully");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });

        }

        @Override
        public boolean onError(AbstractLoader<Request> loader, RetrofitError error) {
            super.onError(loader, error);
            setContentShown(true);
            showSnackbar("OOPS, Something went wrong :(");
            return true;
        }

        @Override
        public Loader<Request> onCreateLoader(int id, Bundle args) {
            return new LeavePoolRequestLoader(getActivity(),poolId,message);
        }
    }

    /**
     * Requests to join poolId with the typed message.
     */
    private class JoinPoolRequestCallback extends AbstractLoader.AbstractLoaderCallbacks<Request> {
        private final String poolId;
        private final String message;


        public JoinPoolRequestCallback(AbstractActivity activity,String poolId,String message) {
            super(activity);
            this.poolId=poolId;
            this.message=message;
        }

        @Override
        public void onResponse(AbstractLoader<Request> loader, Request response) {
            setContentShown(true);
            showSnackbar("Join pool request sent successfully");
           mHandler.post(new Runnable() {
               @Override
               public void run() {
                   getActivity().onBackPressed();
               }
           });

        }

        @Override
        public boolean onError(AbstractLoader<Request> loader, RetrofitError error) {
            super.onError(loader, error);
            setContentShown(true);
            showSnackbar("OOPS, Something went wrong :(");
            return true;
        }

        @Override
        public Loader<Request> onCreateLoader(int id, Bundle args) {
            // The loader gets the pool id and message captured at construction, not re-read from
            // the field.
            return new JoinPoolRequestLoader(getActivity(),poolId,message);
        }
    }
}
