package com.valrimex.co;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrimex.co.location.LocationService;
import com.valrimex.co.network.AppRestApi;
import com.valrimex.co.utils.AppPreference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the job tests: one stand-in server for the test JVM with the app pointed at it,
 * fresh app singletons for every test, and what a test needs to act as a user: start screens, wait
 * for loaders, read what the screen shows, answer dialogs and give the device a location fix.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    private static StubServer server;
    private static final AtomicInteger counter = new AtomicInteger();

    @Before
    public void pointAppAtStubServer() throws Exception {
        if (server == null) {
            server = new StubServer(0);
            server.start();
        }
        System.setProperty("api.base.url", server.baseUrl());
        AppRestApi.resetmRestAdapter();
        // The app keeps these singletons in statics; each test gets a new application.
        clearStatic(AppPreference.class, "mInstance");
        clearStatic(com.valrimex.co.location.SmartLocation.class, "mInstance");
        // Library singletons outlive a test's application: the local broadcast manager would keep
        // earlier tests' receivers, and the snackbar queue a snackbar whose timeout was dropped.
        clearStatic(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        clearStatic(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager");
    }

    protected static StubServer server() {
        return server;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh e-mail address, so tests sharing the server never collide. */
    protected static String newEmail(String name) {
        return name.toLowerCase().replace(' ', '.') + counter.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    // ---- acting on screens ---------------------------------------------------------------------

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app()).getNextStartedActivity();
        }
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return start(expected, next);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; loaders work on real background threads. */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            fail("no view " + activity.getResources().getResourceEntryName(id) + " on screen");
        }
        view.performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a snackbar with the given text on the activity. */
    protected static void waitForSnackbar(final Activity activity, final String expected) {
        waitUntil("snackbar \"" + expected + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return allTexts(activity.getWindow().getDecorView()).contains(expected);
            }
        });
    }

    /** Every text that the view tree shows, in order: what a person reads on the screen. */
    protected static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog button showing the given text (material-dialogs and platform dialogs). */
    protected static void tapDialogButton(String label) {
        Dialog dialog = latestDialog();
        if (dialog == null || !dialog.isShowing()) {
            fail("no dialog showing");
        }
        View button = findByText(dialog.getWindow().getDecorView(), label);
        if (button == null) {
            fail("no button \"" + label + "\" in the dialog, which shows " + allTexts(dialog.getWindow().getDecorView()));
        }
        button.performClick();
        idle();
    }

    protected static View findByText(View view, String label) {
        if (view instanceof TextView && label.equalsIgnoreCase(((TextView) view).getText().toString())
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- the device's location -----------------------------------------------------------------

    /**
     * Gives the device a location fix the way the system would: the LocationService that the app
     * asked for is started, and the location manager reports the fix to it.
     */
    protected static void deliverFix(double latitude, double longitude) {
        Intent service = shadowOf(app()).getNextStartedService();
        if (service == null || !LocationService.class.getName().equals(service.getComponent().getClassName())) {
            fail("the app did not ask LocationService for a fix, it started " + service);
        }
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    // ---- other users and an earlier log-in, made through the server ---------------------------

    /** Registers a user and follows the activation link the server mailed, as a person would. */
    protected static String registerVerified(String name, String email, String password, String gender) throws Exception {
        http("POST", "/register.json?registration[email]=" + enc(email) + "&registration[password]=" + enc(password)
                + "&registration[name]=" + enc(name) + "&registration[gender]=" + gender
                + "&registration[mobile_number]=9800000000&registration[status]=" + enc("Seeking pool"), null, null);
        activate(email);
        return email;
    }

    /** Opens the activation link from the last mail the server sent to the address. */
    protected static void activate(String email) throws Exception {
        String mail = server.lastMailTo(email);
        int start = mail.indexOf("http://");
        String link = mail.substring(start).split("\\s")[0];
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        if (connection.getResponseCode() != 200) {
            fail("activation failed: " + connection.getResponseCode());
        }
    }

    /** Logs in through the server and returns {"pooler":…, "session_id":…}. */
    protected static JsonObject login(String email, String password) throws Exception {
        return new JsonParser().parse(http("POST", "/login.json?email=" + enc(email) + "&password=" + enc(password), null, null)).getAsJsonObject();
    }

    /** Stores a log-in in the app's preferences exactly as LoginFragment does after a login. */
    protected static JsonObject signInApp(String email, String password) throws Exception {
        JsonObject response = login(email, password);
        JsonObject pooler = response.getAsJsonObject("pooler");
        AppPreference preference = AppPreference.getInstance();
        preference.setSessionId(response.get("session_id").getAsString());
        preference.setUserId(pooler.get("_id").getAsString());
        preference.setUser(pooler.toString());
        preference.setUserName(pooler.get("name").getAsString());
        preference.setLoggedIn(true);
        preference.setEmail(email);
        return response;
    }

    /** A call to the stand-in server as another user's app would make it. */
    protected static String http(String method, String path, String sessionId, String jsonBody) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Cookie", "session_id=" + sessionId);
        if (jsonBody != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String text = body.toString("UTF-8");
        if (status >= 400) {
            throw new IllegalStateException(method + " " + path + " -> " + status + " " + text);
        }
        return text;
    }

    protected static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
