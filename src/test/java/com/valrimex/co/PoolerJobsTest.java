/*
 * Covers the poolers page of home through PoolersActivity: nearby poolers, suggested poolers and
 * pooler search, then a pooler's profile, the pools they started, and a private message. Each test
 * sets up users, pools and saved places on the backend, signs one user into the app, taps a home
 * button, and for the location lists delivers a fix near a fresh latitude. Results are waited on
 * through the "poolers found" snackbar before any row is read. Profile, contact and search results
 * stay in the same activity, as the changing action bar title shows. The sent message is then read
 * back from the receiver's received requests.
 */
package com.valrimex.co;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.ui.activities.PoolDetailActivity;
import com.valrimex.co.ui.activities.PoolersActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The poolers page of home (nearby, suggestions, search), a pooler's profile with the
 * pools they started, and a private message to them.
 */
public class PoolerJobsTest extends JobTestBase {

    /**
     * Every place, fix and picked place in these tests uses this longitude, so only latitude
     * offsets separate them.
     */
    private static final double LNG = 131.0;

    @Test
    public void nearbyPoolersListsThoseWithSavedPlacesAroundMe() throws Exception {
        double lat = newSpotLatitude();
        String ravi = poolerWhoSaved("Ravi Near", "Market", lat);
        signInApp(user("Me", "male"), "secret1");

        PoolersActivity poolers = tap(openHome(1), R.id.nearbyPoolers);
        // A fix 0.001 from the place Ravi saved is close enough to list him as the single nearby
        // pooler.
        deliverFix(lat + 0.001, LNG);
        waitForSnackbar(poolers, "1 poolers found!");

        List<String> row = allTexts(row(poolers, R.id.poolersListView, 0));
        assertEquals(Arrays.asList("Ravi Near", "MALE", "Seeking pool"), row.subList(0, 3));
        assertTrue(row.get(3).startsWith("Member since: "));
        // The fifth row text joins the saved place's name and address; the address here is
        // "<place> street <latitude>".
        assertEquals("Market,Market street " + lat, row.get(4));
    }

    @Test
    public void suggestedPoolersFollowMySavedPlacesAndNoneShowTheEmptyView() throws Exception {
        double lat = newSpotLatitude();
        String ownerSession = session(registerVerified("Asha Owner", newEmail("asha"), "secret1", "female"));
        JsonObject pool = createPool(ownerSession, "Square", lat, LNG);
        // The owner saves the destination of her own pool, which is the Office place at lat + 0.1.
        saveLocation(ownerSession, pool.get("destination_id").getAsString());
        String me = user("Me", "male");
        signInApp(me, "secret1");

        MainActivity home = openHome(1);
        final PoolersActivity first = tap(home, R.id.sugesstedPoolers);
        deliverFix(lat, LNG);
        // The signed-in user has no saved places yet, so the suggestions page shows the
        // save-locations view instead of a list.
        waitUntil("the no-poolers view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.findViewById(R.id.saveLocationsNow) != null;
            }
        });
        assertTrue(allTexts(first.getWindow().getDecorView()).contains("Save locations now"));

        // Saving the same destination as the owner makes her a suggestion; the page is opened
        // again from the same home screen.
        saveLocation(session(me), pool.get("destination_id").getAsString());
        PoolersActivity second = tap(home, R.id.sugesstedPoolers);
        pass(1000);
        waitForSnackbar(second, "1 poolers found!");
        List<String> row = allTexts(row(second, R.id.poolersListView, 0));
        assertEquals(Arrays.asList("Asha Owner", "FEMALE"), row.subList(0, 2));
        // The saved place is the pool's destination, so the address carries lat + 0.1, and the
        // next row line counts the pools she owns.
        assertEquals("Office,Office street " + (lat + 0.1), row.get(4));
        assertEquals("- Owns 1 pool", row.get(5));
    }

    @Test
    public void searchPoolersNearAPickedPlace() throws Exception {
        double lat = newSpotLatitude();
        String ravi = poolerWhoSaved("Ravi Far", "Lake", lat);
        signInApp(user("Me", "male"), "secret1");

        PoolersActivity search = tap(openHome(1), R.id.searchPoolers);
        assertEquals("Search Poolers", search.getSupportActionBar().getTitle());
        click(search, R.id.findPoolersButton);
        // Searching before a place is picked only shows a snackbar.
        waitForSnackbar(search, "Please select location first");

        click(search, R.id.selectLocationEditText);
        // The picked place is 0.002 from Ravi's saved place, close enough for him to be found.
        answerPicker(search, pickedPlace("gp-" + System.nanoTime(), "Lake Gate", "Lake road", lat + 0.002, LNG));
        assertEquals("Lake Gate", text(search, R.id.selectLocationEditText));

        click(search, R.id.findPoolersButton);
        waitForSnackbar(search, "1 poolers found!");
        assertEquals("Search results", search.getSupportActionBar().getTitle());
        assertEquals("Ravi Far", allTexts(row(search, R.id.poolersListView, 0)).get(0));
    }

    @Test
    public void poolerProfileShowsPoolsStartedAndMineHidesTheMessageButton() throws Exception {
        double lat = newSpotLatitude();
        String asha = registerVerified("Asha Owner", newEmail("asha"), "secret1", "female");
        String ownerSession = session(asha);
        JsonObject pool = createPool(ownerSession, "Fort", lat, LNG);
        saveLocation(ownerSession, pool.get("source_id").getAsString());
        String me = registerVerified("Me Member", newEmail("me"), "secret1", "male");
        // The join response is the request itself; its _id is what the owner accepts, making the
        // signed-in user a member of Fort.
        String joined = http("POST", "/pools/" + pool.get("_id").getAsString() + "/join.json?message=hi", session(me), null);
        http("POST", "/requests/" + new JsonParser().parse(joined).getAsJsonObject().get("_id").getAsString()
                + "/accept.json", ownerSession, null);
        signInApp(me, "secret1");

        PoolersActivity poolers = tap(openHome(1), R.id.nearbyPoolers);
        deliverFix(lat, LNG);
        waitForSnackbar(poolers, "1 poolers found!");
        // Opening a pooler swaps the list for the profile in the same activity, as the action bar
        // title shows.
        tapRow(poolers, R.id.poolersListView, 0);
        assertEquals("Pooler Details", poolers.getSupportActionBar().getTitle());
        assertEquals("Asha Owner", text(poolers, R.id.name));
        assertTrue(text(poolers, R.id.genderMemberSinceText).startsWith("FEMALE, Member Since "));
        assertEquals("Seeking pool", text(poolers, R.id.statusMessageText));
        assertTrue(allTexts(poolers.findViewById(R.id.pickupPointsList)).contains("Fort"));
        // On another user's profile, robotoButton (the message action) is visible.
        assertEquals(View.VISIBLE, poolers.findViewById(R.id.robotoButton).getVisibility());

        click(poolers, R.id.poolsStarted);
        // The started pools load asynchronously; the first row names the route from Fort to
        // Office.
        waitUntil("the pools started", rowsShown(poolers, R.id.poolListView));
        assertEquals("From Fort- To Office", allTexts(row(poolers, R.id.poolListView, 0)).get(0));

        tapRow(poolers, R.id.poolListView, 0);
        PoolDetailActivity detail = startNext(poolers, PoolDetailActivity.class);
        ((ViewPager) detail.findViewById(R.id.mainViewPager)).setCurrentItem(2);
        idle();
        ListView members = (ListView) detail.findViewById(R.id.poolersListView);
        int mine = allTexts(members.getChildAt(0)).contains("Me Member") ? 0 : 1;
        tapRow(detail, R.id.poolersListView, mine);
        // On your own profile the "this is you" mark shows and the message button is hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.thisIsYou).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.robotoButton).getVisibility());
    }

    @Test
    public void messagePoolerFromTheirProfile() throws Exception {
        double lat = newSpotLatitude();
        String ravi = poolerWhoSaved("Ravi Near", "Temple", lat);
        signInApp(registerVerified("Me Sender", newEmail("me"), "secret1", "male"), "secret1");

        final PoolersActivity poolers = tap(openHome(1), R.id.nearbyPoolers);
        deliverFix(lat, LNG);
        waitForSnackbar(poolers, "1 poolers found!");
        tapRow(poolers, R.id.poolersListView, 0);
        click(poolers, R.id.robotoButton);
        // The message button opens the contact form inside the same activity, addressed to Ravi
        // with a fixed subject.
        assertEquals("Contact", poolers.getSupportActionBar().getTitle());
        assertEquals("Ravi Near", text(poolers, R.id.receiverName));
        assertEquals("Private message", text(poolers, R.id.subject));

        click(poolers, R.id.sendRequest);
        waitForSnackbar(poolers, "Please enter message..");
        type(poolers, R.id.messageEditText, "Shall we share a ride?");
        click(poolers, R.id.sendRequest);
        tapDialogButton("Yes");
        waitForSnackbar(poolers, "Message sent successfully!");
        // After sending, the form closes back onto the profile; the title change is the signal.
        waitUntil("back on the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Pooler Details".equals(poolers.getSupportActionBar().getTitle());
            }
        });

        // Ravi's identifier is the email returned by poolerWhoSaved; his first received request is
        // this message.
        JsonObject received = requests(ravi, "received").get(0).getAsJsonObject();
        assertEquals("message_request", received.get("request_type").getAsString());
        assertEquals("Shall we share a ride?", received.get("message").getAsString());
        assertEquals("Me Sender", received.getAsJsonObject("request_sender").get("name").getAsString());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** A pooler who saved the source of another user's new pool, a place at (lat, LNG). */
    private static String poolerWhoSaved(String name, String place, double lat) throws Exception {
        // The returned email is the pooler's identifier for session() and requests(). The pool
        // belongs to a separate user, and the pooler saves only its source place.
        String email = registerVerified(name, newEmail("pooler"), "secret1", "male");
        String owner = session(user("Asha", "female"));
        saveLocation(session(email), createPool(owner, place, lat, LNG).get("source_id").getAsString());
        return email;
    }

    private static PoolersActivity tap(MainActivity home, int button) {
        // Each tap starts a new PoolersActivity, so opening the same button twice from one home
        // screen gives separate instances.
        click(home, button);
        return startNext(home, PoolersActivity.class);
    }
}
