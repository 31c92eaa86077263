/*
 * Signup screen: it collects name, email, mobile number, password, status and gender, then sends
 * them through the register loader. validateInputs() copies the fields into member strings and
 * sets either the gender or an error message; onCreateLoader later reads those same strings. On
 * success the response's session and user are saved to preferences, the user is also kept as
 * unverified, and the email-verification screen is opened. When the screen is reopened,
 * tryToPopulateFields() refills the form from that unverified record. linkifyHtml is a standalone
 * helper for turning HTML into linked text.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.RegisterLoader;
import com.valrimex.co.models.LoginResponse;
import com.valrimex.co.models.Pooler;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.activities.LoginActivity;
import com.valrimex.co.ui.activities.VerifyEmailActivity;
import com.valrimex.co.utils.AppPreference;
import com.valrimex.co.utils.Utils;
import com.devspark.robototextview.widget.RobotoEditText;
import com.devspark.robototextview.widget.RobotoRadioButton;
import com.devspark.robototextview.widget.RobotoTextView;
import com.google.gson.Gson;

import org.apache.commons.io.IOUtils;

import retrofit.RetrofitError;

public class RegisterFragment extends AbstractProgressFragment implements View.OnClickListener {

    private RobotoEditText mNameEditText;
    private RobotoEditText mEmailEditText;
    private RobotoEditText mMobileNumberEditText;
    private RobotoEditText mPasswordEditText;
    private RobotoEditText mStatusEditText;
    /**
     * The snackbar text for a failed validation. It is only replaced when validateInputs finds a
     * specific problem; otherwise it keeps its current value.
     */
    private String mErrorMessage = "Incorrect details";
    /**
     * These values are set by validateInputs() and read later by onCreateLoader, so they hold
     * whatever was in the form at the last register tap.
     */
    private String mStatus;
    private String mPassword;
    private String mMobileNumber;
    private String mEmail;
    private String mName;
    private String mGender;
    private RadioGroup mGenderRadioGroup;

    /**
     * Takes a string holding HTML code for formatting, and the linkify mask
     * as defined in android.text.util.Linkify, and returns a Spannable with HTML formatting
     * and link-markups.
     *
     * @param html         The html-formatted string to linkify
     * @param linkifyMask  the linkify-mask as given to Linkify.addLinks (or Linkify.MASK_ALL)
     * @return The html/linkify formatted Spanned
     */
    public static Spannable linkifyHtml(String html, int linkifyMask) {
        Spanned text = Html.fromHtml(html);
        // The HTML anchor spans are captured first because Linkify.addLinks removes existing
        // URLSpans from the buffer it changes.
        URLSpan[] currentSpans = text.getSpans(0, text.length(), URLSpan.class);

        SpannableString buffer = new SpannableString(text);
        Linkify.addLinks(buffer, linkifyMask);

        // Puts the original anchor spans back at the same offsets, so both HTML links and
        // auto-detected links end up in the result.
        for (URLSpan span : currentSpans) {
            int end = text.getSpanEnd(span);
            int start = text.getSpanStart(span);
            buffer.setSpan(span, start, end, 0);
        }

        return buffer;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_register);
        setContentShown(true);
        mNameEditText = (RobotoEditText) getContentView().findViewById(R.id.name);
        mEmailEditText = (RobotoEditText) getContentView().findViewById(R.id.emailAddress);
        mMobileNumberEditText = (RobotoEditText) getContentView().findViewById(R.id.mobileNumber);
        mPasswordEditText = (RobotoEditText) getContentView().findViewById(R.id.password);
        mStatusEditText = (RobotoEditText) getContentView().findViewById(R.id.statusEditText);
        mGenderRadioGroup = (RadioGroup) getContentView().findViewById(R.id.genderRadioGroup);

        // Fills the form only when an unverified user was saved by an earlier registration;
        // otherwise the fields stay empty.
        tryToPopulateFields();

        getContentView().findViewById(R.id.statusEditText).setOnClickListener(this);
        getContentView().findViewById(R.id.goToLogin).setOnClickListener(this);
        // This text only displays the link; actually opening the page is done by the click
        // listener below.
        String termsHtml = "By registering i am agreeing to <a href='http://www.ridesharing.example/tnc.html'>Terms &amp; Conditions</a>";
        ((RobotoTextView) (getContentView().findViewById(R.id.goToTnc)))
                .setText(Html.fromHtml(termsHtml));
        getContentView().findViewById(R.id.goToTnc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ridesharing.example/tnc.html"));
                startActivity(browserIntent);
            }
        });

        (getContentView().findViewById(R.id.registerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                    setContentShown(false);
                    // The email is stored before the request is sent, so it is in preferences even
                    // if registration then fails.
                    AppPreference.getInstance().setEmail(mEmail);
                    // validateInputs() has just filled the member fields, which onCreateLoader
                    // reads to build the request.
                    mLoaderManager.restartLoader(R.id.register_loader, null, new RegisterLoaderCallbacks((AbstractActivity) getActivity()));
                } else {
                    showSnackbar(mErrorMessage);
                }
            }
        });
    }

    private void tryToPopulateFields() {
        if (!TextUtils.isEmpty(AppPreference.getInstance().getUnverifiedUser())) {
            Gson gson = new Gson();
            Pooler pooler = gson.fromJson(AppPreference.getInstance().getUnverifiedUser(), Pooler.class);
            mNameEditText.setText(pooler.getName());
            mEmailEditText.setText(pooler.getEmail());
            mMobileNumberEditText.setText(pooler.getMobile_number());
            mStatusEditText.setText(pooler.getStatus());
            // Checks the matching gender button only when the value is exactly "male" or "female";
            // any other value leaves both unchecked.
            if (pooler.getGender().equals("male")) {
                ((RobotoRadioButton) getContentView().findViewById(R.id.maleRadioButton)).setChecked(true);
            }
            if (pooler.getGender().equals("female")) {
                ((RobotoRadioButton) getContentView().findViewById(R.id.femaleRadioButton)).setChecked(true);
            }
        }
    }

    private boolean validateInputs() {
        // All fields are copied into members first, even if validation then fails.
        mName = mNameEditText.getText().toString();
        mEmail = mEmailEditText.getText().toString();
        mMobileNumber = mMobileNumberEditText.getText().toString();
        mPassword = mPasswordEditText.getText().toString();
        mStatus = mStatusEditText.getText().toString();
        // The email format is checked before emptiness. A badly formed email is reported first,
        // even when other fields are also empty.
        if (!Utils.isEmailCorrect(mEmail)) {
            mErrorMessage = "Invalid Email!!";
        } else if (TextUtils.isEmpty(mName) || TextUtils.isEmpty(mStatus) || TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mPassword) || TextUtils.isEmpty(mMobileNumber)) {
            // Each later line overrides the earlier ones, so the first empty field in form order
            // wins. For example, an empty name plus an empty password gives "Please enter name".
            mErrorMessage = TextUtils.isEmpty(mStatus) ? "Please select status" : mErrorMessage;
            mErrorMessage = TextUtils.isEmpty(mPassword) ? "Please enter password" : mErrorMessage;
            mErrorMessage = TextUtils.isEmpty(mMobileNumber) ? "Please enter mobile number" : mErrorMessage;
            mErrorMessage = TextUtils.isEmpty(mEmail) ? "Please enter email" : mErrorMessage;
            mErrorMessage = TextUtils.isEmpty(mName) ? "Please enter name" : mErrorMessage;
        } else {
            // Gender comes from whichever radio button is checked. If none is checked, the default
            // branch is used.
            switch (mGenderRadioGroup.getCheckedRadioButtonId()) {
                case R.id.maleRadioButton:
                    mGender = "male";
                    return true;
                case R.id.femaleRadioButton:
                    mGender = "female";
                    return true;
                default:
                    mErrorMessage = "Please select gender";
                    return false;
            }
        }
        // This line is reached from both error branches above; only the gender switch can return
        // true.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.statusEditText:
                new MaterialDialog.Builder(getActivity())
                        .title("Select your status")
                        .items("Seeking pool", "Seeking poolers")
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                ((RobotoEditText) getContentView().findViewById(R.id.statusEditText)).setText(text);
                            }
                        })
                        .show();
                break;
            case R.id.goToLogin:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
                break;
        }
    }

    public class RegisterLoaderCallbacks extends AbstractLoader.AbstractLoaderCallbacks<LoginResponse> {

        public RegisterLoaderCallbacks(AbstractActivity activity) {
            super(activity);
        }

        @Override
        public void onResponse(AbstractLoader<LoginResponse> loader, LoginResponse response) {
            setContentShown(true);
            // The user counts as logged in right away, with the session id and user saved before
            // the email is verified.
            AppPreference.getInstance().setLoggedIn(true);
            AppPreference.getInstance().setUserId(response.getPooler().get_id());
            Gson gson = new Gson();
            AppPreference.getInstance().setUser(gson.toJson(response.getPooler()));
            AppPreference.getInstance().setUserName(response.getPooler().getName());
            AppPreference.getInstance().setSessionId(response.getSession_id());
            // Keep the pooler as unverified until the email is verified.
            Pooler unverifiedPooler = response.getPooler();
            unverifiedPooler.setEmail(mEmail);
            // This unverified copy is what tryToPopulateFields reads if the registration screen is
            // shown again.
            AppPreference.getInstance().setUnverifiedUser(gson.toJson(response.getPooler()));
            // The activity is finished so the back button cannot return to the filled-in form.
            startActivity(new Intent(getActivity(), VerifyEmailActivity.class));
            getActivity().finish();
        }

        @Override
        public boolean onError(AbstractLoader<LoginResponse> loader, RetrofitError error) {
            // The base class gets the first chance to handle the error. If it declines, the body
            // is shown with its JSON brackets, braces and colons replaced by spaces; if reading
            // the body fails, an empty message is shown.
            boolean handled = super.onError(loader, error);
            setContentShown(true);
            String message = "";
            if (!handled) {
                try {
                    message = IOUtils.toString(error.getResponse().getBody().in());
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
            return handled;
        }

        @Override
        public Loader<LoginResponse> onCreateLoader(int id, Bundle args) {
            // Reads the values that validateInputs() saved at the time of the register tap.
            return new RegisterLoader(getActivity(), mEmail, mPassword, mName, mGender, mMobileNumber, mStatus);
        }
    }
}
