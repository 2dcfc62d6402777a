/*
 * Robolectric tests for the depth meter, the dive log and the no-decompression limits, each run
 * against a local DiveLogServer that is started before and stopped after every test. The meter
 * turns pressure readings into depth text and logs a sample every six seconds, which is saved on
 * pause. A stop of 20 minutes resets it. The log screen posts the saved log to the server and
 * shows the page it returns. DiveTime's three limit models must be unlimited (9999) near the
 * surface, shrink with depth and time, and drop to 0 after an hour at depth.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import host.DiveLogServer;
import util.DepthLogUtil2;
import util.DiveTime;

@RunWith(RobolectricTestRunner.class)
public class DiveLogTest {
    /**
     * Sea-level standard pressure in hPa. Multiples of it stand for depths: 4 times is about 30 m
     * and 5 times about 40 m.
     */
    private static final float SURFACE = 1013.25f;
    private final Application app = RuntimeEnvironment.getApplication();
    private DiveLogServer server;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        server = new DiveLogServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String pressure(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.pressureOutput)).getText().toString();
    }

    @Test
    public void theMeterShowsDepthLogsASampleEverySixSecondsAndResetsAfterALongStop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.get();
        // Set before setup so the meter is on from creation.
        activity.enableMeter = true;
        controller.setup();

        // 1000 hPa above the surface shows as 9.91 m, in both the portrait and the landscape text.
        Phone.sense(Sensor.TYPE_PRESSURE, SURFACE + 1000);
        assertTrue(pressure(activity).startsWith("Press : 2013.25\nAltitude : "));
        assertTrue(pressure(activity).endsWith("\nDepth : 9.91m"));
        assertEquals(pressure(activity), ((TextView) activity.findViewById(R.id.pressureOutputLand)).getText().toString());
        // After the first six seconds the three NDL lines appear. After another six, pausing saves
        // two samples, the second at 9.91 m.
        Phone.idle(6000);
        assertTrue(pressure(activity).contains("m\nNDL (mins) : "));
        assertTrue(pressure(activity).contains("\nNDL (ZH-16+M) : "));
        assertTrue(pressure(activity).contains("\nNDL (PADI) : "));
        Phone.idle(6000);

        controller.pause();
        JsonArray saved = JsonParser.parseString(new DepthLogUtil2(app).getLog()).getAsJsonArray();
        assertEquals(2, saved.size());
        assertEquals(9.91, saved.get(1).getAsJsonObject().get("depth").getAsDouble(), 0.01);

        controller.resume();
        Phone.sense(Sensor.TYPE_PRESSURE, SURFACE + 1000);
        assertTrue(pressure(activity).contains("\nDepth : 9.91m"));
        controller.pause();
        // Marks the last time as 20 minutes ago. On resume a toast reports the reset, and the same
        // pressure then shows 0.0 m.
        PreferenceCenter.saveLastTime(app, System.currentTimeMillis() - 20 * 60_000);
        controller.resume();
        assertEquals("Stop over 20 minutes, reset NDL", ShadowToast.getTextOfLatestToast());
        Phone.sense(Sensor.TYPE_PRESSURE, SURFACE + 1000);
        assertTrue(pressure(activity).contains("\nDepth : 0.0m"));
    }

    @Test
    public void theDiveLogScreenPostsTheLogAndShowsTheServersPage() throws Exception {
        // Saves two samples, then reaches LogViewActivity through the settings dive log row with
        // the intent that row started.
        DepthLogUtil2 log = new DepthLogUtil2(app);
        log.addLog(4.5, 1466.0, 120);
        log.addLog(12.25, 2249.0, 45);
        log.save();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_dive_log).performClick();
        LogViewActivity activity = Robolectric.buildActivity(LogViewActivity.class, Phone.nextStarted(settings)).setup().get();
        WebView web = activity.findViewById(R.id.web);
        // Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper so the
        // posted page load can run.
        for (int i = 0; i < 100 && shadowOf(web).getLastLoadDataWithBaseURL() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The server must have received exactly one log, and its page shows the maximum depth and
        // each sample with two decimals.
        assertEquals(1, server.logs().size());
        assertTrue(page.contains("Maximum depth: 12.25 m"));
        assertTrue(page.contains("<td>4.50</td><td>120</td>"));
        assertTrue(page.contains("<td>12.25</td><td>45</td>"));
    }

    @Test
    public void noDecompressionLimitsFallDeeperAndLongerAndAreUnlimitedAtTheSurface() {
        // limit maps model 1, 2 and 3 to noDecoLimit, noDecoLimit2 and noDecoLimit3.
        for (int model = 1; model <= 3; model++) {
            assertEquals(9999, limit(new DiveTime(), model, SURFACE), 0);
            double at30 = limit(new DiveTime(), model, 4 * SURFACE);
            double at40 = limit(new DiveTime(), model, 5 * SURFACE);
            assertTrue(at30 < 9999);
            assertTrue(at40 < at30);
            // at 5 m no compartment ever reaches its limit
            assertEquals(9999, limit(new DiveTime(), model, 1.5f * SURFACE), 0);
            DiveTime hourAt40 = new DiveTime();
            hourAt40.noDecoLimit(5 * SURFACE, 3_600_000);
            assertEquals(0, limit(hourAt40, model, 5 * SURFACE), 0);
        }
        // Two calls on one DiveTime at the same pressure give a smaller limit the second time, for
        // both the first and second models.
        DiveTime dive = new DiveTime();
        double first = dive.noDecoLimit(4 * SURFACE, 500);
        assertTrue(dive.noDecoLimit(4 * SURFACE, 500) < first);
        first = dive.noDecoLimit2(4 * SURFACE, 500);
        assertTrue(dive.noDecoLimit2(4 * SURFACE, 500) < first);
    }

    /**
     * Calls noDecoLimit for 6000 ms at the pressure first, then the chosen model's call for
     * another 6000 ms, and returns only that second value.
     */
    private static double limit(DiveTime dive, int model, float pressure) {
        dive.noDecoLimit(pressure, 6000);
        return model == 1 ? dive.noDecoLimit(pressure, 6000)
                : model == 2 ? dive.noDecoLimit2(pressure, 6000) : dive.noDecoLimit3(pressure, 6000);
    }
}
