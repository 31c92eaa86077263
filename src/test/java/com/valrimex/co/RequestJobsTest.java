/*
 * Tests the requests page, a request's detail screen, answering and withdrawing requests, and the
 * list and button rules. Most tests create users, pools and requests over HTTP, sign the app in as
 * Meera, open home on page 2 and act through the StickyListHeadersListView. They then check the
 * result again on the server with memberNames and statuses. Two tests skip the server: they set
 * the user id to "me" and build request JSON whose sender and receiver ids are "me" or "other",
 * then feed it to RequestsListAdapter or to RequestDetailActivity directly. meWithAPool sets the
 * shared fields that the server-backed tests rely on.
 */
package com.valrimex.co;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrimex.co.models.Request;
import com.valrimex.co.models.RequestsResponse;
import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.ui.activities.PoolDetailActivity;
import com.valrimex.co.ui.activities.PoolsActivity;
import com.valrimex.co.ui.activities.RequestDetailActivity;
import com.valrimex.co.ui.fragments.adapters.RequestsListAdapter;
import com.valrimex.co.utils.AppPreference;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The requests page of home, a request's details, answering a request received and
 * withdrawing one sent.
 */
public class RequestJobsTest extends JobTestBase {

    /**
     * Longitude shared by every pool and pickup point these tests create; latitudes come from
     * newSpotLatitude() or are given directly.
     */
    private static final double LNG = 133.0;

    /**
     * Meera's account, her session and her own pool, all set by meWithAPool().
     */
    private String me;
    private String mySession;
    private JsonObject myPool;

    /** Me with a pool of her own; the page then holds what other users' apps sent her. */
    private void meWithAPool() throws Exception {
        me = user("Meera", "female");
        mySession = session(me);
        myPool = createPool(mySession, "Gate", newSpotLatitude(), LNG);
    }

    @Test
    public void requestsPageListsReceivedThenSentWithTheirPhrases() throws Exception {
        meWithAPool();
        String ravi = session(user("Ravi", "male"));
        join(ravi, myPool, "Can I join?");
        // Meera's pooler id is read from a fresh login so that Ravi can message her as well as ask
        // to join.
        http("POST", "/message/send.json?id=" + id(login(me, "secret1").getAsJsonObject("pooler")) + "&message=Hello", ravi, null);
        String asha = session(user("Asha", "female"));
        // Meera asks to join Asha's pool, which gives her one sent request.
        join(mySession, createPool(asha, "Hill", newSpotLatitude(), LNG), "Room for me?");
        signInApp(me, "secret1");

        MainActivity home = openHome(2);
        waitUntil("the requests", requestsShown(home));
        // Expected order: the "Received" header, Ravi's message (newest first) and his join
        // request with its status, then the "Sent" header and Meera's request to Asha;
        // scrollThrough leaves out the dates.
        assertEquals(Arrays.asList("Received", "Ravi", " sent a message to you", "Hello",
                "Ravi", " wants to join your pool", "Can I join?", "pending",
                "Sent", " To join Asha's pool", "Room for me?", "pending"), scrollThrough(home));
    }

    @Test
    public void requestDetailShowsTheRequestAndOpensItsPoolLocationAndSender() throws Exception {
        meWithAPool();
        // A full name is registered so the detail screen shows "Ravi Rider".
        String raviEmail = registerVerified("Ravi Rider", newEmail("ravi"), "secret1", "male");
        String ravi = session(raviEmail);
        // Ravi's join request is accepted first, so the pickup-point request he adds after it is
        // the newest and sits at position 0.
        accept(mySession, join(ravi, myPool, "Can I join?"));
        // nanoTime makes the place id distinct for each run.
        addPickupPoint(ravi, id(myPool), place("gp-" + System.nanoTime(), "Bus Stop", 1.5, LNG, "Main road"));
        signInApp(me, "secret1");

        RequestDetailActivity detail = openRequest(openHome(2), 0);
        assertEquals("Request Details", detail.getSupportActionBar().getTitle());
        assertEquals("Ravi Rider wants to add pickup point in your pool", text(detail, R.id.requestTitle));
        assertEquals("pending", text(detail, R.id.requestStatusText));
        assertTrue(text(detail, R.id.createdText).startsWith("created at: "));
        assertTrue(text(detail, R.id.updatedText).startsWith("last updated on: "));
        assertEquals("From Gate- To Office", text(detail, R.id.poolName));
        assertEquals("Bus Stop", text(detail, R.id.locationName));
        assertEquals("Sender", text(detail, R.id.senderReceiverLabel));
        assertEquals("Ravi Rider", text(detail, R.id.senderReceiverName));

        // Tapping the pool opens PoolDetailActivity for the same pool.
        click(detail, R.id.poolContainer);
        assertEquals("From Gate- To Office", startNext(detail, PoolDetailActivity.class).getPool().getName());

        // The location opens as a fragment inside the detail screen; its search action and the
        // "Starts here" choice start PoolsActivity with that launch mode.
        click(detail, R.id.locationContainer);
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("LocationDetailFragment").isVisible());
        click(detail, R.id.search_pools_here);
        chooseDialogItem("Starts here");
        assertEquals("search_pool_starts_here", startNext(detail, PoolsActivity.class).getIntent().getStringExtra("launch_mode"));
        // Back closes the fragment, and idle() lets that finish before the next tap.
        detail.onBackPressed();
        idle();

        // The sender block swaps in the pooler details, changing the action bar title; back
        // returns to the request.
        click(detail, R.id.senderReceiverContainer);
        assertEquals("Pooler Details", detail.getSupportActionBar().getTitle());
        assertEquals("Ravi Rider", text(detail, R.id.name));
        detail.onBackPressed();
        idle();

        // Contact opens the message form addressed to the sender.
        click(detail, R.id.contactSenderReceiver);
        assertEquals("Send message", detail.getSupportActionBar().getSubtitle());
        assertEquals("Ravi Rider", text(detail, R.id.receiverName));
    }

    @Test
    public void acceptOneJoinRequestAndRejectAnother() throws Exception {
        meWithAPool();
        String ravi = session(user("Ravi", "male"));
        join(ravi, myPool, "Please add me");
        String kiran = session(user("Kiran", "male"));
        join(kiran, myPool, "Me too");
        signInApp(me, "secret1");
        MainActivity home = openHome(2);

        // Kiran asked last, so his request comes first.
        RequestDetailActivity newest = openRequest(home, 0);
        assertEquals("Kiran wants to join your pool", text(newest, R.id.requestTitle));
        click(newest, R.id.rejectRequest);
        waitForSnackbar(newest, "Success!");
        // A successful answer closes the detail screen.
        assertTrue(newest.isFinishing());

        // The rejected request stays listed, so Ravi's request is still at position 1.
        RequestDetailActivity older = openRequest(home, 1);
        click(older, R.id.acceptRequest);
        waitForSnackbar(older, "Success!");
        assertTrue(older.isFinishing());

        // Only the owner and the accepted Ravi are members; Kiran is absent.
        assertEquals(Arrays.asList("Meera", "Ravi"), memberNames(myPool, mySession));
        assertEquals(Arrays.asList("rejected", "accepted"), statuses(mySession, "received"));
    }

    @Test
    public void withdrawARequestISent() throws Exception {
        meWithAPool();
        String asha = session(user("Asha", "female"));
        JsonObject ashaPool = createPool(asha, "Hill", newSpotLatitude(), LNG);
        join(mySession, ashaPool, "Room for me?");
        signInApp(me, "secret1");

        RequestDetailActivity detail = openRequest(openHome(2), 0);
        // A sent request's title has no sender name and begins with a space.
        assertEquals(" To join Asha's pool", text(detail, R.id.requestTitle));
        assertEquals("Receiver", text(detail, R.id.senderReceiverLabel));
        click(detail, R.id.withdrawRequest);
        waitForSnackbar(detail, "Success!");
        assertTrue(detail.isFinishing());

        // Asha sees her received request as withdrawn, and her pool keeps only her.
        assertEquals(Arrays.asList("withdrawn"), statuses(asha, "received"));
        assertEquals(Arrays.asList("Asha"), memberNames(ashaPool, asha));
    }

    @Test
    public void eachRequestTypeHasItsPhraseReceivedFirstThenSent() throws Exception {
        // Matches the "me" id that request() receives below, so requests sent by "me" count as
        // Meera's own.
        AppPreference.getInstance().setUserId("me");
        String[] types = {"join_pool_request", "leave_pool_request", "invite_to_pool_request",
                "add_pickup_point_request", "remove_pickup_point_request", "message_request"};
        JsonArray received = new JsonArray();
        JsonArray sent = new JsonArray();
        // Received requests go from "other" to "me" and sent ones the other way, with the types in
        // the same order.
        for (String type : types) {
            received.add(request(type, "pending", "other", "me"));
            sent.add(request(type, "pending", "me", "other"));
        }
        // The adapter lists the 6 received rows at positions 0 to 5, then the 6 sent rows at 6 to
        // 11.
        RequestsListAdapter adapter = adapter(received, sent);

        String[] receivedPhrases = {" wants to join your pool", " left your pool", " invited you to join pool",
                " wants to add pickup point in your pool", " wants to remove pickup point in your pool", " sent a message to you"};
        String[] sentPhrases = {" To join Bo's pool", " You left Bo's pool", "Bo invited to join your pool",
                " To add pickup point in Bo's pool", " To remove pickup point in Bo's pool", " Message to  Bo"};
        // Row i is a received request and row types.length + i is its sent counterpart of the same
        // type.
        for (int i = 0; i < types.length; i++) {
            View row = adapter.getView(i, null, null);
            assertEquals("Received", text(adapter.getHeaderView(i, null, null), R.id.headerTitle));
            // The type is the failure message, so a broken row names its type.
            assertEquals(types[i], "Bo", text(row, R.id.title));
            assertEquals(receivedPhrases[i], text(row, R.id.requestType));
            // A received title is the sender's name plus the phrase, for example "Bo wants to join
            // your pool".
            assertEquals("Bo" + receivedPhrases[i], ((Request) adapter.getItem(i)).getTitle());
            // Only message requests hide the status view.
            assertEquals(types[i].equals("message_request") ? View.GONE : View.VISIBLE,
                    row.findViewById(R.id.requestStatus).getVisibility());

            View sentRow = adapter.getView(types.length + i, null, null);
            assertEquals("Sent", text(adapter.getHeaderView(types.length + i, null, null), R.id.headerTitle));
            // The sent section's header id is exactly one above the received one.
            assertEquals(1, adapter.getHeaderId(types.length + i) - adapter.getHeaderId(i));
            // A sent row shows no name; the receiver "Bo" appears inside the phrase instead, and
            // the phrase alone is its title.
            assertEquals("", text(sentRow, R.id.title));
            assertEquals(sentPhrases[i], text(sentRow, R.id.requestType));
            assertEquals(sentPhrases[i], ((Request) adapter.getItem(types.length + i)).getTitle());
        }
    }

    @Test
    public void actionButtonsFollowStatusTypeAndWhoSentIt() throws Exception {
        AppPreference.getInstance().setUserId("me");
        // Accept and reject show only for a pending request someone else sent that is not a
        // message; withdraw shows only for a pending one sent by "me"; a request that is not
        // pending shows none.
        assertButtons("join_pool_request", "pending", "other", true, false);
        assertButtons("invite_to_pool_request", "pending", "me", false, true);
        assertButtons("message_request", "pending", "other", false, false);
        assertButtons("join_pool_request", "accepted", "other", false, false);
        assertButtons("join_pool_request", "withdrawn", "me", false, false);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static void assertButtons(String type, String status, String sender, boolean answer, boolean withdraw) {
        // The receiver is always the other party: a sender of "me" gives receiver "other", and any
        // other sender gives "me".
        Request request = new Gson().fromJson(request(type, status, sender, sender.equals("me") ? "other" : "me"), Request.class);
        RequestDetailActivity detail = start(RequestDetailActivity.class,
                new Intent(app(), RequestDetailActivity.class).putExtra("request", request));
        // Names the case in failure messages.
        String what = type + " " + status + " from " + sender;
        // isShown() is true only when the button and all of its parents are visible.
        assertEquals(what, answer, detail.findViewById(R.id.acceptRequest).isShown());
        assertEquals(what, answer, detail.findViewById(R.id.rejectRequest).isShown());
        assertEquals(what, withdraw, detail.findViewById(R.id.withdrawRequest).isShown());
    }

    /**
     * Builds the same JSON shape as the requests endpoint, with "received" and "sent" arrays, and
     * lets Gson map it into RequestsResponse.
     */
    private static RequestsListAdapter adapter(JsonArray received, JsonArray sent) {
        JsonObject body = new JsonObject();
        body.add("received", received);
        body.add("sent", sent);
        RequestsListAdapter adapter = new RequestsListAdapter(app());
        adapter.setData(new Gson().fromJson(body, RequestsResponse.class));
        return adapter;
    }

    private static JsonObject request(String type, String status, String senderId, String receiverId) {
        JsonObject o = new JsonObject();
        // nanoTime gives each request a distinct id; the fixed dates keep rows the same on every
        // run.
        o.addProperty("_id", "r" + System.nanoTime());
        o.addProperty("request_type", type);
        o.addProperty("request_status", status);
        o.addProperty("message", "hello");
        o.addProperty("created_at", "2016-03-01T10:15:30.000Z");
        o.addProperty("updated_at", "2016-03-02T10:15:30.000Z");
        o.add("request_sender", pooler(senderId));
        o.add("request_receiver", pooler(receiverId));
        return o;
    }

    private static JsonObject pooler(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", id);
        // Id "me" is named "Me" and every other id "Bo", which is where "Bo" in the expected
        // phrases comes from.
        o.addProperty("name", id.equals("me") ? "Me" : "Bo");
        o.addProperty("gender", "male");
        o.add("locations", new JsonArray());
        return o;
    }

    private static String text(View view, int id) {
        // The view found under id must be a TextView, or the cast throws.
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the created request as JSON so callers such as accept() can take its id.
     */
    private static JsonObject join(String session, JsonObject pool, String message) throws Exception {
        return new JsonParser().parse(http("POST", "/pools/" + id(pool) + "/join.json?message=" + enc(message), session, null))
                .getAsJsonObject();
    }

    private static void accept(String session, JsonObject request) throws Exception {
        http("POST", "/requests/" + id(request) + "/accept.json", session, null);
    }

    /**
     * Looks the pool up by id among the owner's pools and returns its members in server order; the
     * list is empty if the pool is not found.
     */
    private static List<String> memberNames(JsonObject pool, String ownerSession) throws Exception {
        List<String> names = new ArrayList<>();
        for (JsonElement p : new JsonParser().parse(http("GET", "/pools/my.json", ownerSession, null)).getAsJsonArray()) {
            if (id(p.getAsJsonObject()).equals(id(pool))) {
                for (JsonElement member : p.getAsJsonObject().getAsJsonArray("member_poolers")) {
                    names.add(member.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        return names;
    }

    /**
     * side is "received" or "sent"; the statuses come back in the server's order.
     */
    private static List<String> statuses(String session, String side) throws Exception {
        List<String> statuses = new ArrayList<>();
        for (JsonElement r : new JsonParser().parse(http("GET", "/requests.json", session, null)).getAsJsonObject().getAsJsonArray(side)) {
            statuses.add(r.getAsJsonObject().get("request_status").getAsString());
        }
        return statuses;
    }

    private static Callable<Boolean> requestsShown(final MainActivity home) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View list = home.findViewById(R.id.requestsList);
                // The list must be shown and non-empty, so a loaded list on a page that is not
                // showing does not count.
                return list != null && list.isShown() && ((StickyListHeadersListView) list).getCount() > 0;
            }
        };
    }

    /** What the requests page shows from top to bottom, dates left out: headers and rows. */
    private static List<String> scrollThrough(MainActivity home) {
        StickyListHeadersListView list = (StickyListHeadersListView) home.findViewById(R.id.requestsList);
        StickyListHeadersAdapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A header is added at the first row and wherever the header id changes, the same way
            // the sticky list groups its rows.
            if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                shown.addAll(allTexts(adapter.getHeaderView(i, null, list)));
            }
            for (String text : allTexts(adapter.getView(i, null, list))) {
                // Texts ending in four digits are the dates and are dropped.
                if (!text.matches(".*\\d{4}")) {
                    shown.add(text);
                }
            }
        }
        return shown;
    }

    /** Taps the request at the position on the requests page and opens its detail screen. */
    private static RequestDetailActivity openRequest(MainActivity home, int position) {
        waitUntil("the requests", requestsShown(home));
        StickyListHeadersListView list = (StickyListHeadersListView) home.findViewById(R.id.requestsList);
        // The click goes to the ListView that the sticky list wraps; getChildAt counts visible
        // children, so position is also the child index only while the list is scrolled to the
        // top.
        ListView rows = list.getWrappedList();
        rows.performItemClick(rows.getChildAt(position), position, 0);
        // idle() lets the click start the detail activity, which startNext then launches.
        idle();
        return startNext(home, RequestDetailActivity.class);
    }
}
