/*
 * Follows the save-location setting along its whole path. The settings picker's second choice
 * opens ChooseFilePath, which asks the system for a document tree. The test answers with a tree
 * URI for Dives/Reef on primary storage and checks that the app persists its permission for it.
 * The camera is then started, and both a photo and a video must land in that folder.
 * StorageDocumentsProvider is installed first so that the tree URI resolves under Robolectric.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import host.DeviceCamera;
import host.StorageDocumentsProvider;

@RunWith(RobolectricTestRunner.class)
public class SaveLocationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Phone.setUp();
        StorageDocumentsProvider.install();
    }

    @Test
    public void photosAndVideosGoToTheFolderChosenInSettings() throws Exception {
        // Created on external storage so that the document id primary:Dives/Reef points at a real
        // directory.
        File folder = new File(Environment.getExternalStorageDirectory(), "Dives/Reef");
        assertTrue(folder.mkdirs());
        byte[] picture = Phone.underwaterJpeg();
        DeviceCamera.setPicture(picture);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_save_location).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.pikcer_dialog_picker)).setValue(1);
        dialog.findViewById(R.id.picker_dialog_ok).performClick();
        Intent choose = Phone.nextStarted(settings);
        ChooseFilePath chooser = Robolectric.buildActivity(ChooseFilePath.class, choose).setup().get();
        // ChooseFilePath asks for a document tree as soon as it is set up.
        Intent picker = Phone.nextStarted(chooser);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri(StorageDocumentsProvider.AUTHORITY, "primary:Dives/Reef");
        // Delivers the tree as if the system picker had returned OK; the chooser then finishes.
        shadowOf(chooser).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertTrue(chooser.isFinishing());
        // The picked tree must be kept as a persisted URI permission; it is the first one listed.
        assertEquals(tree, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // Water mode shoots on the click alone, without waiting for focus.
        PreferenceCenter.saveWaterMode(app, 1);
        MainActivity camera = Phone.startCamera().get();
        camera.lockButton.unlockUI();
        camera.findViewById(R.id.capture_button).performClick();
        File[] photos = folder.listFiles((dir, name) -> name.matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1, photos.length);
        assertArrayEquals(picture, Files.readAllBytes(photos[0].toPath()));

        Phone.idle(1100);
        camera.findViewById(R.id.setting_button).performClick();
        // The setting button opens the panel holding the back video button, and choosing it makes
        // the capture button record video.
        camera.findViewById(R.id.back_video_button).performClick();
        camera.findViewById(R.id.capture_button).performClick();
        // The recorder is read from the preview by reflection; its output path must sit in the
        // chosen folder too.
        MediaRecorder recorder = Phone.field(Phone.field(camera, "mPreview"), "mMediaRecorder");
        assertEquals(folder, new File(shadowOf(recorder).getOutputPath()).getParentFile());
    }
}
