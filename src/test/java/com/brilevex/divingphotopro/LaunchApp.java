/*
 * Runs the app from its launcher entry under Robolectric and follows it from screen to screen for
 * up to 12 simulated seconds. Each pass of the outer loop builds the activity named by the current
 * intent. The inner loop then moves the main looper on one second at a time, saves a PNG after the
 * first second, and polls for the next activity that was started. That intent drives the next
 * pass. Both loops share the seconds counter, so time spent on every screen counts against one
 * total.
 */
package com.brilevex.divingphotopro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import host.Device;

/**
 * The app's start (README): the host's part only. Sets up the device, launches the launcher
 * activity that the manifest names, lets time run so that the app moves on by itself, and writes a
 * PNG of each screen it shows to target/screens, printing each activity's name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    /**
     * Total budget of simulated seconds across all screens, not per screen; if the first screen
     * moves on after 3 seconds, the screens after it share the remaining 9.
     */
    private static final int SECONDS = 12;

    @Test
    public void start() throws Exception {
        Device.setUp();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        int shown = 0;
        int second = 0;
        // A null launch intent, meaning no launcher activity, skips the loop at once; otherwise
        // the loop ends when a screen starts nothing within the budget.
        while (intent != null && second < SECONDS) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println("Screen " + (++shown) + ": " + activity.getClass().getSimpleName());
            // Cleared so that the inner loop keeps idling on this activity until it starts another
            // one.
            intent = null;
            for (boolean first = true; intent == null && second < SECONDS; first = false, second++) {
                // Idling comes before the screenshot, so layout and the first second of posted
                // work have run and the picture shows the screen after that second.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                if (first) {
                    screenshot(activity, new File(screens, shown + "-" + activity.getClass().getSimpleName() + ".png"));
                }
                // At most one started intent is taken per second; while the activity starts none,
                // the loop keeps idling on it.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which with the w360dp-h640dp-xhdpi
        // qualifiers (density 2) should be the full 720 by 1280 pixel screen.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  wrote " + file);
    }
}
