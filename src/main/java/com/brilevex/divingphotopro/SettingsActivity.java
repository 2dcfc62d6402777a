/*
 * Backs the settings screen: each row shows a stored value and, when tapped, opens a picker whose
 * choice is written through PreferenceCenter. onResume first opens each camera briefly and keeps
 * its parameters in cameraParameters. That array must be filled before showValues runs, because
 * pictureSizes, whiteBalances, isoValues and the ISO branch of save all index it. setting serves
 * both to display a row and to open its picker. After a pick, save stores the value by row and
 * showValues redraws every row, so the screen always shows what was stored.
 */
package com.brilevex.divingphotopro;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Settings screen, opened by the camera screen's "more" button once it has released the camera.
 * Each row shows the current value of one setting that the camera screen reads back and opens
 * the picker with its choices; the camera screen reopens the camera with them in onResume.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {
    /**
     * Both index cameraParameters and are passed as camera ids to Camera.open, so the back camera
     * must stay 0 and the front 1.
     */
    private static final int BACK_CAMERA = 0;
    private static final int FRONT_CAMERA = 1;
    /**
     * Parameter names under which cameras list their ISO values, as "name-values".
     */
    private static final String[] ISO_KEYS = {"iso", "iso-speed", "nv-picture-iso"};
    /**
     * The ISO value that leaves the camera's own ISO alone, as configParameters reads it.
     */
    private static final String ISO_DEFAULT = "Default";

    /**
     * Every clickable row. showValues walks all of them except the dive log row, which stores no
     * value and only starts the log screen.
     */
    private static final int[] ROWS = {R.id.settings_water_mode, R.id.settings_hold_time,
            R.id.settings_shutter_sound, R.id.settings_fix_color, R.id.settings_size_back,
            R.id.settings_size_front, R.id.settings_wb_back, R.id.settings_wb_front,
            R.id.settings_iso_back, R.id.settings_iso_front, R.id.settings_metering_back,
            R.id.settings_metering_front, R.id.settings_save_location, R.id.settings_dive_log};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        for (int row : ROWS) {
            findViewById(row).setOnClickListener(this);
        }
    }

    /**
     * Each camera's parameters, read on resume; null for a camera that can't be opened.
     */
    private Camera.Parameters[] cameraParameters;

    @Override
    protected void onResume() {
        super.onResume();
        // Reads camera 0 and then camera 1, each opened and released before the next is opened.
        // The array is rebuilt on every resume and filled before showValues, whose size, white
        // balance and ISO rows read it.
        cameraParameters = new Camera.Parameters[]{parameters(BACK_CAMERA), parameters(FRONT_CAMERA)};
        showValues();
    }

    @Override
    public void onClick(View v) {
        // The dive log row has nothing to pick; every other row goes to setting with open set, so
        // it shows its picker.
        if (v.getId() == R.id.settings_dive_log) {
            startActivity(new Intent(this, LogViewActivity.class));
        } else {
            setting(v.getId(), true);
        }
    }

    private void showValues() {
        for (int row : ROWS) {
            if (row != R.id.settings_dive_log) {
                setting(row, false);
            }
        }
    }

    /**
     * Shows the row's current value and, when open is set, offers its choices in the picker with
     * the current one selected. A camera without choices for the row shows none and opens nothing.
     */
    private void setting(final int row, boolean open) {
        // These are final so the anonymous picker callback below can capture choices and row.
        final String[] choices;
        final int current;
        final int title;
        switch (row) {
            case R.id.settings_water_mode:
                title = R.string.settings_water_mode;
                choices = getResources().getStringArray(R.array.settings_water_choices);
                // The water choices are listed in reverse order of the stored value: a stored 1
                // shows choice 0 and a stored 0 shows choice 1. save applies the same 1 - index to
                // undo it, and the shutter sound and fix colour rows work the same way.
                current = 1 - PreferenceCenter.getWaterMode(this);
                break;
            case R.id.settings_hold_time:
                title = R.string.settings_hold_time;
                choices = getResources().getStringArray(R.array.settings_hold_choices);
                current = PreferenceCenter.getPreviewTime(this);
                break;
            case R.id.settings_shutter_sound:
                title = R.string.settings_shutter_sound;
                choices = getResources().getStringArray(R.array.settings_on_off);
                current = 1 - PreferenceCenter.getShutterSound(this);
                break;
            case R.id.settings_fix_color:
                title = R.string.settings_fix_color;
                choices = getResources().getStringArray(R.array.settings_on_off);
                current = 1 - PreferenceCenter.getFixColor(this);
                break;
            case R.id.settings_size_back:
                title = R.string.settings_size_back;
                choices = pictureSizes(BACK_CAMERA);
                // The stored size is an index into the list as pictureSizes sorts it, not a size
                // string.
                current = PreferenceCenter.getBackCameraSize(this);
                break;
            case R.id.settings_size_front:
                title = R.string.settings_size_front;
                choices = pictureSizes(FRONT_CAMERA);
                current = PreferenceCenter.getFrontCameraSize(this);
                break;
            case R.id.settings_wb_back:
                title = R.string.settings_wb_back;
                choices = whiteBalances(BACK_CAMERA);
                current = PreferenceCenter.getWhiteBalanceBack(this);
                break;
            case R.id.settings_wb_front:
                title = R.string.settings_wb_front;
                choices = whiteBalances(FRONT_CAMERA);
                current = PreferenceCenter.getWhiteBalanceFront(this);
                break;
            case R.id.settings_iso_back:
                title = R.string.settings_iso_back;
                choices = isoValues(BACK_CAMERA);
                // ISO is stored as the value string, so its index is looked up in this camera's
                // current list. A value missing from the list, or none saved at all, gives -1,
                // which is clamped to 0, the "Default" entry.
                current = Math.max(0, Arrays.asList(choices).indexOf(PreferenceCenter.getIsoBackValue(this)));
                break;
            case R.id.settings_iso_front:
                title = R.string.settings_iso_front;
                choices = isoValues(FRONT_CAMERA);
                current = Math.max(0, Arrays.asList(choices).indexOf(PreferenceCenter.getIsoFrontValue(this)));
                break;
            case R.id.settings_metering_back:
                title = R.string.settings_metering_back;
                choices = getResources().getStringArray(R.array.settings_metering_choices);
                current = PreferenceCenter.getMeteringBack(this);
                break;
            case R.id.settings_metering_front:
                title = R.string.settings_metering_front;
                choices = getResources().getStringArray(R.array.settings_metering_choices);
                current = PreferenceCenter.getMeteringFront(this);
                break;
            // Only the save location row reaches here, since onClick and showValues never pass the
            // dive log row.
            default:
                title = R.string.settings_save_location;
                choices = getResources().getStringArray(R.array.settings_save_choices);
                current = PreferenceCenter.getPathChoice(this);
                break;
        }
        // A stored index outside the current choices counts as unknown. For example, a camera that
        // can't be opened yields zero choices, so any stored size shows the none text.
        boolean known = current >= 0 && current < choices.length;
        ((TextView) findViewById(row)).setText(getString(title) + ": "
                + (known ? choices[current] : getString(R.string.settings_none)));
        // With zero choices no picker opens. An unknown value starts the picker at the first
        // entry.
        if (open && choices.length > 0) {
            DialogHelper.showDialogWithPicker(this, getString(title), choices, known ? current : 0,
                    new DialogCallback() {
                        @Override
                        public void finish(int returnVal) {
                            save(row, choices, returnVal);
                            // Redraws every row, not only the one just changed.
                            showValues();
                        }

                        @Override
                        public void cancel() {
                        }
                    });
        }
    }

    private void save(int row, String[] choices, int index) {
        switch (row) {
            case R.id.settings_water_mode:
                // Undoes the reversed order that setting reads with 1 - stored.
                PreferenceCenter.saveWaterMode(this, 1 - index);
                break;
            case R.id.settings_hold_time:
                PreferenceCenter.savePreviewTime(this, index);
                break;
            case R.id.settings_shutter_sound:
                PreferenceCenter.saveShutterSound(this, 1 - index);
                break;
            case R.id.settings_fix_color:
                PreferenceCenter.saveFixColor(this, 1 - index);
                break;
            case R.id.settings_size_back:
                PreferenceCenter.saveBackCameraSize(this, index);
                break;
            case R.id.settings_size_front:
                PreferenceCenter.saveFrontCameraSize(this, index);
                break;
            case R.id.settings_wb_back:
                PreferenceCenter.saveWhiteBalanceBack(this, index);
                break;
            case R.id.settings_wb_front:
                PreferenceCenter.saveWhiteBalanceFront(this, index);
                break;
            case R.id.settings_iso_back:
                // Stores the parameter name this camera lists ISO under together with the chosen
                // string. When the camera lists none, isoKey gives null, and only "Default" can be
                // chosen.
                PreferenceCenter.saveIsoBackKey(this, isoKey(cameraParameters[BACK_CAMERA]));
                PreferenceCenter.saveIsoBackValue(this, choices[index]);
                break;
            case R.id.settings_iso_front:
                PreferenceCenter.saveIsoFrontKey(this, isoKey(cameraParameters[FRONT_CAMERA]));
                PreferenceCenter.saveIsoFrontValue(this, choices[index]);
                break;
            case R.id.settings_metering_back:
                PreferenceCenter.saveMeteringBack(this, index);
                break;
            case R.id.settings_metering_front:
                PreferenceCenter.saveMeteringFront(this, index);
                break;
            case R.id.settings_save_location:
                PreferenceCenter.savePathChoice(this, index);
                // Choice 1 stores the index and also starts ChooseFilePath; any other choice only
                // stores the index.
                if (index == 1) {
                    startActivity(new Intent(this, ChooseFilePath.class));
                }
                break;
        }
    }

    /**
     * The camera's parameters, read with the camera opened for this call alone and released at
     * once, so the camera screen can reopen it; null when the camera can't be opened.
     */
    private Camera.Parameters parameters(int cameraId) {
        Camera camera;
        try {
            // Camera.open throws a RuntimeException when the camera is missing or can't be opened,
            // and that case becomes null.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            return null;
        }
        try {
            return camera.getParameters();
        } finally {
            // Runs even when getParameters throws, so the camera is never left open.
            camera.release();
        }
    }

    /**
     * In the order configParameters indexes them: sorted with CameraPreview's SizeComparator.
     */
    private String[] pictureSizes(int cameraId) {
        Camera.Parameters params = cameraParameters[cameraId];
        if (params == null) {
            return new String[0];
        }
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        // Sorts the list returned by the parameters in place; save stores positions in this order.
        Collections.sort(sizes, new CameraPreview.SizeComparator());
        String[] names = new String[sizes.size()];
        for (int i = 0; i < names.length; i++) {
            // Each size becomes "widthxheight", for example 1920x1080.
            names[i] = sizes.get(i).width + "x" + sizes.get(i).height;
        }
        return names;
    }

    private String[] whiteBalances(int cameraId) {
        Camera.Parameters params = cameraParameters[cameraId];
        // An unopened camera, or a null list from the camera, gives no choices, so the row shows
        // none and its picker never opens.
        List<String> list = params == null ? null : params.getSupportedWhiteBalance();
        return list == null ? new String[0] : list.toArray(new String[0]);
    }

    /**
     * "Default", which leaves the camera's own ISO alone, then the values the camera lists.
     */
    private String[] isoValues(int cameraId) {
        List<String> values = new ArrayList<>();
        values.add(ISO_DEFAULT);
        Camera.Parameters params = cameraParameters[cameraId];
        String key = isoKey(params);
        if (key != null) {
            // The "-values" parameter is comma-separated: "auto,100,200" gives Default, auto, 100,
            // 200. A non-null key means params is non-null and the list exists.
            values.addAll(Arrays.asList(params.get(key + "-values").split(",")));
        }
        return values.toArray(new String[0]);
    }

    /**
     * The parameter that takes the ISO value, or null when the camera lists none.
     */
    private static String isoKey(Camera.Parameters params) {
        if (params != null) {
            // The first name in ISO_KEYS order that has a "-values" entry wins.
            for (String key : ISO_KEYS) {
                if (params.get(key + "-values") != null) {
                    return key;
                }
            }
        }
        return null;
    }
}
