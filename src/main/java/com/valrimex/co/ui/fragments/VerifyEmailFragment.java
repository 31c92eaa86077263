/*
 * Shows the email address saved in AppPreference that is waiting for verification, with three
 * actions: go to login, register again, or resend the activation mail. Login and register open
 * their activity and finish this one, so Back does not return here. Resending asks for
 * confirmation, hides the content and runs a loader whose callback shows the content again and
 * reports success or, by HTTP status, the failure.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.ResendActivationEmailLoader;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.activities.LoginActivity;
import com.valrimex.co.ui.activities.RegisterActivity;
import com.valrimex.co.utils.AppPreference;
import com.devspark.robototextview.widget.RobotoTextView;

import retrofit.RetrofitError;

public class VerifyEmailFragment extends AbstractProgressFragment implements View.OnClickListener {

    private String email;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read once here; the resend callback captures this value, so a later change in
        // preferences is not picked up until the fragment is created again.
        email = AppPreference.getInstance().getEmail();
        setContentView(R.layout.fragment_verify_email);
        setContentShown(true);
        ((RobotoTextView) getContentView().findViewById(R.id.emailAddress)).setText(email);
        getContentView().findViewById(R.id.goToLogin).setOnClickListener(this);
        getContentView().findViewById(R.id.resendMail).setOnClickListener(this);
        getContentView().findViewById(R.id.enterAgain).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goToLogin:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
                break;

            case R.id.enterAgain:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                getActivity().finish();
                break;

            case R.id.resendMail:
                new MaterialDialog.Builder(getActivity()).title("Resend account activation email")
                        .content("Are you sure?")
                        .positiveText("Yes")
                        .negativeText("Cancel")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // Content is hidden before the request and shown again in both
                                // onResponse and onError of the callback.
                                setContentShown(false);
                                requestResendMail(email);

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
                break;
        }
    }

    private void requestResendMail(String email) {
        // restartLoader replaces any loader with this id, so each confirmed resend starts a new
        // request.
        getLoaderManager().restartLoader(R.id.join_pool_loader, null, new ResendEmailLoaderCallback((AbstractActivity) getActivity(), email));
    }

    private class ResendEmailLoaderCallback extends AbstractLoader.AbstractLoaderCallbacks<String> {

        private String email;

        /**
         * The email is kept so onCreateLoader can pass it to the loader when restartLoader creates
         * it.
         */
        public ResendEmailLoaderCallback(AbstractActivity activity, String email) {
            super(activity);
            this.email = email;
        }

        @Override
        public void onResponse(AbstractLoader<String> loader, String response) {
            setContentShown(true);
            showSnackbar("Activation email resent successfully!");
        }

        @Override
        public boolean onError(AbstractLoader<String> loader, RetrofitError error) {
            // When the base handler returns false, the HTTP status picks the message: 404 means
            // the address is not registered, and any other status gets a generic message.
            boolean result = super.onError(loader, error);
            setContentShown(true);
            if (!result)
                switch (error.getResponse().getStatus()) {
                    case 404:
                        showSnackbar("Email not registered, please register first!");
                        break;
                    default:
                        showSnackbar("OOPS, Something went wrong :(");
                        break;
                }
            return result;
        }

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new ResendActivationEmailLoader(getActivity(), email);
        }
    }
}
