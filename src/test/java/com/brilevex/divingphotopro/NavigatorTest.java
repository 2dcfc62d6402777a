/*
 * Opens the navigator from the camera's menu, then sends synthetic magnetometer and accelerometer
 * readings. It checks that the compass dial turns with the heading and that a tap on the screen
 * locks a bearing. Once the bearing is locked, a further reading animates the orbit view.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {
    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void openedFromTheMenuTheDialFollowsTheHeadingAndATapLocksABearing() {
        MainActivity camera = Phone.startCamera().get();
        // The menu click only records the start request, so the intent is taken from the camera
        // and the navigator is built from it by hand.
        shadowOf(camera).clickMenuItem(R.id.dcp_menu_navigator);
        Intent intent = Phone.nextStarted(camera);
        assertEquals(NavigatorActivity.class.getName(), intent.getComponent().getClassName());
        NavigatorActivity activity = Robolectric.buildActivity(NavigatorActivity.class, intent).setup().get();
        ImageView orbit = activity.findViewById(R.id.orbit);

        // the device's top points east: heading 90
        Phone.sense(Sensor.TYPE_MAGNETIC_FIELD, -22, 0, -40);
        Phone.sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        // The dial's stored rotation is the negated heading: an east heading of 90 reads as -90,
        // within half a degree.
        assertEquals(-90f, (float) Phone.field(activity, "mCurrentDegree"), 0.5f);
        assertNotNull(activity.findViewById(R.id.compass).getAnimation());
        // Before a bearing is locked, only the compass animates and the orbit view stays still.
        assertNull(orbit.getAnimation());

        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Locking keeps the current dial rotation, -90, as the bearing.
        assertTrue(activity.bearingLocked);
        assertEquals(-90f, activity.directionDegree, 0.5f);
        // A reading after the lock is what starts the orbit animation.
        Phone.sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        assertNotNull(orbit.getAnimation());
    }
}
