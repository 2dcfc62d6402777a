/*
 * Shows a live preview from an open android.hardware.Camera on a SurfaceView and drives photo
 * capture and video recording for MainActivity. The surface callbacks, reopenCamera, selectCamera
 * and switchCamera all rebuild the camera in the same order: apply sizes, white balance, ISO and
 * metering from PreferenceCenter, set focus mode, set exposure, attach the holder, set display
 * rotation, then start the preview. The previewIsRunning flag is shared by the start, stop, focus
 * and capture paths. A capture clears it, and the JPEG callback hands the bytes to SavePhotoTask
 * in the background and restarts the preview after a configurable delay. Recording unlocks the
 * camera for a MediaRecorder and locks it again when the recorder is released, writing either
 * under DCIM/CameraBlue or to a user-picked folder, chosen by a path preference.
 */
package com.brilevex.divingphotopro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A basic Camera preview class
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    @SuppressWarnings("unused") private static Context context;
    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String TAG = "DivingPhotoPro";
    /**
     * Set once a takePicture call has been issued and cleared again at the end of the JPEG
     * callback.
     */
    public boolean isTakingPhoto;
    /**
     * Tracks whether startPreview has run without a matching stopPreview, so that myStartPreview
     * and myStopPreview never call the camera twice in a row, and so capture and focus only act on
     * a live preview.
     */
    public boolean previewIsRunning;
    /**
     * Toggled by startRecording and stopRecording; checkRecordingState reads it to decide which of
     * the two to call.
     */
    private boolean isRecording;
    /**
     * Non-null only between prepareVideoRecorder and releaseMediaRecorder; while it exists the
     * camera is unlocked for the recorder.
     */
    private MediaRecorder mMediaRecorder;
    private Camera.Parameters params;
    /**
     * Target file of the current recording when it goes to a filesystem path; stopRecording uses
     * it for the media scan.
     */
    File videoFile = null;
    DocumentFile videoDocFile = null;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private MainActivity mContext;
    /**
     * Camera index passed to Camera.open; configParameters, prepareVideoRecorder and applySavedEv
     * compare it with CAMERA_FACING_BACK to pick which preferences apply.
     */
    private int mCameraId;

    /**
     * The camera must already be open; this view takes ownership and releases it when the surface
     * is destroyed or when another camera is opened.
     */
    public CameraPreview(MainActivity context, Camera camera, int id) {
        super(context);
        mCamera = camera;
        mCameraId = id;
        mContext = context;

        // Install a SurfaceHolder.Callback so we get notified when the underlying surface is created and destroyed.
        mHolder = getHolder();
        // Registering this object is what makes surfaceCreated, surfaceChanged and
        // surfaceDestroyed fire; without it the preview is never attached.
        mHolder.addCallback(this);
        // deprecated setting, but required on Android versions prior to 3.0
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The holder must be attached before startPreview, otherwise the camera has no surface
            // to draw into.
            mCamera.setPreviewDisplay(holder);
            setCameraDisplayOrientation(mCameraId, mCamera);
            myStartPreview();

        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }

    }

    /**
     * Sets the JPEG "rotation" parameter from the activity's current device angle, so saved
     * pictures carry the orientation the device was held in. Any value other than 0, 90, 180 or
     * 270 leaves the previous rotation unchanged.
     */
    public void setCameraOrientation() {
        int rotationDegree = mContext.getCurrentOrientationDegree();
        if (rotationDegree == 0 || rotationDegree == 90 || rotationDegree == 180 || rotationDegree == 270) {
            Log.v("Camera", "" + mCamera);
            params = mCamera.getParameters();
            params.set("rotation", rotationDegree);
            mCamera.setParameters(params);
        }

    }

    public void surfaceDestroyed(SurfaceHolder holder) {

        // stop preview before making changes
        try {
            // Errors from stopping are ignored so that the camera is still released below even if
            // the preview was already gone.
            myStopPreview();

        } catch (Exception e) {

        }

        if (null != mCamera) {
            // Releasing here frees the hardware for other apps; the field is nulled so later null
            // checks in myStartPreview, myStopPreview and the picture callback skip the dead
            // object.
            mCamera.release();
            mCamera = null;
        }

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        if (mHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            // Sizes and most parameters can only be changed while the preview is stopped, so
            // stopping comes before configParameters.
            myStopPreview();

        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }

        // Set preview size and make any resize, rotate or
        // reformatting changes here

        // start preview with new settings
        configParameters(mCamera);

        // Exposure is applied after configParameters because configParameters pushes a full
        // parameter set, and applying exposure afterwards keeps the saved EV in force.
        applySavedEv();

        try {
            mCamera.setPreviewDisplay(mHolder);
            myStartPreview();
        } catch (Exception e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    // this will be our on demand startPreview, using global var previewIsRunning to control it safely:
    public void myStartPreview() {
        // Runs only from the stopped state; the flag is set straight after startPreview and the
        // JPEG rotation is refreshed each time the preview starts.
        if (!previewIsRunning && (mCamera != null)) {
            mCamera.startPreview();
            previewIsRunning = true;
            setCameraOrientation();
        }
    }

    // this will be our on demand stopPreview
    public void myStopPreview() {
        // Mirror of myStartPreview: stopPreview runs only when the flag says the preview is live,
        // and then the flag is cleared.
        if (previewIsRunning && (mCamera != null)) {
            mCamera.stopPreview();
            previewIsRunning = false;
        }
    }

    /**
     * Releases the camera and clears the field; every method that later dereferences mCamera
     * without a null check expects a camera to have been opened again first.
     */
    public void releaseCamera() {
        if (null != mCamera) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Builds one parameter set for the current camera and applies it in a single setParameters
     * call, then sets the focus mode separately. Picture and preview sizes are taken from lists
     * sorted largest first, so a stored preference index of 0 picks the biggest size. Each stored
     * index must be within its list, since List.get throws otherwise.
     */
    @SuppressWarnings({"deprecation"}) public void configParameters(Camera cam) {
        if (cam != null) {
            Camera.Parameters params = cam.getParameters();
            if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // set picture size chosen in preferences
                List<Camera.Size> sizes = params.getSupportedPictureSizes();
                // Sorting happens before the lookup so the preference index addresses a stable
                // largest-first order rather than the driver's own order.
                Collections.sort(sizes, new SizeComparator());
                int index = PreferenceCenter.getBackCameraSize(mContext);
                Camera.Size size = sizes.get(index);
                params.setPictureSize(size.width, size.height);

                // set preview size
                List<Camera.Size> previewsizes = params.getSupportedPreviewSizes();
                Collections.sort(previewsizes, new SizeComparator());
                int previewrecordingSize = PreferenceCenter.getBackCameraPreviewSize(mContext);
                int previewSize = PreferenceCenter.getBackCameraPreviewSizeVideo(mContext);
                Camera.Size previewrecordingsize = previewsizes.get(previewrecordingSize);
                Camera.Size previewsize = previewsizes.get(previewSize);
                int currentSupportedPreviewWidth = 0;
                int currentSupportedPreviewHeight = 0;
                // In picture mode the size comes from the index returned by
                // getBackCameraPreviewSizeVideo, and in any other media mode from
                // getBackCameraPreviewSize.
                if (mContext.currentMediaMode == MainActivity.MODE_PICTURE) {
                    currentSupportedPreviewWidth = previewsize.width;
                    currentSupportedPreviewHeight = previewsize.height;
                } else {
                    currentSupportedPreviewWidth = previewrecordingsize.width;
                    currentSupportedPreviewHeight = previewrecordingsize.height;
                }
                // The preview is requested at the chosen supported size, and the frame layout is
                // sized to the same numbers so the view matches the preview shape.
                params.setPreviewSize(currentSupportedPreviewWidth, currentSupportedPreviewHeight);
                mContext.configFrameLayout(currentSupportedPreviewWidth, currentSupportedPreviewHeight);

                //set white balance
                List<String> wbList = params.getSupportedWhiteBalance();
                // A null list means the camera reports no white balance control, and the setting
                // is skipped; otherwise the stored index picks one of the reported modes.
                if (wbList != null) {
                    String choice = wbList.get(PreferenceCenter.getWhiteBalanceBack(mContext));
                    params.setWhiteBalance(choice);

                }

                //set ISO
                String isoKey = PreferenceCenter.getIsoBackKey(mContext);
                String isoValue = PreferenceCenter.getIsoBackValue(mContext);
                // The key is a raw parameter name, because the Camera API has no typed ISO setter;
                // the "Default" value leaves the driver's own ISO untouched.
                if (isoKey != null && !isoValue.equals("Default")) {
                    params.set(isoKey, isoValue);
                }

                //set metering mode
                int maxMeterArea = params.getMaxNumMeteringAreas();
                // Metering areas are only set when the camera supports at least one. Preference 0
                // clears them so the driver meters on its own, 1 covers the whole frame, 2 a
                // centre square, and any other value a tiny centre spot.
                if (maxMeterArea > 0) {
                    int meterPrefs = PreferenceCenter.getMeteringBack(mContext);
                    if (meterPrefs == 0) {
                        params.setMeteringAreas(null);
                    } else if (meterPrefs == 1) {
                        List<Camera.Area> meteringAreas = new ArrayList<>();
                        // Camera.Area coordinates run from -1000 to 1000 on each axis, so this
                        // rectangle is the full frame and 1000 is the highest allowed weight.
                        Rect areaRect1 = new Rect(-1000, -1000, 1000, 1000);    // whole image
                        meteringAreas.add(new Camera.Area(areaRect1, 1000));
                        params.setMeteringAreas(meteringAreas);

                    } else if (meterPrefs == 2) {
                        List<Camera.Area> meteringAreas = new ArrayList<>();
                        // A 200 by 200 square in the 2000 by 2000 area space, about a tenth of the
                        // width and height, centred on the frame.
                        Rect areaRect1 = new Rect(-100, -100, 100, 100);    // specify an area in center of image
                        meteringAreas.add(new Camera.Area(areaRect1, 1000));
                        params.setMeteringAreas(meteringAreas);
                    } else {
                        List<Camera.Area> meteringAreas = new ArrayList<>();
                        // A 10 by 10 square, half a percent of each axis, which acts as spot
                        // metering at the centre.
                        Rect areaRect1 = new Rect(-5, -5, 5, 5);    // specify an area in center of image
                        meteringAreas.add(new Camera.Area(areaRect1, 1000));
                        params.setMeteringAreas(meteringAreas);
                    }
                }

            } else {
                //front camera
                List<Camera.Size> sizes = params.getSupportedPictureSizes();
                Collections.sort(sizes, new SizeComparator());
                int index = PreferenceCenter.getFrontCameraSize(mContext);
                Camera.Size size = sizes.get(index);
                params.setPictureSize(size.width, size.height);

                // set preview size
                List<Camera.Size> previewsizes = params.getSupportedPreviewSizes();
                Collections.sort(previewsizes, new SizeComparator());
                int previewrecordingSize = PreferenceCenter.getFrontCameraPreviewSize(mContext);
                int previewSize = PreferenceCenter.getFrontCameraPreviewSizeVideo(mContext);
                Camera.Size previewrecordingsize = previewsizes.get(previewrecordingSize);
                Camera.Size previewsize = previewsizes.get(previewSize);
                int currentSupportedPreviewWidth = 0;
                int currentSupportedPreviewHeight = 0;
                // In picture mode the size comes from the index returned by
                // getFrontCameraPreviewSizeVideo, and in any other media mode from
                // getFrontCameraPreviewSize.
                if (mContext.currentMediaMode == MainActivity.MODE_PICTURE) {
                    currentSupportedPreviewWidth = previewsize.width;
                    currentSupportedPreviewHeight = previewsize.height;
                } else {
                    currentSupportedPreviewWidth = previewrecordingsize.width;
                    currentSupportedPreviewHeight = previewrecordingsize.height;
                }
                params.setPreviewSize(currentSupportedPreviewWidth, currentSupportedPreviewHeight);
                mContext.configFrameLayout(currentSupportedPreviewWidth, currentSupportedPreviewHeight);

                //set white balance
                List<String> wbList = params.getSupportedWhiteBalance();
                if (wbList != null) {
                    String choice = wbList.get(PreferenceCenter.getWhiteBalanceFront(mContext));
                    params.setWhiteBalance(choice);
                }
                //set ISO
                String isoKey = PreferenceCenter.getIsoFrontKey(mContext);
                String isoValue = PreferenceCenter.getIsoFrontValue(mContext);
                if (isoKey != null && !isoValue.equals("Default")) {
                    params.set(isoKey, isoValue);
                }

                //set metering mode
                int maxMeterArea = params.getMaxNumMeteringAreas();
                if (maxMeterArea > 0) {
                    int meterPrefs = PreferenceCenter.getMeteringFront(mContext);
                    if (meterPrefs == 0) {
                        params.setMeteringAreas(null);
                    } else if (meterPrefs == 1) {
                        List<Camera.Area> meteringAreas = new ArrayList<>();
                        Rect areaRect1 = new Rect(-1000, -1000, 1000, 1000);    // whole image
                        meteringAreas.add(new Camera.Area(areaRect1, 1000));
                        params.setMeteringAreas(meteringAreas);

                    } else if (meterPrefs == 2) {
                        List<Camera.Area> meteringAreas = new ArrayList<>();
                        Rect areaRect1 = new Rect(-100, -100, 100, 100);    // specify an area in center of image
                        meteringAreas.add(new Camera.Area(areaRect1, 1000));
                        params.setMeteringAreas(meteringAreas);
                    } else {
                        List<Camera.Area> meteringAreas = new ArrayList<>();
                        Rect areaRect1 = new Rect(-5, -5, 5, 5);    // specify an area in center of image
                        meteringAreas.add(new Camera.Area(areaRect1, 1000));
                        params.setMeteringAreas(meteringAreas);
                    }
                }
            }
            // set Camera parameters
            cam.setParameters(params);
            // Focus mode is applied after the main set, in a second getParameters and
            // setParameters round, so it sees the parameters just written.
            setOtherParamsByMode();
        }
    }

    /**
     * Works out the clockwise display rotation so the preview appears upright for the current
     * screen rotation. For a back camera mounted at 90 degrees with the screen at 0 the result is
     * (90 - 0 + 360) % 360 = 90; with the screen at 270 it is (90 - 270 + 360) % 360 = 180.
     */
    public void setCameraDisplayOrientation(int cameraId, android.hardware.Camera camera) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int rotation = mContext.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // compensate the mirror
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * State 0 turns the flash off, 1 turns it on for pictures or to torch in other media modes,
     * and any other value selects auto. Each mode is set only if the camera lists it; a camera
     * reporting no flash modes gets no parameter change at all.
     */
    public void setFlashLight(int state) {
        Camera.Parameters p = mCamera.getParameters();
        List<String> list = p.getSupportedFlashModes();
        if (list != null) {
            if (state == 0) {
                if (list.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
            } else if (state == 1) {
                if (mContext.currentMediaMode == MainActivity.MODE_PICTURE) {
                    if (list.contains(Camera.Parameters.FLASH_MODE_ON)) {
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }
                } else {
                    if (list.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    }
                }
            } else {
                if (list.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                }
            }
            try {
                // A rejected parameter set is logged and dropped, so the flash keeps its previous
                // mode.
                mCamera.setParameters(p);
            } catch (Exception e) {
                Log.d("setFlashLight", e.toString());
            }
        }
    }

    /**
     * Applies the exposure compensation saved for the current camera side.
     */
    private void applySavedEv() {
        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            setEvValue(PreferenceCenter.getEvBack(mContext));
        } else {
            setEvValue(PreferenceCenter.getEvFront(mContext));
        }
    }

    /**
     * Converts the stored value into an exposure compensation index by dividing by the camera's
     * step size and halving, then clamps it to the supported range. With a step of 0.5 and value 2
     * the index is round(2 / 0.5 / 2) = 2; with a range of -12 to 12 a computed 15 is stored as
     * 12.
     */
    public void setEvValue(int value) {
        if (mCamera != null) {
            Camera.Parameters camParam = mCamera.getParameters();
            float evStep = camParam.getExposureCompensationStep(); //获取ev调节补偿步长，如0.167
            //获取ev调节步数，即 最大曝光强度/EV调节步长,最大最小曝光补偿
            int stepIndex = Math.round(value / evStep / 2);
            //Camera实例参数容量检查（最大最小曝光补偿）
            int maxEV = camParam.getMaxExposureCompensation();
            int minEV = camParam.getMinExposureCompensation();

            // Out-of-range indexes are clamped rather than rejected, because setParameters fails
            // when compensation lies outside the supported range.
            if (stepIndex <= maxEV && stepIndex >= minEV) {

                camParam.setExposureCompensation(stepIndex);
            } else {
                if (stepIndex > maxEV) {
                    camParam.setExposureCompensation(maxEV);
                } else {
                    camParam.setExposureCompensation(minEV);

                }
            }

            mCamera.setParameters(camParam);
        }
    }

    /**
     * In the normal mode, pictures use single-shot auto focus, which focusNow and autoCapture then
     * trigger, while other media modes use continuous focus. In any other mode continuous focus is
     * always preferred: picture-style first, then video-style, and if neither is supported the
     * current focus mode stays.
     */
    public void setOtherParamsByMode() {
        Camera.Parameters camParam = mCamera.getParameters();
        if (this.mContext.currentMode == MainActivity.MODE_NORMAL) {
            List<String> pList = camParam.getSupportedFocusModes();
            if (this.mContext.currentMediaMode == MainActivity.MODE_PICTURE) {
                if (pList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    camParam.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

            } else {
                if (pList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    camParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (pList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    camParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else {
                    Log.v("", "continuous focus not supported");
                }

            }
        } else {

            List<String> pList = camParam.getSupportedFocusModes();
            if (pList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                camParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (pList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                camParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else {
                Log.v("", "continuous focus not supported");
            }

        }
        mCamera.setParameters(camParam);
    }

    /**
     * Runs a single autofocus pass while the preview is live. Outside the normal mode the pass is
     * cancelled once it completes, letting the continuous focus mode set in setOtherParamsByMode
     * resume. Exceptions, such as calling autofocus in an unsupported state, are swallowed.
     */
    public void focusNow() {
        if (previewIsRunning) {
            try {
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override public void onAutoFocus(boolean success, Camera camera) {
                        if (mContext.currentMode != MainActivity.MODE_NORMAL) {
                            mCamera.cancelAutoFocus();
                        }
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * A media mode change only affects the preview size and focus, so reopening the same camera
     * with fresh parameters is enough.
     */
    public void switchMediaMode() {
        reopenCamera();
    }

    /**
     * Stops and releases the current camera, opens the same id again and runs the full setup
     * sequence. Camera.open throws a RuntimeException if the camera cannot be opened, and that is
     * not caught here.
     */
    public void reopenCamera() {
        myStopPreview();
        mCamera.release();
        mCamera = Camera.open(mCameraId);
        try {

            configParameters(mCamera);
            applySavedEv();
            mCamera.setPreviewDisplay(mHolder);
            setCameraDisplayOrientation(mCameraId, mCamera);
            myStartPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }

    }

    /**
     * Like reopenCamera but moves to the given camera id and stores it as the saved camera choice
     * before opening.
     */
    public void selectCamera(int targetCameraId) {
        myStopPreview();
        mCamera.release();
        mCameraId = targetCameraId;

        PreferenceCenter.saveCameraChoice(mContext, mCameraId);
        mCamera = Camera.open(mCameraId);
        try {
            configParameters(mCamera);
            applySavedEv();
            mCamera.setPreviewDisplay(mHolder);
            setCameraDisplayOrientation(mCameraId, mCamera);
            myStartPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }

    }

    /**
     * Toggles between the back and front camera ids, tells the activity which side is now active,
     * saves the choice and rebuilds the camera with that side's preferences.
     */
    public void switchCamera() {
        myStopPreview();
        mCamera.release();

        if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            mContext.useFront();
        } else {
            mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            mContext.useBack();
        }
        PreferenceCenter.saveCameraChoice(mContext, mCameraId);
        mCamera = Camera.open(mCameraId);
        try {
            configParameters(mCamera);

            applySavedEv();
            mCamera.setPreviewDisplay(mHolder);
            setCameraDisplayOrientation(mCameraId, mCamera);
            myStartPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    /**
     * The flag is cleared before takePicture because the camera stops its preview when it
     * captures; this also keeps a second tap from starting another capture until the JPEG callback
     * restarts the preview. If no preview is running, capture is simply re-enabled in the
     * activity.
     */
    public void capturePictureNow() {
        if (this.previewIsRunning) {
            this.previewIsRunning = false;

            if (mCamera != null) {
                if (PreferenceCenter.getShutterSound(mContext) == 1) {
                    // Passing a shutter callback makes the system play the shutter sound; passing
                    // null keeps capture silent. Only the JPEG callback is given, so no raw data
                    // is delivered.
                    mCamera.takePicture(shutterCallback, null, mJpgCallback);
                } else {
                    mCamera.takePicture(null, null, mJpgCallback);
                }
                this.isTakingPhoto = true;

                mContext.showShutterFlashOnScreen();
            }

        } else {
            mContext.enableCapture();
        }
    }

    // AutoFocusCallback
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        // Captures whether or not focus succeeded, so autoCapture always produces a picture once
        // focusing ends.
        @Override public void onAutoFocus(boolean autoFocused, Camera camera) {
            // focusing has finished, take the picture
            capturePictureNow();
        }
    };

    // ShutterCallback
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override public void onShutter() {
            Log.v("ShutterCallback sound", "ON");
        }
    };

    // PictureCallback
    private Camera.PictureCallback mJpgCallback = new Camera.PictureCallback() {
        // Runs after the JPEG is ready. Saving happens off the main thread in SavePhotoTask while
        // the last frame stays on screen for the configured number of seconds. Because
        // previewIsRunning was already cleared by capturePictureNow, the later myStartPreview call
        // does restart the preview. isTakingPhoto is cleared at the end of the callback without
        // waiting for the delayed restart.
        public void onPictureTaken(byte[] data, Camera cam) {

            // stop the preview first
            mCamera.stopPreview();

            new SavePhotoTask().execute(data);
            int previewSecond = PreferenceCenter.getPreviewTime(mContext);
            Log.v("preview second", "" + previewSecond);
            if (previewSecond == 0) {
                if (mCamera != null) {
                    Log.v("enable", "enable capture");
                    myStartPreview();
                    mContext.enableCapture();
                }
            } else {
                // A Handler created without arguments posts to the looper of the current thread;
                // the delay is in milliseconds, so 3 seconds becomes 3000.
                Handler previewHandler = new Handler();
                previewHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        // restart the preview once the review time has passed
                        if (mCamera != null) {
                            myStartPreview();
                            mContext.enableCapture();
                        }
                    }
                }, previewSecond * 1000);
            }

            isTakingPhoto = false;
        }
    };

    private static Uri getOutputMediaFileUri(int type) {
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Creates a new file in the folder the user picked through the storage access framework, whose
     * tree URI is stored as the custom path preference. Names carry a second-resolution timestamp,
     * e.g. IMG_yyyyMMdd_HHmmss.jpg. Any type other than image or video returns null without
     * creating anything.
     */
    private static DocumentFile getOutputMediaDocFile(int type, Activity mContext) {
        String customPath = PreferenceCenter.getCustomPath(mContext);
        Log.v("0000", customPath);
        Uri myuri = Uri.parse(customPath);
        DocumentFile pickedDir = DocumentFile.fromTreeUri(mContext, myuri);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        DocumentFile docFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            docFile = pickedDir.createFile("image/jpeg", "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            docFile = pickedDir.createFile("video/mp4", "MP4_" + timeStamp + ".mp4");
        } else {
            return null;
        }
        return docFile;
    }

    /**
     * Names a file under DCIM/CameraBlue in public external storage, creating the folder if
     * needed, and returns null if the folder cannot be made. Only the File object is built here;
     * the file itself appears when something writes to it. Two calls within the same second
     * produce the same name.
     */
    private static File getOutputMediaFile(int type) {
        // save to public directory
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "CameraBlue");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        // Create a media file name
        File mediaFile = null;
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    // autocapture
    public void autoCapture() {
        // focus first
        if (mCamera != null) {
            // Focusing is only requested on a live preview; autoFocusCallback then takes the
            // picture.
            if (previewIsRunning) {
                mCamera.autoFocus(autoFocusCallback);
            }
        }
    }

    /**
     * Sets up mMediaRecorder in the order MediaRecorder requires: camera, sources, profile, output
     * file, preview surface, orientation, size, then prepare. Returns true only when prepare
     * succeeds; on an exception the recorder is released and the camera locked again. On the early
     * false return the recorder is left in place for the caller to release.
     */
    private boolean prepareVideoRecorder() {
        boolean result = false;
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Size> videoSizes = params.getSupportedVideoSizes();
            // null when video sizes match the preview sizes
            if (videoSizes != null) {
                // Sorting largest first makes the stored video size index line up with the same
                // order used for picture and preview sizes.
                Collections.sort(videoSizes, new SizeComparator());
            }

            // Step 1: Unlock and set camera to MediaRecorder
            mMediaRecorder = new MediaRecorder();

            // The camera must be unlocked before MediaRecorder.setCamera so the recorder process
            // can use it; releaseMediaRecorder and stopRecording lock it again.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);

            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // Step 3: Set a CamcorderProfile (requires API Level 8 or higher)
            if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                // The profile fills in the output format, encoders, frame rate and default size,
                // so it must come after the sources are set and before setVideoSize, which
                // overrides its size.
                mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            } else {
                mMediaRecorder.setProfile(CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_HIGH));
            }
            // Path choice 0 records to DCIM/CameraBlue; choice 1 records to the real filesystem
            // path behind the user's picked folder. With any other choice no output file is set.
            if (PreferenceCenter.getPathChoice(mContext) == 0) {
                videoFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
                if (videoFile == null) {
                    return false;
                }
                mMediaRecorder.setOutputFile(videoFile.toString());
            } else if (PreferenceCenter.getPathChoice(mContext) == 1) {
                videoFile = getOutputMediaFile(MEDIA_TYPE_VIDEO, mContext);
                mMediaRecorder.setOutputFile(videoFile.toString());
            }

            // Step 5: Set the preview output
            mMediaRecorder.setPreviewDisplay(mHolder.getSurface());

            if (mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                //set display orientation
                mMediaRecorder.setOrientationHint(mContext.getCurrentOrientationDegree());//Can change to 0,180,270
                // Video sizes are only overridden when the camera reports its own list; otherwise
                // the profile's size stays in effect.
                if (videoSizes != null) {
                    int videoSizeBack = PreferenceCenter.getBackCameraSizeVideo(mContext);
                    mMediaRecorder.setVideoSize(videoSizes.get(videoSizeBack).width, videoSizes.get(videoSizeBack).height);
                }
            } else {
                //set display orientation
                mMediaRecorder.setOrientationHint(mContext.getCurrentOrientationDegree());//Can change to 0,180,270
                if (videoSizes != null) {

                    int videoSizeFront = PreferenceCenter.getFrontCameraSizeVideo(mContext);
                    mMediaRecorder.setVideoSize(videoSizes.get(videoSizeFront).width, videoSizes.get(videoSizeFront).height);
                }
            }

            // Step 6: Prepare configured MediaRecorder
            try {
                // prepare validates the whole configuration; only after it succeeds may start be
                // called.
                mMediaRecorder.prepare();
                result = true;
            } catch (IllegalStateException e) {
                Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
                releaseMediaRecorder();
            } catch (IOException e) {
                Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
                releaseMediaRecorder();
            }
        }

        return result;
    }

    /**
     * Acts as a toggle for the record button: stop and show the record button while recording,
     * otherwise show the stop button and start.
     */
    public void checkRecordingState() {
        if (isRecording) {
            // stop recording and release camera
            stopRecording();
            mContext.showRecordingButton();
        } else {
            // initialize video camera
            mContext.showStopButton();
            startRecording();
        }
    }

    public void startRecording() {
        // initialize video camera
        if (prepareVideoRecorder()) {
            // Camera is available and unlocked, MediaRecorder is prepared, now you can start recording
            try {
                // A failed start is logged but isRecording is still set, so the next toggle goes
                // through stopRecording, which releases the recorder and locks the camera.
                mMediaRecorder.start();
            } catch (Throwable t) {
                Log.w("start error", t);
            }
            isRecording = true;
        } else {
            // prepare didn't work, release the camera
            releaseMediaRecorder();
        }

    }

    /**
     * Stops the recorder, asks the media scanner to index the finished video, then releases the
     * recorder and locks the camera so the preview code can use it again.
     */
    public void stopRecording() {
        isRecording = false;

        if (mMediaRecorder != null) {
            try {

                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // for example right after start, so the error is logged and cleanup continues.
                mMediaRecorder.stop();  // stop the recording
            } catch (Throwable t) {
                Log.w("stop error", t);
            }

            if (videoFile != null || videoDocFile != null) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // A filesystem file takes priority; the document URI is used only when there is no
                // file.
                if (videoFile != null) {
                    mediaScanIntent.setData(Uri.fromFile(videoFile));
                } else if (videoDocFile != null) {
                    mediaScanIntent.setData(videoDocFile.getUri());

                }
                mContext.sendBroadcast(mediaScanIntent);
            }

        }
        releaseMediaRecorder();
        if (mCamera != null) {
            mCamera.lock();
        }
    }

    public void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            // reset before release clears the configuration; the camera is locked again so the app
            // can use it for preview and pictures.
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            // lock camera for later use
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }

    /**
     * Turns the stored tree URI into a filesystem path with FileUtil.getFullPathFromTreeUri and
     * names a timestamped file inside it. Unlike the one-argument version it does not check or
     * create the folder, and it returns null for unknown types.
     */
    private static File getOutputMediaFile(int type, Context mContext) {
        Uri myuri = Uri.parse(PreferenceCenter.getCustomPath(mContext));
        String path = FileUtil.getFullPathFromTreeUri(myuri, mContext);
        File mediaStorageDir = new File(path);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        if (type == MEDIA_TYPE_IMAGE) {
            return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            return new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
    }

    /**
     * orders sizes from largest to smallest
     */
    static class SizeComparator implements Comparator<Camera.Size> {
        @Override public int compare(Camera.Size a, Camera.Size b) {
            // The wider size sorts first; equal widths are ordered by height, so 1920x1080 against
            // 1280x720 gives 1280 - 1920 = -640 and the larger size comes first. Preference indices
            // are positions in this order.
            return b.width != a.width ? b.width - a.width : b.height - a.height;
        }
    }

    /**
     * saves the captured JPEG data and requests a media scan
     */
    class SavePhotoTask extends AsyncTask<byte[], String, String> {

        /**
         * Writes the JPEG bytes to the location chosen by the path preference and broadcasts media
         * scan requests so the picture shows up in galleries. Every exception is caught and
         * logged, and the result is always null. When a debugger is attached the task waits for
         * it, so breakpoints in this background thread are hit.
         */
        @Override protected String doInBackground(byte[]... jpeg) {
            if (Debug.isDebuggerConnected()) {
                Debug.waitForDebugger();
            }
            OutputStream stream = null;

            try {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Intent mediaScanIntent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                //use original path
                if (PreferenceCenter.getPathChoice(mContext) == 0) {
                    File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);

                    if (pictureFile != null) {
                        // The stream is closed in finally so the file handle is freed even when
                        // the write fails.
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        try {
                            fos.write(jpeg[0]);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        // With the colour fix enabled a second, filtered copy is written next to
                        // the original, e.g. .../IMG_20200101_120000.jpg gives
                        // .../IMG_20200101_120000_fix.jpg, and a second scan intent points at that
                        // copy.
                        if (PreferenceCenter.getFixColor(mContext) == 1) {
                            String pathWithoutExtension = pictureFile.getAbsolutePath()
                                    .substring(0, pictureFile.getAbsolutePath().lastIndexOf("."));

                            String extension = pictureFile.getAbsolutePath()
                                    .substring(pictureFile.getAbsolutePath().lastIndexOf("."));
                            Log.v("0", pathWithoutExtension);
                            Log.v("0", extension);
                            String fixedPath = pathWithoutExtension + "_fix" + extension;
                            Filter.doFilter(pictureFile.getAbsolutePath(), fixedPath);
                            mediaScanIntent2.setData(Uri.fromFile(new File(fixedPath)));
                        }
                        mediaScanIntent.setData(Uri.fromFile(pictureFile));
                        mContext.sendBroadcast(mediaScanIntent);

                        mContext.sendBroadcast(mediaScanIntent2);
                    }
                } else if (PreferenceCenter.getPathChoice(mContext) == 1) {
                    // For a picked folder the bytes go through the content resolver, since
                    // document URIs cannot be opened as plain files.
                    DocumentFile pictureFile = getOutputMediaDocFile(MEDIA_TYPE_IMAGE, mContext);
                    stream = mContext.getContentResolver().openOutputStream(pictureFile.getUri());
                    try {
                        stream.write(jpeg[0]);
                    } finally {
                        stream.close();
                    }
                    mediaScanIntent.setData(pictureFile.getUri());
                    mContext.sendBroadcast(mediaScanIntent);
                }

            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, "Error: " + e.getMessage());
            }
            return null;
        }

        /**
         * Returns a new bitmap holding src rotated by the given degrees; the true flag filters
         * pixels while resampling.
         */
        public Bitmap rotateImage(Bitmap src, float degree) {
            // 创建操作图片用的matrix对象
            Matrix matrix = new Matrix();
            // 执行图片的旋转动作
            matrix.postRotate(degree);
            // 创建并返回旋转后的位图对象
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }

        /**
         * Reports whether the image shape disagrees with the device angle: 0 and 180 expect an
         * image no wider than it is tall, and 90 and 270 expect one no taller than it is wide. For
         * example, angle 0 with 4000 by 3000 is wrong, while angle 90 with the same size is not;
         * any other angle returns false.
         */
        public boolean isWrongRotate(int currentOrientation, int width, int height) {
            boolean isWrong = false;

            if ((currentOrientation == 0) && (width > height)) {

                isWrong = true;
            }
            if ((currentOrientation == 90) && (width < height)) {

                isWrong = true;
            }
            if ((currentOrientation == 180) && (width > height)) {

                isWrong = true;
            }
            if ((currentOrientation == 270) && (width < height)) {

                isWrong = true;
            }
            return isWrong;
        }
    }
}
