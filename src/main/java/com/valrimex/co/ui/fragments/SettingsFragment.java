/*
 * Shows the settings screen: rows that open the profile, sharing, FAQ and mail screens or log out,
 * and three switches that mirror flags of the user stored as JSON in AppPreference. Toggling a
 * switch records which flag changed and its new value in fields, then restarts one loader whose
 * callback reads those fields to choose the matching update loader. A successful update stores the
 * returned user and redraws the switches from it, and a failure redraws them from the old stored
 * user, so the switches end up showing the saved state. Logout runs its own loader after a
 * confirmation dialog.
 */
package com.valrimex.co.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.afollestad.materialdialogs.MaterialDialog;
import com.valrimex.co.R;
import com.valrimex.co.loaders.AbstractLoader;
import com.valrimex.co.loaders.LogoutLoader;
import com.valrimex.co.loaders.UpdateEmailSuggestionsStatusLoader;
import com.valrimex.co.loaders.UpdateNotificationsSuggestionsStatusLoader;
import com.valrimex.co.loaders.UpdateProfileStatusLoader;
import com.valrimex.co.models.Pooler;
import com.valrimex.co.ui.activities.AbstractActivity;
import com.valrimex.co.ui.activities.LoginActivity;
import com.valrimex.co.ui.activities.ProfileActivity;
import com.valrimex.co.utils.AppPreference;
import com.google.gson.Gson;

import org.apache.commons.io.IOUtils;

import retrofit.RetrofitError;

public class SettingsFragment extends AbstractProgressFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Switch profileSwitch;
    private Switch emailSwitch;
    private Switch notificationSwitch;
    /**
     * Last user parsed from preferences, replaced on each updateSwitchesState call.
     */
    private Pooler mPooler;
    /**
     * Which of the three flags the pending update targets; onCheckedChanged sets exactly one of
     * them true before the loader restarts, and UpdateProfileFlagsCallback.onCreateLoader reads
     * them.
     */
    private boolean profileRequest;
    private boolean emailSuggesstionRequest;
    private boolean notificationSuggesstionRequest;
    /**
     * Requested new value of each flag, passed to the chosen update loader; only the one matching
     * the set request flag is read.
     */
    private boolean is_profile_active;
    private boolean is_email_suggestions_active;
    private boolean is_notification_suggestions_active;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_settings);
        setContentShown(true);
        getContentView().findViewById(R.id.profile_label).setOnClickListener(this);
        getContentView().findViewById(R.id.invite_friends).setOnClickListener(this);
        getContentView().findViewById(R.id.faqs).setOnClickListener(this);
        getContentView().findViewById(R.id.contact_us).setOnClickListener(this);
        getContentView().findViewById(R.id.log_out_label).setOnClickListener(this);

        profileSwitch = (Switch) getContentView().findViewById(R.id.profile_switch);
        emailSwitch = (Switch) getContentView().findViewById(R.id.email_suggesstions_switch);
        notificationSwitch = (Switch) getContentView().findViewById(R.id.notification_suggesstions_switch);
        updateSwitchesState();
    }

    /**
     * Loads the stored user and sets each switch from it. Listeners are removed first and restored
     * after, because setChecked on a switch with a listener calls onCheckedChanged, which would
     * send another update for a value that came from the store. If parsing gives null, the
     * switches keep their current positions.
     */
    private void updateSwitchesState() {
        mPooler = new Gson().fromJson(AppPreference.getInstance().getUser(), Pooler.class);
        profileSwitch.setOnCheckedChangeListener(null);
        emailSwitch.setOnCheckedChangeListener(null);
        notificationSwitch.setOnCheckedChangeListener(null);
        if (mPooler != null) {
            profileSwitch.setChecked(mPooler.is_profile_active());
            emailSwitch.setChecked(mPooler.is_email_suggestions_active());
            notificationSwitch.setChecked(mPooler.is_notification_suggestions_active());
        }
        profileSwitch.setOnCheckedChangeListener(this);
        emailSwitch.setOnCheckedChangeListener(this);
        notificationSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // Routes taps on the setting rows; log out does not act at once but opens a confirmation
        // dialog first.
        switch (view.getId()) {
            case R.id.profile_label:
                Intent profileActivityIntent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(profileActivityIntent);
                break;

            case R.id.invite_friends:
                startActivity(getShareDialogIntent());
                break;

            case R.id.faqs:
                startActivity(getFaqsIntent());
                break;

            case R.id.contact_us:
                startActivity(getSendMailIntent());
                break;

            case R.id.log_out_label:
                showConfirmLogout();
                break;
        }
    }

    private void activateProfile() {
        setContentShown(false);

    }

    /**
     * restartLoader drops any earlier loader with this id and builds a new one through the
     * callback, so each call sends a fresh request using the flags set just before it.
     */
    private void updateProfileRequest() {
        setContentShown(false);
        getLoaderManager().restartLoader(R.id.update_profile_loader, null, new UpdateProfileFlagsCallback((AbstractActivity) getActivity()));
    }


    /**
     * Asked before turning the profile off. The dialog is not cancelable, so the user must press
     * one of the two buttons: Yes sends the update, No puts the switch back on.
     */
    public void showDeactivateProfileConfirm() {
        new MaterialDialog.Builder(getActivity())
                .title("Deactivate profile ?")
                .content("Other poolers won't be able to contact you.")
                .positiveText("Yes")
                .negativeText("No")
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        updateProfileRequest();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // The user had just unchecked the switch; it is set back silently, with
                        // the listener removed so no request goes out.
                        profileSwitch.setOnCheckedChangeListener(null);
                        profileSwitch.setChecked(true);
                        profileSwitch.setOnCheckedChangeListener(SettingsFragment.this);
                    }
                })
                .show();
    }

    public void showConfirmLogout() {
        new MaterialDialog.Builder(getActivity())
                .title("Log out")
                .content("Are you sure?")
                .positiveText("Yes")
                .negativeText("No")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        requestLogout();
                    }
                })
                .show();
    }

    private void requestLogout() {
        setContentShown(false);
        mLoaderManager.restartLoader(R.id.logout_loader, null, new LogoutLoaderCallbacks((AbstractActivity) getActivity()));
    }

    public class LogoutLoaderCallbacks extends AbstractLoader.AbstractLoaderCallbacks<String> {

        public LogoutLoaderCallbacks(AbstractActivity activity) {
            super(activity);
        }

        @Override
        public void onResponse(AbstractLoader<String> loader, String response) {
            setContentShown(true);
            // Clears the stored session, then opens the login screen; finishAffinity closes this
            // activity and the ones below it with the same affinity, so Back cannot return to
            // signed-in screens.
            AppPreference.getInstance().onLogout();
            showSnackbar("Logged out successfully!");

            startActivity(new Intent(getActivity(), LoginActivity.class));
            ActivityCompat.finishAffinity(getActivity());
        }

        @Override
        public boolean onError(AbstractLoader<String> loader, RetrofitError error) {
            // Returning true marks the error as handled here once the message is shown.
            super.onError(loader, error);
            setContentShown(true);
            showSnackbar("Log out error!");
            return true;
        }

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            return new LogoutLoader(getActivity());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.profile_switch:
                profileRequest = true;
                emailSuggesstionRequest = false;
                notificationSuggesstionRequest = false;
                is_profile_active = isChecked;
                if (!isChecked) {
                    showDeactivateProfileConfirm();

                } else {
                    updateProfileRequest();
                }
                break;

            case R.id.email_suggesstions_switch:
                profileRequest = false;
                emailSuggesstionRequest = true;
                notificationSuggesstionRequest = false;
                is_email_suggestions_active = isChecked;
                updateProfileRequest();
                break;

            case R.id.notification_suggesstions_switch:
                profileRequest = false;
                emailSuggesstionRequest = false;
                notificationSuggesstionRequest = true;
                is_notification_suggestions_active = isChecked;
                updateProfileRequest();
                break;
        }
    }

    private class UpdateProfileFlagsCallback extends AbstractLoader.AbstractLoaderCallbacks<Pooler> {


        public UpdateProfileFlagsCallback(AbstractActivity activity) {
            super(activity);
        }

        @Override
        public void onResponse(AbstractLoader<Pooler> loader, Pooler response) {
            // The returned user replaces the stored one and its name is saved separately;
            // updateSwitchesState then redraws the switches from this server copy rather than from
            // what was tapped.
            setContentShown(true);
            Gson gson = new Gson();
            AppPreference.getInstance().setUser(gson.toJson(response));
            AppPreference.getInstance().setUserName(response.getName());
            updateSwitchesState();
        }

        @Override
        public boolean onError(AbstractLoader<Pooler> loader, RetrofitError error) {
            // A false result from the base handler leaves the message to this callback: the
            // response body is read and braces, brackets and colons become spaces, e.g.
            // {"error":["Bad"]} becomes  "error"  "Bad"  . If reading fails, the message stays
            // empty.
            boolean result = super.onError(loader, error);
            setContentShown(true);
            // The change was not applied: the switches go back to the stored user.
            updateSwitchesState();
            if (!result) {
                String message = "";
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
            return result;
        }

        @Override
        public Loader<Pooler> onCreateLoader(int id, Bundle args) {
            // Email is checked first, then notifications, then profile; with no flag set the
            // result is null. E.g. turning the email switch off leaves emailSuggesstionRequest
            // true and is_email_suggestions_active false, so an UpdateEmailSuggestionsStatusLoader
            // is built with false.
            return emailSuggesstionRequest ? new UpdateEmailSuggestionsStatusLoader(getActivity(), is_email_suggestions_active) : notificationSuggesstionRequest ? new UpdateNotificationsSuggestionsStatusLoader(getActivity(), is_notification_suggestions_active) : profileRequest ? new UpdateProfileStatusLoader(getActivity(), is_profile_active) : null;
        }
    }
}
