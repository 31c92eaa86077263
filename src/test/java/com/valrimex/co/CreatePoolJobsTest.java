/*
 * Exercises the pool wizard as a user would. Tests open it from home, from My pools or from a
 * pool's detail screen, then answer its five ViewPager pages by picking places, setting times and
 * ticking choices. A confirmation dialog follows before each submit. Each test sets up its user
 * with appUser and takes a latitude from freshLatitude, then places its pools around it. The
 * results are checked on screen, in the pools the server returns for the user, and in the pools
 * cached in AppPreference.
 */
package com.valrimex.co;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrimex.co.models.Pool;
import com.valrimex.co.ui.activities.CreatePoolActivity;
import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.ui.activities.PoolDetailActivity;
import com.valrimex.co.ui.activities.PoolsActivity;
import com.valrimex.co.ui.activities.ThanksActivity;
import com.valrimex.co.utils.AppPreference;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating and editing a pool through the five-page wizard, ending on the success
 * screen.
 */
public class CreatePoolJobsTest extends JobTestBase {

    @Test
    public void createPoolThroughTheWizard() throws Exception {
        JsonObject me = appUser("Asha");
        double lat = freshLatitude();

        MainActivity main = start(MainActivity.class);
        // The create button sits in an expandable floating menu, which has to be expanded first.
        click(main, com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
        click(main, R.id.createPoolButton);
        final CreatePoolActivity wizard = startNext(main, CreatePoolActivity.class);
        // The same wizard shows "Create Pool" when creating and "Edit Pool" when editing.
        assertTrue(allTexts(wizard.getWindow().getDecorView()).contains("Create Pool"));

        click(wizard, R.id.selectSourceEditText);
        pickPlace(wizard, "Home", "1 Home Road", lat, 77.0);
        click(wizard, R.id.selectDestinationEditText);
        pickPlace(wizard, "Office", "2 Office Road", lat + 0.2, 77.0);
        click(wizard, R.id.continueButton1);
        // Both places are set, so the first continue moves to page index 1.
        assertEquals(1, page(wizard));

        click(wizard, R.id.startTimeEditText);
        setTime(7, 30);
        click(wizard, R.id.endTimeEditText);
        setTime(18, 5);
        // Times show in 12-hour form with two-digit minutes, so 18:05 becomes 6:05 PM.
        assertEquals("6:05 PM", text(wizard, R.id.endTimeEditText));
        click(wizard, R.id.continueButton2);

        click(wizard, R.id.mon);
        click(wizard, R.id.wed);
        click(wizard, R.id.continueButton3);

        click(wizard, R.id.acCheckBox);
        click(wizard, R.id.vehicleCheckBox);
        click(wizard, R.id.odd_radio_button);
        click(wizard, R.id.continueButton4);

        // Four continue taps reach index 4, the last page, which holds the submit button.
        assertEquals(4, page(wizard));
        type(wizard, R.id.numberOfSeatsEditText, "3");
        type(wizard, R.id.vehicleInfoEditText, "White hatchback");
        type(wizard, R.id.descriptionEditText, "Office run");
        click(wizard, R.id.submitCreatePoolButton);
        assertTrue(allTexts(latestDialog().getWindow().getDecorView()).contains("Are you sure to create new pool ?"));
        tapDialogButton("Yes");
        // The wizard finishes only after the server accepts the pool. The success screen is then
        // the next activity started.
        waitUntilFinishing(wizard);
        ThanksActivity thanks = startNext(wizard, ThanksActivity.class);
        assertTrue(allTexts(thanks.getWindow().getDecorView()).contains("Success"));

        JsonObject pool = myPoolsOnServer(me).get(0).getAsJsonObject();
        // The name is built from the two picked place names, as "From Home- To Office".
        assertEquals("From Home- To Office", pool.get("name").getAsString());
        assertEquals("7:30 AM", pool.get("start_time").getAsString());
        assertEquals("6:05 PM", pool.get("end_time").getAsString());
        // Only the days that were tapped are true.
        assertTrue(pool.get("mon").getAsBoolean() && pool.get("wed").getAsBoolean() && !pool.get("tue").getAsBoolean());
        assertTrue(pool.get("pref_ac").getAsBoolean() && pool.get("vehicle_available").getAsBoolean());
        assertEquals("odd", pool.get("odd_even_type").getAsString());
        assertEquals(3, pool.get("total_seats").getAsInt());
        assertEquals("White hatchback", pool.get("vehicle_info").getAsString());
        // The destination keeps the picked address as the first entry of formattedAddress.
        assertEquals("2 Office Road", pool.getAsJsonObject("destination").getAsJsonArray("formattedAddress").get(0).getAsString());
    }

    @Test
    public void wizardPagesRefuseMissingAnswers() throws Exception {
        appUser("Asha");
        double lat = freshLatitude();
        CreatePoolActivity wizard = start(CreatePoolActivity.class);

        click(wizard, R.id.continueButton1);
        // Continuing with no places is refused and stays on page 0.
        waitForSnackbar(wizard, "Please select source and destination location!");
        // A place without an address is refused; "Select Location" opens the picker again.
        click(wizard, R.id.selectSourceEditText);
        // A place with no address opens a dialog rather than filling the field.
        pickPlace(wizard, "Field", null, lat, 77.0);
        assertTrue(allTexts(latestDialog().getWindow().getDecorView()).contains("No Address associated with this location!"));
        tapDialogButton("Select Location");
        pickPlace(wizard, "Home", "1 Home Road", lat, 77.0);
        assertEquals("Home", text(wizard, R.id.selectSourceEditText));
        click(wizard, R.id.continueButton1);
        // A source alone is not enough to move on.
        assertEquals(0, page(wizard));
        click(wizard, R.id.selectDestinationEditText);
        pickPlace(wizard, "Office", "2 Office Road", lat + 0.2, 77.0);
        click(wizard, R.id.continueButton1);
        assertEquals(1, page(wizard));

        // Noon and midnight hours show as 12.
        click(wizard, R.id.startTimeEditText);
        setTime(12, 15);
        // Noon keeps 12 and takes PM.
        assertEquals("12:15 PM", text(wizard, R.id.startTimeEditText));
        click(wizard, R.id.continueButton2);
        // Only a start time is set, so the page refuses to move on.
        waitForSnackbar(wizard, "Please select start & end time!");
        click(wizard, R.id.endTimeEditText);
        setTime(0, 5);
        // Hour 0 shows as 12 with AM.
        assertEquals("12:05 AM", text(wizard, R.id.endTimeEditText));
        click(wizard, R.id.continueButton2);

        click(wizard, R.id.continueButton3);
        waitForSnackbar(wizard, "Please select at least one day!");
        // Without a day the wizard stays on page index 2.
        assertEquals(2, page(wizard));
        click(wizard, R.id.sun);
        click(wizard, R.id.continueButton3);
        // Offering a vehicle makes vehicle info required on the last page.
        click(wizard, R.id.vehicleCheckBox);
        click(wizard, R.id.continueButton4);

        // Seats and description always; vehicle info too when a vehicle is offered.
        type(wizard, R.id.numberOfSeatsEditText, "2");
        type(wizard, R.id.descriptionEditText, "Evening run");
        click(wizard, R.id.submitCreatePoolButton);
        waitForSnackbar(wizard, "All fields are mandatory!");
        // A refused submit opens no confirmation dialog.
        assertEquals(null, openDialogTitle());
        type(wizard, R.id.vehicleInfoEditText, "Blue sedan");
        click(wizard, R.id.submitCreatePoolButton);
        // Once all required fields are filled, the confirmation dialog opens, titled for creating.
        assertEquals("Create new pool", openDialogTitle());
    }

    @Test
    public void backAndUpStepBackAndPageOneAsksBeforeLeaving() throws Exception {
        appUser("Asha");
        double lat = freshLatitude();
        CreatePoolActivity wizard = start(CreatePoolActivity.class);
        // Leaves the wizard on page index 2.
        fillPlacesAndTimes(wizard, lat);
        assertEquals(2, page(wizard));

        // The toolbar's up button steps back one page instead of leaving.
        shadowOf(wizard).clickMenuItem(android.R.id.home);
        idle();
        assertEquals(1, page(wizard));
        // The Back key also steps back one page.
        pressBack(wizard);
        assertEquals(0, page(wizard));
        // Stepping back keeps the answers already given.
        assertEquals("Home", text(wizard, R.id.selectSourceEditText));

        pressBack(wizard);
        // On page 0, Back asks before leaving the wizard.
        assertEquals("Create/update pool is in progress..", openDialogTitle());
        tapDialogButton("Cancel");
        // Cancel keeps the wizard open.
        assertFalse(wizard.isFinishing());
        shadowOf(wizard).clickMenuItem(android.R.id.home);
        idle();
        // Up on page 0 asks as well; Yes then finishes the wizard.
        assertTrue(allTexts(latestDialog().getWindow().getDecorView())
                .contains("Are you sure to leave it in between,you will lose all filled details?"));
        tapDialogButton("Yes");
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void editMyPoolFromItsDetail() throws Exception {
        JsonObject me = appUser("Asha");
        double lat = freshLatitude();
        // Creates the pool on the server with extra JSON fields: Monday, a vehicle and its info.
        createPool(me, "Old name", lat, lat + 0.2, "\"mon\":true,\"vehicle_available\":true,\"vehicle_info\":\"Van\"");

        MainActivity main = start(MainActivity.class);
        click(main, R.id.myPools);
        PoolsActivity pools = startNext(main, PoolsActivity.class);
        // Supplies a location fix so the pools list can load.
        deliverFix(lat, 77.0);
        waitForText(pools, "Old name");
        tapRow(pools, R.id.poolListView, 0);
        PoolDetailActivity detail = startNext(pools, PoolDetailActivity.class);
        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.toolbar);
        // On the user's own pool, the first toolbar item is Edit.
        MenuItem edit = toolbar.getMenu().getItem(0);
        assertEquals("Edit", edit.getTitle().toString());
        toolbar.getMenu().performIdentifierAction(edit.getItemId(), 0);
        idle();
        // The detail screen finishes when it opens the editor.
        assertTrue(detail.isFinishing());

        final CreatePoolActivity wizard = startNext(detail, CreatePoolActivity.class);
        assertTrue(allTexts(wizard.getWindow().getDecorView()).contains("Edit Pool"));
        // The source field is prefilled from the stored pool.
        assertEquals("P" + lat, text(wizard, R.id.selectSourceEditText));
        click(wizard, R.id.continueButton1);
        assertEquals("8:00 AM", text(wizard, R.id.startTimeEditText));
        click(wizard, R.id.continueButton2);
        // Adds Friday to the Monday already set.
        click(wizard, R.id.fri);
        click(wizard, R.id.continueButton3);
        click(wizard, R.id.continueButton4);
        assertEquals("3", text(wizard, R.id.numberOfSeatsEditText));
        // Seats and vehicle info come from the stored pool.
        assertEquals("Van", text(wizard, R.id.vehicleInfoEditText));
        type(wizard, R.id.descriptionEditText, "Now on Fridays too");
        click(wizard, R.id.submitCreatePoolButton);
        // In edit mode the confirmation is titled for updating.
        assertEquals("Update pool", openDialogTitle());
        tapDialogButton("Yes");
        waitUntilFinishing(wizard);
        ThanksActivity thanks = startNext(wizard, ThanksActivity.class);
        assertTrue(allTexts(thanks.getWindow().getDecorView()).contains("Success"));

        JsonObject onServer = myPoolsOnServer(me).get(0).getAsJsonObject();
        assertEquals("Now on Fridays too", onServer.get("description").getAsString());
        assertTrue(onServer.get("mon").getAsBoolean() && onServer.get("fri").getAsBoolean());
        assertEquals("8:00 AM", onServer.get("start_time").getAsString());
        // The pools cached in preferences are updated too. The end time kept from the stored pool
        // shows the edit did not drop untouched fields.
        Pool cached = new Gson().fromJson(AppPreference.getInstance().getMyPools(), Pool[].class)[0];
        assertEquals("Now on Fridays too", cached.getDescription());
        assertEquals("8:00 AM", cached.getStart_time());
        assertEquals("9:00 AM", cached.getEnd_time());
    }

    @Test
    public void fivePoolsAreTheLimit() throws Exception {
        JsonObject me = appUser("Asha");
        double lat = freshLatitude();
        // Five pools for this user are made directly on the server.
        for (int i = 0; i < 5; i++) {
            createPool(me, "Pool " + i, lat, lat + 0.2, "\"mon\":true");
        }
        // Before My pools has been opened the app knows no count, so the server refuses the sixth.
        MainActivity main = start(MainActivity.class);
        click(main, com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
        click(main, R.id.createPoolButton);
        CreatePoolActivity wizard = startNext(main, CreatePoolActivity.class);
        fillWizard(wizard, lat);
        tapDialogButton("Yes");
        // The server refuses the sixth pool and the wizard stays open.
        waitForSnackbar(wizard, "Only 5 pools allowed per user");
        assertFalse(wizard.isFinishing());
        // The refused pool was not stored.
        assertEquals(5, myPoolsOnServer(me).size());

        // My pools counts the pools the user owns; from then on create refuses at once.
        click(main, R.id.myPools);
        PoolsActivity pools = startNext(main, PoolsActivity.class);
        deliverFix(lat, 77.0);
        waitForText(pools, "Pool 4");
        // Drains the queue of started activities so that the final check sees only what the create
        // buttons start.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // forget what was started so far (the place pickers)
        }
        click(pools, com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
        click(pools, R.id.createPoolButton);
        // Now that My pools has counted five owned pools, create refuses at once with a different
        // message and opens nothing.
        waitForSnackbar(pools, "Only 5 pools allowed per user :)");
        click(main, R.id.createPoolButton);
        // The home screen refuses as well once the count is known.
        waitForSnackbar(main, "Only 5 pools allowed per user :)");
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    // ---- helpers ----------------------------------------------------------------------------------

    private static int page(CreatePoolActivity wizard) {
        // The wizard's current step, as the pager's 0-based index.
        return ((ViewPager) wizard.findViewById(R.id.mainViewPager)).getCurrentItem();
    }

    /** Sets the time on the picker that is showing and taps its set button. */
    private static void setTime(int hour, int minute) {
        // The dialog showing must be the time picker opened by the last click.
        TimePickerDialog dialog = (TimePickerDialog) latestDialog();
        // The hour is given in 24-hour form.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the pending UI work from the set button run before the field text is read.
        idle();
    }

    /** Answers the first two pages: places and times. */
    private static void fillPlacesAndTimes(CreatePoolActivity wizard, double lat) {
        // Ends on page index 2 with times of 8:00 to 9:00.
        click(wizard, R.id.selectSourceEditText);
        pickPlace(wizard, "Home", "1 Home Road", lat, 77.0);
        click(wizard, R.id.selectDestinationEditText);
        pickPlace(wizard, "Office", "2 Office Road", lat + 0.2, 77.0);
        click(wizard, R.id.continueButton1);
        click(wizard, R.id.startTimeEditText);
        setTime(8, 0);
        click(wizard, R.id.endTimeEditText);
        setTime(9, 0);
        click(wizard, R.id.continueButton2);
    }

    /** Answers every page with valid choices, up to the confirm dialog. */
    private static void fillWizard(CreatePoolActivity wizard, double lat) {
        // Sets Tuesday only and offers no vehicle, so vehicle info is not required. It stops at
        // the confirmation dialog and leaves the answer to the caller.
        fillPlacesAndTimes(wizard, lat);
        click(wizard, R.id.tue);
        click(wizard, R.id.continueButton3);
        click(wizard, R.id.continueButton4);
        type(wizard, R.id.numberOfSeatsEditText, "2");
        type(wizard, R.id.descriptionEditText, "Daily");
        click(wizard, R.id.submitCreatePoolButton);
    }

    /** The title of the dialog showing, if any. */
    private static String openDialogTitle() {
        // Returns null both when no dialog was shown and when the last one was dismissed.
        if (latestDialog() == null || !latestDialog().isShowing()) {
            return null;
        }
        // The first text in the dialog's view tree is taken to be its title.
        return allTexts(latestDialog().getWindow().getDecorView()).get(0);
    }

    private static JsonArray myPoolsOnServer(JsonObject user) throws Exception {
        // Lists the user's pools from the server, authenticated with that user's session.
        return new JsonParser().parse(http("GET", "/pools/my.json", session(user), null)).getAsJsonArray();
    }
}
