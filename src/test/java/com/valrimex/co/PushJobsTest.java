/*
 * Tests the app's push handling with Robolectric against a test server. The first start of
 * MainActivity registers a GCM token, which is stored in AppPreference and on the server, and
 * later starts must not register again. Pushes are imitated by broadcasting the GCM receive intent
 * and idling the main looper, and the tests check the system notification and any page refreshes.
 * Each test builds users through the base-class helpers, signs the app in, drives MainActivity and
 * waits on Callable conditions with waitUntil. The @Before hook makes async tasks run inline and
 * the @After hook undoes it, so the two always run as a pair.
 */
package com.valrimex.co;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.valrimex.co.network.AppRestApi;
import com.valrimex.co.ui.activities.MainActivity;
import com.valrimex.co.utils.AppPreference;
import com.valrimex.co.utils.MyLifecycleHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering for pushes, a push arriving (system notification, refreshed
 * pages, the tap), connectivity events, and the notifications page.
 */
public class PushJobsTest extends JobTestBase {

    /**
     * Action that push() broadcasts; the app's receiver is reached through this action together
     * with the package category.
     */
    private static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Meera's account as returned by user(); it is used to log in and to look up her device tokens
     * on the server.
     */
    private String me;
    /**
     * Ravi's session, used by message() to send to Meera.
     */
    private String raviSession;
    /**
     * Meera's pooler id, the recipient that message() sends to.
     */
    private String myId;

    /** GCM registration runs at once when asked, so a registration shows as its loader right away. */
    @Before
    public void registerWithGcmAtOnce() {
        // Each task runs at once on the calling thread, so registration work is done before
        // start() or a broadcast returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
    }

    @After
    public void backToBackgroundGcm() {
        // Restores Robolectric's default executor so later tests get normal background behaviour.
        ShadowPausedAsyncTask.reset();
    }

    /**
     * The order matters: myId and raviSession must be set before message() uses them, and
     * signInApp comes last so the app ends up signed in as Meera with one message waiting.
     */
    private void meAndRaviWhoMessagedMe() throws Exception {
        me = user("Meera", "female");
        myId = id(login(me, "secret1").getAsJsonObject("pooler"));
        raviSession = session(user("Ravi", "male"));
        message("Hello");
        signInApp(me, "secret1");
    }

    @Test
    public void registersForPushesOnceAndTheServerKeepsTheToken() throws Exception {
        me = user("Meera", "female");
        signInApp(me, "secret1");

        start(MainActivity.class);
        // Registration still ends after the activity starts, so the test waits for the token to
        // appear.
        waitUntil("the token stored", tokenStored());
        String token = AppPreference.getInstance().getGcmToken();
        assertTrue(token.startsWith("YOUR_GCM_SENDER_ID:"));
        // The server must hold exactly this one token for Meera.
        assertEquals(Arrays.asList(token), server().deviceTokensOf(me));

        // A second start finds the token already stored and creates no register loader, so the
        // server's list stays at one entry.
        MainActivity again = start(MainActivity.class);
        assertNull(again.getSupportLoaderManager().getLoader(R.id.notifications_register_loader));
        assertEquals(Arrays.asList(token), server().deviceTokensOf(me));
    }

    @Test
    public void connectivityEventsRetryARegistrationThatFailedOffline() throws Exception {
        me = user("Meera", "female");
        signInApp(me, "secret1");
        // Saved because networkDown() overwrites this property and the test must restore it.
        String serverUrl = System.getProperty("api.base.url");
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be handed back after the disconnect is imitated.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // The server is made unreachable before the activity starts, so its first registration
        // call fails.
        networkDown();
        final MainActivity home = start(MainActivity.class);
        waitForSnackbar(home, "Network error!!");
        // The register loader going away marks the failed attempt as finished.
        waitUntil("the registration call to fail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportLoaderManager().getLoader(R.id.notifications_register_loader) == null;
            }
        });
        assertTrue(TextUtils.isEmpty(AppPreference.getInstance().getGcmToken()));

        // A connectivity broadcast with no active network must not start a new registration.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(home.getSupportLoaderManager().getLoader(R.id.notifications_register_loader));

        // The URL and adapter are restored before the network comes back, so the retry that the
        // broadcast triggers reaches the server.
        System.setProperty("api.base.url", serverUrl);
        AppRestApi.resetRestAdapter();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the token stored", tokenStored());
        assertEquals(Arrays.asList(AppPreference.getInstance().getGcmToken()), server().deviceTokensOf(me));
    }

    @Test
    public void notificationsPageListsMine() throws Exception {
        meAndRaviWhoMessagedMe();

        // Page 3 of home is the notifications page, as its title shows.
        MainActivity home = openHome(3);
        waitUntil("the notifications", rowsShown(home, R.id.notificationList));
        assertEquals("Notifications", home.getSupportActionBar().getTitle());
        List<String> row = allTexts(row(home, R.id.notificationList, 0));
        assertEquals(Arrays.asList("Message from Ravi", "Hello"), row.subList(0, 2));
        // The third text is only checked to end in four digits, so the test does not depend on the
        // exact time of the message.
        assertTrue(row.get(2).matches(".*\\d{4}"));
    }

    @Test
    public void aPushInTheForegroundNotifiesAndRefreshesRequestsAndNotifications() throws Exception {
        meAndRaviWhoMessagedMe();
        // Home opens on the requests page; once it shows Ravi's one message the test moves to the
        // notifications page, so both pages are loaded before the push.
        final MainActivity home = openHome(2);
        waitUntil("the requests", requestCount(home, 1));
        ((ViewPager) home.findViewById(R.id.mainViewPager)).setCurrentItem(3);
        waitUntil("the notifications", rowsShown(home, R.id.notificationList));

        // The server gets the new message first, so the pages the push refreshes find it; the push
        // itself carries only title and text.
        message("Are you there?");
        push("Message from Ravi", "Are you there?");

        Notification shown = shadowOf(notificationManager()).getNotification(0);
        assertEquals("Message from Ravi", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Are you there?", shown.extras.getString(Notification.EXTRA_TEXT));
        // Both pages reload: the requests grow from 1 to 2 and the notifications list to 2 rows,
        // with the newest at row 0.
        waitUntil("the refreshed requests", requestCount(home, 2));
        waitUntil("the refreshed notifications", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) home.findViewById(R.id.notificationList)).getCount() == 2;
            }
        });
        assertEquals("Are you there?", allTexts(row(home, R.id.notificationList, 0)).get(1));
    }

    @Test
    public void aPushInTheBackgroundOnlyNotifiesAndItsTapOpensTheNotificationsPage() throws Exception {
        meAndRaviWhoMessagedMe();
        // Zeroing the lifecycle counters makes the app treat itself as in the background.
        nothingOnScreen();
        final List<Intent> refreshes = new ArrayList<>();
        // Collects the local refresh broadcasts; in the background none may be sent.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("new_push_notification"));

        // A push without a title posts no notification; the titled one posts exactly one.
        push(null, "No title");
        assertEquals(0, shadowOf(notificationManager()).size());
        push("Message from Ravi", "Hello");
        assertEquals(1, shadowOf(notificationManager()).size());
        assertTrue(refreshes.isEmpty());

        // Sending the notification's PendingIntent records an activity start, which is then
        // launched; it must open on page 3.
        shadowOf(notificationManager()).getNotification(0).contentIntent.send();
        MainActivity home = start(MainActivity.class, shadowOf(app()).getNextStartedActivity());
        assertEquals(3, ((ViewPager) home.findViewById(R.id.mainViewPager)).getCurrentItem());
        assertEquals("Notifications", home.getSupportActionBar().getTitle());
        waitUntil("the notifications", rowsShown(home, R.id.notificationList));
    }

    // ---- helpers -------------------------------------------------------------------------------

    private void message(String text) throws Exception {
        // The text is URL-encoded and sent as Ravi to myId, so both fields must already be set.
        http("POST", "/message/send.json?id=" + myId + "&message=" + enc(text), raviSession, null);
    }

    /** A push as GCM delivers it: the receiver takes broadcasts only from holders of the GCM send permission. */
    private static void push(String title, String message) {
        Intent push = new Intent(GCM_RECEIVE).addCategory("com.valrimex.co")
                .putExtra("title", title).putExtra("message", message);
        // The permission is granted before sending so the protected receiver accepts the
        // broadcast; idle() then runs the receiver and whatever it posts to the main looper.
        shadowOf(app()).grantPermissions("com.google.android.c2dm.permission.SEND");
        app().sendBroadcast(push);
        idle();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The app's requests fail as they would without a network. */
    private static void networkDown() {
        // Port 1 on localhost normally refuses connections, so every request fails quickly;
        // resetting the adapter makes the new URL take effect.
        System.setProperty("api.base.url", "http://127.0.0.1:1/v1/api");
        AppRestApi.resetRestAdapter();
    }

    /** Earlier tests leave activities resumed in the counts the app keeps statically. */
    private static void nothingOnScreen() throws Exception {
        // Both static int fields are zeroed by reflection; the null target is allowed because the
        // fields are static.
        for (String name : new String[]{"resumed", "paused"}) {
            Field field = MyLifecycleHandler.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
    }

    private static Callable<Boolean> requestCount(final MainActivity home, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The requests view may not be inflated yet, so a missing view counts as not
                // ready.
                View requests = home.findViewById(R.id.requestsList);
                return requests != null && ((StickyListHeadersListView) requests).getCount() == count;
            }
        };
    }

    private static Callable<Boolean> tokenStored() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null or empty token counts as not yet stored.
                return !TextUtils.isEmpty(AppPreference.getInstance().getGcmToken());
            }
        };
    }
}
