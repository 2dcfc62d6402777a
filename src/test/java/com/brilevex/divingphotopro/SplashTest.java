/*
 * Checks the splash screen's timed hand-off. It starts nothing for about three seconds, then
 * finishes and starts the tutorial on a first run, or the camera once the tutorial is marked
 * complete. Destroying it early must stop the pending start.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Before
    public void setUp() {
        Device.setUp();
    }

    /**
     * Nothing may start by 2.9 seconds, and the route must be taken by 3.1 seconds, which bounds
     * the delay between the two.
     */
    private Intent routeAfterThreeSeconds() {
        Tut1Activity splash = Robolectric.buildActivity(Tut1Activity.class).setup().get();
        Phone.idle(2900);
        assertEquals(null, Phone.nextStarted(splash));
        Phone.idle(200);
        assertTrue(splash.isFinishing());
        return Phone.nextStarted(splash);
    }

    @Test
    public void firstRunOpensTheTutorialAndLaterRunsTheCamera() {
        assertEquals(Tut2Activity.class.getName(), routeAfterThreeSeconds().getComponent().getClassName());
        // Both runs use the same application, so the flag set here changes the second route.
        PreferenceCenter.setTutorialComplete(RuntimeEnvironment.getApplication());
        assertEquals(MainActivity.class.getName(), routeAfterThreeSeconds().getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashEarlyCancelsTheLaunch() {
        ActivityController<Tut1Activity> controller = Robolectric.buildActivity(Tut1Activity.class).setup();
        Phone.idle(1000);
        // Destroyed one second in, then idled for three more, past the point where the start would
        // have come.
        controller.pause().stop().destroy();
        Phone.idle(3000);
        assertNull(Phone.nextStarted(controller.get()));
    }
}
