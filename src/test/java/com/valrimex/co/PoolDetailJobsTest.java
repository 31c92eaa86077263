/*
 * Drives PoolDetailActivity end to end: each test builds users and pools through the JobTestBase
 * helpers, signs one user into the app, and opens the pool from the nearby list or from my pools.
 * It then clicks views by id and reads every text on the window through allTexts. Screens reached
 * by a tap, such as pooler details, request forms and dialogs, stay inside the same activity, so
 * the tests wait on a snackbar, a dialog or a view state before reading. Results that outlive the
 * screen are checked on the backend: requests() for sent join and invite requests, and
 * serverPool() for membership and the active flag.
 */
package com.valrimex.co;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrimex.co.ui.activities.PoolDetailActivity;
import com.valrimex.co.utils.Utils;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pool detail jobs: a pool opened from a list, its details and members tabs,
 * join, leave, deactivate/activate, similar pools, pooler suggestions and inviting a pooler.
 */
public class PoolDetailJobsTest extends JobTestBase {

    /** A non-member opens a pool from the nearby list, reads the details, then opens the owner. */
    @Test
    public void viewPoolAndItsOwner() throws Exception {
        // The owner is the only member, so the counts below are 0 males and 1 female. With total
        // seats 2 and one member, the seat text reads "2 seats available", which follows the seats
        // = total_seats + 1 - members rule used in fullPoolRefusesJoin.
        JsonObject pool = createPool(user("Asha Owner", "female"), "Lake run", 2, "odd", newSpot());
        signInApp(user("Bina Viewer", "female"), "secret1");

        // The viewer is not a member, so this screen shows the join call to action and no members
        // tab.
        PoolDetailActivity detail = openFromNearbyList(pool);

        List<String> shown = allTexts(detail.getWindow().getDecorView());
        // The created and last-updated lines are both expected to show the pool's created_at,
        // formatted the way the screen formats it.
        String created = Utils.getFormattedDate(pool.get("created_at").getAsString());
        for (String text : new String[]{"Pool Details", "Details", "Pickup points", "Lake run", "created on: " + created,
                "last updated on: " + created, "White hatchback", "Office run", "Asha Owner", "2 seats available",
                "8:00 AM - 9:00 AM", "Runs: Mon,Wed,Fri", "ODD", "Send join Pool request", "Similar Pools"}) {
            // The failure message carries the whole text list, so a missing label can be told
            // apart from a changed one.
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        assertEquals("0", text(detail, R.id.numberOfMales));
        assertEquals("1", text(detail, R.id.numberOfFemales));
        assertFalse("members tab for a stranger", shown.contains("Members"));
        // The pool was made with a vehicle, AC and no smoking set and women-only unset; the
        // assertion fails if any box differs.
        assertTrue(checked(detail, R.id.vehicleCheckBox) && checked(detail, R.id.acAvailableCheckbox)
                && checked(detail, R.id.noSmokingCheckBox) && !checked(detail, R.id.womensOnlyCheckBox));

        // Tapping the owner row swaps the details for the owner's pooler profile in the same
        // window.
        click(detail, R.id.ownerContainer);

        shown = allTexts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Pooler Details", "Asha Owner", "Send message")));
        // The text just after the owner's name in the collected list is the gender and
        // member-since line, with the gender upper-cased.
        assertTrue(shown.toString(), shown.get(shown.indexOf("Asha Owner") + 1).startsWith("FEMALE, Member Since "));
    }

    /**
     * Members and the flags PoolDetailActivity sets: gender counts and the seat count from the members,
     * the members tab for a member, with only the owner's row tagged although the viewer was flagged.
     */
    @Test
    public void memberSeesMembersWithTheOwnerTagged() throws Exception {
        String owner = user("Chitra Owner", "female");
        String member = user("Dev Member", "male");
        JsonObject pool = createPool(owner, "Ring road", 2, "even", newSpot());
        // The member joins and the owner accepts, through the helpers and before the app signs in,
        // so the screen opens on a pool with two members.
        joinAndAccept(session(owner), session(member), id(pool));
        signInApp(member, "secret1");

        PoolDetailActivity detail = openFromMyPools("Ring road");

        assertEquals("1", text(detail, R.id.numberOfMales));
        assertEquals("1", text(detail, R.id.numberOfFemales));
        // Worked numbers: total seats 2, members 2 (owner and member), so 2 + 1 - 2 = 1 seat.
        assertEquals("1 seat available", text(detail, R.id.seatsAvailable));
        assertEquals("EVEN", text(detail, R.id.even_odd_text));
        // A member who is not the owner gets the leave action in place of the join request.
        assertEquals("Leave this Pool", text(detail, R.id.ctaButton));
        // The owner row is visible to non-owners only; deactivateAndActivatePool checks that it is
        // GONE for the owner.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ownerContainer).getVisibility());

        tapTab(detail, "Members");

        ListView members = (ListView) detail.findViewById(R.id.poolersListView);
        // The members list loads asynchronously, so the test polls until the adapter exists and
        // holds both rows: the owner and the member.
        waitUntil("the members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return members.getAdapter() != null && members.getAdapter().getCount() == 2;
            }
        });
        for (int i = 0; i < 2; i++) {
            // Each row is built fresh from the adapter, so it does not depend on which rows the
            // ListView has laid out.
            List<String> row = allTexts(members.getAdapter().getView(i, null, members));
            // A row shows the "Owner" tag exactly when it is the owner's row. The member's own row
            // must not carry the tag, even though the viewer was flagged.
            assertEquals(row.toString(), row.contains("Chitra Owner"), row.contains("Owner"));
        }
        // Opening your own row marks the profile with "This is you".
        tapRow(members, "Dev Member");
        List<String> shown = allTexts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Pooler Details") && shown.contains("This is you"));
    }

    /** A stranger asks to join; an empty message is refused, the request reaches the owner. */
    @Test
    public void askToJoinPool() throws Exception {
        String owner = user("Esha Owner", "female");
        JsonObject pool = createPool(owner, "Hill road", 3, "all", newSpot());
        signInApp(user("Farid Joiner", "male"), "secret1");
        // The pool has 3 seats and only the owner, so the join request form opens instead of the
        // no-seats snackbar.
        PoolDetailActivity detail = openFromNearbyList(pool);

        click(detail, R.id.ctaButton);

        List<String> shown = allTexts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Request", "Join pool", "Esha Owner", "Join pool request")));
        // The first send with an empty message is refused by a snackbar and sends nothing; the
        // text is typed only after that.
        click(detail, R.id.sendRequest);
        waitForSnackbar(detail, "Please enter message..");
        type(detail, R.id.messageEditText, "Can I join from Monday?");
        click(detail, R.id.sendRequest);
        // The confirmation dialog must appear before anything is sent; "Yes" sends the request.
        assertTrue(allTexts(latestDialog().getWindow().getDecorView()).contains("Are you want to sure send this request?"));
        tapDialogButton("Yes");
        waitForSnackbar(detail, "Join pool request sent successfully");
        final PoolDetailActivity screen = detail;
        // After a successful send the form closes and the details return; the call-to-action
        // button being shown again is the signal.
        waitUntil("back on the details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.ctaButton).isShown();
            }
        });

        // Reads the owner's received requests from the backend and takes the first. The checks
        // that follow pin its type, its pending status, the sender, the message typed above and
        // the pool id.
        JsonObject request = requests(owner, "received").get(0).getAsJsonObject();
        assertEquals("join_pool_request", request.get("request_type").getAsString());
        assertEquals("pending", request.get("request_status").getAsString());
        assertEquals("Farid Joiner", request.getAsJsonObject("request_sender").get("name").getAsString());
        assertEquals("Can I join from Monday?", request.get("message").getAsString());
        assertEquals(pool.get("_id").getAsString(), request.getAsJsonObject("pool").get("_id").getAsString());
    }

    /** The seat rule: a pool whose members fill total_seats + 1 shows 0 seats and refuses a join. */
    @Test
    public void fullPoolRefusesJoin() throws Exception {
        String owner = user("Gita Owner", "female");
        // Worked numbers for the seat rule: total seats 1, members 2 (owner and the accepted
        // member), so 1 + 1 - 2 = 0 seats.
        JsonObject pool = createPool(owner, "Short hop", 1, "all", newSpot());
        joinAndAccept(session(owner), session(user("Hari Member", "male")), id(pool));
        signInApp(user("Ila Late", "female"), "secret1");
        PoolDetailActivity detail = openFromNearbyList(pool);

        assertEquals("0 seat available", text(detail, R.id.seatsAvailable));
        // With no seats, the join tap only shows a snackbar; the next check confirms the request
        // form never opened.
        click(detail, R.id.ctaButton);

        waitForSnackbar(detail, "This pool has no available seats!");
        assertFalse(allTexts(detail.getWindow().getDecorView()).contains("Join pool request"));
    }

    /** A member leaves with a reason (required), and the server drops them from the pool. */
    @Test
    public void leavePool() throws Exception {
        String owner = user("Jaya Owner", "female");
        String member = user("Kiran Member", "male");
        JsonObject pool = createPool(owner, "River side", 2, "all", newSpot());
        joinAndAccept(session(owner), session(member), id(pool));
        signInApp(member, "secret1");
        PoolDetailActivity detail = openFromMyPools("River side");

        // For a member the call to action is the leave form, addressed to the owner.
        click(detail, R.id.ctaButton);

        List<String> shown = allTexts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Leave pool", "Jaya Owner", "Leaving pool", "Leave Pool")));
        EditText reason = (EditText) detail.findViewById(R.id.messageEditText);
        // The reason field is required, as the empty send below shows; this hint is the only
        // prompt for it.
        assertEquals("You can specify reason why you are leaving this pool here..", reason.getHint().toString());
        click(detail, R.id.sendRequest);
        waitForSnackbar(detail, "Please enter message..");
        type(detail, R.id.messageEditText, "Moving office");
        click(detail, R.id.sendRequest);
        assertTrue(allTexts(latestDialog().getWindow().getDecorView()).contains("Are you sure to leave this pool?"));
        tapDialogButton("Yes");
        // Once the leave succeeds, the backend pool keeps only the owner in member_poolers.
        waitForSnackbar(detail, "You left pool successfully");

        JsonArray members = serverPool(owner, pool).getAsJsonArray("member_poolers");
        assertEquals(1, members.size());
        assertEquals("Jaya Owner", members.get(0).getAsJsonObject().get("name").getAsString());
    }

    /** The owner deactivates (Cancel first sends nothing), the screen closes; then activates again. */
    @Test
    public void deactivateAndActivatePool() throws Exception {
        String owner = user("Lata Owner", "female");
        JsonObject pool = createPool(owner, "Canal road", 2, "all", newSpot());
        signInApp(owner, "secret1");
        PoolDetailActivity detail = openFromMyPools("Canal road");

        // The owner sees the members tab, the deactivate action and no owner row.
        assertTrue(allTexts(detail.getWindow().getDecorView()).contains("Members"));
        assertEquals("Deactivate this Pool!", text(detail, R.id.ctaButton));
        assertEquals(View.GONE, detail.findViewById(R.id.ownerContainer).getVisibility());
        click(detail, R.id.ctaButton);
        List<String> dialog = allTexts(latestDialog().getWindow().getDecorView());
        assertTrue(dialog.toString(), dialog.contains("Are you Sure?") && dialog.contains("To Deactivate this Pool"));
        // Cancel closes the dialog without a request, which is why the backend pool is still
        // active just after.
        tapDialogButton("Cancel");
        assertTrue(serverPool(owner, pool).get("active").getAsBoolean());
        click(detail, R.id.ctaButton);
        tapDialogButton("Yes");
        // Confirming deactivation finishes the activity, so the pool is opened again from my pools
        // to reach the activate action.
        waitUntilFinishing(detail);
        assertFalse(serverPool(owner, pool).get("active").getAsBoolean());

        // The deactivated pool still appears in my pools, where its call to action becomes
        // activate.
        detail = openFromMyPools("Canal road");
        assertEquals("Activate this Pool!", text(detail, R.id.ctaButton));
        click(detail, R.id.ctaButton);
        assertTrue(allTexts(latestDialog().getWindow().getDecorView()).contains("To Activate this Pool again"));
        tapDialogButton("Yes");
        // Activation also closes the screen; the backend flag is read only after the activity is
        // finishing.
        waitUntilFinishing(detail);
        assertTrue(serverPool(owner, pool).get("active").getAsBoolean());
    }

    /** A non-owner asks for similar pools and opens one of them. */
    @Test
    public void similarPools() throws Exception {
        // Both pools use the same spot, so the second one counts as similar to the first.
        double[] at = newSpot();
        JsonObject pool = createPool(user("Meena Owner", "female"), "Early bus", 2, "all", at);
        createPool(user("Naveen Owner", "male"), "Late bus", 2, "all", at);
        signInApp(user("Om Seeker", "male"), "secret1");
        PoolDetailActivity detail = openFromNearbyList(pool);

        // For a non-owner the more button asks for similar pools; for the owner it shows pooler
        // suggestions instead, as in poolerSuggestionsAndInvite.
        click(detail, R.id.moreButton);

        ListView results = waitForList(detail, R.id.poolListView, "Late bus");
        assertTrue(allTexts(detail.getWindow().getDecorView()).contains("Search results"));
        // Exactly one result: the pool being viewed is not listed among its own similar pools.
        assertEquals(1, results.getAdapter().getCount());
        tapRow(results, "Late bus");
        // Tapping a similar pool starts a new PoolDetailActivity for it, showing its owner.
        PoolDetailActivity similar = startNext(detail, PoolDetailActivity.class);
        assertTrue(allTexts(similar.getWindow().getDecorView()).contains("Naveen Owner"));
    }

    /** The owner's pooler suggestions, then inviting a suggested pooler from their detail screen. */
    @Test
    public void poolerSuggestionsAndInvite() throws Exception {
        String owner = user("Priya Owner", "female");
        String pooler = user("Ravi Nearby", "male");
        JsonObject pool = createPool(owner, "Ridge way", 2, "all", newSpot());
        // The pooler saves the pool's source place, which puts them into the owner's pooler
        // suggestions.
        saveLocation(session(pooler), pool.get("source_id").getAsString());
        signInApp(owner, "secret1");
        PoolDetailActivity detail = openFromMyPools("Ridge way");

        assertEquals("Pooler Suggestions", text(detail, R.id.moreButton));
        click(detail, R.id.moreButton);

        ListView poolers = waitForList(detail, R.id.poolersListView, "Ravi Nearby");
        assertTrue(allTexts(detail.getWindow().getDecorView()).contains("Pooler sugesstions"));
        tapRow(poolers, "Ravi Nearby");
        // The pooler profile is a list whose invite button sits at the end. It is scrolled to the
        // last item and the looper is idled before the texts are read, so the invite text has been
        // laid out.
        ListView profile = (ListView) shownView(detail.getWindow().getDecorView(), R.id.pickupPointsList);
        profile.setSelection(profile.getCount() - 1);
        idle();
        List<String> shown = allTexts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Pooler Details") && shown.contains("Invite to your pool"));
        // From another user's profile, robotoButton opens the invite form; from your own profile
        // it is hidden, as PoolerJobsTest checks.
        click(detail, R.id.robotoButton);
        shown = allTexts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Invite to pool", "Ravi Nearby", "Invite to pool request")));
        click(detail, R.id.sendRequest);
        waitForSnackbar(detail, "Please enter message..");
        type(detail, R.id.messageEditText, "Ride with us");
        click(detail, R.id.sendRequest);
        // Confirms the send; like the join and leave forms, an empty message was refused first.
        tapDialogButton("Yes");
        waitForSnackbar(detail, "Invite to pool request sent successfully!");

        // The invite lands in the pooler's received requests, typed invite_to_pool_request, sent
        // by the owner and tied to this pool.
        JsonObject invite = requests(pooler, "received").get(0).getAsJsonObject();
        assertEquals("invite_to_pool_request", invite.get("request_type").getAsString());
        assertEquals("Priya Owner", invite.getAsJsonObject("request_sender").get("name").getAsString());
        assertEquals(pool.get("_id").getAsString(), invite.getAsJsonObject("pool").get("_id").getAsString());
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static boolean checked(Activity activity, int id) {
        // Throws ClassCastException if the id is not a CheckBox and NullPointerException if the
        // view is absent, so a changed layout fails the test loudly instead of reading false.
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }
}
