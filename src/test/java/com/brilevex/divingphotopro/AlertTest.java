/*
 * Robolectric tests for AlertActivity, driven by tag intents named "action" and "switch". The
 * first action starts alarm mode: music plays at full volume, and every second the background
 * steps through colours while the torch toggles. A switch is ignored during alarm mode. A second
 * action stops the music, releases the camera and brings the background back to black, and only
 * then does a switch finish the screen. A pause also ends alarm mode.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void actionTogglesColoursTorchAndSoundAndSwitchClosesOnlyWhileOff() {
        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class).setup();
        AlertActivity activity = controller.get();
        View screen = activity.findViewById(R.id.relLayout);
        // The activity consumes volume-down presses.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));

        controller.newIntent(Phone.tagIntent("action"));
        Camera camera = activity.camera;
        assertTrue(activity.mediaPlayer.isPlaying());
        AudioManager audio = activity.audioManager;
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // These are the backgrounds after each of seven one-second steps. At step 0 the torch is
        // on, so it is on at every even step and off at every odd one.
        int[] colours = {0xff000000, 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xffffffff, 0xff000000};
        for (int i = 0; i < colours.length; i++) {
            Phone.idle(1000);
            assertEquals(colours[i], ((ColorDrawable) screen.getBackground()).getColor());
            assertEquals(i % 2 == 0 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF,
                    camera.getParameters().getFlashMode());
        }

        controller.newIntent(Phone.tagIntent("switch"));
        assertFalse(activity.isFinishing());

        // The second action ends alarm mode: the player is cleared, the camera released and the
        // torch off. Two seconds later the background is black.
        controller.newIntent(Phone.tagIntent("action"));
        assertNull(activity.mediaPlayer);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        Phone.idle(2000);
        assertEquals(0xff000000, ((ColorDrawable) screen.getBackground()).getColor());

        controller.newIntent(Phone.tagIntent("switch"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPauseEndsAlarmModeSoTheNextActionStartsItAgain() {
        ActivityController<AlertActivity> controller = Robolectric.buildActivity(AlertActivity.class).setup();
        AlertActivity activity = controller.get();
        controller.newIntent(Phone.tagIntent("action"));
        // Alarm mode doesn't survive the pause, so the next action below starts it again. Two more
        // actions are then needed before a switch finishes the screen.
        controller.pause().resume();
        assertNull(activity.mediaPlayer);

        controller.newIntent(Phone.tagIntent("action"));
        assertTrue(activity.mediaPlayer.isPlaying());
        controller.newIntent(Phone.tagIntent("action"));
        controller.newIntent(Phone.tagIntent("switch"));
        assertTrue(activity.isFinishing());
    }
}
