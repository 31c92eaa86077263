package com.valrimex.co;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.ui.activities.ThanksActivity;
import com.valrimex.co.utils.AppPreference;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home, the app-update prompt, leaving the app and the location notice.
 */
public class HomeJobsTest extends JobTestBase {

    private void signedIn() throws Exception {
        String email = registerVerified("Hari Home", newEmail("hari"), "secret1", "male");
        signInApp(email, "secret1");
    }

    /** The tab pages; the action-bar title follows a tapped tab and a swiped page. */
    @Test
    public void homeTitleFollowsThePage() throws Exception {
        signedIn();
        MainActivity main = start(MainActivity.class);
        assertEquals("Pools", title(main));
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs);
        assertEquals(6, tabs.getChildCount());
        tapTab(main, 3);
        assertEquals("Notifications", title(main));
        ((ViewPager) main.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        idle();
        assertEquals("Poolers", title(main));
    }

    /** A higher version on the server prompts; "Now" opens the app's Play Store page. */
    @Test
    public void newerVersionPromptsForUpdate() throws Exception {
        signedIn();
        server().setLatestAppVersion(1000);
        try {
            MainActivity main = start(MainActivity.class);
            waitUntil("the update prompt", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return latestDialog() != null && allTexts(latestDialog().getWindow().getDecorView()).contains("We just got Better!");
                }
            });
            tapDialogButton("Now");
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals("market://details?id=com.valrimex.co", store.getDataString());
            assertEquals("com.android.vending", store.getPackage());
        } finally {
            server().setLatestAppVersion(0);
        }
    }

    /** Back while logged in leads to the share screen, whose back asks before leaving. */
    @Test
    public void backWhileLoggedInOffersSharing() throws Exception {
        signedIn();
        MainActivity main = start(MainActivity.class);
        pressBack(main);
        assertTrue(main.isFinishing());
        ThanksActivity share = startNext(main, ThanksActivity.class);
        assertEquals("share_on_google_plus", share.getIntent().getStringExtra("launch_mode"));
        assertEquals("Recommend us", title(share));

        share.onBackPressed();
        idle();
        assertTrue(allTexts(latestDialog().getWindow().getDecorView()).contains("Exit from App"));
        tapDialogButton("No,Take me back!");
        assertTrue(share.isFinishing());
        startNext(share, MainActivity.class);

        // Logged out, back is the plain back: the screen closes and nothing opens.
        AppPreference.getInstance().setLoggedIn(false);
        MainActivity again = start(MainActivity.class);
        pressBack(again);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * The location notice shows while both location providers are off, and goes when one is on (the
     * shadow location manager sends PROVIDERS_CHANGED, as the system does).
     */
    @Test
    public void locationOffNotice() throws Exception {
        signedIn();
        MainActivity main = start(MainActivity.class);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        View notice = main.findViewById(R.id.noticeText);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals(View.GONE, notice.getVisibility());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        idle();
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Please turn on location under device settings", text(main, R.id.noticeText));
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        idle();
        assertEquals(View.GONE, notice.getVisibility());
    }

    private static String title(android.support.v7.app.AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }
}
