/*
 * Shows the signed-in user's profile, which is read from preferences as JSON, and lets the user
 * edit and resubmit it. The form starts read-only, and the same button switches between "Edit
 * profile" and "Save Profile". On save, validate() checks the fields and picks the gender string,
 * and then updateProfileRequest() starts the update loader. When the server responds, the returned
 * user replaces the stored JSON and the form goes back to read-only. The mEditEnabled flag tells
 * onClick which of the two roles the button is playing.
 */
package com.valrimex.co.ui.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.UpdateProfileLoader;
import com.valrimex.co.models.Pooler;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.utils.AppPreference;
import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoEditText;
import com.devspark.robototextview.widget.RobotoRadioButton;
import com.google.gson.Gson;

import org.apache.commons.io.IOUtils;

import retrofit.RetrofitError;

public class ProfileFragment extends AbstractProgressFragment implements View.OnClickListener {
    private RobotoEditText nameEditText;
    private RobotoEditText statusEditText;
    private RobotoEditText mobileNumberEditText;
    private RobotoRadioButton maleRadioButton;
    private RobotoRadioButton femaleRadioButton;
    private RobotoButton updateProfileButton;
    /**
     * The user as read from preferences when the fragment starts; it is only used to fill the
     * form.
     */
    private Pooler mPooler;
    /**
     * Mirrors the last value passed to setEditEnabled, so onClick can tell a save tap from an edit
     * tap.
     */
    private boolean mEditEnabled;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_edit_pooler);
        setTitle("My Profile", "");

        setContentShown(true);

        // Keeps the keyboard closed while the form is read-only, and pans rather than resizes the
        // window when it does open.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        Gson gson = new Gson();
        // This is the same preference that onResponse overwrites after a successful update, so the
        // next time the form is shown it holds the server's copy.
        mPooler = gson.fromJson(AppPreference.getInstance().getUser(), Pooler.class);

        nameEditText = (RobotoEditText) getContentView().findViewById(R.id.nameEditText);
        statusEditText = (RobotoEditText) getContentView().findViewById(R.id.statusEditText);
        mobileNumberEditText = (RobotoEditText) getContentView().findViewById(R.id.mobileNumberEditText);
        maleRadioButton = (RobotoRadioButton) getContentView().findViewById(R.id.maleRadioButton);
        femaleRadioButton = (RobotoRadioButton) getContentView().findViewById(R.id.femaleRadioButton);
        updateProfileButton = (RobotoButton) getContentView().findViewById(R.id.updateProfileButton);
        updateProfileButton.setOnClickListener(this);

        nameEditText.setText(mPooler.getName());
        mobileNumberEditText.setText(mPooler.getMobile_number());
        statusEditText.setText(mPooler.getStatus());
        // Any gender value other than "male" checks the female button.
        if (mPooler.getGender().equals("male")) {
            maleRadioButton.setChecked(true);
        } else {
            femaleRadioButton.setChecked(true);
        }
        // The form always starts read-only; the user must tap the button once to unlock it.
        setEditEnabled(false);
    }

    /**
     * Locks or unlocks every input together, greys the text when locked, and relabels the shared
     * button so that onClick acts on the current mode.
     */
    private void setEditEnabled(boolean value) {
        nameEditText.setEnabled(value);
        statusEditText.setEnabled(value);
        mobileNumberEditText.setEnabled(value);
        int textColor;
        if (value) {
            // The status picker is attached only in edit mode, so tapping status on a locked form
            // opens no dialog.
            statusEditText.setOnClickListener(this);
            textColor = getActivity().getResources().getColor(R.color.black);
        } else {
            statusEditText.setOnClickListener(null);
            textColor = getActivity().getResources().getColor(R.color.dark_grey);
        }

        nameEditText.setTextColor(textColor);
        mobileNumberEditText.setTextColor(textColor);
        statusEditText.setTextColor(textColor);

        maleRadioButton.setEnabled(value);
        femaleRadioButton.setEnabled(value);

        mEditEnabled = value;

        if (value) {
            updateProfileButton.setText("Save Profile");
        } else {
            updateProfileButton.setText("Edit profile");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updateProfileButton:
                // The first tap only unlocks the form; a tap while unlocked validates and sends
                // the update.
                if (mEditEnabled) {
                    if (validate()) {
                        updateProfileRequest();
                    } else {
                        showSnackbar("All fields are mandatory!");
                    }
                } else {
                    setEditEnabled(true);
                }
                break;
            case R.id.statusEditText:
                // Status is filled only from this fixed two-item list, and the chosen item's text
                // is written into the field.
                new MaterialDialog.Builder(getActivity())
                        .title("Select your status")
                        .items("Seeking pool", "Seeking poolers")
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                statusEditText.setText(text);
                            }
                        })
                        .show();
                break;
        }
    }

    private void updateProfileRequest() {
        setContentShown(false);
        // The current field text is passed into the callback now, so the loader sends these
        // values. restartLoader drops any earlier loader with this id so it cannot deliver stale
        // data. genderString must already be set by validate().
        getLoaderManager().restartLoader(R.id.update_profile_loader, null, new UpdateProfileCallback((AbstractActivity) getActivity(), nameEditText.getText().toString(), genderString, mobileNumberEditText.getText().toString(), statusEditText.getText().toString()));
    }

    /**
     * Written only by validate() and read by updateProfileRequest(), so validate() has to run
     * first.
     */
    private String genderString;

    private boolean validate() {
        // Every text field must be non-empty and one gender button must be checked; otherwise
        // nothing is set and the caller shows the mandatory-fields message.
        if (TextUtils.isEmpty(nameEditText.getText().toString())
                || TextUtils.isEmpty(mobileNumberEditText.getText().toString())
                || TextUtils.isEmpty(statusEditText.getText().toString())
                || !(maleRadioButton.isChecked() || femaleRadioButton.isChecked())) {
            return false;
        }

        if (maleRadioButton.isChecked()) genderString = "male";
        if (femaleRadioButton.isChecked()) genderString = "female";
        return true;
    }

    /**
     * Holds one update request's values and creates the loader that sends them.
     */
    private class UpdateProfileCallback extends AbstractLoader.AbstractLoaderCallbacks<Pooler> {

        private final String gender;
        private final String mobileNumber;
        private final String status;
        private final String name;

        public UpdateProfileCallback(AbstractActivity activity, String name, String gender, String mobileNumber, String status) {
            super(activity);
            this.name = name;
            this.gender = gender;
            this.mobileNumber = mobileNumber;
            this.status = status;
        }

        @Override
        public void onResponse(AbstractLoader<Pooler> loader, Pooler response) {
            setContentShown(true);
            Gson gson = new Gson();
            // Saves the server's version of the user as the new stored profile, and keeps the
            // separately stored name in step with it.
            AppPreference.getInstance().setUser(gson.toJson(response));
            AppPreference.getInstance().setUserName(response.getName());
            showSnackbar("Profile updated successfully!");
            setEditEnabled(false);
        }

        @Override
        public boolean onError(AbstractLoader<Pooler> loader, RetrofitError error) {
            // The base class gets the first chance to handle the error; only an unhandled one
            // shows the raw response body.
            boolean handled = super.onError(loader, error);
            setContentShown(true);
            String message = "";
            if (!handled) {
                try {
                    // The body's JSON brackets, braces and colons are replaced with spaces to make
                    // a readable snackbar. For example, {"error":["taken"]} becomes  "error"
                    // "taken"  . If reading the body fails, the message stays empty.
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
        public Loader<Pooler> onCreateLoader(int id, Bundle args) {
            // Builds the request from the values captured when this callback was created.
            return new UpdateProfileLoader(getActivity(), name, gender, mobileNumber, status);
        }
    }
}
