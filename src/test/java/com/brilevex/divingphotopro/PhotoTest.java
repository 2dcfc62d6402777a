/*
 * Checks still capture end to end. A fixed underwater-looking JPEG is fed to the simulated camera,
 * and the shutter is fired by a click, a key or an NFC tag. The tests then inspect the
 * DCIM/CameraBlue folder and the media-scanner broadcasts. Water mode (1) shoots at once and
 * writes both the original and a colour-fixed copy. Normal mode (0) waits for auto focus first.
 * Each test saves a water mode, starts the camera and unlocks its UI before shooting.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.DeviceCamera;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder where the tests expect photos when no other save location has been chosen.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CameraBlue");
    /**
     * Bytes the simulated camera returns in each test, kept so they can be compared with what is
     * saved.
     */
    private byte[] picture;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        picture = Phone.underwaterJpeg();
        DeviceCamera.setPicture(picture);
    }

    private MainActivity unlockedCamera(int waterMode) {
        // Saved before the camera starts, so the mode is already stored when the activity is
        // created.
        PreferenceCenter.saveWaterMode(app, waterMode);
        MainActivity activity = Phone.startCamera().get();
        activity.lockButton.unlockUI();
        return activity;
    }

    /**
     * Gathers, in order, the file URI of every media-scanner broadcast sent so far; each saved
     * file adds one.
     */
    private List<Uri> scans() {
        List<Uri> uris = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                uris.add(intent.getData());
            }
        }
        return uris;
    }

    @Test
    public void waterModeShootsAtOnceAndSavesTheJpegWithItsColourFixedCopy() throws Exception {
        MainActivity activity = unlockedCamera(1);
        activity.findViewById(R.id.capture_button).performClick();

        // The pattern matches only the original's name, IMG_ followed by eight digits, an
        // underscore, six digits and .jpg, so the _fix copy is not counted.
        File[] photos = folder.listFiles((dir, name) -> name.matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1, photos.length);
        // The original is stored byte for byte as the camera delivered it.
        assertArrayEquals(picture, Files.readAllBytes(photos[0].toPath()));
        // The fixed copy sits beside the original, with _fix inserted before the extension.
        File fixed = new File(photos[0].getPath().replace(".jpg", "_fix.jpg"));
        double[] before = Phone.meanRgb(picture);
        double[] after = Phone.meanRgb(Files.readAllBytes(fixed.toPath()));
        // The test image averages about 25 red against 145 green and 157 blue, so red over green
        // must rise from about 0.17 to more than 0.34, and red over blue likewise.
        assertTrue(after[0] / after[1] > 2 * before[0] / before[1]);
        assertTrue(after[0] / after[2] > 2 * before[0] / before[2]);
        assertTrue(scans().contains(Uri.fromFile(photos[0])));
        assertTrue(scans().contains(Uri.fromFile(fixed)));
    }

    @Test
    public void normalModeFocusesBeforeShooting() {
        MainActivity activity = unlockedCamera(0);
        Camera camera = Phone.camera(activity);
        activity.findViewById(R.id.capture_button).performClick();
        // In normal mode the click only asks for focus; nothing is saved or scanned yet.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertTrue(scans().isEmpty());

        // Reporting a successful focus makes the shot happen; the two scans are the original and
        // its fixed copy.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(2, scans().size());
    }

    @Test
    public void keysAndTheActionTagShootButABroadcastWithoutTheTokenDoesNot() throws Exception {
        MainActivity activity = unlockedCamera(1);
        // The camera key is consumed and shoots; each shot adds two scans, the original and the
        // fixed copy.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        assertEquals(2, scans().size());
        Phone.idle(1100);
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(4, scans().size());

        Phone.idle(1100);
        // A broadcast to the app's trigger action that carries the action tag but no token is
        // ignored, so the count stays at 4.
        app.sendBroadcast(new Intent("com.brilevex.divingphotopro.nfctrigger").setPackage(app.getPackageName())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, Phone.tag("action")));
        Phone.idle(10);
        assertEquals(4, scans().size());

        // The same tag delivered through the NFC adapter's dispatch PendingIntent does shoot and
        // adds two scans.
        Phone.pressOnCamera("action");
        assertEquals(6, scans().size());
    }

    @Test
    public void aPictureThatIsNotAJpegGetsNoFixedCopyAndTheAppGoesOn() throws Exception {
        // Plain text in place of JPEG data, to drive the colour fix down its failure path.
        DeviceCamera.setPicture("not a jpeg".getBytes(StandardCharsets.US_ASCII));
        MainActivity activity = unlockedCamera(1);
        activity.findViewById(R.id.capture_button).performClick();

        // The raw bytes are still saved under a .jpg name.
        File[] photos = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, photos.length);
        File fixed = new File(folder, "out_fix.jpg");
        // Filter.doFilter reports failure with a nonzero result, both for data that is not a JPEG
        // and for a missing file.
        assertNotEquals(0, Filter.doFilter(photos[0].getPath(), fixed.getPath()));
        assertNotEquals(0, Filter.doFilter(new File(folder, "missing.jpg").getPath(), fixed.getPath()));
        // The failed colour fix must not close the camera.
        assertFalse(activity.isFinishing());
    }
}
