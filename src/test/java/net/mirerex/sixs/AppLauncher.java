/*
 * Starts the app the way a launcher would, under Robolectric. It follows each activity that the
 * screen in front starts for 3 s of looper time, then prints the class name of the last screen
 * reached.
 */
package net.mirerex.sixs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's host: starts the manifest's launcher activity under Robolectric (the API at the system
 * property server.url), runs the main looper past the splash and prints which screen is in front.
 * Not a behaviour test; the README runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // The launch intent comes from the manifest's launcher activity, so no screen class is
        // named here.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity front = start(intent);
        // Each of the 300 rounds advances the paused looper clock by 10 ms, running tasks delayed
        // by up to 3 s; the real sleep gives background request threads time to post their
        // replies.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            // Only the screen in front is watched; an activity started by an earlier screen after
            // it was replaced is not followed.
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next != null) {
                // The new screen becomes the front; the earlier one is left running, not finished.
                front = start(next);
            }
        }
        System.out.println("Screen in front: " + front.getClass().getSimpleName());
    }

    private static Activity start(Intent intent) throws Exception {
        // The class named in the intent's component is loaded and must be an Activity, or
        // asSubclass throws ClassCastException.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup runs create, start and resume and makes the activity visible; the intent is passed
        // so its extras reach the screen.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
