/*
 * Login screen that validates the email and password, runs a LoginLoader and, on success, stores
 * the session and the user in AppPreference before opening the verification screen or the main
 * screen. A forgot-password link asks for confirmation and then runs a ForgotPasswordEmailLoader
 * for the typed email, and another link switches to registration. Each request hides the content
 * first. Its callbacks show the content again and report failures by HTTP status in a snackbar.
 * The email is saved on each login attempt and filled in again when the screen is created.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.ForgotPasswordEmailLoader;
import com.valrimex.co.loaders.LoginLoader;
import com.valrimex.co.models.LoginResponse;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.ui.activities.RegisterActivity;
import com.valrimex.co.ui.activities.VerifyEmailActivity;
import com.valrimex.co.utils.AppPreference;
import com.valrimex.co.utils.Utils;
import com.devspark.robototextview.widget.RobotoEditText;
import com.google.gson.Gson;

import retrofit.RetrofitError;

public class LoginFragment extends AbstractProgressFragment implements View.OnClickListener {
    /**
     * Shared by validateInputs, the login click and the forgot-password flow; each of them reads
     * the fields again before use, so these hold what was typed at the last read.
     */
    private String email;
    private String password;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_login);
        setContentShown(true);
        getContentView().findViewById(R.id.forgotPassword).setOnClickListener(this);
        getContentView().findViewById(R.id.goToRegister).setOnClickListener(this);
        ((RobotoEditText) getContentView().findViewById(R.id.emailAddress)).setText(AppPreference.getInstance().getEmail());
        getContentView().findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                    // Content stays hidden until a LoginLoaderCallbacks method shows it again.
                    LoginFragment.this.setContentShown(false);
                    email = ((RobotoEditText) getContentView().findViewById(R.id.emailAddress)).getText().toString();
                    password = ((RobotoEditText) getContentView().findViewById(R.id.password)).getText().toString();
                    // The email is saved before the request finishes, so the field is filled in
                    // with it next time even if this attempt fails.
                    AppPreference.getInstance().setEmail(email);
                    // restartLoader, not initLoader, so each click starts a new request with the
                    // current credentials instead of reusing a finished loader under the same id.
                    LoginFragment.this.mLoaderManager.restartLoader(R.id.login_loader, null, new LoginLoaderCallbacks((AbstractActivity) LoginFragment.this.getActivity(), email, password));
                }
            }
        });
    }

    private boolean validateInputs() {
        boolean validationResponse = true;
        email = ((RobotoEditText) getContentView().findViewById(R.id.emailAddress)).getText().toString();
        password = ((RobotoEditText) getContentView().findViewById(R.id.password)).getText().toString();
        // The checks stop at the first failure and show one snackbar: an email that fails
        // Utils.isEmailCorrect is reported before any emptiness test, and the password is checked
        // only after the email has passed.
        if (!Utils.isEmailCorrect(email)) {
            showSnackbar("Invalid Email!!");
            validationResponse = false;
        } else if (TextUtils.isEmpty(email)) {
            showSnackbar("Please enter valid email address!");
            validationResponse = false;
        } else if (TextUtils.isEmpty(password)) {
            showSnackbar("Please enter password!");
            validationResponse = false;
        }

        return validationResponse;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgotPassword:
                email = ((RobotoEditText) getContentView().findViewById(R.id.emailAddress)).getText().toString();
                // Only the email is needed here; if the field is empty, a snackbar asks for it and
                // the dialog is not opened.
                if (TextUtils.isEmpty(email)) {
                    showSnackbar("Please enter email first!");
                    return;
                }
                new MaterialDialog.Builder(getActivity())
                        .title("Do you want to reset your password?")
                        .content("Are you sure?")
                        .positiveText("Yes")
                        .negativeText("Cancel")
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                LoginFragment.this.setContentShown(false);
                                // Sends the email held in the field as last read, which is the
                                // text present when the link was tapped.
                                LoginFragment.this.requestForgotPassword(email);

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
            case R.id.goToRegister:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                // Finishing the activity removes login from the back stack, so Back from
                // registration does not return here.
                getActivity().finish();
                break;
        }
    }

    private void requestForgotPassword(String email) {
        // restartLoader makes a repeated request use the email passed in now, not the email of an
        // earlier loader with the same id.
        getLoaderManager().restartLoader(R.id.forgot_password_loader, null, new ForgotPasswordLoaderCallback((AbstractActivity) getActivity(), email));
    }

    /**
     * Carries the credentials into onCreateLoader and handles the login result for the enclosing
     * fragment.
     */
    public class LoginLoaderCallbacks extends AbstractLoader.AbstractLoaderCallbacks<LoginResponse> {
        private final String email;
        private final String password;

        public LoginLoaderCallbacks(AbstractActivity activity, String email, String password) {
            super(activity);
            this.email = email;
            this.password = password;
        }

        @Override
        public void onResponse(AbstractLoader<LoginResponse> loader, LoginResponse response) {
            LoginFragment.this.setContentShown(true);
            // Stores the session id, the user id, the pooler serialised to JSON with Gson and the
            // user name, then sets the logged-in flag, all before the next screen is chosen.
            AppPreference.getInstance().setSessionId(response.getSession_id());
            AppPreference.getInstance().setUserId(response.getPooler().get_id());
            Gson gson = new Gson();
            AppPreference.getInstance().setUser(gson.toJson(response.getPooler()));
            AppPreference.getInstance().setUserName(response.getPooler().getName());
            AppPreference.getInstance().setLoggedIn(true);
            // A null session id opens VerifyEmailActivity and any other value opens MainActivity;
            // the logged-in flag is true in both cases.
            if (response.getSession_id() == null) {
                LoginFragment.this.startActivity(new Intent(LoginFragment.this.getActivity(), VerifyEmailActivity.class));
            } else {
                LoginFragment.this.startActivity(new Intent(LoginFragment.this.getActivity(), MainActivity.class));
            }
            // Finishing closes the login screen, so Back from the next screen does not return to
            // it.
            LoginFragment.this.getActivity().finish();

        }

        @Override
        public boolean onError(AbstractLoader<LoginResponse> loader, RetrofitError error) {
            boolean result = super.onError(loader, error);
            LoginFragment.this.setContentShown(true);
            // A snackbar appears only when the base onError returns false, and its result is
            // passed back unchanged. For example, status 404 gives "Email not registered!", 401
            // gives "Invalid credentials!", and any other status gives the generic message.
            if (!result) {
                if (error.getResponse().getStatus() == 404) {
                    LoginFragment.this.showSnackbar("Email not registered!");
                } else if (error.getResponse().getStatus() == 401) {
                    LoginFragment.this.showSnackbar("Invalid credentials!");
                } else {
                    LoginFragment.this.showSnackbar("OOPS, Something went wrong :(");
                }
            }
            return result;
        }

        @Override
        public Loader<LoginResponse> onCreateLoader(int id, Bundle args) {
            return new LoginLoader(LoginFragment.this.getActivity(), this.email, this.password);
        }
    }

    private class ForgotPasswordLoaderCallback extends AbstractLoader.AbstractLoaderCallbacks<String> {
        private String email;

        public ForgotPasswordLoaderCallback(AbstractActivity activity, String email) {
            super(activity);
            this.email = email;
        }

        @Override
        public void onResponse(AbstractLoader<String> loader, String response) {
            LoginFragment.this.setContentShown(true);
            LoginFragment.this.showSnackbar("New password sent via email!");
        }

        @Override
        public boolean onError(AbstractLoader<String> loader, RetrofitError error) {
            LoginFragment.this.setContentShown(true);
            boolean result = super.onError(loader, error);
            if (!result) {
                // Only 404 gets its own message here; every other status falls through to the
                // generic snackbar.
                switch (error.getResponse().getStatus()) {
                    case 404:
                        LoginFragment.this.showSnackbar("Email not registered, please register first!");
                        break;
                    default:
                        LoginFragment.this.showSnackbar("OOPS, Something went wrong :(");
                }
            }
            return result;
        }

        @Override
        public Loader<String> onCreateLoader(int id, Bundle bundle) {
            return new ForgotPasswordEmailLoader(LoginFragment.this.getActivity(), this.email);
        }
    }
}
