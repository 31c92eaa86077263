package com.valrimex.co;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a launcher does: the manifest's MAIN/LAUNCHER activity, created by
 * Robolectric, talking to the server named by -Dapi.base.url. It prints what the first screen
 * shows. Run it as the README says; the plain test run leaves it out (it needs a running server).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void startLauncherActivity() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Launcher activity: " + launcher.getSimpleName()
                + " (server " + System.getProperty("api.base.url") + ")");
        System.out.println("The first screen shows: " + JobTestBase.allTexts(activity.getWindow().getDecorView()));
    }
}
