/*
 * Drives the app's location screens end to end. Each UI test first builds server data through
 * helper calls: a verified user signed into the app, pools created by another user, and saved
 * locations. It then opens a LocationActivity from one of the buttons on Home's Locations tab and
 * polls the window's texts for the expected rows. The map check reaches the GoogleMap through the
 * fragment tagged LocationContainerFragment and its LocationsMapFragment page. The last three
 * tests call Utils and SmartLocation directly, covering the recent-locations list, distance
 * formatting, and reuse of the last fix stored in AppPreference.
 */
package com.valrimex.co;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.valrimex.co.location.SmartLocation;
import com.valrimex.co.models.PoolLocation;
import com.valrimex.co.ui.activities.CreatePoolActivity;
import com.valrimex.co.ui.activities.LocationActivity;
import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.ui.fragments.LocationsMapFragment;
import com.valrimex.co.utils.AppPreference;
import com.valrimex.co.utils.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The locations jobs: the Locations page of Home, the list and map screens it opens, and
 * a location's details.
 */
public class LocationJobsTest extends JobTestBase {

    /** Saved locations as a list and as clustered markers; a marker opens the details. */
    @Test
    public void savedLocationsShowAsListAndMap() throws Exception {
        // The returned session is the signed-in user's, so locations saved with it show up in that
        // user's saved list in the app.
        String session = signedInUser();
        // The pool belongs to another user, so its two ends exist as server locations without
        // being saved by the app user; id() reads their _id values.
        JsonObject pool = createPool(otherUser(), "Oak Gate", 12.9, 77.6, "Elm Yard", 12.95, 77.65);
        saveLocation(session, id(pool, "source"));
        saveLocation(session, id(pool, "destination"));

        // The saved list loads after the screen starts, so its rows are polled for rather than
        // asserted at once.
        final LocationActivity screen = openLocations(R.id.savedLocations);
        waitUntil("the saved list", shows(screen, "Oak Gate"));
        // Both saved locations share one list, so once "Oak Gate" has appeared the second row is
        // checked directly.
        assertTrue(allTexts(screen.getWindow().getDecorView()).contains("Elm Yard"));

        // Tab index 1 is the page holding the LocationsMapFragment that map() looks up.
        tapTab(screen, 1);
        final GoogleMap map = map(screen);
        // Markers are added after the tab opens, so the count is polled; two means one marker per
        // saved location.
        waitUntil("two markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.getMarkers().size() == 2;
            }
        });
        // The camera is pinned to Oak Gate's latitude 12.9 at zoom exactly 12, not to Elm Yard
        // (12.95) or a point between them.
        assertEquals(12.9, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(12f, map.getCameraPosition().zoom, 0f);
        // Marker order is not fixed, so the marker at exactly 12.95 is Elm Yard; otherwise the
        // second one is taken.
        Marker elmYard = map.getMarkers().get(0).getPosition().latitude == 12.95 ? map.getMarkers().get(0) : map.getMarkers().get(1);
        map.clickMarker(elmYard);
        // The details screen labels the location "Poolers @" plus its name and sets the action bar
        // title to "Location Details".
        waitUntil("the details", shows(screen, "Poolers @ Elm Yard"));
        assertEquals("Location Details", screen.getSupportActionBar().getTitle().toString());
    }

    /** A form's field opens the place picker; a place without an address is asked for again. */
    @Test
    public void pickedPlaceFillsTheForm() throws Exception {
        // Only the signed-in state matters here; the session is unused.
        signedInUser();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.createPoolButton);
        CreatePoolActivity form = startNext(main, CreatePoolActivity.class);
        click(form, R.id.selectSourceEditText);
        // A null address triggers the "No Address" dialog; System.nanoTime makes each picked place
        // id distinct.
        answerPicker(form, pickedPlace("g-Nowhere" + System.nanoTime(), "Nowhere", null, 22.5, 88.3));
        assertTrue(allTexts(latestDialog().getWindow().getDecorView()).contains("No Address associated with this location!"));
        // "Select Location" reopens the picker, so the second answerPicker call has a picker to
        // answer.
        tapDialogButton("Select Location");
        answerPicker(form, pickedPlace("g-Lake Gardens" + System.nanoTime(), "Lake Gardens", "1 Lake Rd", 22.5, 88.3));
        // With an address, the place name fills the source field.
        assertEquals("Lake Gardens", text(form, R.id.selectSourceEditText));
        // The form never attaches the locations container fragment; the picker alone supplies the
        // place.
        assertEquals(null, form.getSupportFragmentManager().findFragmentByTag("LocationContainerFragment"));
    }

    /** The Locations page's buttons open LocationActivity on their screen. */
    @Test
    public void locationsMenuOpensItsScreens() throws Exception {
        signedInUser();
        MainActivity main = start(MainActivity.class);
        // Tab index 4 is the Locations page, confirmed by the action bar title.
        tapTab(main, 4);
        assertEquals("Locations", main.getSupportActionBar().getTitle().toString());
        click(main, R.id.recentLocations);
        // A freshly registered user has no recent locations, so this button only shows a snackbar
        // and starts nothing.
        waitForSnackbar(main, "No recent locations for you!");
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Each button starts LocationActivity with a screen_name extra naming its list;
        // getNextStartedActivity consumes the intent, so each check sees only the latest start.
        click(main, R.id.savedLocations);
        assertEquals("saved_locations", shadowOf(main).getNextStartedActivity().getStringExtra("screen_name"));
        click(main, R.id.nearbyLocations);
        assertEquals("nearby_locations", shadowOf(main).getNextStartedActivity().getStringExtra("screen_name"));
        click(main, R.id.searchLocations);
        assertEquals("search_locations", shadowOf(main).getNextStartedActivity().getStringExtra("screen_name"));
        // This button asks through a dialog; choosing "Search Locations" starts the same screen
        // that searchLocations opens.
        click(main, R.id.savedLocations_button);
        chooseDialogItem("Search Locations");
        LocationActivity search = startNext(main, LocationActivity.class);
        assertEquals("search_locations", search.getIntent().getStringExtra("screen_name"));
    }

    /** Nearby locations and saving: locations around the device's fix, nearest first; one is saved from its details. */
    @Test
    public void nearbyLocationIsSavedFromItsDetails() throws Exception {
        final String session = signedInUser();
        // The two ends share longitude -149.90 and differ by 0.02° of latitude.
        createPool(otherUser(), "Birch Point", 61.50, -149.90, "Cedar Landing", 61.52, -149.90);

        final LocationActivity screen = openLocations(R.id.nearbyLocations);
        // The fix is 0.005° from Birch Point and 0.015° from Cedar Landing. At 111189 m per degree
        // (see distanceAndItsFormat), that is 555 m and 1667 m, shown as "555 meters" and "1.7
        // Km".
        deliverFix(61.505, -149.90);
        waitUntil("the nearby list", shows(screen, "Cedar Landing"));
        List<String> texts = allTexts(screen.getWindow().getDecorView());
        // Nearest first puts Birch Point's row above Cedar Landing's.
        assertTrue(texts.indexOf("Birch Point") < texts.indexOf("Cedar Landing"));
        assertTrue(texts.toString(), texts.contains("555 meters") && texts.contains("1.7 Km"));

        // Row 1 is Cedar Landing, which nobody has saved, so its details offer "Save location".
        tapRow(screen, R.id.locationsList, 1);
        assertTrue(allTexts(screen.getWindow().getDecorView()).contains("Poolers @ Cedar Landing"));
        assertEquals("Save location", text(screen, R.id.ctaButton));
        click(screen, R.id.ctaButton);
        waitForSnackbar(screen, "Cedar Landing saved successfully :)");
        // The server's saved list confirms the save, beyond the snackbar.
        assertTrue(http("GET", "/locations/my.json", session, null).contains("Cedar Landing"));
        // After saving, the screen returns to the list, and the title goes back to "Locations".
        waitUntil("back on the list", shows(screen, "Birch Point"));
        assertEquals("Locations", screen.getSupportActionBar().getTitle().toString());
    }

    /** From the saved list: pools and poolers at the location, then its removal empties the saved list. */
    @Test
    public void savedLocationDetailsFindPoolsAndRemove() throws Exception {
        final String session = signedInUser();
        String owner = otherUser();
        JsonObject pool = createPool(owner, "Pine Square", 12.2, 76.6, "Fir Corner", 12.25, 76.65);
        saveLocation(session, id(pool, "source"));
        // The owner, Omar Owner, also saves the source, and that name is expected later among the
        // poolers there.
        saveLocation(owner, id(pool, "source"));

        final LocationActivity screen = openLocations(R.id.savedLocations);
        waitUntil("the saved list", shows(screen, "Pine Square"));
        // Row 0 is Pine Square, the only saved location, so its button offers removal instead of
        // saving.
        tapRow(screen, R.id.locationsList, 0);
        assertEquals("Remove from saved locations", text(screen, R.id.ctaButton));
        click(screen, R.id.search_pools_here);
        // "All" in the dialog lists the pools at this location; this pool's row reads "From Pine
        // Square- To Fir Corner".
        chooseDialogItem("All");
        waitUntil("the pools there", shows(screen, "From Pine Square- To Fir Corner"));
        // Back plus idle returns to the details before the next search button is clicked.
        screen.onBackPressed();
        idle();
        click(screen, R.id.search_poolers_here);
        waitUntil("the poolers there", shows(screen, "Omar Owner"));
        screen.onBackPressed();
        idle();

        click(screen, R.id.ctaButton);
        waitForSnackbar(screen, "Pine Square removed!");
        // With the only saved location removed, the server returns an empty array and the list
        // shows its empty text.
        assertEquals("[]", http("GET", "/locations/my.json", session, null));
        waitUntil("the empty saved list", shows(screen, "You have no saved locations yet."));
    }

    /** A location tapped in a list comes back under Recent locations. */
    @Test
    public void tappedLocationIsRecent() throws Exception {
        String session = signedInUser();
        JsonObject pool = createPool(otherUser(), "Maple Court", 13.1, 77.1, "Ash Lane", 13.15, 77.15);
        // Only the destination is saved, so Ash Lane is the single row, row 0.
        saveLocation(session, id(pool, "destination"));
        LocationActivity saved = openLocations(R.id.savedLocations);
        waitUntil("the saved list", shows(saved, "Ash Lane"));
        // Tapping the row adds it to the recent locations; finishing this screen lets
        // openLocations start a fresh one from Home.
        tapRow(saved, R.id.locationsList, 0);
        saved.finish();

        // The recent list is no longer empty, so this button starts the screen instead of showing
        // the "No recent locations" snackbar.
        LocationActivity recent = openLocations(R.id.recentLocations);
        waitUntil("the recent list", shows(recent, "Ash Lane"));
    }

    /** A query typed in the search box lists the matching locations. */
    @Test
    public void searchFindsLocationByName() throws Exception {
        signedInUser();
        createPool(otherUser(), "Quartz Harbour", 8.5, 76.9, "Basalt Ridge", 8.55, 76.95);
        LocationActivity screen = openLocations(R.id.searchLocations);
        // A device fix at Quartz Harbour's coordinates is delivered before the query is typed.
        deliverFix(8.5, 76.9);
        // The SearchView is found by walking the view tree, not by id.
        SearchView box = searchBox(screen.getWindow().getDecorView());
        // Passing true submits the query; a partial, lower-case query still finds Quartz Harbour,
        // while Basalt Ridge from the same pool must not appear.
        box.setQuery("quartz harb", true);
        waitUntil("the search result", shows(screen, "Quartz Harbour"));
        assertTrue(!allTexts(screen.getWindow().getDecorView()).contains("Basalt Ridge"));
    }

    /** Recent locations: newest first, a repeat moves to the front, a saved copy refreshes it. */
    @Test
    public void recentLocationsOrderAndRefresh() {
        // Before anything is added, the list is null rather than empty.
        assertNull(Utils.getRecentLocations());
        PoolLocation a = location("a1", "Alpha");
        PoolLocation b = location("b1", "Beta");
        Utils.addtoRecentLocations(a);
        Utils.addtoRecentLocations(b);
        // A new object with the same id a1 counts as a repeat: Alpha moves to the front with no
        // duplicate, giving Alpha, Beta.
        Utils.addtoRecentLocations(location("a1", "Alpha"));
        assertEquals(Arrays.asList("Alpha", "Beta"), names(Utils.getRecentLocations()));
        // Saving a PoolLocation with id b1 and a new name updates the recent entry with that id in
        // place, keeping its position.
        location("b1", "Beta Renamed").save();
        assertEquals(Arrays.asList("Alpha", "Beta Renamed"), names(Utils.getRecentLocations()));
        // Removal goes by the location, leaving only the renamed Beta.
        Utils.removeFromRecentLocations(a);
        assertEquals(Arrays.asList("Beta Renamed"), names(Utils.getRecentLocations()));
    }

    /** The list rows' distance: metres truncated, and shown in metres below 1000 and Km above. */
    @Test
    public void distanceAndItsFormat() {
        // 0.005° of latitude is 0.005 × 111189 = 555.9 m, kept as 555; the second line gives one
        // degree at the equator as 111189 m.
        assertEquals(Integer.valueOf(555), Utils.getDistanceInMeters(61.5, -149.9, 61.505, -149.9));
        assertEquals(Integer.valueOf(111189), Utils.getDistanceInMeters(0, 0, 1, 0));
        // A null distance formats as "0 meters".
        assertEquals("0 meters", Utils.formatDistance(null));
        assertEquals("999 meters", Utils.formatDistance(999));
        // 1000 is the first value shown in Km, with one decimal; 1540 becomes 1.5.
        assertEquals("1.0 Km", Utils.formatDistance(1000));
        assertEquals("1.5 Km", Utils.formatDistance(1540));
        Locale locale = Locale.getDefault();
        // Under the German locale a decimal comma would be expected, yet the text stays "1.5 Km";
        // finally restores the default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1.5 Km", Utils.formatDistance(1540));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** SmartLocation: a saved fix under five minutes old is reused; an older one asks for a new fix. */
    @Test
    public void savedFixIsFreshForFiveMinutes() {
        // Every callback appends to fixes, null for location off, so list indexes give the order
        // of callbacks.
        final List<Location> fixes = new ArrayList<>();
        SmartLocation.OnLocationUpdatedListener listener = new SmartLocation.OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                fixes.add(location);
            }

            @Override
            public void onLocationOff() {
                fixes.add(null);
            }
        };
        long now = System.currentTimeMillis();
        // The stored last location is "lat,lng,millis,provider"; 4 minutes old counts as fresh.
        AppPreference.getInstance().setLastLocation("12.5,77.5," + (now - 4 * 60000) + ",gps");
        SmartLocation.getInstance().requestLocation(listener);
        // A fresh stored fix starts no service; the callback is checked after pass(1000) lets
        // posted work run.
        assertNull(shadowOf(app()).getNextStartedService());
        pass(1000);
        assertEquals(12.5, fixes.get(0).getLatitude(), 0);

        // Six minutes old is stale, so the following requests need a new fix.
        AppPreference.getInstance().setLastLocation("12.5,77.5," + (now - 6 * 60000) + ",gps");
        // Asked twice before the fix comes, as home and a list page do: the fix arrives once.
        SmartLocation.getInstance().requestLocation(listener);
        SmartLocation.getInstance().requestLocation(listener);
        deliverFix(13.25, 77.75);
        // The new fix replaces the stored last location, so a request within five minutes would
        // reuse 13.25, 77.75.
        assertEquals(13.25, fixes.get(1).getLatitude(), 0);
        assertTrue(AppPreference.getInstance().getLastLocation().startsWith("13.25,77.75,"));

        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network disabled, requestLocation calls onLocationOff with no pass
        // needed.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SmartLocation.getInstance().requestLocation(listener);
        // The three entries are the reused fix, a single fix for the two stale requests, and the
        // null from onLocationOff.
        assertEquals(3, fixes.size());
        assertNull(fixes.get(2));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private String signedInUser() throws Exception {
        // Registers a verified user, signs the app in with the same password, and returns that
        // sign-in's session.
        return session(signInApp(registerVerified("Lena Places", newEmail("lena"), "secret1", "female"), "secret1"));
    }

    private String otherUser() throws Exception {
        // Registers without signing the app in, returning that user's session for server calls
        // only.
        return session(registerVerified("Omar Owner", newEmail("omar"), "secret1", "male"));
    }

    /** A pool made by another user's app; its source and destination become server locations. */
    private static JsonObject createPool(String session, String from, double fromLat, double fromLng,
                                         String to, double toLat, double toLng) throws Exception {
        // Each place id is "g-", the name with dashes for spaces, and nanoTime, so repeated names
        // get distinct ids. The address is the name plus " Road", and the pool has 3 seats.
        return createPool(session, "\"total_seats\":3",
                place("g-" + from.replace(' ', '-') + System.nanoTime(), from, fromLat, fromLng, from + " Road"),
                place("g-" + to.replace(' ', '-') + System.nanoTime(), to, toLat, toLng, to + " Road"));
    }

    private static String id(JsonObject pool, String end) {
        // end is "source" or "destination"; the nested object's _id is the location id that
        // saveLocation takes.
        return pool.getAsJsonObject(end).get("_id").getAsString();
    }

    /** Home → the Locations tab → one of its buttons → the LocationActivity it opens. */
    private static LocationActivity openLocations(int button) {
        // Starts a new MainActivity on each call, so one test can open several location screens in
        // turn.
        MainActivity main = start(MainActivity.class);
        tapTab(main, 4);
        click(main, button);
        return startNext(main, LocationActivity.class);
    }

    private static PoolLocation location(String id, String name) {
        // Only id and name are set; recent-list identity rests on the id, as
        // recentLocationsOrderAndRefresh shows.
        PoolLocation location = new PoolLocation();
        location.set_id(id);
        location.setName(name);
        return location;
    }

    private static List<String> names(List<PoolLocation> locations) {
        List<String> names = new ArrayList<>();
        for (PoolLocation location : locations) {
            names.add(location.getName());
        }
        return names;
    }

    /**
     * Depth first, returning the first SearchView in child order, or null if the tree has none.
     */
    private static SearchView searchBox(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = searchBox(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll first passes 100 ms so pending work runs, then needs an exact match
                // among the window's texts.
                pass(100);
                return allTexts(activity.getWindow().getDecorView()).contains(text);
            }
        };
    }

    /** The stand-in map of the Map tab (it has no screen, so it is reached through its fragment). */
    private static GoogleMap map(FragmentActivity activity) {
        // The map page is found by type among the container's child fragments, and its
        // SupportMapFragment by tag; an AssertionError reports a container with no map page.
        Fragment container = activity.getSupportFragmentManager().findFragmentByTag("LocationContainerFragment");
        for (Fragment page : container.getChildFragmentManager().getFragments()) {
            if (page instanceof LocationsMapFragment) {
                return ((SupportMapFragment) page.getChildFragmentManager().findFragmentByTag("SupportMapFragment")).getMap();
            }
        }
        throw new AssertionError("no map page");
    }
}
