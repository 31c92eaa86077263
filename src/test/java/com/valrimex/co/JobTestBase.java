package com.valrimex.co;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrimex.co.location.LocationService;
import com.valrimex.co.network.AppRestApi;
import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.ui.activities.PoolDetailActivity;
import com.valrimex.co.ui.activities.PoolsActivity;
import com.valrimex.co.utils.AppPreference;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        AppRestApi.resetRestAdapter();
        // The app keeps these singletons in statics; each test gets a new application.
        clearStatic(AppPreference.class, "mInstance");
        clearStatic(com.valrimex.co.location.SmartLocation.class, "mInstance");
        // Library singletons outlive a test's application: the local broadcast manager would keep
        // earlier tests' receivers, and the snackbar queue a snackbar whose timeout was dropped.
        clearStatic(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        clearStatic(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager");
        // With accessibility on, a snackbar makes way for the next one without an animation. The
        // queue holds the next one only weakly, so during an animation a busy test JVM's garbage
        // collector could drop it before it shows.
        shadowOf((AccessibilityManager) app().getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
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

    /** Waits for the activity that the given one (or the app) starts, and returns its intent. */
    protected static Intent waitForStarted(final Activity from) {
        final Intent[] next = new Intent[1];
        waitUntil("an activity to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                if (next[0] == null) {
                    next[0] = shadowOf(app()).getNextStartedActivity();
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits for the activity that the given one starts (after a server answer) and starts it. */
    protected static <T extends Activity> T waitForNext(Activity from, Class<T> expected) {
        Intent next = waitForStarted(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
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
                // The device's clock moves on while the user waits, so animations (a snackbar
                // making way for the next) and delayed work run as they would.
                pass(20);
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

    protected static void waitUntilFinishing(final Activity activity) {
        waitUntil("the screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Lets the given time pass on the main looper (the app posts some work with a delay). */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The device's back key, pressed and released. */
    protected static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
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

    /** Waits until the screen shows the text; on a time-out says what the screen shows instead. */
    protected static void waitForText(final Activity activity, final String expected) {
        try {
            waitUntil("\"" + expected + "\" shown", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return allTexts(activity.getWindow().getDecorView()).contains(expected);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the screen shows " + allTexts(activity.getWindow().getDecorView()));
        }
    }

    /** Records every snackbar the activity shows, in order, so each message is checked once. */
    protected static final class Snackbars {
        private final List<String> shown = new ArrayList<>();
        private int read;

        Snackbars(Activity activity) {
            ((ViewGroup) activity.findViewById(R.id.root_container)).setOnHierarchyChangeListener(
                    new ViewGroup.OnHierarchyChangeListener() {
                        @Override
                        public void onChildViewAdded(View parent, View child) {
                            TextView message = (TextView) child.findViewById(android.support.design.R.id.snackbar_text);
                            if (message != null) {
                                shown.add(message.getText().toString());
                            }
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {
                        }
                    });
        }

        /** Waits for the next snackbar (a local check or a server answer) and checks its text. */
        void expect(String text) {
            waitUntil("snackbar \"" + text + "\" after " + shown, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shown.size() > read;
                }
            });
            assertEquals(text, shown.get(read++));
        }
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

    /** Taps the row of a list dialog that shows the label. */
    protected static void chooseDialogItem(String label) {
        View view = findByText(latestDialog().getWindow().getDecorView(), label);
        if (view == null) {
            fail("no item \"" + label + "\" in " + allTexts(latestDialog().getWindow().getDecorView()));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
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

    // ---- home, tabs and lists ------------------------------------------------------------------

    /** Home, swiped to the given page. */
    protected static MainActivity openHome(int page) {
        MainActivity home = start(MainActivity.class);
        ((ViewPager) home.findViewById(R.id.mainViewPager)).setCurrentItem(page);
        idle();
        return home;
    }

    /** Taps the tab at the position. */
    protected static void tapTab(Activity activity, int position) {
        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(position).performClick();
        idle();
    }

    /** Taps the tab showing the title. */
    protected static void tapTab(Activity activity, String title) {
        findByText(activity.findViewById(R.id.tabs), title).performClick();
        idle();
    }

    /** The row at the position of the list with the id, as its adapter makes it. */
    protected static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row on screen at the position of the list with the id. */
    protected static void tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
    }

    /** Taps the first row showing the text, as a finger would. */
    protected static void tapRow(ListView rows, String text) {
        int headers = rows.getHeaderViewsCount();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (allTexts(row).contains(text)) {
                rows.performItemClick(row, i, rows.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " (" + headers + " headers)");
    }

    /** Whether the list with the id is on screen with rows. */
    protected static Callable<Boolean> rowsShown(final Activity activity, final int listId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View list = activity.findViewById(listId);
                return list instanceof ListView && list.isShown() && ((ListView) list).getCount() > 0;
            }
        };
    }

    /** Waits until the list with the id shows a row with the text. */
    protected static ListView waitForList(final Activity activity, final int id, final String text) {
        waitUntil("a row " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View list = activity.findViewById(id);
                return list != null && list.isShown() && allTexts(list).contains(text);
            }
        });
        return (ListView) activity.findViewById(id);
    }

    /** The view with the id that is on screen (hidden fragments keep views with the same ids). */
    protected static View shownView(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownView(((ViewGroup) view).getChildAt(i), id);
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

    /** A fix from LocationService, or (within five minutes of the last one) the saved fix a second later. */
    private static void giveFix(double latitude, double longitude) {
        if (shadowOf(app()).peekNextStartedService() != null) {
            deliverFix(latitude, longitude);
        } else {
            pass(1100);
        }
    }

    // ---- the place picker ----------------------------------------------------------------------

    /** The place picker's answer for a place; a place without an address leaves the address out. */
    protected static Intent pickedPlace(String id, String name, String address, double lat, double lng) {
        Intent data = new Intent().putExtra("place_id", id).putExtra("place_name", name)
                .putExtra("place_latitude", lat).putExtra("place_longitude", lng);
        return address == null ? data : data.putExtra("place_address", address);
    }

    /**
     * Answers the place picker the screen opened, as the system does: the picker covers the screen,
     * the user picks a place, and the screen comes back with the picker's result.
     */
    protected static void answerPicker(Activity activity, Intent place) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the place picker did not open", picker);
        assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", picker.intent.getAction());
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(activity);
        system.callActivityOnStop(activity);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, place);
        system.callActivityOnStart(activity);
        system.callActivityOnResume(activity);
        idle();
    }

    /** Picks the named place in the picker the screen opened. */
    protected static void pickPlace(Activity activity, String name, String address, double lat, double lng) {
        answerPicker(activity, pickedPlace("g-" + name + lat, name, address, lat, lng));
    }

    // ---- other users and an earlier log-in, made through the server ---------------------------

    /** Registers a user and follows the activation link the server mailed, as a person would. */
    protected static String registerVerified(String name, String email, String password, String gender) throws Exception {
        register(name, email, password, gender, "9800000000");
        activate(email);
        return email;
    }

    /** Registers a user as the register form does; the account waits for its activation link. */
    protected static void register(String name, String email, String password, String gender, String mobile) throws Exception {
        http("POST", "/register.json?registration[email]=" + enc(email)
                + "&registration[name]=" + enc(name) + "&registration[gender]=" + gender
                + "&registration[mobile_number]=" + mobile + "&registration[status]=" + enc("Seeking pool"), null,
                "registration%5Bpassword%5D=" + enc(password));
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
        return new JsonParser().parse(http("POST", "/login.json?email=" + enc(email), null, "password=" + enc(password))).getAsJsonObject();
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

    /** A call to the stand-in server as another user's app would make it; the body is JSON or a form. */
    protected static String http(String method, String path, String sessionId, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Cookie", "session_id=" + sessionId);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json; charset=UTF-8"
                    : "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            reply.write(buffer, 0, n);
        }
        String text = reply.toString("UTF-8");
        if (status >= 400) {
            throw new IllegalStateException(method + " " + path + " -> " + status + " " + text);
        }
        return text;
    }

    protected static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    // ---- users, pools and requests, made through the server -----------------------------------

    private static final AtomicInteger spots = new AtomicInteger();
    private static final AtomicInteger spotLatitudes = new AtomicInteger();
    private static int area;

    /** A latitude no other test uses, so "nearby" finds only this test's pools (at longitude 77). */
    protected static synchronized double freshLatitude() {
        area++;
        return -40 - area * 0.5;
    }

    /** A spot of each test's own, far from any other test's pools. */
    protected static double[] newSpot() {
        int n = spots.incrementAndGet();
        return new double[]{-20 - n * 0.5, 130 + n * 0.5};
    }

    /** A latitude of each test's own, 33 km from the next, so other tests' poolers are never near. */
    protected static double newSpotLatitude() {
        return -20 - spotLatitudes.incrementAndGet() * 0.3;
    }

    /** A verified user with the password "secret1"; returns the email. */
    protected static String user(String name, String gender) throws Exception {
        return registerVerified(name, newEmail(name), "secret1", gender);
    }

    /** A logged-in other user, made through the server. */
    protected static JsonObject otherUser(String name) throws Exception {
        return login(user(name, "male"), "secret1");
    }

    /** The app's signed-in user, made through the server. */
    protected static JsonObject appUser(String name) throws Exception {
        return signInApp(user(name, "female"), "secret1");
    }

    protected static String session(JsonObject login) {
        return login.get("session_id").getAsString();
    }

    /** A new session of the user with the password "secret1". */
    protected static String session(String email) throws Exception {
        return session(login(email, "secret1"));
    }

    protected static String id(JsonObject o) {
        return o.get("_id").getAsString();
    }

    /** A place as the app sends it from the place picker (google_place JSON); no address when it is null. */
    protected static String place(String id, String name, double lat, double lng, String address) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"lat\":" + lat + ",\"lng\":" + lng
                + (address == null ? "" : ",\"formattedAddress\":\"" + address + "\"") + "}";
    }

    /** Creates a pool as its owner's app does (POST /pools.json, C9): the pool's fields and its two places. */
    protected static JsonObject createPool(String session, String pool, String source, String destination) throws Exception {
        String body = "{\"pool\":{" + pool + "},\"source_google_place\":" + source
                + ",\"destination_google_place\":" + destination + "}";
        return new JsonParser().parse(http("POST", "/pools.json", session, body)).getAsJsonObject();
    }

    /** A pool at longitude 77 from latitude sLat to dLat; the places are keyed by their coordinates. */
    protected static JsonObject createPool(JsonObject owner, String name, double sLat, double dLat, String fields)
            throws Exception {
        return createPool(session(owner), "\"name\":\"" + name + "\",\"start_time\":\"8:00 AM\",\"end_time\":\"9:00 AM\","
                        + "\"total_seats\":3,\"description\":\"d\",\"odd_even_type\":\"all\"," + fields,
                place("p" + sLat, "P" + sLat, sLat, 77.0, "P" + sLat + " Road"),
                place("p" + dLat, "P" + dLat, dLat, 77.0, "P" + dLat + " Road"));
    }

    /** A Mon/Wed/Fri pool from Lake Gate at the spot to Tech Park 11 km north. */
    protected static JsonObject createPool(String ownerEmail, String name, int seats, String oddEven, double[] at)
            throws Exception {
        String key = at[0] + "_" + at[1];
        return createPool(session(ownerEmail), "\"name\":\"" + name + "\",\"description\":\"Office run\",\"start_time\":\"8:00 AM\","
                        + "\"end_time\":\"9:00 AM\",\"mon\":true,\"wed\":true,\"fri\":true,\"vehicle_available\":true,"
                        + "\"vehicle_info\":\"White hatchback\",\"total_seats\":" + seats + ",\"pref_ac\":true,\"pref_no_smoking\":true,"
                        + "\"pref_women_only\":false,\"odd_even_type\":\"" + oddEven + "\",\"active\":true",
                place("src" + key, "Lake Gate", at[0], at[1], "1 Lake Road"),
                place("dst" + key, "Tech Park", at[0] + 0.1, at[1], "9 Park Street"));
    }

    /** A Mon/Tue pool from the named place at (lat, lng) to an office 11 km north. */
    protected static JsonObject createPool(String session, String from, double lat, double lng) throws Exception {
        return createPool(session, "\"description\":\"Daily ride\",\"start_time\":\"8:00 AM\",\"end_time\":\"9:00 AM\","
                        + "\"mon\":true,\"tue\":true,\"total_seats\":3,\"odd_even_type\":\"all\",\"active\":true",
                place("gp-" + System.nanoTime(), from, lat, lng, from + " street " + lat),
                place("gp-" + System.nanoTime(), "Office", lat + 0.1, lng, "Office street " + (lat + 0.1)));
    }

    /** The user asks the owner to add the place as a pickup point of the pool. */
    protected static void addPickupPoint(String session, String poolId, String place) throws Exception {
        http("POST", "/pools/" + poolId + "/add_location.json", session, "{\"pool\":{\"_id\":\"" + poolId
                + "\",\"pickup_point_ids\":[\"dummy_bad_hack\"]},\"places\":[" + place + "]}");
    }

    /** The member asks to join, the owner accepts. */
    protected static void joinAndAccept(String ownerSession, String memberSession, String poolId) throws Exception {
        http("POST", "/pools/" + poolId + "/join.json?message=hi", memberSession, null);
        JsonArray received = new JsonParser().parse(http("GET", "/requests.json", ownerSession, null))
                .getAsJsonObject().getAsJsonArray("received");
        http("POST", "/requests/" + id(received.get(0).getAsJsonObject()) + "/accept.json", ownerSession, null);
    }

    /** The user's requests in the box, "received" or "sent". */
    protected static JsonArray requests(String email, String box) throws Exception {
        return new JsonParser().parse(http("GET", "/requests.json", session(email), null)).getAsJsonObject().getAsJsonArray(box);
    }

    /** The pool as the server now holds it, read from the owner's My pools. */
    protected static JsonObject serverPool(String owner, JsonObject pool) throws Exception {
        for (JsonElement each : new JsonParser().parse(http("GET", "/pools/my.json", session(owner), null)).getAsJsonArray()) {
            if (each.getAsJsonObject().get("_id").equals(pool.get("_id"))) {
                return each.getAsJsonObject();
            }
        }
        throw new AssertionError("pool gone");
    }

    protected static void saveLocation(String session, String locationId) throws Exception {
        http("PUT", "/locations.json?id=" + locationId, session, null);
    }

    /** The pools page's "All Nearby" list, with the device at the pool's source; taps the pool's row. */
    protected static PoolDetailActivity openFromNearbyList(JsonObject pool) {
        JsonObject source = pool.getAsJsonObject("source");
        PoolsActivity list = start(PoolsActivity.class, new Intent(app(), PoolsActivity.class).putExtra("screen_name", "nearby_pools"));
        giveFix(source.get("latitude").getAsDouble(), source.get("longitude").getAsDouble());
        return tapPoolRow(list, pool.get("name").getAsString());
    }

    /** The pools page's "I am member of" list; taps the pool's row. */
    protected static PoolDetailActivity openFromMyPools(String name) {
        PoolsActivity list = start(PoolsActivity.class, new Intent(app(), PoolsActivity.class).putExtra("screen_name", "my_pools"));
        giveFix(-10, 120);
        return tapPoolRow(list, name);
    }

    /** Taps the pool's row once the list shows it, and opens its detail screen. */
    protected static PoolDetailActivity tapPoolRow(Activity list, String name) {
        tapRow(waitForList(list, R.id.poolListView, name), name);
        return startNext(list, PoolDetailActivity.class);
    }
}
