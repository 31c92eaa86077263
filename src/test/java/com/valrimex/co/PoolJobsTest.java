/*
 * Exercises PoolsActivity as it is opened from the home pools page and from search. Each list test
 * creates pools at a fresh latitude, opens MainActivity, taps a button and delivers a location fix
 * at that latitude with longitude 77.0, then waits for an expected text. It checks which pools the
 * list keeps for that fix, the refine filter as a sequence of filter and reopen steps through the
 * toolbar menu, and the search form with picked places. The createPool calls here take a source
 * latitude, a destination latitude and a fragment of pool JSON fields for the days, preferences
 * and odd/even type. The last test checks Pool's run-days text directly.
 */
package com.valrimex.co;

import android.content.Context;
import android.location.LocationManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valrimex.co.models.Pool;
import com.valrimex.co.ui.activities.CreatePoolActivity;
import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.ui.activities.PoolsActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pool browsing jobs: the home pools page, the lists it opens for the device's fix,
 * refining a list and searching by picked places.
 */
public class PoolJobsTest extends JobTestBase {

    /**
     * The owner's own pool is listed with its run days, the owner tag, AC shown as on and
     * women-only shown as off.
     */
    @Test
    public void myPoolsListsOwnedPoolWithTagsForTheFix() throws Exception {
        JsonObject me = appUser("Asha");
        double lat = freshLatitude();
        // Source at lat and destination 0.1 north; the trailing fields give the run days Mon, Wed
        // and Fri and turn on AC.
        createPool(me, "Morning run", lat, lat + 0.1, "\"mon\":true,\"wed\":true,\"fri\":true,\"pref_ac\":true");

        PoolsActivity pools = openFromPoolsPage(R.id.myPools, lat, "Morning run");
        List<String> shown = allTexts(pools.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("I am member of", "3 seats available",
                "8:00 AM - 9:00 AM", "Runs: Mon,Wed,Fri", "You are Owner")));
        ListView list = (ListView) pools.findViewById(R.id.poolListView);
        ImageView ac = (ImageView) list.getChildAt(0).findViewById(R.id.ac_only_image);
        // Robolectric records which resource a drawable was built from, so the icon state is
        // checked by resource id rather than by pixels.
        assertEquals(R.drawable.ic_ac_activated, shadowOf(ac.getDrawable()).getCreatedFromResId());
        ImageView women = (ImageView) list.getChildAt(0).findViewById(R.id.women_only_image);
        assertEquals(R.drawable.ic_woman_only_deactivated, shadowOf(women.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void nearbyPoolsListsPoolsAroundTheFix() throws Exception {
        JsonObject owner = otherUser("Ravi");
        JsonObject me = appUser("Asha");
        double lat = freshLatitude();
        // Ravi ride starts at the fix and Joined ride ends 0.01 away from it, so both are near.
        // Far ride has both ends 0.3 or more away and is dropped, which gives the "2 pools" count.
        createPool(owner, "Ravi ride", lat, lat + 0.2, "\"tue\":true,\"odd_even_type\":\"even\"");
        JsonObject joined = createPool(owner, "Joined ride", lat + 0.2, lat + 0.01, "\"sat\":true,\"sun\":true");
        // The app user becomes a member of Joined ride, so it shows "You are member". No listed
        // pool is theirs, so "You are Owner" must not appear.
        joinAndAccept(session(owner), session(me), id(joined));
        createPool(owner, "Far ride", lat + 0.3, lat + 0.4, "\"mon\":true");

        PoolsActivity pools = openFromPoolsPage(R.id.nearbyPools, lat, "Ravi ride");
        List<String> shown = allTexts(pools.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("2 pools, You can refine pools,by Top Right icon",
                "Runs: Tuesday", "Joined ride", "2 seats available", "You are member")));
        assertFalse(shown.contains("Far ride"));
        assertFalse(shown.contains("You are Owner"));
    }

    @Test
    public void startHereListsPoolsWhoseSourceIsNear() throws Exception {
        JsonObject owner = otherUser("Ravi");
        appUser("Asha");
        double lat = freshLatitude();
        // Mirror-image pools: one leaves from the fix and one arrives at it. The start-here list
        // keeps only the first, and the ends-here test below keeps only the second.
        createPool(owner, "Leaves here", lat, lat + 0.2, "\"mon\":true");
        createPool(owner, "Arrives here", lat + 0.2, lat, "\"mon\":true");

        PoolsActivity pools = openFromPoolsPage(R.id.nearbyStartPools, lat, "Leaves here");
        assertFalse(allTexts(pools.getWindow().getDecorView()).contains("Arrives here"));
    }

    @Test
    public void endsHereListsPoolsWhoseDestinationIsNear() throws Exception {
        JsonObject owner = otherUser("Ravi");
        appUser("Asha");
        double lat = freshLatitude();
        createPool(owner, "Leaves here", lat, lat + 0.2, "\"mon\":true");
        createPool(owner, "Arrives here", lat + 0.2, lat, "\"mon\":true");

        PoolsActivity pools = openFromPoolsPage(R.id.nearbyEndPools, lat, "Arrives here");
        assertFalse(allTexts(pools.getWindow().getDecorView()).contains("Leaves here"));
    }

    @Test
    public void suggestionsListPoolsNearMySavedPlaces() throws Exception {
        JsonObject owner = otherUser("Ravi");
        JsonObject me = appUser("Asha");
        double lat = freshLatitude();
        JsonObject pool = createPool(owner, "Suggested ride", lat, lat + 0.2, "\"thu\":true");
        // The user saves the pool's source place (its id passed through enc); the suggestions list
        // is built from saved places.
        saveLocation(session(me), enc(pool.get("source_id").getAsString()));

        // The list still waits for a fix, far from the pool, though it sends no coordinates.
        openFromPoolsPage(R.id.poolsSuggestions, 10.0, "Suggested ride");
    }

    @Test
    public void locationOffWarnsAndEmptyListOffersCreate() throws Exception {
        appUser("Asha");
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network providers disabled, the list shows the location warning
        // instead of waiting for a fix, and starts no service.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.nearbyStartPools);
        PoolsActivity off = startNext(main, PoolsActivity.class);
        List<String> shown = allTexts(off.getWindow().getDecorView());
        assertTrue(shown.contains("Please turn on location under device settings"));
        assertFalse(shown.contains("getting your current location.."));
        assertEquals(null, shadowOf(app()).getNextStartedService());

        // Turning GPS back on is enough for a new list to wait for and take a fix. A fresh
        // latitude has no pools, so the empty view offers pool creation.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PoolsActivity pools = openFromPoolsPage(R.id.nearbyPools, freshLatitude(), "No pools found.");
        click(pools, R.id.goToCreatePool);
        startNext(pools, CreatePoolActivity.class);
    }

    @Test
    public void refineFiltersTheList() throws Exception {
        JsonObject owner = otherUser("Ravi");
        appUser("Asha");
        double lat = freshLatitude();
        createPool(owner, "Even AC", lat, lat + 0.2, "\"mon\":true,\"pref_ac\":true,\"odd_even_type\":\"even\"");
        createPool(owner, "Odd plain", lat, lat + 0.2, "\"mon\":true,\"tue\":true,\"odd_even_type\":\"odd\"");

        PoolsActivity pools = openFromPoolsPage(R.id.nearbyPools, lat, "Even AC");
        // Opens the filter screen from the toolbar menu; Even and AC are picked, and Refine
        // applies them.
        tapRefine(pools);
        assertTrue(allTexts(pools.getWindow().getDecorView()).contains("Refine"));
        click(pools, R.id.even_pools);
        click(pools, R.id.acCheckBox);
        click(pools, R.id.refine_pools);
        List<String> shown = allTexts(pools.getWindow().getDecorView());
        assertTrue(shown.contains("Even AC"));
        assertFalse(shown.contains("Odd plain"));
        // The match count reflects the filtered list, here one of the two pools.
        assertTrue(shown.contains("1 pools matched your criteria"));
    }

    @Test
    public void refineMatchesOddEvenExactlyAndRequiresChosenDaysAndPreferences() throws Exception {
        JsonObject owner = otherUser("Ravi");
        appUser("Asha");
        double lat = freshLatitude();
        createPool(owner, "All Mon Tue", lat, lat + 0.2, "\"mon\":true,\"tue\":true");
        createPool(owner, "All Mon AC", lat, lat + 0.2, "\"mon\":true,\"pref_ac\":true,\"pref_no_smoking\":true");
        createPool(owner, "Even Mon AC", lat, lat + 0.2, "\"mon\":true,\"pref_ac\":true,\"odd_even_type\":\"even\"");

        // The list is opened without a fix, so it has no pools yet and refine only shows a
        // snackbar.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.nearbyPools);
        PoolsActivity pools = startNext(main, PoolsActivity.class);
        tapRefine(pools);
        waitForSnackbar(pools, "There are no pools to filter!");

        // Delivering the fix loads all three pools, which start at lat, before the filter is
        // opened again.
        deliverFix(lat, 77.0);
        waitForText(pools, "3 pools, You can refine pools,by Top Right icon");
        tapRefine(pools);
        // "All" keeps only pools for all days, not the odd/even ones.
        assertEquals(Arrays.asList("All Mon Tue", "All Mon AC"), refine(pools));
        // A chosen day or preference must be offered; offering more is fine.
        click(pools, R.id.tue);
        // Tuesday is offered only by "All Mon Tue". The second Tue tap below clears the day before
        // AC is tested.
        assertEquals(Arrays.asList("All Mon Tue"), refine(pools));
        click(pools, R.id.tue);
        click(pools, R.id.acCheckBox);
        // Of the two AC pools, only the all-days one passes, because the odd/even choice is still
        // "All".
        assertEquals(Arrays.asList("All Mon AC"), refine(pools));
        // Nothing matching shows the empty view; a looser filter brings the pools back.
        click(pools, R.id.womensOnlyCheckBox);
        // No pool is women-only, so the list is replaced by the empty view's text.
        assertEquals(Arrays.asList("No pools found."), refine(pools));
        click(pools, R.id.womensOnlyCheckBox);
        click(pools, R.id.even_pools);
        // Switching to Even with AC still ticked keeps only the even AC pool.
        assertEquals(Arrays.asList("Even Mon AC"), refine(pools));
    }

    @Test
    public void searchPoolsByPickedSourceAndDestination() throws Exception {
        JsonObject owner = otherUser("Ravi");
        appUser("Asha");
        double lat = freshLatitude();
        createPool(owner, "Same route", lat, lat + 0.2, "\"mon\":true");
        createPool(owner, "Other end", lat, lat + 0.4, "\"mon\":true");

        PoolsActivity search = openSearch();
        // The start field is the source picker and the end field the destination picker; each
        // shows the picked place's name.
        click(search, R.id.startTimeEditText);
        pickPlace(search, "Home", "1 Home Road", lat, 77.0);
        click(search, R.id.endTimeEditText);
        pickPlace(search, "Office", "2 Office Road", lat + 0.2, 77.0);
        assertEquals("Home", text(search, R.id.startTimeEditText));
        assertEquals("Office", text(search, R.id.endTimeEditText));
        click(search, R.id.findPoolsButton);
        waitForText(search, "Search results");
        // Same route ends at lat + 0.2, the picked destination, while Other end ends 0.4 away and
        // is left out.
        assertEquals(Arrays.asList("Same route"), listed(search));
        // When results are found, the create-pool button is hidden.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.createPoolButton).getVisibility());
    }

    @Test
    public void searchNeedsAPlaceAndSearchesByTheOnePicked() throws Exception {
        JsonObject owner = otherUser("Ravi");
        appUser("Asha");
        double lat = freshLatitude();
        createPool(owner, "Out", lat, lat + 0.2, "\"mon\":true");
        createPool(owner, "Back", lat + 0.2, lat, "\"mon\":true");

        PoolsActivity search = openSearch();
        click(search, R.id.findPoolsButton);
        // Searching with neither place picked only shows a snackbar.
        waitForSnackbar(search, "Select at least one source oe destination location!");

        click(search, R.id.startTimeEditText);
        pickPlace(search, "Home", "1 Home Road", lat, 77.0);
        click(search, R.id.findPoolsButton);
        waitForText(search, "Search results");
        // With only a source picked at lat, the pool leaving from lat matches and the one arriving
        // there does not.
        assertEquals(Arrays.asList("Out"), listed(search));

        // Back returns from the results to the search form, where the source is cleared and the
        // same place is picked as the destination, which flips the match to "Back".
        search.onBackPressed();
        idle();
        click(search, R.id.clear_source);
        click(search, R.id.endTimeEditText);
        pickPlace(search, "Home", "1 Home Road", lat, 77.0);
        click(search, R.id.findPoolsButton);
        waitForText(search, "Search results");
        assertEquals(Arrays.asList("Back"), listed(search));
    }

    @Test
    public void runsOnNamesTheDays() {
        Pool pool = new Pool();
        // Worked cases: no days gives just the prefix; a single day is spelled out; two or more
        // use short names in week order from Monday (Tue before Sat and Sun); all seven give
        // "Every day".
        assertEquals("Runs: ", pool.getRunsOnString());
        pool.setTue(true);
        assertEquals("Runs: Tuesday", pool.getRunsOnString());
        pool.setSun(true);
        assertEquals("Runs: Tue,Sun", pool.getRunsOnString());
        pool.setSun(false);
        pool.setSat(true);
        assertEquals("Runs: Tue,Sat", pool.getRunsOnString());
        pool.setMon(true);
        pool.setWed(true);
        pool.setThu(true);
        pool.setFri(true);
        pool.setSun(true);
        assertEquals("Runs: Every day", pool.getRunsOnString());
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** Home, pools page: taps the button, and the list that opens gets the device's fix. */
    private static PoolsActivity openFromPoolsPage(int button, double lat, String expected) {
        // The fix is delivered after the PoolsActivity starts, since each list waits for it; the
        // longitude is always 77.0 and only the latitude varies between tests.
        MainActivity main = start(MainActivity.class);
        click(main, button);
        PoolsActivity pools = startNext(main, PoolsActivity.class);
        deliverFix(lat, 77.0);
        waitForText(pools, expected);
        return pools;
    }

    /** On the filter screen: taps "Refine" and returns the names of the pools listed (or the empty view's text), then opens the filter screen again. */
    private static List<String> refine(PoolsActivity pools) {
        // Applying the filter leaves the filter screen. The list is read if poolListView exists,
        // otherwise the empty view's text; an empty list comes back if neither shows. The filter
        // is then reopened so the next call can change the boxes.
        click(pools, R.id.refine_pools);
        List<String> names = new ArrayList<>();
        if (pools.findViewById(R.id.poolListView) != null) {
            names.addAll(listed(pools));
        } else if (allTexts(pools.getWindow().getDecorView()).contains("No pools found.")) {
            names.add("No pools found.");
        }
        tapRefine(pools);
        return names;
    }

    private static PoolsActivity openSearch() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.searchPools);
        PoolsActivity search = startNext(main, PoolsActivity.class);
        // Waiting for the form's title ensures the search form, not a list, is on screen before
        // fields are tapped.
        waitForText(search, "Search Pools");
        return search;
    }

    /** The names of the pools the list shows. */
    private static List<String> listed(PoolsActivity pools) {
        List<String> names = new ArrayList<>();
        ListView list = (ListView) pools.findViewById(R.id.poolListView);
        // Reads names from the adapter rather than the laid-out rows, so rows scrolled off screen
        // still count. Every adapter item is expected to be a Pool.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Pool) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** The filter icon in the action bar. */
    private static void tapRefine(PoolsActivity pools) {
        Toolbar toolbar = (Toolbar) pools.findViewById(R.id.toolbar);
        // The refine action is expected as the first toolbar menu item; the title check fails fast
        // if the menu order changes.
        MenuItem refine = toolbar.getMenu().getItem(0);
        assertEquals("Refine", refine.getTitle().toString());
        toolbar.getMenu().performIdentifierAction(refine.getItemId(), 0);
        idle();
    }
}
