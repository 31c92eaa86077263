/*
 * Exercises the screens of ThanksActivity chosen by what it is started with: the success screen
 * after a pool save, the save-locations reminder, and the share screen. It also covers the
 * save-locations prompt on the empty Notifications page. Each test signs in a new user first;
 * intents the activities start are read back in order and checked for action, package and text.
 */
package com.valrimex.co;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valrimex.co.models.Pool;
import com.valrimex.co.ui.activities.LocationActivity;
import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.ui.activities.ThanksActivity;
import com.valrimex.co.utils.AppPreference;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The success screen, the save-locations prompts and the share screen.
 */
public class ShareJobsTest extends JobTestBase {

    /**
     * Registers and signs in a new user and returns the session id the API calls need.
     */
    private String signedIn() throws Exception {
        return session(signInApp(registerVerified("Sana Share", newEmail("sana"), "secret1", "female"), "secret1"));
    }

    /** The screen CreatePoolFragment opens after a save; share opens a chooser, Later closes. */
    @Test
    public void successScreenSharesOrCloses() throws Exception {
        String session = signedIn();
        // System.nanoTime makes each place id unique, so repeated runs never reuse a place.
        JsonObject json = createPool(session, "\"total_seats\":2", place("g-s" + System.nanoTime(), "Hill Stop", 9.1, 76.1, null),
                place("g-d" + System.nanoTime(), "Sea Stop", 9.2, 76.2, null));
        // The server's pool JSON is turned into a Pool so the activity gets the same "pool" extra
        // it would get after a real save.
        Intent afterSave = new Intent(app(), ThanksActivity.class).putExtra("pool", new Gson().fromJson(json, Pool.class));
        ThanksActivity thanks = start(ThanksActivity.class, afterSave);
        assertEquals("Success", thanks.getSupportActionBar().getTitle().toString());
        click(thanks, R.id.sharingContainer);
        Intent chooser = shadowOf(thanks).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app().getString(R.string.inviteText), send.getStringExtra(Intent.EXTRA_TEXT));
        click(thanks, R.id.shareLater);
        // "Later" closes the success screen instead of moving on to another one.
        assertTrue(thanks.isFinishing());
    }

    /** The empty Notifications page and the reminder screen open the chooser and LocationActivity. */
    @Test
    public void saveLocationsPromptsOpenLocations() throws Exception {
        signedIn();
        final MainActivity main = start(MainActivity.class);
        // Index 3 is the fourth page, Notifications; for a new user it loads empty and shows the
        // save-locations button, so the test waits for that button.
        tapTab(main, 3);
        waitUntil("the empty notifications page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.saveLocationsNow) != null;
            }
        });
        click(main, R.id.saveLocationsNow);
        chooseDialogItem("Nearby locations");
        // The picked option reaches LocationActivity as its "screen_name" extra.
        assertEquals("nearby_locations", startNext(main, LocationActivity.class).getIntent().getStringExtra("screen_name"));

        // The reminder mode has no caller in the app; it is opened here as ThanksActivity reads it.
        ThanksActivity reminder = start(ThanksActivity.class,
                new Intent(app(), ThanksActivity.class).putExtra("launch_mode", "remind_save_locations"));
        assertEquals("Save locations", reminder.getSupportActionBar().getTitle().toString());
        click(reminder, R.id.saveLocationsNowButton);
        chooseDialogItem("Recent locations");
        // A new user has no recent locations, so this choice shows a message and starts nothing.
        waitForSnackbar(reminder, "No recent locations for you!");
        click(reminder, R.id.saveLocationsNowButton);
        chooseDialogItem("Search Locations");
        assertEquals("search_locations", startNext(reminder, LocationActivity.class).getIntent().getStringExtra("screen_name"));
        click(reminder, R.id.remindLater);
        // "Remind later" does not close the activity; it switches the same screen to the share
        // mode, whose title is "Recommend us".
        assertEquals("Recommend us", reminder.getSupportActionBar().getTitle().toString());
    }

    /** The +1 button and the grid of installed share apps, each opening its own intent. */
    @Test
    public void recommendAndShareThroughInstalledApps() throws Exception {
        signedIn();
        // Two packages are added to the package manager, so the share grid has exactly two entries
        // to wait for.
        install("com.whatsapp", "WhatsApp");
        install("com.facebook.katana", "Facebook");
        final ThanksActivity share = start(ThanksActivity.class,
                new Intent(app(), ThanksActivity.class).putExtra("launch_mode", "share_on_google_plus"));
        final GridView grid = (GridView) share.findViewById(R.id.shareContaner);
        waitUntil("the share apps", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is filled after the screen starts, so the test waits until it exists
                // and holds both apps.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        });
        // Running the looper lays out the grid, so getChildAt returns real rows for the clicks
        // below.
        idle();
        assertTrue(allTexts(grid).contains("WhatsApp"));

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent whatsapp = shadowOf(share).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals(Intent.ACTION_SEND, whatsapp.getAction());
        assertEquals(app().getString(R.string.inviteText), whatsapp.getStringExtra(Intent.EXTRA_TEXT));
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent facebook = shadowOf(share).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebook.getPackage());
        // The second app gets the store page link as its text, while the first gets the invite
        // text.
        assertEquals("https://play.google.com/store/apps/details?id=com.valrimex.co", facebook.getStringExtra(Intent.EXTRA_TEXT));

        click(share, R.id.plus_one_button);
        Intent plusOne = shadowOf(share).getNextStartedActivityForResult().intent;
        // The +1 button starts an activity for a result; answering it with RESULT_OK is what makes
        // the screen thank the user and set the stored shared flag.
        shadowOf(share).receiveResult(plusOne, Activity.RESULT_OK, null);
        waitForSnackbar(share, "Thanks for recommending us :)");
        assertTrue(AppPreference.getInstance().isSharedOnGooglePlus());
    }

    /**
     * Registers just enough of a package for the package manager to list it: its name and the
     * plain label the grid shows.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
    }
}
