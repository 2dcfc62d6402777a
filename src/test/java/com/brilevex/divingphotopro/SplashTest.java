package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensTheTutorialAndLaterRunsTheCamera() {
        assertEquals(Tut2Activity.class.getName(), routeAfterThreeSeconds().getComponent().getClassName());
        PreferenceCenter.setTutorialComplete(RuntimeEnvironment.getApplication());
        assertEquals(MainActivity.class.getName(), routeAfterThreeSeconds().getComponent().getClassName());
    }
}
