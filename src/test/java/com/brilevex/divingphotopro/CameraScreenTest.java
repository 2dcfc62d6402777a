/*
 * Robolectric tests for MainActivity, the camera screen, run through the Phone helpers. They check
 * that startup opens the back camera with its largest sizes, fills the status bar and locks the
 * shutter. They also cover phones with missing hardware, a camera held elsewhere, and the battery
 * icon buckets. Other tests drag the lock slider, switch modes from the panel and from the switch
 * tag, and reopen the chosen camera after a pause. The rest check the turn to landscape and the
 * compass readout, including its 45-degree sectors.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevex.divingphotopro.view.LockButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import host.DeviceCamera;
import so.android.Compass;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.setUp();
    }

    /**
     * Reads the text shown by a TextView with the given id.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsThePreviewTheStatusBarAndALockedShutter() {
        Phone.backCameraSupports("picture-size-values", "1440x1080,1920x1080,640x480");
        MainActivity activity = Phone.startCamera().get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(Phone.camera(activity)).isPreviewing());
        // the largest sizes that the camera supports
        Camera.Parameters parameters = Phone.camera(activity).getParameters();
        assertEquals(1920, parameters.getPictureSize().width);
        assertEquals(640, parameters.getPreviewSize().width);

        // The percentage is level over scale, so 45 of 50 shows 90% and picks the 90 icon.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        Phone.idle(10);
        assertEquals("90%", text(activity, R.id.battery_level));
        ImageView battery = activity.findViewById(R.id.battery_image);
        assertEquals(R.mipmap.ic_battery_90_white_48dp, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // The clock is 12-hour with no leading zero on the hour and a lowercase am or pm, for
        // example 9:05pm.
        assertTrue(text(activity, R.id.date_time).matches("([1-9]|1[0-2]):[0-5]\\d(am|pm)"));

        // The slider starts locked and the capture button stays disabled until it is unlocked.
        assertEquals(LockButton.LOCKED, activity.lockButton.getStatus());
        assertFalse(activity.findViewById(R.id.capture_button).isEnabled());
    }

    @Test
    public void aPhoneWithoutNfcFlashOrFrontCameraStartsTheCameraWithTheSavedGrid() {
        // This phone has no NFC, no flash and only camera 0. The camera must still preview, and
        // the saved grid setting makes the gridlines visible.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        PreferenceCenter.saveGrid(app, true);
        ActivityController<MainActivity> controller = Phone.startCamera();
        assertTrue(shadowOf(Phone.camera(controller.get())).isPreviewing());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.my_gridlines).getVisibility());
        controller.pause();
    }

    @Test
    public void aCameraHeldByAnotherAppShowsTheWarning() {
        // This makes opening the camera fail. The finally block resets it so later tests can open
        // the camera.
        DeviceCamera.setHeldElsewhere(true);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            assertEquals("Camera is being used by other applications.",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            controller.pause();
        } finally {
            DeviceCamera.setHeldElsewhere(false);
        }
    }

    @Test
    public void batteryIconsCoverTheirBuckets() {
        MainActivity activity = Phone.startCamera().get();
        ImageView battery = activity.findViewById(R.id.battery_image_land);
        // Each pair is a battery level out of 100 and the icon it must show. The levels test both
        // sides of each boundary: 89 gets the 80 icon, 60 the 60 icon, 59 the 50 icon, and 19 the
        // alert icon.
        int[][] levels = {{100, R.mipmap.ic_battery_full_white_48dp}, {89, R.mipmap.ic_battery_80_white_48dp},
                {60, R.mipmap.ic_battery_60_white_48dp}, {59, R.mipmap.ic_battery_50_white_48dp},
                {30, R.mipmap.ic_battery_30_white_48dp}, {20, R.mipmap.ic_battery_20_white_48dp},
                {19, R.mipmap.ic_battery_alert_white_48dp}};
        for (int[] level : levels) {
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, level[0]).putExtra(BatteryManager.EXTRA_SCALE, 100));
            Phone.idle(10);
            assertEquals(level[1], shadowOf(battery.getDrawable()).getCreatedFromResId());
            assertEquals(level[0] + "%", text(activity, R.id.battery_level_land));
        }
    }

    /**
     * Simulates a finger along the icon's vertical middle: down, a move to the midpoint, a move to
     * the end, then up, 50 ms apart.
     */
    private static void drag(View icon, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = icon.getHeight() / 2f;
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void draggingTheLockToTheOtherEndUnlocksAndBackLocks() {
        MainActivity activity = Phone.startCamera().get();
        View capture = activity.findViewById(R.id.capture_button);
        View icon = activity.lockButton.getLockIcon();
        int width = activity.lockButton.getView().getWidth();

        // A drag from the right end only to the middle leaves the slider locked. A drag all the
        // way to 0 unlocks it and shows the setting button, and a drag from the left end to the
        // full width locks it again.
        drag(icon, width - icon.getWidth() / 2f, width / 2f);
        assertEquals(LockButton.LOCKED, activity.lockButton.getStatus());
        assertFalse(capture.isEnabled());

        drag(icon, width - icon.getWidth() / 2f, 0);
        assertEquals(LockButton.UNLOCKED, activity.lockButton.getStatus());
        assertTrue(capture.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_button).getVisibility());

        drag(icon, icon.getWidth() / 2f, width);
        assertEquals(LockButton.LOCKED, activity.lockButton.getStatus());
        assertFalse(capture.isEnabled());
    }

    @Test
    public void modesFromThePanelAndFromTheSwitchTagWhoseFourthPressOpensTheAlert() throws Exception {
        MainActivity activity = Phone.startCamera().get();
        // Unlocks directly, without a drag, so the setting button can open the panel.
        activity.lockButton.unlockUI();
        View panel = activity.findViewById(R.id.sub_control_panel);
        activity.findViewById(R.id.setting_button).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.front_photo_button).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals("Selfie", text(activity, R.id.camera_mode));

        // Each press of the switch tag moves to the next mode and opens that mode's camera. Three
        // presses start no activity. The fourth press starts AlertActivity and the mode returns to
        // Auto.
        String[] modes = {"Selfie", "Video", "Selfie Video"};
        int[] cameras = {1, 0, 1};
        for (int i = 0; i < 3; i++) {
            Phone.pressOnCamera("switch");
            assertEquals(modes[i], text(activity, R.id.camera_mode));
            assertEquals(cameras[i], ShadowCamera.getLastOpenedCameraId());
        }
        assertNull(Phone.nextStarted(activity));
        Phone.pressOnCamera("switch");
        assertEquals(AlertActivity.class.getName(), Phone.nextStarted(activity).getComponent().getClassName());
        assertEquals("Auto", text(activity, R.id.camera_mode));
    }

    @Test
    public void aFreshStartOpensTheBackCameraAndTheChosenCameraIsReopenedAfterAPause() {
        // A saved camera choice of 1 is ignored on a fresh start, which opens camera 0. Once the
        // front camera is picked from the panel, the resume after a pause opens camera 1.
        PreferenceCenter.saveCameraChoice(app, 1);
        ActivityController<MainActivity> controller = Phone.startCamera();
        MainActivity activity = controller.get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, (int) Phone.field(activity, "mCameraId"));
        activity.lockButton.unlockUI();
        activity.findViewById(R.id.setting_button).performClick();
        activity.findViewById(R.id.front_photo_button).performClick();

        controller.pause();
        // Opens and releases camera 0 while the screen is paused, so the test relies on the pause
        // having released it.
        Camera.open(0).release();
        controller.resume();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, (int) Phone.field(activity, "mCameraId"));
    }

    @Test
    public void turningToLandscapeSwapsTheStatusBarsAndTurnsTheControls() {
        MainActivity activity = Phone.startCamera().get();
        // Gravity along the negative x axis counts as landscape after 600 ms. The landscape status
        // bar then shows, the portrait one hides, and the controls turn to 270 degrees.
        Phone.sense(Sensor.TYPE_ACCELEROMETER, -9.8f, 0, 0);
        Phone.idle(600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_status_bar_land).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.my_status_bar).getVisibility());
        assertEquals(270f, activity.findViewById(R.id.capture_button).getRotation(), 0.01f);
        assertEquals(270f, activity.lockButton.getLockIcon().getRotation(), 0.01f);
    }

    @Test
    public void theCompassShowsTheHeadingAfterTenReadings() {
        MainActivity activity = Phone.startCamera().get();
        // One magnetic reading followed by ten accelerometer readings still shows no direction.
        // The eleventh reading fills in the direction and the degree text.
        Phone.sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 22, -40);
        for (int i = 0; i < 10; i++) {
            Phone.sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        }
        assertEquals("", text(activity, R.id.compass_direction));
        Phone.sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        // heading 0 (north) while the camera-relative rotation is 0 shows 90
        assertEquals("E", text(activity, R.id.compass_direction));
        assertEquals("90\u00B0", text(activity, R.id.compass_degree_land));
    }

    @Test
    public void compassSectorsAreCentredOnEachMultipleOf45() {
        // Each sector spans 22.5 degrees on either side of a multiple of 45. So 22.4 before each
        // multiple (337.6 for N) and 22.4 after it give the same name.
        String[] names = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        for (int i = 0; i < 8; i++) {
            assertEquals(names[i], Compass.degToCompass((i * 45f + 337.6f) % 360));
            assertEquals(names[i], Compass.degToCompass(i * 45f + 22.4f));
        }
    }
}
