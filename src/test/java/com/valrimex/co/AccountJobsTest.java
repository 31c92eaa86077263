/*
 * Drives the account screens under Robolectric, much as a user would. Each test starts a real
 * activity, types into and taps its views, then checks the next activity started, snackbar texts,
 * dialog texts, the values kept in the AppPreference singleton and what the server now answers.
 * Tests set up their own accounts through register, registerVerified or signInApp before opening a
 * screen. The AppPreference state written by one step is read by the next, so the order of steps
 * inside a test matters.
 */
package com.valrimex.co;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrimex.co.ui.activities.LoginActivity;
import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.ui.activities.ProfileActivity;
import com.valrimex.co.ui.activities.RegisterActivity;
import com.valrimex.co.ui.activities.TutorialActivity;
import com.valrimex.co.ui.activities.VerifyEmailActivity;
import com.valrimex.co.utils.AppPreference;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs run as a user: tutorial, register, verify email, log in, forgot
 * password and the forced re-login, on the real screens against the stand-in server.
 */
public class AccountJobsTest extends JobTestBase {

    /**
     * One password for every account here. The forgot-password test relies on it being refused
     * once the server has mailed a new one.
     */
    private static final String PASSWORD = "secret12";

    /** The tutorial: five pages, skip jumps to the last, which hides the hints and leads to register. */
    @Test
    public void tutorialSkipsToLastPageThatLeadsIntoTheApp() {
        TutorialActivity tutorial = start(TutorialActivity.class);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorialViewPager);
        // The tutorial pager holds five pages, indexed 0 to 4.
        assertEquals(5, pager.getAdapter().getCount());
        // One page's caption, as the text is joined across every view in the pager.
        assertTrue(allTexts(pager).contains("Start saving money,Go Green,Enjoy reduced traffic & parking woes"));

        click(tutorial, R.id.skip);
        // Skip jumps straight to index 4, the last of the five pages.
        assertEquals(4, pager.getCurrentItem());
        // On the last page the skip and swipe hints are hidden rather than removed, so they still
        // take up their space.
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.skip).getVisibility());
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.swipe).getVisibility());

        click(tutorial, R.id.goToRegister);
        startNext(tutorial, RegisterActivity.class);
        // The tutorial finishes after opening register, so Back from register does not return to
        // it.
        assertTrue(tutorial.isFinishing());
    }

    /** The last tutorial page: login when nobody is stored; a stored login goes home, or to verification without a session. */
    @Test
    public void tutorialLastPageRoutesAStoredLogin() {
        // With no stored login, the login button on the last page opens the login screen.
        assertEquals(LoginActivity.class.getName(), tapLastTutorialPage(R.id.goToLogin));
        AppPreference.getInstance().setLoggedIn(true);
        AppPreference.getInstance().setSessionId("token");
        // A stored login that has a session id goes home, even from the login button.
        assertEquals(MainActivity.class.getName(), tapLastTutorialPage(R.id.goToLogin));
        // The logged-in flag stays set from the lines above. Only the session is cleared, so the
        // route changes to email verification.
        AppPreference.getInstance().setSessionId(null);
        assertEquals(VerifyEmailActivity.class.getName(), tapLastTutorialPage(R.id.goToRegister));
    }

    /**
     * Starts a fresh tutorial for each call, so every result comes from the activity started by
     * this tap alone. It returns the class name of the intent that Robolectric recorded as started
     * next.
     */
    private String tapLastTutorialPage(int button) {
        TutorialActivity tutorial = start(TutorialActivity.class);
        click(tutorial, R.id.skip);
        click(tutorial, button);
        return shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName();
    }

    /** Register: the form with the status dialog and gender; success stores the user and opens verification. */
    @Test
    public void registerOpensVerifyEmail() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.goToRegister);
        RegisterActivity register = startNext(login, RegisterActivity.class);
        String email = newEmail("Asha");
        fillRegisterForm(register, "Asha Rao", email, "9811111111", PASSWORD);
        click(register, R.id.statusEditText);
        // Picks the status from the list dialog that the status field opens. The chosen text is
        // written back into the field.
        chooseDialogItem("Seeking poolers");
        assertEquals("Seeking poolers", text(register, R.id.statusEditText));
        click(register, R.id.femaleRadioButton);
        click(register, R.id.registerButton);

        // Waits for the next activity because registering goes over the network and does not
        // finish at once.
        VerifyEmailActivity verify = waitForNext(register, VerifyEmailActivity.class);
        assertTrue(allTexts(verify.getWindow().getDecorView()).contains(email));
        AppPreference preference = AppPreference.getInstance();
        JsonObject user = new JsonParser().parse(preference.getUser()).getAsJsonObject();
        assertEquals("Asha Rao", user.get("name").getAsString());
        assertEquals("female", user.get("gender").getAsString());
        assertEquals("Seeking poolers", user.get("status").getAsString());
        // The stored user id is the _id of the stored user JSON.
        assertEquals(user.get("_id").getAsString(), preference.getUserId());
        // Register marks the user logged in but stores no session id. This is the state that sends
        // the last tutorial page to verification.
        assertTrue(preference.isLoggedIn());
        assertNull(preference.getSessionId());
        // The activation mail carries the activation link that activate follows.
        assertTrue(server().lastMailTo(email).contains("/activate.json?token="));

        // Register again refills the form from the unverified user that register stored.
        click(verify, R.id.enterAgain);
        // Register again reads the stored unverified user and refills every field, including the
        // status and the checked gender.
        RegisterActivity again = startNext(verify, RegisterActivity.class);
        assertEquals("Asha Rao", text(again, R.id.name));
        assertEquals(email, text(again, R.id.emailAddress));
        assertEquals("9811111111", text(again, R.id.mobileNumber));
        assertEquals("Seeking poolers", text(again, R.id.statusEditText));
        assertTrue(((RadioButton) again.findViewById(R.id.femaleRadioButton)).isChecked());
    }

    /** Register checks: the email format first, then the first empty field, then gender; then the server's refusal. */
    @Test
    public void registerChecksInputsInOrderAndShowsServerRefusal() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        Snackbars snackbars = new Snackbars(register);
        click(register, R.id.registerButton);
        // On an empty form the email format is checked before anything else.
        snackbars.expect("Invalid Email!!");

        fillRegisterForm(register, "", "not-an-email", "", "");
        click(register, R.id.registerButton);
        // A malformed email wins even when every other field is also empty.
        snackbars.expect("Invalid Email!!");

        // Pairs of rows: an even row gives name, mobile and password, and the following row gives
        // the snackbar expected. For example, at i = 2 the name is Ravi with mobile and password
        // empty, so the first empty field is the mobile number.
        String[][] steps = {
                {"", "", ""}, {"Please enter name"},
                {"Ravi", "", ""}, {"Please enter mobile number"},
                {"Ravi", "9822222222", ""}, {"Please enter password"},
                {"Ravi", "9822222222", PASSWORD}, {"Please select status"},
        };
        // An address that is already registered and verified. Once every check passes, the form
        // reaches the server and gets its refusal.
        String email = registerVerified("Ravi", newEmail("Ravi"), PASSWORD, "male");
        // Steps by two so that steps[i] is the input and steps[i + 1] the expected message.
        for (int i = 0; i < steps.length; i += 2) {
            fillRegisterForm(register, steps[i][0], email, steps[i][1], steps[i][2]);
            click(register, R.id.registerButton);
            snackbars.expect(steps[i + 1][0]);
        }
        // Typing a status into the field passes the status check, so gender becomes the first
        // missing answer.
        type(register, R.id.statusEditText, "Seeking pool");
        click(register, R.id.registerButton);
        snackbars.expect("Please select gender");

        click(register, R.id.maleRadioButton);
        click(register, R.id.registerButton);
        // With all fields valid, the server's refusal of a duplicate email is shown as a snackbar.
        snackbars.expect("Email already registered");
        // No refusal along the way opened another screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /** Verify email shows the stored email; resend asks first and reports the server's answer. */
    @Test
    public void verifyEmailResendsActivationMail() throws Exception {
        String email = newEmail("Meera");
        // Registered but never activated, so the account stays unverified.
        register("Meera", email, PASSWORD, "female", "9833333333");
        String firstMail = server().lastMailTo(email);
        // The verify screen shows the email kept in preferences, so it is set before the screen
        // starts.
        AppPreference.getInstance().setEmail(email);
        VerifyEmailActivity verify = start(VerifyEmailActivity.class);
        Snackbars snackbars = new Snackbars(verify);
        assertEquals(email, text(verify, R.id.emailAddress));

        click(verify, R.id.resendMail);
        // Resend first asks for confirmation in a dialog.
        assertTrue(allTexts(latestDialog().getWindow().getDecorView()).contains("Resend account activation email"));
        tapDialogButton("Yes");
        snackbars.expect("Activation email resent successfully!");
        // A new mail went out, different from the one sent at registration.
        assertFalse(firstMail.equals(server().lastMailTo(email)));
        activate(email);
        // Activating with the resent mail's account lets the password log in with status 200.
        assertEquals(200, loginStatus(email, PASSWORD));
    }

    /** Verify email branches: an unknown address gets the 404 message; login is one tap away. */
    @Test
    public void verifyEmailUnknownAddressAndWaysOut() throws Exception {
        // An address never registered, so resend gets the not-registered message.
        AppPreference.getInstance().setEmail(newEmail("Nobody"));
        VerifyEmailActivity verify = start(VerifyEmailActivity.class);
        Snackbars snackbars = new Snackbars(verify);
        click(verify, R.id.resendMail);
        tapDialogButton("Yes");
        snackbars.expect("Email not registered, please register first!");

        click(verify, R.id.goToLogin);
        startNext(verify, LoginActivity.class);
        // Leaving for login finishes the verify screen.
        assertTrue(verify.isFinishing());
    }

    /** Login: the email is prefilled; a verified user reaches home with the session stored. */
    @Test
    public void loginOpensHome() throws Exception {
        String email = registerVerified("Dev", newEmail("Dev"), PASSWORD, "male");
        // The login screen prefills the email from preferences.
        AppPreference.getInstance().setEmail(email);
        LoginActivity login = start(LoginActivity.class);
        assertEquals(email, text(login, R.id.emailAddress));
        type(login, R.id.password, PASSWORD);
        click(login, R.id.loginButton);

        waitForNext(login, MainActivity.class);
        // Login finishes itself on success, so Back from home does not return to it.
        assertTrue(login.isFinishing());
        String session = AppPreference.getInstance().getSessionId();
        // Uses the session id that login stored to make an authenticated request to the server.
        http("GET", "/notifications.json", session, null);
        // Login also stores the user's name.
        assertEquals("Dev", AppPreference.getInstance().getUserName());
    }

    /** Login checks and status mapping: format, password, 404, 401, and an unverified account goes to verification. */
    @Test
    public void loginChecksAndServerAnswers() throws Exception {
        String email = registerVerified("Lata", newEmail("Lata"), PASSWORD, "female");
        LoginActivity login = start(LoginActivity.class);
        Snackbars snackbars = new Snackbars(login);
        // The email format is checked before the password.
        click(login, R.id.loginButton);
        snackbars.expect("Invalid Email!!");
        type(login, R.id.emailAddress, email);
        click(login, R.id.loginButton);
        snackbars.expect("Please enter password!");

        type(login, R.id.emailAddress, newEmail("Stranger"));
        type(login, R.id.password, PASSWORD);
        click(login, R.id.loginButton);
        // An unknown email maps to the not-registered message.
        snackbars.expect("Email not registered!");

        type(login, R.id.emailAddress, email);
        type(login, R.id.password, "wrong-password");
        click(login, R.id.loginButton);
        // A wrong password maps to invalid credentials.
        snackbars.expect("Invalid credentials!");
        // None of the refused logins opened another screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        String unverified = newEmail("Unverified");
        // A registered but unactivated account. Its login sends the user to verification instead
        // of home.
        register("Uma", unverified, PASSWORD, "female", "9855555555");
        type(login, R.id.emailAddress, unverified);
        type(login, R.id.password, PASSWORD);
        click(login, R.id.loginButton);
        // The same login activity is reused for every case above; each type call overwrites the
        // fields.
        VerifyEmailActivity verify = waitForNext(login, VerifyEmailActivity.class);
        // The verification screen shows the address that tried to log in.
        assertEquals(unverified, text(verify, R.id.emailAddress));
    }

    /** Forgot password asks for the email, confirms, and the server mails a new password that logs in. */
    @Test
    public void forgotPasswordMailsANewOne() throws Exception {
        String email = registerVerified("Omar", newEmail("Omar"), PASSWORD, "male");
        LoginActivity login = start(LoginActivity.class);
        Snackbars snackbars = new Snackbars(login);
        click(login, R.id.forgotPassword);
        // Forgot password needs an email in the field before it asks anything.
        snackbars.expect("Please enter email first!");

        type(login, R.id.emailAddress, email);
        click(login, R.id.forgotPassword);
        // With an email present it asks for confirmation first.
        assertTrue(allTexts(latestDialog().getWindow().getDecorView()).contains("Do you want to reset your password?"));
        tapDialogButton("Yes");
        snackbars.expect("New password sent via email!");
        String mail = server().lastMailTo(email);
        // Takes the text after the marker phrase. The 21 is the length of "your new password is "
        // including its trailing space, and trim drops any line break that follows.
        String newPassword = mail.substring(mail.indexOf("your new password is ") + 21).trim();
        // The reset replaced the old password, which is now refused with 401.
        assertEquals(401, loginStatus(email, PASSWORD));
        assertEquals(200, loginStatus(email, newPassword));

        type(login, R.id.emailAddress, newEmail("Unknown"));
        click(login, R.id.forgotPassword);
        tapDialogButton("Yes");
        // An unknown address gets the not-registered message after the confirmation.
        snackbars.expect("Email not registered, please register first!");
    }

    /** A 401 on a screen other than login wipes the stored data and opens login. */
    @Test
    public void expiredSessionForcesLogin() throws Exception {
        String email = registerVerified("Tara", newEmail("Tara"), PASSWORD, "female");
        JsonObject response = signInApp(email, PASSWORD);
        // Logs the session out directly on the server, so the session the app holds is no longer
        // accepted.
        http("POST", "/logout.json", response.get("session_id").getAsString(), null);

        ProfileActivity profile = start(ProfileActivity.class);
        click(profile, R.id.updateProfileButton);
        click(profile, R.id.updateProfileButton);
        final Intent next = waitForStarted(profile);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Login is opened in a new task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The profile screen finishes itself after sending the user to login.
        assertTrue(profile.isFinishing());
        AppPreference preference = AppPreference.getInstance();
        assertFalse(preference.isLoggedIn());
        // User and email are cleared to empty strings, while the session id becomes null.
        assertEquals("", preference.getUser());
        assertEquals("", preference.getEmail());
        assertNull(preference.getSessionId());
    }

    /** The README's promise: a new user registers, opens the mailed link, logs in and reaches home. */
    @Test
    public void newUserRegistersVerifiesLogsInAndReachesHome() throws Exception {
        TutorialActivity tutorial = start(TutorialActivity.class);
        click(tutorial, R.id.skip);
        click(tutorial, R.id.goToRegister);
        RegisterActivity register = startNext(tutorial, RegisterActivity.class);
        String email = newEmail("Neha");
        fillRegisterForm(register, "Neha", email, "9866666666", PASSWORD);
        click(register, R.id.statusEditText);
        chooseDialogItem("Seeking pool");
        click(register, R.id.femaleRadioButton);
        click(register, R.id.registerButton);
        VerifyEmailActivity verify = waitForNext(register, VerifyEmailActivity.class);

        // Activates the account as opening the mailed link would, while the verify screen is still
        // showing.
        activate(email);
        click(verify, R.id.goToLogin);
        LoginActivity login = startNext(verify, LoginActivity.class);
        // Login arrives prefilled with the email used to register.
        assertEquals(email, text(login, R.id.emailAddress));
        type(login, R.id.password, PASSWORD);
        click(login, R.id.loginButton);
        MainActivity home = waitForNext(login, MainActivity.class);
        // Home opens on its first tab, whose page title "Pools" becomes the action-bar title.
        assertEquals("Pools", home.getSupportActionBar().getTitle().toString());
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static void fillRegisterForm(Activity register, String name, String email, String mobile, String password) {
        // Fills the four text fields in a fixed order. Passing an empty string leaves that field
        // empty, which the validation tests rely on.
        type(register, R.id.name, name);
        type(register, R.id.emailAddress, email);
        type(register, R.id.mobileNumber, mobile);
        type(register, R.id.password, password);
    }

    /**
     * Returns 200 whenever login does not throw, not the real status code. Otherwise it reads the
     * fourth space-separated word of the exception message as the status; for a message of the
     * form "a b c 401 rest", split yields "401".
     */
    private static int loginStatus(String email, String password) throws Exception {
        try {
            login(email, password);
            return 200;
        } catch (IllegalStateException e) {
            return Integer.parseInt(e.getMessage().split(" ")[3]);
        }
    }
}
