/*
 * Drives SettingsActivity's picker dialogs and checks that the choices reach the camera and the
 * preferences. The pick helper opens a row's NumberPicker dialog, checks the value shown as
 * current, selects another by its label and confirms, then checks the row's text. The first test
 * keeps the camera paused and stopped while settings change, then restarts it, and the camera
 * comes back with the new values. The second test checks that cancel keeps a value and that the
 * ISO row offers what the back camera reports.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /** Opens the row's picker, checks the current choice and picks another. */
    private static void pick(SettingsActivity settings, int row, String current, String choice) {
        // Each row is a TextView; clicking it shows a dialog, which is found as the latest dialog.
        settings.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.pikcer_dialog_picker);
        // Choices are found by their displayed labels, so the position of a label in this array is
        // the picker value to set.
        String[] choices = picker.getDisplayedValues();
        assertEquals(current, choices[picker.getValue()]);
        picker.setValue(java.util.Arrays.asList(choices).indexOf(choice));
        dialog.findViewById(R.id.picker_dialog_ok).performClick();
        // The row's text must end with a colon, a space and the label, e.g. ": 320x240".
        assertTrue(((TextView) settings.findViewById(row)).getText().toString().endsWith(": " + choice));
    }

    @Test
    public void normalModeAndAPictureSizeChosenInSettingsReachTheCamera() {
        // Starting in water mode makes the switch to Normal visible at the end, where a click must
        // ask for auto focus.
        PreferenceCenter.saveWaterMode(app, 1);
        ActivityController<MainActivity> main = Phone.startCamera();
        MainActivity camera = main.get();
        camera.lockButton.unlockUI();
        camera.findViewById(R.id.setting_button).performClick();
        // The more button starts SettingsActivity; the camera is then paused and stopped as if it
        // were behind that screen.
        camera.findViewById(R.id.more_button).performClick();
        Intent intent = Phone.nextStarted(camera);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        main.pause().stop();

        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        SettingsActivity settings = controller.get();
        pick(settings, R.id.settings_water_mode, "Water", "Normal");
        // 800x600 is the picture size shown at start; after the pick, the camera parameters must
        // hold 320 by 240.
        pick(settings, R.id.settings_size_back, "800x600", "320x240");
        // Spot metering must show on the camera as exactly one metering area.
        pick(settings, R.id.settings_metering_back, "Camera's own", "Spot");
        controller.pause().stop().destroy();

        // Restart and resume bring the camera back as on returning from settings; the new
        // parameters are checked after 100 ms of idling.
        main.restart().resume();
        Phone.idle(100);
        Camera back = Phone.camera(camera);
        Camera.Parameters parameters = back.getParameters();
        assertEquals(320, parameters.getPictureSize().width);
        assertEquals(240, parameters.getPictureSize().height);
        assertEquals(1, parameters.getMeteringAreas().size());

        camera.lockButton.unlockUI();
        camera.findViewById(R.id.capture_button).performClick();
        // Normal mode, now chosen, asks for focus before shooting.
        assertTrue(shadowOf(back).hasRequestedAutoFocus());
    }

    @Test
    public void cancelKeepsTheValueAndIsoListsTheCamerasValues() {
        // The back camera reports these ISO values, so 400 must be one of the row's choices.
        Phone.backCameraSupports("iso-values", "auto,100,400");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_fix_color).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.pikcer_dialog_picker)).setValue(1);
        dialog.findViewById(R.id.picker_dialog_cancel).performClick();
        assertEquals(1, PreferenceCenter.getFixColor(app));

        pick(settings, R.id.settings_iso_back, "Default", "400");
        // The chosen ISO is stored as a key and value pair: the key iso, taken from the iso-values
        // name, and the value 400.
        assertEquals("iso", PreferenceCenter.getIsoBackKey(app));
        assertEquals("400", PreferenceCenter.getIsoBackValue(app));
    }
}
