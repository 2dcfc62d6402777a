package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Before
    public void setUp() {
        Device.setUp();
    }

    private Intent routeAfterThreeSeconds() {
        Tut1Activity splash = Robolectric.buildActivity(Tut1Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensTheTutorialAndLaterRunsTheCamera() {
        assertEquals(Tut2Activity.class.getName(), routeAfterThreeSeconds().getComponent().getClassName());
        PreferenceCenter.setTutorialComplete(RuntimeEnvironment.getApplication());
        assertEquals(MainActivity.class.getName(), routeAfterThreeSeconds().getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashEarlyCancelsTheLaunch() {
        ActivityController<Tut1Activity> controller = Robolectric.buildActivity(Tut1Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
