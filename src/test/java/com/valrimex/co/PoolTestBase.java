package com.valrimex.co;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the pool job tests share: pools made by their owners' apps through the server, and the
 * place picker answered as a person would.
 */
public abstract class PoolTestBase extends JobTestBase {

    private static int area;

    /** A latitude no other test uses, so "nearby" finds only this test's pools. */
    protected static synchronized double freshLatitude() {
        area++;
        return -40 - area * 0.5;
    }

    protected static String session(JsonObject login) {
        return login.get("session_id").getAsString();
    }

    /** A signed-in app user and a logged-in other user, both made through the server. */
    protected static JsonObject otherUser(String name) throws Exception {
        return login(registerVerified(name, newEmail(name), "secret1", "male"), "secret1");
    }

    protected static JsonObject appUser(String name) throws Exception {
        return signInApp(registerVerified(name, newEmail(name), "secret1", "female"), "secret1");
    }

    private static String place(String id, String name, double lat, double lng) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"lat\":" + lat + ",\"lng\":" + lng
                + ",\"formattedAddress\":\"" + name + " Road\"}";
    }

    /** Creates a pool as its owner's app would (C9); the places are keyed by their coordinates. */
    protected static JsonObject createPool(JsonObject owner, String name, double sLat, double dLat, String fields)
            throws Exception {
        String body = "{\"pool\":{\"name\":\"" + name + "\",\"start_time\":\"8:00 AM\",\"end_time\":\"9:00 AM\","
                + "\"total_seats\":3,\"description\":\"d\",\"odd_even_type\":\"all\"," + fields + "},"
                + "\"source_google_place\":" + place("p" + sLat, "P" + sLat, sLat, 77.0) + ","
                + "\"destination_google_place\":" + place("p" + dLat, "P" + dLat, dLat, 77.0) + "}";
        return new JsonParser().parse(http("POST", "/pools.json", session(owner), body)).getAsJsonObject();
    }

    /** The member asks to join, the owner accepts (E1, E5, E6). */
    protected static void joinAndAccept(JsonObject owner, JsonObject member, String poolId) throws Exception {
        http("POST", "/pools/" + poolId + "/join.json?message=hi", session(member), null);
        JsonArray received = new JsonParser().parse(http("GET", "/requests.json", session(owner), null))
                .getAsJsonObject().getAsJsonArray("received");
        String requestId = received.get(0).getAsJsonObject().get("_id").getAsString();
        http("POST", "/requests/" + requestId + "/accept.json", session(owner), null);
    }

    /**
     * Answers the place picker the screen opened, as a person choosing a place would: the screen
     * is paused while the picker shows and resumes with its result.
     */
    protected static void pickPlace(Activity activity, String name, String address, double lat, double lng) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the place picker did not open", request);
        Intent data = new Intent();
        data.putExtra("place_id", "g-" + name + lat);
        data.putExtra("place_name", name);
        if (address != null) {
            data.putExtra("place_address", address);
        }
        data.putExtra("place_latitude", lat);
        data.putExtra("place_longitude", lng);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        instrumentation.callActivityOnResume(activity);
        idle();
    }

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
}
