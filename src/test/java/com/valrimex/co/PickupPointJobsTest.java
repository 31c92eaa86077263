/*
 * Exercises the "Pickup points" tab of PoolDetailActivity. Pools are made on the server with a
 * source, a destination and sometimes extra points; the app is then signed in as a viewer or the
 * owner. A viewer reaches the tab through the nearby list, and the owner through the My pools
 * list. Tests read the rows of pickupPointsList, answer the place picker and step through the
 * confirm dialogs, then check both the redrawn list and the server's pickup_points array. A row
 * tap opens a geo intent only after a matching activity is registered with Robolectric's package
 * manager.
 */
package com.valrimex.co;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrimex.co.ui.activities.PoolDetailActivity;
import com.valrimex.co.ui.activities.PoolsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pickup point jobs on the pool detail's "Pickup points" tab: the list and the
 * maps app, and the owner adding (through the place picker) and removing points.
 */
public class PickupPointJobsTest extends JobTestBase {

    /** A stranger reads the points with their tags and distances; a row opens the maps app if there is one. */
    @Test
    public void viewPickupPointsAndOpenOneInMaps() throws Exception {
        // One user owns the pool and another signs into the app, so the tab is seen without owner
        // rights.
        JsonObject pool = createPool(user("Usha Owner", "female"), "Bay road", 2, "all", newSpot());
        signInApp(user("Vikram Viewer", "male"), "secret1");
        PoolDetailActivity detail = openFromNearbyList(pool);

        tapTab(detail, "Pickup points");

        // The list is looked up by id among the views shown in the window.
        ListView points = (ListView) shownView(detail.getWindow().getDecorView(), R.id.pickupPointsList);
        List<String> shown = allTexts(points);
        // Rows follow the server's order, source first, each read as name, distance, tag and
        // address.
        assertEquals("[Lake Gate, 0 meters, Source, 1 Lake Road, Tech Park, 11.1 Km, Destination, 9 Park Street]",
                shown.toString());
        // The floating add and remove menu is hidden from a non-owner.
        assertEquals(View.GONE, detail.findViewById(R.id.floatingActionsMenu).getVisibility());

        tapRow(points, "Tech Park");
        // With nothing able to handle the geo intent, the tap starts no activity.
        assertNull("no maps app, no intent", shadowOf(detail).getNextStartedActivity());

        // An activity with a VIEW filter in the default category for the geo scheme makes the
        // intent resolvable, so the next tap starts it.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        packages.addIntentFilterForActivity(maps, geo);
        tapRow(points, "Tech Park");
        Intent opened = shadowOf(detail).getNextStartedActivity();
        double[] at = {pool.getAsJsonObject("destination").get("latitude").getAsDouble(),
                pool.getAsJsonObject("destination").get("longitude").getAsDouble()};
        // The data is "geo:0,0?q=lat,lng(name)", built from the destination's coordinates as the
        // server JSON gives them.
        assertEquals("geo:0,0?q=" + at[0] + "," + at[1] + "(Tech Park)", opened.getDataString());
    }

    /** The owner adds a point through the picker; a place without an address is asked for again. */
    @Test
    public void ownerAddsPickupPoint() throws Exception {
        String owner = user("Wasim Owner", "male");
        JsonObject pool = createPool(owner, "Fort road", 2, "all", newSpot());
        signInApp(owner, "secret1");
        PoolDetailActivity detail = ownerOpensPickupPoints("Fort road");

        click(detail, R.id.addPickupPoints);
        // A place with a null address is refused with a dialog, so its fixed id "gp-nowhere" never
        // reaches the server.
        answerPicker(detail, pickedPlace("gp-nowhere", "Open field", null, -12.5, 131.5));
        assertTrue(allTexts(latestDialog().getWindow().getDecorView()).contains("No Address associated with this location!"));
        tapDialogButton("Select Location");
        answerPicker(detail, pickedPlace("gp-mall-" + System.nanoTime(), "City Mall", "5 Mall Road", -12.5, 131.5));

        // The confirm dialog shows the name and address joined as "City Mall -Address: 5 Mall
        // Road".
        List<String> confirm = allTexts(latestDialog().getWindow().getDecorView());
        assertTrue(confirm.toString(), confirm.contains("Are you sure to Add below pickup point ?")
                && confirm.contains("City Mall -Address: 5 Mall Road"));
        tapDialogButton("Yes");
        waitForSnackbar(detail, "Pickup points updated!");

        // The added point has no tag, so rows() reports its address in the tag's place.
        assertEquals("[Lake Gate, Source, Tech Park, Destination, City Mall, 5 Mall Road]", rows(detail).toString());
        JsonArray held = serverPool(owner, pool).getAsJsonArray("pickup_points");
        // The server now holds three points, with the new one appended last at index 2.
        assertEquals(3, held.size());
        assertEquals("City Mall", held.get(2).getAsJsonObject().get("name").getAsString());
    }

    /** The owner cannot remove the source, and removes an added point; the list is redrawn. */
    @Test
    public void ownerRemovesPickupPointButNotTheSource() throws Exception {
        String owner = user("Yamini Owner", "female");
        JsonObject pool = createPool(owner, "Mill road", 2, "all", newSpot());
        // Old Mill is added on the server before the app opens, giving three points: source,
        // destination and Old Mill.
        addPickupPoint(session(owner), id(pool), place("gp-mill-" + System.nanoTime(), "Old Mill", 1, 2, "3 Mill Lane"));
        signInApp(owner, "secret1");
        PoolDetailActivity detail = ownerOpensPickupPoints("Mill road");

        // Remove with nothing chosen closes the chooser and removes nothing.
        click(detail, R.id.removePickupPoints);
        // "Remove" with no row chosen closes the chooser and leaves the server's three points.
        tapDialogButton("Remove");
        assertFalse(latestDialog().isShowing());
        assertEquals(3, serverPool(owner, pool).getAsJsonArray("pickup_points").size());

        // Choosing the source is refused with a snackbar, and the count stays at three.
        removeThroughChooser(detail, "Lake Gate- Address: 1 Lake Road");
        waitForSnackbar(detail, "You cannot remove source or destination location!");
        assertEquals(3, serverPool(owner, pool).getAsJsonArray("pickup_points").size());

        // An added point is removed, leaving two points on the server and two rows on the list.
        removeThroughChooser(detail, "Old Mill- Address: 3 Mill Lane");
        waitForSnackbar(detail, "Pickup points updated!");

        assertEquals("[Lake Gate, Source, Tech Park, Destination]", rows(detail).toString());
        assertEquals(2, serverPool(owner, pool).getAsJsonArray("pickup_points").size());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Each pickup row's name, and its tag or (without one) its address, scrolling through the whole list. */
    private static List<String> rows(Activity detail) {
        // getView with a null convertView builds every row, including rows scrolled out of view.
        ListView points = (ListView) shownView(detail.getWindow().getDecorView(), R.id.pickupPointsList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < points.getAdapter().getCount(); i++) {
            List<String> row = allTexts(points.getAdapter().getView(i, null, points));
            rows.add(row.get(0));
            // A four-text row is name, distance, tag, address, so index 2 is the tag; a shorter
            // row has no tag, so its last text, the address, is taken.
            rows.add(row.size() == 4 ? row.get(2) : row.get(row.size() - 1));
        }
        return rows;
    }

    /** The owner's My pools list, the pool's row, then the "Pickup points" tab. */
    private static PoolDetailActivity ownerOpensPickupPoints(String name) {
        // The screen_name "my_pools" opens the signed-in user's own pools.
        PoolsActivity list = start(PoolsActivity.class, new Intent(app(), PoolsActivity.class).putExtra("screen_name", "my_pools"));
        // The list screen is given a device fix before its row is tapped.
        deliverFix(-10, 120);
        PoolDetailActivity detail = tapPoolRow(list, name);
        tapTab(detail, "Pickup points");
        return detail;
    }

    /** The floating remove button, the chooser's row, "Remove", then "Yes". */
    private static void removeThroughChooser(PoolDetailActivity detail, String item) {
        click(detail, R.id.removePickupPoints);
        Dialog chooser = latestDialog();
        // The chooser is told apart by its prompt text before a row is picked.
        assertTrue(allTexts(chooser.getWindow().getDecorView()).contains("Select pickup point you want to remove"));
        ((View) findByText(chooser.getWindow().getDecorView(), item).getParent()).performClick();
        // The row clicked above is the parent of the item's text view; idle lets that choice
        // register before "Remove" is tapped.
        idle();
        tapDialogButton("Remove");
        // Removal needs a second confirmation, sent by "Yes".
        assertTrue(allTexts(latestDialog().getWindow().getDecorView()).contains("Are you sure to Remove below pickup point ?"));
        tapDialogButton("Yes");
    }
}
