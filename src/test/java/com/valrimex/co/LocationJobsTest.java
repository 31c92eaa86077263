package com.valrimex.co;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrimex.co.ui.activities.LocationActivity;
import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.ui.fragments.LocationsMapFragment;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The locations jobs (J54–J60): the Locations page of Home, the list and map screens it opens, and
 * a location's details.
 */
public class LocationJobsTest extends JobTestBase {

    /** J55 + J59: saved locations as a list and as clustered markers; a marker opens the details. */
    @Test
    public void savedLocationsShowAsListAndMap() throws Exception {
        String session = signedInUser();
        JsonObject pool = createPool(otherUser(), "Oak Gate", 12.9, 77.6, "Elm Yard", 12.95, 77.65);
        saveLocation(session, id(pool, "source"));
        saveLocation(session, id(pool, "destination"));

        final LocationActivity screen = openLocations(R.id.savedLocations);
        waitUntil("the saved list", shows(screen, "Oak Gate"));
        assertTrue(allTexts(screen.getWindow().getDecorView()).contains("Elm Yard"));

        clickTab(screen, 1);
        final GoogleMap map = map(screen);
        waitUntil("two markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.getMarkers().size() == 2;
            }
        });
        assertEquals(12.9, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(12f, map.getCameraPosition().zoom, 0f);
        map.clickMarker(map.getMarkers().get(1));
        idle();
        waitUntil("the details", shows(screen, "Location Details"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private String signedInUser() throws Exception {
        String email = registerVerified("Lena Places", newEmail("lena"), "secret1", "female");
        return signInApp(email, "secret1").get("session_id").getAsString();
    }

    private String otherUser() throws Exception {
        String email = registerVerified("Omar Owner", newEmail("omar"), "secret1", "male");
        return login(email, "secret1").get("session_id").getAsString();
    }

    /** A pool made by another user's app; its source and destination become server locations. */
    private static JsonObject createPool(String session, String from, double fromLat, double fromLng,
                                         String to, double toLat, double toLng) throws Exception {
        String body = "{\"pool\":{\"total_seats\":3},\"source_google_place\":" + place(from, fromLat, fromLng)
                + ",\"destination_google_place\":" + place(to, toLat, toLng) + "}";
        return new JsonParser().parse(http("POST", "/pools.json", session, body)).getAsJsonObject();
    }

    private static String place(String name, double lat, double lng) {
        return "{\"id\":\"g-" + name.replace(' ', '-') + System.nanoTime() + "\",\"name\":\"" + name
                + "\",\"lat\":" + lat + ",\"lng\":" + lng + ",\"formattedAddress\":\"" + name + " Road\"}";
    }

    private static String id(JsonObject pool, String end) {
        return pool.getAsJsonObject(end).get("_id").getAsString();
    }

    private static void saveLocation(String session, String locationId) throws Exception {
        http("PUT", "/locations.json?id=" + locationId, session, null);
    }

    /** Home → the Locations tab → one of its buttons → the LocationActivity it opens. */
    private static LocationActivity openLocations(int button) {
        MainActivity main = start(MainActivity.class);
        clickTab(main, 4);
        click(main, button);
        return startNext(main, LocationActivity.class);
    }

    private static void clickTab(Activity activity, int position) {
        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(position).performClick();
        idle();
    }

    /** Lets the given time pass on the main looper (the app posts some work with a delay). */
    private static void pass(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                pass(100);
                return allTexts(activity.getWindow().getDecorView()).contains(text);
            }
        };
    }

    /** The stand-in map of the Map tab (it has no screen, so it is reached through its fragment). */
    private static GoogleMap map(FragmentActivity activity) {
        Fragment container = activity.getSupportFragmentManager().findFragmentByTag("LocationContainerFragment");
        for (Fragment page : container.getChildFragmentManager().getFragments()) {
            if (page instanceof LocationsMapFragment) {
                return ((SupportMapFragment) page.getChildFragmentManager().findFragmentByTag("SupportMapFragment")).getMap();
            }
        }
        throw new AssertionError("no map page");
    }
}
