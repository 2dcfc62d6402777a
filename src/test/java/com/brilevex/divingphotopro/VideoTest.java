/*
 * Checks video capture with the back camera. After the capture button is switched to video, one
 * click starts a MediaRecorder writing VID_, eight digits, an underscore, six digits and .mp4 into
 * DCIM/CameraBlue. A running timer then shows while the capture button is hidden for about two
 * seconds. A second click stops and releases the recorder and scans the file. The second test
 * blocks the folder, so nothing is recorded and the camera preview must go on.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void captureRecordsWithATimerAndTheSecondPressStopsAndScans() {
        // With these two sizes reported, the recorder must get 1280x720, the larger of them,
        // rather than the profile's 1920x1080.
        Phone.backCameraSupports("video-size-values", "640x480,1280x720");
        MainActivity activity = Phone.startCamera().get();
        activity.lockButton.unlockUI();
        activity.findViewById(R.id.setting_button).performClick();
        activity.findViewById(R.id.back_video_button).performClick();
        View capture = activity.findViewById(R.id.capture_button);
        capture.performClick();

        // The recorder is read out of the preview by reflection and must already be recording
        // after one click.
        MediaRecorder recorder = Phone.field(Phone.field(activity, "mPreview"), "mMediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CameraBlue");
        File video = new File(shadow.getOutputPath());
        assertEquals(folder, video.getParentFile());
        assertTrue(video.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(1280, shadow.getVideoWidth());
        assertEquals(720, shadow.getVideoHeight());

        // The capture button hides as soon as recording starts and shows again by the two-second
        // mark.
        assertEquals(View.INVISIBLE, capture.getVisibility());
        Phone.idle(1000);
        TextView timer = activity.findViewById(R.id.record_timer);
        // The timer reads minutes and seconds, so after one second it shows 00:01.
        assertEquals("00:01", timer.getText().toString());
        Phone.idle(1000);
        assertEquals(View.VISIBLE, capture.getVisibility());

        capture.performClick();
        // The second click leaves the recorder released, not just stopped.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals(View.GONE, timer.getVisibility());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The newest broadcast must be the scan of the recorded file.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(video), scan.getData());
    }

    @Test
    public void withoutAFolderForVideosCaptureRecordsNothingAndKeepsTheCamera() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // a link to nowhere stands where the folder would be made, so making it fails
        Files.createSymbolicLink(new File(dcim, "CameraBlue").toPath(), new File(dcim, "gone").toPath());
        MainActivity activity = Phone.startCamera().get();
        activity.lockButton.unlockUI();
        activity.findViewById(R.id.setting_button).performClick();
        activity.findViewById(R.id.back_video_button).performClick();
        activity.findViewById(R.id.capture_button).performClick();
        // When the folder cannot be made, no recorder is kept.
        assertNull(Phone.field(Phone.field(activity, "mPreview"), "mMediaRecorder"));
        // The camera is still previewing after the failed start.
        assertTrue(shadowOf(Phone.camera(activity)).isPreviewing());
    }
}
