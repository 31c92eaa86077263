/*
 * Drives the Settings page of the home screen, and the profile screen it opens, the way a user
 * would, then checks the results both in the app's preferences and on the server. Each test first
 * registers and signs in a fresh user through signedInUser and reaches Settings through
 * openSettings. The profile and switch tests then read the server's view back by logging in again.
 * Snackbars, dialogs and replies arrive after the clicks, so checks go through expect,
 * tapDialogButton and the waitFor helpers rather than reading state at once.
 */
package com.valrimex.co;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrimex.co.network.AppRestApi;
import com.valrimex.co.ui.activities.LoginActivity;
import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.ui.activities.ProfileActivity;
import com.valrimex.co.utils.AppPreference;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings and profile jobs run as a user: the Settings page of the home screen,
 * its switches, sharing links and log-out, and the profile screen it opens.
 */
public class SettingsJobsTest extends JobTestBase {

    /**
     * One password for every user made here; serverFlags and the profile test log in again with
     * it, so it must stay the one signedInUser registered.
     */
    private static final String PASSWORD = "secret12";

    /** From Settings to My Profile; read-only until Edit; the check; saving updates the user. */
    @Test
    public void profileIsEditedAndSaved() throws Exception {
        // The user is registered as female, which the radio button check and the final gender
        // check both depend on.
        String email = signedInUser("Kavya");
        MainActivity home = openSettings();
        click(home, R.id.profile_label);
        ProfileActivity profile = startNext(home, ProfileActivity.class);
        Snackbars snackbars = new Snackbars(profile);
        assertEquals("My Profile", profile.getSupportActionBar().getTitle().toString());
        assertEquals("Kavya", text(profile, R.id.nameEditText));
        // A new user's status reads "Seeking pool" before any edit.
        assertEquals("Seeking pool", text(profile, R.id.statusEditText));
        assertTrue(((RadioButton) profile.findViewById(R.id.femaleRadioButton)).isChecked());
        // The button's text tracks the mode: "Edit profile" while fields are disabled, "Save
        // Profile" once they are enabled.
        assertFalse(profile.findViewById(R.id.nameEditText).isEnabled());
        assertEquals("Edit profile", text(profile, R.id.updateProfileButton));

        click(profile, R.id.updateProfileButton);
        assertTrue(profile.findViewById(R.id.nameEditText).isEnabled());
        assertEquals("Save Profile", text(profile, R.id.updateProfileButton));
        // An empty name alone is enough for the save to be refused.
        type(profile, R.id.nameEditText, "");
        click(profile, R.id.updateProfileButton);
        snackbars.expect("All fields are mandatory!");

        type(profile, R.id.nameEditText, "Kavya Iyer");
        type(profile, R.id.mobileNumberEditText, "9877777777");
        // Status is chosen from a dialog list, not typed, so the dialog item has to be picked.
        click(profile, R.id.statusEditText);
        chooseDialogItem("Seeking poolers");
        click(profile, R.id.updateProfileButton);
        snackbars.expect("Profile updated successfully!");
        assertEquals("Edit profile", text(profile, R.id.updateProfileButton));
        assertFalse(profile.findViewById(R.id.nameEditText).isEnabled());

        // The stored user is a JSON string in preferences; the separate stored user name must
        // change with it.
        JsonObject stored = new JsonParser().parse(AppPreference.getInstance().getUser()).getAsJsonObject();
        assertEquals("Kavya Iyer", stored.get("name").getAsString());
        assertEquals("Kavya Iyer", AppPreference.getInstance().getUserName());
        // A fresh login returns the pooler as the server holds it, proving the save left the
        // device; gender was never edited and must survive the update.
        JsonObject onServer = login(email, PASSWORD).getAsJsonObject("pooler");
        assertEquals("Kavya Iyer", onServer.get("name").getAsString());
        assertEquals("9877777777", onServer.get("mobile_number").getAsString());
        assertEquals("Seeking poolers", onServer.get("status").getAsString());
        assertEquals("female", onServer.get("gender").getAsString());
    }

    /** Each switch sends its own flag; turning the profile off asks first, and "No" sends nothing. */
    @Test
    public void switchesUpdateTheirFlags() throws Exception {
        String email = signedInUser("Rohan");
        MainActivity home = openSettings();
        Switch profile = (Switch) home.findViewById(R.id.profile_switch);
        Switch emails = (Switch) home.findViewById(R.id.email_suggesstions_switch);
        Switch notifications = (Switch) home.findViewById(R.id.notification_suggesstions_switch);
        // All three switches start on for a new user.
        assertTrue(profile.isChecked() && emails.isChecked() && notifications.isChecked());

        profile.performClick();
        // The confirmation is a dialog that shows only once the main looper has run.
        idle();
        assertTrue(allTexts(latestDialog().getWindow().getDecorView()).contains("Deactivate profile ?"));
        tapDialogButton("No");
        assertTrue(profile.isChecked());
        // Checking the server as well shows that "No" sent no request at all.
        assertTrue(serverFlags(email).get("is_profile_active").getAsBoolean());

        profile.performClick();
        idle();
        tapDialogButton("Yes");
        // The stored user changes only when the server's reply arrives, so the test waits on it
        // before the next click.
        waitForStoredFlag("is_profile_active", false);
        // The email and notification switches ask nothing and send their flag at once.
        emails.performClick();
        waitForStoredFlag("is_email_suggestions_active", false);
        notifications.performClick();
        waitForStoredFlag("is_notification_suggestions_active", false);
        assertFalse(profile.isChecked() || emails.isChecked() || notifications.isChecked());
        JsonObject onServer = serverFlags(email);
        assertFalse(onServer.get("is_profile_active").getAsBoolean());
        assertFalse(onServer.get("is_email_suggestions_active").getAsBoolean());
        assertFalse(onServer.get("is_notification_suggestions_active").getAsBoolean());

        profile.performClick();
        // Turning the profile back on goes through without a confirmation dialog.
        waitForStoredFlag("is_profile_active", true);
        assertTrue(profile.isChecked());
        assertTrue(serverFlags(email).get("is_profile_active").getAsBoolean());

        // A change the server never got flips the switch back.
        System.setProperty("api.base.url", "http://127.0.0.1:1/v1/api");
        // After the base URL property is changed, the adapter is reset so that the next click goes
        // to port 1 on the local host, where no server is expected to answer.
        AppRestApi.resetRestAdapter();
        emails.performClick();
        waitForSnackbar(home, "Network error!!");
        assertFalse(emails.isChecked());
    }

    /** Invite friends, FAQs and contact us hand their intents to the system. */
    @Test
    public void sharingLinksStartTheirIntents() throws Exception {
        signedInUser("Zoya");
        MainActivity home = openSettings();
        click(home, R.id.invite_friends);
        // Started intents are taken one at a time in start order, so each click is followed by
        // reading exactly its own intent.
        Intent invite = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; only a non-empty share text is
        // required.
        Intent send = invite.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).length() > 0);

        click(home, R.id.faqs);
        Intent faqs = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faqs.getAction());
        assertEquals("http://www.ridesharing.example/faqs.html", faqs.getDataString());

        click(home, R.id.contact_us);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@rideshare.example", mail.getDataString());
    }

    /** Logout: "No" keeps the session; "Yes" logs out on the server, clears the session and opens login. */
    @Test
    public void logoutClearsTheSessionAndOpensLogin() throws Exception {
        String email = signedInUser("Arjun");
        // The session id is kept so it can be tried against the server after logout.
        String session = AppPreference.getInstance().getSessionId();
        MainActivity home = openSettings();
        Snackbars snackbars = new Snackbars(home);
        click(home, R.id.log_out_label);
        tapDialogButton("No");
        assertTrue(AppPreference.getInstance().isLoggedIn());

        click(home, R.id.log_out_label);
        assertTrue(allTexts(latestDialog().getWindow().getDecorView()).contains("Log out"));
        tapDialogButton("Yes");
        snackbars.expect("Logged out successfully!");
        // The login screen is started only after the server's logout reply, hence the wait instead
        // of reading the next intent directly.
        Intent next = waitForStarted(home);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        AppPreference preference = AppPreference.getInstance();
        assertFalse(preference.isLoggedIn());
        assertEquals("", preference.getSessionId());
        assertEquals("", preference.getUser());
        // Logout clears the session and the stored user to empty strings but keeps the email.
        assertEquals(email, preference.getEmail());
        try {
            // The http helper signals a failed status by throwing IllegalStateException with "->
            // status" in its message, so a 401 here means the server dropped the old session.
            http("GET", "/notifications.json", session, null);
            fail("the old session still works");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("-> 401"));
        }
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static String signedInUser(String name) throws Exception {
        // Registers a verified user under a fresh email built from the name, then signs the app in
        // with it.
        String email = registerVerified(name, newEmail(name), PASSWORD, "female");
        signInApp(email, PASSWORD);
        return email;
    }

    /** Home, then the last tab: Settings is page 6 of the home pager. */
    private static MainActivity openSettings() {
        MainActivity home = start(MainActivity.class);
        // Tab index 5 is the sixth page; the title alone may not prove the Settings layout is in
        // place, so the log-out row is looked up too.
        tapTab(home, 5);
        assertEquals("Settings", home.getSupportActionBar().getTitle().toString());
        if (home.findViewById(R.id.log_out_label) == null) {
            fail("the Settings page is not showing");
        }
        return home;
    }

    /**
     * A login reply carries the pooler with its current flags, so a new login reads what the
     * server holds right now.
     */
    private static JsonObject serverFlags(String email) throws Exception {
        return login(email, PASSWORD).getAsJsonObject("pooler");
    }

    /** Waits until the reply to a switch has been stored as the user. */
    private static void waitForStoredFlag(final String flag, final boolean value) {
        waitUntil(flag + " = " + value + " in the stored user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stored user is parsed again on every poll; if it lacks the flag, Gson's get
                // returns null and getAsBoolean throws.
                return new JsonParser().parse(AppPreference.getInstance().getUser()).getAsJsonObject()
                        .get(flag).getAsBoolean() == value;
            }
        });
    }
}
