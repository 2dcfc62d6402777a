/*
 * Runs a full-screen camera screen for diving. It opens a camera through CameraPreview, shows a
 * portrait status bar and a rotated landscape copy, and turns every button by animation as the
 * device rotates. The shutter and mode changes can come from taps, hardware keys or NFC tag
 * payloads: "switch" steps through the capture modes and "action" fires the shutter. NFC tags
 * reach the activity as a broadcast that must carry a random token. The lifecycle methods set
 * things up in order: onCreate builds the views and sensor listeners, onStart starts the battery
 * and clock updates, and onResume opens the camera and turns on NFC dispatch and the compass;
 * onPause and onStop undo these. An optional pressure meter works out depth and no-decompression
 * limits on a timer, and the compass heading is redrawn on every tenth paired reading.
 */
package com.brilevex.divingphotopro;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevex.divingphotopro.app.App;
import com.brilevex.divingphotopro.view.LockButton;
import com.brilevex.divingphotopro.view.LockButtonCallback;
import com.brilevex.divingphotopro.view.LockView;
import com.brilevex.divingphotopro.view.LockView2;
import com.fivehundredpx.android.blur.BlurringView;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import so.Java;
import so.android.Compass;

import util.DepthLogUtil2;
import util.DiveTime;

/**
 * Implementing View.OnClickListener lets one onClick handle the preview frame, the capture,
 * settings and mode buttons and the sub panels, switching on the view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * The four orientation constants are compared against the camera-adjusted angle worked out in
     * the orientation listener, not the raw device angle. Which one counts as "portrait" therefore
     * depends on how the camera sensor is mounted.
     */
    private static final int ORIENTATION_PORTRAIT_NORMAL = 90;
    private static final int ORIENTATION_PORTRAIT_INVERTED = 270;
    private static final int ORIENTATION_LANDSCAPE_NORMAL = 0;
    private static final int ORIENTATION_LANDSCAPE_INVERTED = 180;
    /**
     * The EV seek bar stores the saved EV step plus this offset, so progress never goes negative.
     * A saved EV of -6 is progress 0, and a saved 0 is progress 6.
     */
    private static int STEP_OFFSET = 6;

    /**
     * currentMode holds MODE_NORMAL or MODE_WATER and comes from the water-mode preference. In
     * picture mode it decides between capturePictureNow and autoCapture.
     */
    public static int MODE_NORMAL = 100;
    public static int MODE_WATER = 101;
    /**
     * currentMediaMode holds MODE_PICTURE or MODE_VIDEO. It decides whether the shutter takes a
     * picture or toggles recording, and whether the record button comes back after a recording
     * stops.
     */
    public static int MODE_PICTURE = 200;
    public static int MODE_VIDEO = 201;

    /**
     * These four values are the mode numbers that selectMode accepts and that currentModeForMenu
     * stores. Each one matches one of the four mode buttons in the sub control panel.
     */
    public static int BACK_PHOTO_MODE = 0;
    public static int FRONT_PHOTO_MODE = 1;
    public static int BACK_VIDEO_MODE = 2;
    public static int FRONT_VIDEO_MODE = 3;

    public int targetW;
    public int targetH;
    public boolean isMovie = false;
    public int currentMode = MODE_WATER;
    public int currentMediaMode = MODE_PICTURE;
    /**
     * Remembers which mode button has its highlighted image, so that selectMode can put that
     * button's normal image back before it highlights the new one.
     */
    private int currentModeForMenu = BACK_PHOTO_MODE;

    /**
     * onResume loads this from the saved camera choice, and useFront or useBack change it. The
     * orientation listener, changeRotation, checkClock and showSubEvPanel read it to tell the
     * front camera from the back one.
     */
    private int mCameraId;

    private Camera mCamera;
    private CameraPreview mPreview;
    private FrameLayout mPreviewFrame;
    private RelativeLayout myStatusBar;
    private RelativeLayout myStatusBarLand;
    private ImageButton captureButton;
    private ImageButton settingButton;
    private ImageButton gridlineButton;
    private ImageButton flipCameraButton;
    private ImageButton photoMovieButton;
    private ImageButton flashButton;
    private ImageButton ev_button;
    private ImageButton helpButton;
    private ImageButton moreButton;
    private ProtectedSeekBar lockSeekBar;
    private SeekBar mEvBar;
    private ImageView batteryImage;
    private ImageView batteryImageLand;
    private TextView batteryLevel;
    private TextView batteryLevelLand;
    private TextView cameraMode;
    private TextView cameraModeLand;
    private TextView dateTime;
    private TextView dateTimeLand;
    private TextView recordTimeText;
    private TextView recordTimeTextLand;
    private TextView waterText;
    private TextView waterTextLand;
    private TextView pressureOutput;
    private TextView pressureOutputLand;
    private View myFlashMoment;
    private RelativeLayout myGrid;
    private RelativeLayout controlPanel;
    private RelativeLayout subControlPanel;
    private RelativeLayout sub_ev_panel;

    private ImageView cancelImageView;
    private ImageButton backPhotoButton;
    private ImageButton frontPhotoButton;
    private ImageButton backVideoButton;
    private ImageButton frontVideoButton;
    private ObjectAnimator captureButtonObjectAnimator;
    private TextView helpButtonDescription;
    private ObjectAnimator helpButtonAnimator;
    private TextView moreButtonDescription;
    private ObjectAnimator moreButtonAnimator;
    private ObjectAnimator backPhotoButtonAnimator;
    private ObjectAnimator frontPhotoButtonAnimator;
    private ObjectAnimator backVideoButtonAnimator;
    private ObjectAnimator frontVideoButtonAnimator;
    private ObjectAnimator settingButtonObjectAnimator;
    private TextView frontPhotoButtonDescription;
    private TextView backVideoButtonDescription;
    private TextView frontVideoButtonDescription;
    private TextView backPhotoButtonDescription;
    private BatteryLevelReceiver batteryReceiver;

    private ObjectAnimator shutterFlashObjectAnimator;

    private OrientationEventListener mOrientationEventListener;
    /**
     * Stays -1 until the first known orientation event. getCurrentOrientationDegree returns 0 for
     * it, and checkClock finds no match for it, so the first rotation is not treated as a quarter
     * or half turn.
     */
    private int mOrientation = -1;


    private CameraManager cManager;
    public boolean isFront;
    private boolean supportFlash;
    private boolean supportFront;

    /**
     * systemUiHandler delays the fullscreen re-apply in configScreen, recordTimerHandler drives
     * the recording clock, and handler reschedules the dive-time runnable. All three are created
     * on the main thread, so they run their work there.
     */
    private Handler systemUiHandler;
    private Runnable immersiveRunnable;
    private Handler recordTimerHandler;

    private Handler timeHandler;
    private Handler handler;

    /**
     * Seconds shown by the recording timer. showStopButton resets it to 0 and each timer tick adds
     * 1.
     */
    private int recordedSecond;

    public BlurringView blurringView;
    public int lastOrientation;
    private PendingIntent nfcPendingIntent;
    private NfcButtonIntentReceiver nfcButtonReceiver;
    /**
     * Each activity instance makes its own random token. NfcButtonIntentReceiver acts only when
     * the broadcast's extra equals it, so trigger broadcasts without this instance's token are
     * ignored.
     */
    private static final String EXTRA_NFC_TRIGGER_TOKEN = "com.brilevex.divingphotopro.extra.NFC_TRIGGER_TOKEN";
    private String nfcTriggerToken;

    /**
     * Stays true until getCameraInstance(true) runs and clears it, so only the first camera open
     * is forced to camera 0.
     */
    private boolean firstTimeInit = true;

    /**
     * Position in the NFC "switch" cycle, from 1 to 4. Values 1 to 3 are passed to selectMode as
     * they stand, so the cycle goes front photo, back video, front video, and then opens
     * AlertActivity and returns to back photo with mode back at 1.
     */
    private int mode = 1;

    LockButton lockButton;
    LockView lockView;
    LockView2 lockView2;

    /**
     * While this is false, the pressure sensor, dive-time runnable and depth log are never set up,
     * and the meter branches in onResume and onPause are skipped.
     */
    boolean enableMeter = false;
    DepthLogUtil2 depthLog2;
    /**
     * Surface pressure in hPa that depth and altitude are measured from. It starts at standard
     * sea-level pressure, and onResume replaces it with a live reading after a stop of 20 minutes
     * or more.
     */
    private float start_pressure = 1013.25f;
    private final float density_of_water = 1029f;
    private final float g = 9.81f;
    /**
     * Milliseconds between runs of the dive-time runnable; the same value is also passed to each
     * noDecoLimit call.
     */
    private int time = 6000;
    private float[] pressure;
    private float depth;
    private float altitude;
    private DiveTime diveTime;
    String pressureOutputText = "";
    String ndlText = "";
    private Runnable diveTimeRunnable;

    TextView compassDirection;
    TextView compassDirectionLand;
    TextView compassDegree;
    TextView compassDegreeLand;
    View compassGroup;
    View compassGroupLand;
    Compass compass;
    /**
     * While this is true, onCreate wires up the compass views and callback, onResume starts the
     * compass, onPause stops it, and rotateTo swaps the portrait and landscape compass groups.
     */
    boolean enableCompass = true;

    App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();

        // Check support
        supportFlash = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Any device with more than one camera is treated as having a front camera.
        supportFront = Camera.getNumberOfCameras() > 1;
        systemUiHandler = new Handler();
        recordTimerHandler = new Handler();
        handler = new Handler();

        // -10 marks that no rotation has run yet. The first rotateTo then uses its target angle as
        // it is, rather than stepping 90 degrees from a previous angle.
        oldAngle = -10;
        cManager = new CameraManager();
        mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Saves the previous camera-adjusted angle before mOrientation is updated, so that
                // changeRotation and checkClock can tell which way the device turned.
                lastOrientation = mOrientation;

                // We keep the last known orientation. So if the user first orient
                // the camera then point the camera to floor or sky, we still have
                // the correct orientation.
                if (orientation == ORIENTATION_UNKNOWN) return;
                android.hardware.Camera.CameraInfo info =
                        new android.hardware.Camera.CameraInfo();

                android.hardware.Camera.getCameraInfo(mCameraId, info);

                // Round to nearest 90 degrees
                orientation = ((orientation + 45) / 90 * 90);
                // Example: a raw 340 becomes (385 / 90) * 90 = 360, and the modulo turns that into
                // 0; a raw 130 becomes 90.
                current_orientation = orientation % 360;

                int degrees = 0;

                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    // For the front camera the device angle is subtracted, because that image is
                    // mirrored. Example: sensor mounted at 270 and device at 90 gives (270 - 90 +
                    // 360) % 360 = 180.
                    degrees = (info.orientation - orientation + 360) % 360;
                } else {  // back-facing
                    // Example: a back sensor mounted at 90 with the device at 0 gives 90, which is
                    // ORIENTATION_PORTRAIT_NORMAL.
                    degrees = (info.orientation + orientation) % 360;
                }

                mOrientation = degrees;

                // The UI is rotated only when the bucketed angle changes, or once on the first
                // event, so that small shakes within the same 90-degree bucket do not restart the
                // button animations.
                if (degrees != current_rotation || firstRotate) {
                    current_rotation = degrees;
                    changeRotation(current_rotation, lastOrientation);
                    firstRotate = false;
                    Log.v("0", "onOrientationChanged====new=========" + degrees);
                }
            }
        };
        // The layout must be set first, because configScreen and initViews both look views up with
        // findViewById.
        setContentView(R.layout.dcp_activity_main);
        configScreen();
        initViews();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sixteen random bytes become a 32-character hex token for the NFC trigger broadcast.
        byte[] tokenBytes = new byte[16];
        new SecureRandom().nextBytes(tokenBytes);
        nfcTriggerToken = Tut2Activity.bytesToHex(tokenBytes);
        Intent nfcTriggerIntent = new Intent("com.brilevex.divingphotopro.nfctrigger");
        // Limiting the broadcast to this package means only this app's receivers can get it.
        // FLAG_UPDATE_CURRENT puts this instance's token into any matching PendingIntent that
        // already exists.
        nfcTriggerIntent.setPackage(getPackageName());
        nfcTriggerIntent.putExtra(EXTRA_NFC_TRIGGER_TOKEN, nfcTriggerToken);
        nfcPendingIntent = PendingIntent.getBroadcast(MainActivity.this, 0, nfcTriggerIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets this window to full brightness, whatever the system brightness setting is.
        lp.screenBrightness = 1F;
        getWindow().setAttributes(lp);

        // Puts the immersive flags back whenever the system bars come back. The decor view holds a
        // single listener, so it replaces the one configScreen just set, and later configScreen
        // calls (preview tap, other keys) replace it again.
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            MainActivity.this.immersive();
                        }
                    }
                });

        immersive();

        // The lock control hides or disables capture and settings through these callbacks. The
        // capture button stays disabled from pressToLock or locked until unlocked, and up only
        // makes it visible again.
        lockButton = new LockButton(this, this);
        lockButton.setCallback(new LockButtonCallback() {

            @Override
            public void pressToLock() {
                captureButton.setEnabled(false);
                captureButton.setVisibility(View.INVISIBLE);
                settingButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void locked() {
                captureButton.setEnabled(false);
                settingButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void unlocked() {
                captureButton.setEnabled(true);
                settingButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void up() {
                captureButton.setVisibility(View.VISIBLE);
            }
        });
        lockButton.init();

        ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup firstChild = (ViewGroup) vg.getChildAt(0);
        ViewTreeObserver vto = firstChild.getViewTreeObserver();
        // On the first global layout the lock button is locked and its locked UI is applied, so
        // the screen always starts locked. The listener stays registered, but firstRender makes
        // every later layout do nothing.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstRender) {
                    lockButton.lock();
                    lockButton.lockUI();
                }
                firstRender = false;
            }
        });

        if (enableMeter) {
            pressureOutput = (TextView) findViewById(R.id.pressureOutput);
            pressureOutputLand = (TextView) findViewById(R.id.pressureOutputLand);
            SensorManager snsMgr = (SensorManager) this.getSystemService(SENSOR_SERVICE);
            Sensor ps = snsMgr.getDefaultSensor(Sensor.TYPE_PRESSURE);
            snsMgr.registerListener(new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    // The event's value array is kept as it is. pressure[0] is the reading in hPa,
                    // which the dive-time runnable also reads.
                    pressure = event.values;
                    pressureOutputText = "Press : " + Math.round(pressure[0] * 100d) / 100d;
                    // Altitude is measured relative to start_pressure, which is reset in onResume
                    // after a long stop.
                    altitude = SensorManager.getAltitude(start_pressure, pressure[0]);
                    pressureOutputText += "\nAltitude : " + Math.round(altitude * 100d) / 100d;
                    // The hPa difference times 100 gives pascals, and dividing by density times
                    // gravity gives metres. Example: 2022.6 hPa against 1013.25 is 100935 Pa, and
                    // 100935 / (1029 * 9.81 = 10094.49) is about 10.0 m.
                    depth = (pressure[0] - start_pressure) * 100f / (density_of_water * g);
                    pressureOutputText += "\nDepth : " + Math.round(depth * 100d) / 100d + "m";
                    pressureOutput.setText(pressureOutputText + ndlText);
                    pressureOutputLand.setText(pressureOutputText + ndlText);
                }
                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) { }
            }, ps, SensorManager.SENSOR_DELAY_UI);
            diveTime = new DiveTime();
            // Reschedules itself every `time` milliseconds through handler. Until the first
            // pressure reading arrives it only redraws the text, so ndlText stays empty and no log
            // entry is added.
            diveTimeRunnable = new Runnable() {
                @Override
                public void run() {
                    if (pressure != null) {
                        double ndl1 = diveTime.noDecoLimit(pressure[0] , time);
                        double ndl2 = diveTime.noDecoLimit2(pressure[0], time);
                        double ndl3 = diveTime.noDecoLimit3(pressure[0], time);
                        ndlText = "\nNDL (mins) : " + ndl1;
                        ndlText = ndlText + "\nNDL (ZH-16+M) : " + ndl2;
                        ndlText = ndlText + "\nNDL (PADI) : " + ndl3;
                        depthLog2.addLog(depth, pressure[0], ndl1);
                    }
                    pressureOutput.setText(pressureOutputText + ndlText);
                    pressureOutputLand.setText(pressureOutputText + ndlText);
                    handler.postDelayed(diveTimeRunnable,time);
                }
            };

            // post only queues the runnable, and onCreate returns before it runs, so depthLog2 on
            // the next line is set before the first addLog call.
            handler.post(diveTimeRunnable);
            depthLog2 = new DepthLogUtil2(this);
        }

        if (enableCompass) {
            compassDirection = (TextView) findViewById(R.id.compass_direction);
            compassDegree = (TextView) findViewById(R.id.compass_degree);
            compassDirectionLand = (TextView) findViewById(R.id.compass_direction_land);
            compassDegreeLand = (TextView) findViewById(R.id.compass_degree_land);

            compassGroup = findViewById(R.id.compass_group);
            compassGroupLand = findViewById(R.id.compass_group_land);

            compass = new Compass(this);
            compass.setCompassCallback(new Compass.CompassCallback() {
                @Override
                public void sensorChanged(SensorEvent event) {
                    // The latest accelerometer and magnetometer arrays are kept separately, and a
                    // heading is worked out only once both have arrived.
                    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                        mGravity = event.values;
                    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                        mGeomagnetic = event.values;
                    if (mGravity != null && mGeomagnetic != null) {
                        // getOrientation fills degree[0] with the azimuth in radians, from -pi to
                        // pi. It is converted in place, so degree[0] then holds degrees from -180
                        // to 180.
                        SensorManager.getRotationMatrix(rotationMatrix, null, mGravity, mGeomagnetic);
                        SensorManager.getOrientation(rotationMatrix, degree);
                        degree[0] =(float)Math.toDegrees(degree[0]);
                        // Only refresh the display every tenth reading
                        if(degreeChangeCount < 10) {
                            degreeChangeCount++;
                        }else {
                            // With current_rotation 0 the heading is shifted by 90 degrees, and
                            // negatives are wrapped into 0 to 360. Example: azimuth -100 at
                            // rotation 0 gives -10, which becomes 350, shown as 350° plus the
                            // direction from degToCompass.
                            float heading = degree[0];
                            if(current_rotation == 0) heading = heading + 90;
                            // The "#" pattern prints whole degrees, so 123.6 shows as 124.
                            DecimalFormat df = new DecimalFormat("#");
                            if(heading<0f) heading = heading + 360f;
                            compassDirection.setText(Compass.degToCompass(heading));
                            compassDegree.setText(df.format(heading)+'\u00B0');
                            compassDirectionLand.setText(Compass.degToCompass(heading));
                            compassDegreeLand.setText(df.format(heading)+'\u00B0');
                            degreeChangeCount = 0;
                        }
                    }
                }

                @Override
                public void accuracyChanged(Sensor sensor, int accuracy) {

                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // setMenuBackground installs the layout inflater factory that restyles the icon menu item
        // views.
        Log.v("0","ddd");

        setMenuBackground();
        return true;
    }

    /**
     * Handles an NDEF_DISCOVERED intent delivered to this activity. Each message's first record
     * payload is compared as a whole string: "switch" steps the capture-mode cycle and "action"
     * fires the shutter, the same as NfcButtonIntentReceiver.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Action is action discovered.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            NdefMessage[] msg;
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
                    NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                msg = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msg[i] = (NdefMessage) rawMsgs[i];
                    NdefRecord[] rec = msg[i].getRecords();
                    byte[] byteArray = rec[0].getPayload();
                    // The payload bytes are decoded with the platform default charset, and only an
                    // exact "switch" or "action" is acted on.
                    String buttonContent = new String(byteArray);
                    if (buttonContent.compareTo("switch") == 0) {
                        // Example cycle from mode 1: front photo, then back video, then front
                        // video, then AlertActivity opens and the screen returns to back photo.
                        if(mode == 1) {
                            selectMode(mode);
                            mode = 2;
                        }
                        else if(mode == 2) {
                            selectMode(mode);
                            mode = 3;
                        }
                        else if(mode == 3) {
                            selectMode(mode);
                            mode = 4;
                        }
                        else if(mode == 4) {
                            Intent intent1 = new Intent(MainActivity.this, AlertActivity.class);
                            startActivity(intent1);
                            selectMode(BACK_PHOTO_MODE);
                            mode = 1;
                        }
                    }

                    if (buttonContent.compareTo("action") == 0) {

                        Log.v("PreviewAtShutter",""+mPreview.previewIsRunning);

                        shutterPressed();
                    }
                }
            }
        }
    }

    /**
     * Before any menu item starts another activity, recording is stopped, the record button is put
     * back in video mode and the camera is released. onResume opens the camera again on return.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mPreview.stopRecording();
        if (currentMediaMode == MODE_VIDEO) {
            showRecordingButton();
        }
        tryToKillSurfaceView();

        switch (item.getItemId()) {
            case R.id.dcp_menu_alert:
                Intent intent = new Intent(MainActivity.this, AlertActivity.class);
                startActivity(intent);
                break;
            case R.id.dcp_menu_navigator:
                Intent intent2 = new Intent(MainActivity.this, NavigatorActivity.class);
                startActivity(intent2);
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The factory steps in only for IconMenuItemView. It creates the view itself and posts a
     * runnable that sets the background and text style after the menu applies its default
     * background. For any other name, or if creation throws, it returns null so normal inflation
     * goes on.
     */
    protected void setMenuBackground(){
        getLayoutInflater().setFactory( new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs){
                Log.v("0", "name " + name);
                if ( name.equalsIgnoreCase( "com.android.internal.view.menu.IconMenuItemView" )){
                    try { // Ask our inflater to create the view
                        LayoutInflater f = getLayoutInflater();
                        final View view = f.createView( name, null, attrs );
                        /* The background gets refreshed each time a new item is added the options menu.
                        * So each time Android applies the default background we need to set our own
                        * background. This is done using a thread giving the background change as runnable
                        * object */
                        new Handler().post( new Runnable() {
                            public void run () {
                                view.setBackgroundResource( android.R.color.holo_blue_bright );

                                ((TextView) view).setTextColor(Color.BLACK);
                                ((TextView) view).setTextSize(18);
                            }
                        } );
                        return view;
                    }
                    catch ( InflateException e ) {

                    }
                    catch ( ClassNotFoundException e ) {

                    }
                }
                return null;
            }
        } );
    }

    /**
     * True until the first global layout, which uses it to lock the UI once.
     */
    boolean firstRender = true;

    @Override
    protected void onStart() {
        super.onStart();

        // The preview frame is emptied here, and tryToInitSurfaceView adds the preview, grid and
        // flash overlay back in onResume.
        mPreviewFrame = (FrameLayout) findViewById(R.id.camera_preview);
        mPreviewFrame.removeAllViews();

        mPreviewFrame.setOnClickListener(this);

        if (batteryReceiver == null) {
            batteryReceiver = new BatteryLevelReceiver();
        }

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level as
        // soon as it is registered. onStop unregisters it.
        IntentFilter mFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, mFilter);

        if (null == timeHandler) {
            timeHandler = new Handler();
        }

        // Updates the clock 500 ms after start and then every 6 s, until onStop removes the
        // callbacks. Hours are turned into a 12-hour form: 0:05 shows 12:05am, 12:30 shows 12:30pm
        // and 13:07 shows 1:07pm.
        timeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int min = c.get(Calendar.MINUTE);
                String amPm = "am";
                if (hour >= 12) {
                    amPm = "pm";
                    if (hour > 12) {
                        hour = hour - 12;
                    }
                }
                if (hour == 0) {
                    hour = 12;
                }
                dateTime.setText(hour + ":" + String.format("%02d", min) + amPm);
                dateTimeLand.setText(hour + ":" + String.format("%02d", min) + amPm);
                timeHandler.postDelayed(this, 6000);
            }
        }, 500);

        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Every start sets the ringer to normal and the music stream to its maximum volume,
        // without showing the volume UI.
        mgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes onStart: the battery receiver is unregistered and the clock runnable is removed,
        // so the receiver's register and unregister calls stay paired.
        unregisterReceiver(batteryReceiver);
        timeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The saved camera choice decides which camera the later CameraPreview and the orientation
        // maths use.
        mCameraId = PreferenceCenter.getCameraChoice(this);

        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }

        if (nfcButtonReceiver == null) {
            nfcButtonReceiver = new NfcButtonIntentReceiver();
        }

        // The trigger broadcast receiver is registered on each resume and unregistered in onPause.
        IntentFilter nfcFilter = new IntentFilter();
        nfcFilter.addAction("com.brilevex.divingphotopro.nfctrigger");
        registerReceiver(nfcButtonReceiver, nfcFilter);


        // The filter accepts NDEF, tag and tech discoveries. The empty tech list goes with the
        // filters array to enableForegroundDispatch.
        IntentFilter filters[] = new IntentFilter[1];
        String[][] techList = new String[][]{};

        filters[0] = new IntentFilter();
        filters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        filters[0].addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
        filters[0].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);

        filters[0].addCategory(Intent.CATEGORY_DEFAULT);

        // On the first resume camera 0 is opened and saved as the choice; on later resumes the
        // saved choice is opened.
        if (firstTimeInit) {
            tryToInitSurfaceView(firstTimeInit);
        } else {
            tryToInitSurfaceView(false);
        }

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Foreground dispatch only works while the activity is resumed, so it is enabled here and
        // disabled in onPause. Tag intents come back through nfcPendingIntent as the trigger
        // broadcast, not through onNewIntent. The adapter is null on devices without NFC.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, filters, techList);
        }

        // Null when no camera could be opened on the first resume; the warning dialog is showing.
        if (mPreview != null) {
            mPreview.myStartPreview();
        }

        if (enableMeter) {
            long lastTime = PreferenceCenter.getLastTime(this);
            // lastTime is written in onPause, so a value of 0 or less means no pause has been
            // recorded and nothing is reset.
            if(lastTime > 0) {
                Date time = new Date();
                // The elapsed milliseconds are divided by 60000 in whole minutes. Example: 25
                // minutes gives 1500000 / 60000 = 25, which resets the surface pressure, while
                // 19.9 minutes gives 19, which does not.
                if((time.getTime() - lastTime)/(60000) >= 20) {
                    //recalculate start pressure
                    if(pressure != null) {
                        start_pressure = pressure[0];
                        Toast.makeText(this, "Stop over 20 minutes, reset NDL",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        if (enableCompass) {
            compass.start();
        }

    }

    /**
     * Reads the current flags and ORs the hiding flags into them, so any other flags already set
     * are kept.
     */
    private void immersive() {
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // Sets each flag, keeping those that are already present.
        newUiOptions = newUiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions = newUiOptions | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        newUiOptions = newUiOptions | View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions = newUiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Teardown mirrors onResume: the orientation listener stops, the camera is released, NFC
        // dispatch and the trigger receiver are turned off, the pause time is saved for onResume's
        // 20-minute check, and the depth log and compass are stopped.
        this.mOrientationEventListener.disable();

        tryToKillSurfaceView();

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }

        if (null != nfcButtonReceiver) {
            unregisterReceiver(nfcButtonReceiver);
        }

        Date time = new Date();
        PreferenceCenter.saveLastTime(this, time.getTime());

        if (enableMeter) {
            depthLog2.save();
        }

        if(enableCompass) {
            compass.stop();
        }
    }

    /**
     * Overload that opens the saved camera choice, as used after the first open.
     */
    private void tryToInitSurfaceView() {
        tryToInitSurfaceView(false);
    }

    private void tryToInitSurfaceView(boolean firstTimeInit) {
        // Create our Preview view and set it as the content of our activity.
        if (firstTimeInit) {
            mCamera = getCameraInstance(firstTimeInit);
        } else {
            mCamera = getCameraInstance();
        }
        // If no camera could be opened, a dialog is shown whose OK button ends the process with
        // status 1. mPreview keeps its old value, which onResume's null check relies on.
        if (mCamera == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Warning").setMessage("Camera is being used by other applications.").
                    setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(1);
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
            // The preview goes in first and the grid and flash overlay after it, because
            // FrameLayout draws later children on top.
            mPreview = new CameraPreview(this, mCamera, mCameraId);
            mPreviewFrame.removeAllViews();
            mPreviewFrame.addView(mPreview);
            mPreviewFrame.addView(myGrid);
            mPreviewFrame.addView(myFlashMoment);

            // The grid is only made visible here when the preference is set. An off preference
            // leaves the grid's visibility unchanged.
            if (PreferenceCenter.getGrid(this)) {
                myGrid.setVisibility(View.VISIBLE);
                if (gridlineButton != null) {
                    gridlineButton.setSelected(true);
                }
            }
            // A water-mode preference of 1 selects MODE_WATER and shows both water labels; any
            // other value selects MODE_NORMAL and hides them.
            if (PreferenceCenter.getWaterMode(this) != 1) {
                waterText.setVisibility(View.GONE);
                waterTextLand.setVisibility(View.GONE);
                currentMode = MODE_NORMAL;
            } else {
                waterText.setVisibility(View.VISIBLE);
                waterTextLand.setVisibility(View.VISIBLE);
                currentMode = MODE_WATER;
            }

            mPreview.myStartPreview();
        }
    }

    private void tryToKillSurfaceView() {
        // Returns at once before any preview has been created, so onPause and the menu handlers
        // can call it unconditionally.
        if (mPreview == null) {
            return;
        }
        // Recording is stopped and the record button put back before the preview is stopped and
        // the camera released.
        mPreview.stopRecording();
        if (currentMediaMode == MODE_VIDEO) {
            showRecordingButton();
        }
        mPreview.myStopPreview();
        mPreview.releaseCamera();
    }
    /**
     * current_orientation holds the raw device angle rounded to 0, 90, 180 or 270.
     * current_rotation holds the camera-adjusted angle last applied to the UI. firstRotate forces
     * the first event to apply it.
     */
    int current_orientation = 0;
    private int current_rotation =0;
    boolean firstRotate =true;
    /**
     * Returns the camera-adjusted angle, or 0 before the first known orientation event.
     */
    public int getCurrentOrientationDegree() {
        if(mOrientation < 0) {
            return 0;
        }
        return mOrientation;
    }

    /**
     * The compass callback fills the two sensor arrays. rotationMatrix and degree are reused on
     * every reading, and degreeChangeCount counts readings between display refreshes.
     */
    float[] mGeomagnetic;
    float[] mGravity;
    float[] rotationMatrix = new float[9];
    float[] degree = new float[3];
    int degreeChangeCount = 0;

    /**
     * Maps the camera-adjusted angle to one of the four UI layouts. The front camera swaps each
     * portrait and landscape layout for its inverted form, because its angle was worked out with
     * the device angle subtracted. Example: back camera at 90 calls showPortraitUi, which targets
     * 0 degrees.
     */
    private void changeRotation(int newOrientation, int oldOrientation) {
        if (cManager.isFrontFacing(mCameraId)) {
            switch (newOrientation) {
                case ORIENTATION_PORTRAIT_NORMAL:
                    showInvertedPortraitUi(checkClock(newOrientation, oldOrientation));

                    break;
                case ORIENTATION_LANDSCAPE_NORMAL:
                    showInvertedLandscapeUi(checkClock(newOrientation, oldOrientation));

                    break;
                case ORIENTATION_PORTRAIT_INVERTED:
                    showPortraitUi(checkClock(newOrientation, oldOrientation));

                    break;
                case ORIENTATION_LANDSCAPE_INVERTED:
                    showLandscapeUi(checkClock(newOrientation, oldOrientation));

                    break;
            }
        } else {
            switch (newOrientation) {
                case ORIENTATION_PORTRAIT_NORMAL:
                    showPortraitUi(checkClock(newOrientation, oldOrientation));

                    break;
                case ORIENTATION_LANDSCAPE_NORMAL:
                    showLandscapeUi(checkClock(newOrientation, oldOrientation));

                    break;
                case ORIENTATION_PORTRAIT_INVERTED:
                    showInvertedPortraitUi(checkClock(newOrientation, oldOrientation));

                    break;
                case ORIENTATION_LANDSCAPE_INVERTED:
                    showInvertedLandscapeUi(checkClock(newOrientation, oldOrientation));

                    break;
            }
        }

    }

    private int getOldOrientation(){
        return lastOrientation;
    }

    /**
     * Returns the turn direction that rotateTo uses: 0 turns the buttons back 90 degrees, 1 turns
     * them forward 90 degrees, and -1 (a half turn) jumps to the absolute target. Pairs not
     * listed, such as a previous value of -1, give 0. Example: back camera going from 90 to 0
     * gives 1, so the angle becomes oldAngle + 90; the front camera gives 0 for the same pair.
     */
    private int checkClock(int newOrientation, int oldOrientation) {
        int clockMode = 0;
        if (oldOrientation == ORIENTATION_PORTRAIT_NORMAL) {
            if (newOrientation == ORIENTATION_LANDSCAPE_INVERTED) {
                if (cManager.isFrontFacing(mCameraId)) {
                    clockMode = 1;
                } else {
                    clockMode = 0;
                }
            }
            if (newOrientation == ORIENTATION_LANDSCAPE_NORMAL) {
                if (cManager.isFrontFacing(mCameraId)) {
                    clockMode = 0;
                } else {
                    clockMode = 1;
                }
            }
            if (newOrientation == ORIENTATION_PORTRAIT_INVERTED) {
                clockMode = -1;
            }
        }

        if (oldOrientation == ORIENTATION_LANDSCAPE_INVERTED) {
            if (newOrientation == ORIENTATION_PORTRAIT_INVERTED) {
                if (cManager.isFrontFacing(mCameraId)) {
                    clockMode = 1;
                } else {
                    clockMode = 0;
                }
            }
            if (newOrientation == ORIENTATION_PORTRAIT_NORMAL) {
                if (cManager.isFrontFacing(mCameraId)) {
                    clockMode = 0;
                } else {
                    clockMode = 1;
                }
            }
            if (newOrientation == ORIENTATION_LANDSCAPE_NORMAL) {
                clockMode = -1;
            }
        }

        if (oldOrientation == ORIENTATION_PORTRAIT_INVERTED) {
            if (newOrientation == ORIENTATION_LANDSCAPE_NORMAL) {
                if (cManager.isFrontFacing(mCameraId)) {
                    clockMode = 1;
                } else {
                    clockMode = 0;
                }
            }
            if (newOrientation == ORIENTATION_LANDSCAPE_INVERTED) {
                if (cManager.isFrontFacing(mCameraId)) {
                    clockMode = 0;
                } else {
                    clockMode = 1;
                }
            }
            if (newOrientation == ORIENTATION_PORTRAIT_NORMAL) {
                clockMode = -1;
            }
        }

        if (oldOrientation == ORIENTATION_LANDSCAPE_NORMAL) {
            if (newOrientation == ORIENTATION_PORTRAIT_NORMAL) {
                if (cManager.isFrontFacing(mCameraId)) {
                    clockMode = 1;
                } else {
                    clockMode = 0;
                }
            }
            if (newOrientation == ORIENTATION_PORTRAIT_INVERTED) {
                if (cManager.isFrontFacing(mCameraId)) {
                    clockMode = 0;
                } else {
                    clockMode = 1;
                }
            }
            if (newOrientation == ORIENTATION_LANDSCAPE_INVERTED) {
                clockMode = -1;
            }
        }

        return clockMode;

    }

    /**
     * Looks up every view the activity later touches, so it must run after setContentView and
     * before any lifecycle method uses those fields.
     */
    private void initViews() {
        myStatusBar = (RelativeLayout) findViewById(R.id.my_status_bar);
        myStatusBarLand = (RelativeLayout) findViewById(R.id.my_status_bar_land);

        ViewTreeObserver vto = myStatusBarLand.getViewTreeObserver();
        // After the first layout the landscape status bar is turned 90 degrees and shifted so it
        // stays centred. Example: width 1080 and height 100 give a shift of 490 on both axes. The
        // listener removes itself, so this is applied only once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int w = myStatusBarLand.getWidth();
                int h = myStatusBarLand.getHeight();

                myStatusBarLand.setRotation(90);
                myStatusBarLand.setTranslationX((w - h) / 2);
                myStatusBarLand.setTranslationY((Math.abs(h - w)) / 2);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    myStatusBarLand.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    myStatusBarLand.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        recordTimeText = (TextView) findViewById(R.id.record_timer);
        recordTimeTextLand = (TextView) findViewById(R.id.record_timer_land);
        waterText = (TextView) findViewById(R.id.water_mode);
        waterTextLand = (TextView) findViewById(R.id.water_mode_land);
        dateTime = (TextView) findViewById(R.id.date_time);
        dateTimeLand = (TextView) findViewById(R.id.date_time_land);
        batteryLevel = (TextView) findViewById(R.id.battery_level);
        batteryLevelLand = (TextView) findViewById(R.id.battery_level_land);
        batteryImage = (ImageView) findViewById(R.id.battery_image);
        batteryImageLand = (ImageView) findViewById(R.id.battery_image_land);
        cameraMode = (TextView) findViewById(R.id.camera_mode);
        cameraModeLand = (TextView) findViewById(R.id.camera_mode_land);

        backPhotoButtonDescription = (TextView)findViewById(R.id.back_photo_button_text);
        frontPhotoButtonDescription = (TextView)findViewById(R.id.front_photo_button_text);
        backVideoButtonDescription = (TextView)findViewById(R.id.back_video_button_text);
        frontVideoButtonDescription = (TextView) findViewById(R.id.front_video_button_text);
        helpButtonDescription = (TextView)findViewById(R.id.help_button_text);
        moreButtonDescription = (TextView)findViewById(R.id.more_button_text);

        captureButton = (ImageButton) findViewById(R.id.capture_button);
        settingButton = (ImageButton) findViewById(R.id.setting_button);
        controlPanel = (RelativeLayout) findViewById(R.id.control_panel);
        cancelImageView = (ImageView) findViewById(R.id.cancel_image_view);
        backPhotoButton = (ImageButton)findViewById(R.id.back_photo_button);
        frontPhotoButton = (ImageButton)findViewById(R.id.front_photo_button);
        backVideoButton = (ImageButton)findViewById(R.id.back_video_button);
        frontVideoButton = (ImageButton)findViewById(R.id.front_video_button);
        helpButton = (ImageButton)findViewById(R.id.help_button);
        moreButton = (ImageButton)findViewById(R.id.more_button);
        backPhotoButton.setOnClickListener(this);
        frontPhotoButton.setOnClickListener(this);
        backVideoButton.setOnClickListener(this);
        frontVideoButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        myGrid = (RelativeLayout) findViewById(R.id.my_gridlines);
        myFlashMoment = findViewById(R.id.frame_flash_moment);
        // A saved camera choice of 0 is the back camera; any other is the front camera.
        if (PreferenceCenter.getCameraChoice(this) != 0) {
            isFront = true;
        } else {
            isFront = false;
        }

        subControlPanel = (RelativeLayout) findViewById(R.id.sub_control_panel);
        subControlPanel.setOnClickListener(this);

        sub_ev_panel = (RelativeLayout) findViewById(R.id.sub_ev_panel);

        captureButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        sub_ev_panel.setOnClickListener(this);

        moreButton.setOnClickListener(this);

        if (!supportFlash && flashButton != null) {
            flashButton.setVisibility(View.INVISIBLE);
        }
        if (!supportFront && flipCameraButton != null) {
            flipCameraButton.setVisibility(View.INVISIBLE);
        }
        PreferenceCenter.getFlash(this);
        mEvBar = (SeekBar) findViewById(R.id.ev_seekBar);
    }

    /**
     * Sizes the preview frame to fill the screen while keeping the preview's aspect ratio. Widths
     * and heights are swapped on the way in and out because the preview size is measured in
     * landscape while the screen is in portrait. Example: a 1080 x 1920 screen with a 640 x 480
     * preview has an available ratio of 1.778 and an expected ratio of 1.333, so the height is
     * scaled by 2.25 to 1080 and the width to 1440, and the frame becomes 1080 wide and 1440 tall.
     */
    public void configFrameLayout(int previewWidth, int previewHeight) {
        View baseLayout = findViewById(R.id.base_layout);
        int availableWidth = baseLayout.getHeight();
        int availableHeight = baseLayout.getWidth();

        double availableRatio = (double) availableWidth / (double) availableHeight;
        double expectedRatio = (double) previewWidth / (double) previewHeight;
        // A preview larger than the space on either side is first scaled down. When both sides are
        // too large, the ratio comparison picks the side that limits it.
        if (previewHeight > availableHeight || previewWidth > availableWidth) {
            if (previewHeight > availableHeight && previewWidth <= availableWidth) {
                double shrinkRatio = (double) availableHeight / (double) previewHeight;
                previewHeight = availableHeight;
                previewWidth = (int) ((double) previewWidth * shrinkRatio);
            } else if (previewHeight <= availableHeight && previewWidth > availableWidth) {
                double shrinkRatio = (double) availableWidth / (double) previewWidth;
                previewWidth = availableWidth;
                previewHeight = (int) ((double) previewHeight * shrinkRatio);
            } else {
                if (expectedRatio >= availableRatio) {
                    double shrinkRatio = (double) availableWidth / (double) previewWidth;
                    previewWidth = availableWidth;
                    previewHeight = (int) ((double) previewHeight * shrinkRatio);
                } else {
                    double shrinkRatio = (double) availableHeight / (double) previewHeight;
                    previewHeight = availableHeight;
                    previewWidth = (int) ((double) previewWidth * shrinkRatio);
                }
            }
        }
        // A preview that fits on both sides is then scaled up until one side fills the space. A
        // 16:9 preview of 1280 x 720 on a 1920 x 1080 space is scaled by 1.5 to 1920 x 1080.
        if (previewHeight < availableHeight && previewWidth < availableWidth) {
            if (expectedRatio >= availableRatio) {
                double expandRatio = (double) availableWidth / (double) previewWidth;
                previewWidth = availableWidth;
                previewHeight = (int) ((double) previewHeight * expandRatio);
            } else {
                double expandRatio = (double) availableHeight / (double) previewHeight;
                previewHeight = availableHeight;
                previewWidth = (int) ((double) previewWidth * expandRatio);
            }

        }

        ViewGroup.LayoutParams params = mPreviewFrame.getLayoutParams();
        params.height = previewWidth;
        params.width = previewHeight;
        mPreviewFrame.requestLayout();

    }

    /**
     * Sets fullscreen flags on the base layout. The decor listener it installs sets them again 500
     * ms after the status bar comes back. onClick and onKeyDown call this again, and each call
     * replaces the decor view's listener.
     */
    private void configScreen() {
        final View baseLayout = findViewById(R.id.base_layout);
        baseLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Set up a listener to know when the system bars change visibility
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Detect when we go out of fullscreen mode
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            systemUiHandler.postDelayed(new Runnable() {
                                public void run() {
                                    baseLayout.setSystemUiVisibility(
                                            View.SYSTEM_UI_FLAG_FULLSCREEN
                                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                                }
                            }, 500);
                        }
                    }
                });
    }

    /**
     * The accumulated button rotation. It is not wrapped to 360, so every quarter turn animates 90
     * degrees in the direction checkClock chose. Example: 0, then +90, then +90 reaches 180.
     */
    private float oldAngle;


    /**
     * Each overload animates the view's rotation from its current value to the given angle over
     * 500 ms. Starting a new one while another is running simply begins from wherever the view is.
     */
    private void animateRotate(ImageButton v, float angle) {

        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "rotation", v.getRotation(), angle);

        oa.setDuration(500);
        oa.start();
    }

    private void animateRotate(ImageView v, float angle) {

        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "rotation", v.getRotation(), angle);

        oa.setDuration(500);
        oa.start();
    }

    private void animateRotate(TextView v, float angle) {

        ObjectAnimator oa = ObjectAnimator.ofFloat(v, "rotation", v.getRotation(), angle);

        oa.setDuration(500);
        oa.start();
    }

    /**
     * Example: with oldAngle 90, clockMode 1 gives 180 and clockMode 0 gives 0. clockMode -1 uses
     * the absolute target, so from an accumulated 450 a half turn to 180 animates straight from
     * 450 down to 180.
     */
    private void rotateTo(int clockMode, float targetDegree) {
        float angle = targetDegree;
        if (oldAngle != -10) {
            if (clockMode != -1) {
                if (clockMode == 0) {
                    angle = oldAngle - 90;
                } else {
                    angle = oldAngle + 90;
                }
            }
        }
        oldAngle = angle;

        // Targets of 90 and 270 are the landscape layouts, so the rotated landscape status bar,
        // mode label and compass group are shown and the portrait ones hidden.
        if (targetDegree == 90 || targetDegree == 270) {
            myStatusBar.setVisibility(View.INVISIBLE);
            myStatusBarLand.setVisibility(View.VISIBLE);
            cameraModeLand.setVisibility(View.VISIBLE);

            if(enableCompass) {
                compassGroup.setVisibility(View.INVISIBLE);
                compassGroupLand.setVisibility(View.VISIBLE);
            }
        }else {
            myStatusBar.setVisibility(View.VISIBLE);
            myStatusBarLand.setVisibility(View.INVISIBLE);
            cameraModeLand.setVisibility(View.INVISIBLE);

            if(enableCompass) {
                compassGroup.setVisibility(View.VISIBLE);
                compassGroupLand.setVisibility(View.INVISIBLE);
            }
        }

        animateRotate(captureButton, angle);
        animateRotate(settingButton, angle);
        animateRotate(backPhotoButton, angle);
        animateRotate(frontPhotoButton, angle);
        animateRotate(backVideoButton, angle);
        animateRotate(frontVideoButton, angle);
        animateRotate(helpButton, angle);
        animateRotate(moreButton, angle);

        animateRotate(backPhotoButtonDescription, angle);
        animateRotate(frontPhotoButtonDescription, angle);
        animateRotate(frontVideoButtonDescription, angle);
        animateRotate(backVideoButtonDescription, angle);
        animateRotate(helpButtonDescription, angle);
        animateRotate(moreButtonDescription, angle);

        // The lock icon turns along with the buttons and their labels, so every control keeps the
        // same angle.
        animateRotate(lockButton.getLockIcon(), angle);

        int lastOrientation = getOldOrientation();
        Log.v("lastOrientation", lastOrientation + "");
        switch (lastOrientation) {
            case ORIENTATION_PORTRAIT_NORMAL:
                break;
            case ORIENTATION_LANDSCAPE_NORMAL:
                break;
            case ORIENTATION_PORTRAIT_INVERTED:

                break;
            case ORIENTATION_LANDSCAPE_INVERTED:

                break;
        }
    }

    /**
     * Each of the four show*Ui methods first removes all four parent-edge rules and then adds two,
     * so the cancel image sits in exactly one corner: top end for portrait, bottom end for
     * landscape, bottom start for inverted portrait and top start for inverted landscape.
     */
    private void showPortraitUi(int clockMode) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cancelImageView.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_START);
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cancelImageView.setLayoutParams(params);

        rotateTo(clockMode, 0);
    }



    private void showLandscapeUi(int clockMode) {


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cancelImageView.getLayoutParams();

        params.removeRule(RelativeLayout.ALIGN_PARENT_START);
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelImageView.setLayoutParams(params);

        rotateTo(clockMode, 90);
    }

    private void showInvertedPortraitUi(int clockMode) {


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cancelImageView.getLayoutParams();

        params.removeRule(RelativeLayout.ALIGN_PARENT_START);
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cancelImageView.setLayoutParams(params);


        rotateTo(clockMode, 180);
    }

    private void showInvertedLandscapeUi(int clockMode) {


        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cancelImageView.getLayoutParams();

        params.removeRule(RelativeLayout.ALIGN_PARENT_START);
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_START);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cancelImageView.setLayoutParams(params);

        rotateTo(clockMode, 270);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    private void showSubControlPanel(int show) {
        subControlPanel.setVisibility(show);
    }



    /**
     * Showing the panel loads the EV saved for the current camera, with camera id 0 using the back
     * value and any other id the front value, and installs a listener that saves and applies every
     * change. Example: a saved -2 shows as progress 4, and dragging to 9 saves and applies 3.
     */
    private void showSubEvPanel(int show) {
        sub_ev_panel.setVisibility(show);
        if (show == View.VISIBLE) {
            if (mCameraId == 0) {
                int evStep = PreferenceCenter.getEvBack(this);
                evStep += STEP_OFFSET;
                mEvBar.setProgress(evStep);
                mEvBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        int value = (progress - STEP_OFFSET);
                        PreferenceCenter.saveEvBack(MainActivity.this, value);
                        mPreview.setEvValue(value);
                    }
                });
            } else {
                int evStep = PreferenceCenter.getEvFront(this);
                evStep += STEP_OFFSET;
                mEvBar.setProgress(evStep);
                mEvBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        int value = (progress - STEP_OFFSET);
                        PreferenceCenter.saveEvFront(MainActivity.this, value);
                        mPreview.setEvValue(value);
                    }
                });
            }
        } else {
            // Removing the listener on hide means the setProgress at the next show runs with no
            // listener attached, so loading the saved EV does not write it straight back.
            mEvBar.setOnSeekBarChangeListener(null);
        }
    }

    /**
     * Video mode shows the record button. Picture mode shows the capture button, resets the torch
     * and releases the media recorder. Both then ask the preview to switch media mode.
     */
    private void setMovieMode(boolean myisMovie) {
        isMovie = myisMovie;
        if (myisMovie) {
            currentMediaMode = MODE_VIDEO;
            showRecordingButton();
        } else {
            currentMediaMode = MODE_PICTURE;
            showCaptureButton();
            resetFlash();
            mPreview.releaseMediaRecorder();
        }
        mPreview.switchMediaMode();
    }

    /**
     * Each show*Button method removes pending timer ticks, which stops the recording clock. It
     * then sets the capture icon, shows settings only while the lock is UNLOCKED, shows the lock
     * control and hides the timer labels.
     */
    private void showCaptureButton() {
        recordTimerHandler.removeCallbacksAndMessages(null);
        captureButton.setImageResource(R.drawable.b_camera_01);
        captureButton.setVisibility(View.VISIBLE);
        if(lockButton.getStatus() == LockButton.UNLOCKED) {
            settingButton.setVisibility(View.VISIBLE);
        }
        lockButton.getView().setVisibility(View.VISIBLE);

        recordTimeText.setVisibility(View.GONE);
        recordTimeTextLand.setVisibility(View.GONE);
    }

    private void showFrontCaptureButton() {
        recordTimerHandler.removeCallbacksAndMessages(null);
        captureButton.setImageResource(R.drawable.b_camera_selfie);
        captureButton.setVisibility(View.VISIBLE);
        if(lockButton.getStatus() == LockButton.UNLOCKED) {
            settingButton.setVisibility(View.VISIBLE);
        }
        lockButton.getView().setVisibility(View.VISIBLE);

        recordTimeText.setVisibility(View.GONE);
        recordTimeTextLand.setVisibility(View.GONE);
    }

    private void showFrontRecordingButton() {
        recordTimerHandler.removeCallbacksAndMessages(null);
        captureButton.setImageResource(R.drawable.b_video_selfie_01);
        captureButton.setVisibility(View.VISIBLE);
        if(lockButton.getStatus() == LockButton.UNLOCKED) {
            settingButton.setVisibility(View.VISIBLE);
        }
        lockButton.getView().setVisibility(View.VISIBLE);
        recordTimeText.setVisibility(View.GONE);
        recordTimeTextLand.setVisibility(View.GONE);
    }

    public void showRecordingButton() {
        recordTimerHandler.removeCallbacksAndMessages(null);
        captureButton.setImageResource(R.drawable.b_video_01);
        captureButton.setVisibility(View.VISIBLE);
        if(lockButton.getStatus() == LockButton.UNLOCKED) {
            settingButton.setVisibility(View.VISIBLE);
        }
        lockButton.getView().setVisibility(View.VISIBLE);
        recordTimeText.setVisibility(View.GONE);
        recordTimeTextLand.setVisibility(View.GONE);
    }

    /**
     * Resets the clock to 00:00 and starts it. The capture button, now showing the stop icon,
     * stays hidden for 2 s before it appears again.
     */
    public void showStopButton() {
        recordTimerHandler.removeCallbacksAndMessages(null);
        recordedSecond = 0;
        recordTimeText.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0));
        recordTimeTextLand.setText(String.format("%02d", 0) + ":" + String.format("%02d", 0));
        captureButton.setImageResource(R.mipmap.ic_stop_white_48dp);
        captureButton.setVisibility(View.INVISIBLE);

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                captureButton.setVisibility(View.VISIBLE);
            }
        }, 2000);

        recordTimeText.setVisibility(View.VISIBLE);
        recordTimeTextLand.setVisibility(View.VISIBLE);
        updateRecorderTimer();
    }

    /**
     * Each tick adds a second and schedules the next one a second later, until a show*Button call
     * removes the callbacks. Example: 125 seconds shows 02:05; minutes are not capped, so an hour
     * shows 60:00.
     */
    private void updateRecorderTimer() {
        final TextView timeTxt = recordTimeText;
        final TextView timeTxtLand = recordTimeTextLand;
        recordTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recordedSecond++;
                int min = recordedSecond / 60;
                int sec = recordedSecond % 60;

                timeTxt.setText(String.format("%02d", min) + ":" + String.format("%02d", sec));
                timeTxtLand.setText(String.format("%02d", min) + ":" + String.format("%02d", sec));
                updateRecorderTimer();
            }
        }, 1000);
    }

    /**
     * Saves the grid preference and shows or hides the grid overlay to match.
     */
    private void setGridline(boolean myGrid) {
        gridlineButton.setSelected(myGrid);
        PreferenceCenter.saveGrid(this, myGrid);
        if (myGrid) {
            this.myGrid.setVisibility(View.VISIBLE);
        } else {
            this.myGrid.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set only when flash mode 1 is chosen, and cleared by resetFlash once that method has handled
     * it.
     */
    private boolean torchMayBeOn;

    /**
     * Mode 0 and 1 are passed through to setFlashLight; any other value is sent as 2.
     */
    private void setFlashOn(int mode) {
        if (mode == 1) {
            torchMayBeOn = true;
        } else {
            torchMayBeOn = false;
        }
        if (mode == 0) {
            mPreview.setFlashLight(0);
        } else if (mode == 1) {
            mPreview.setFlashLight(1);
        } else {
            mPreview.setFlashLight(2);
        }
    }

    /**
     * When mode 1 was last chosen, flash is set to 0 now and back to 1 after 1 s, and the flag is
     * cleared so a second call does nothing.
     */
    private void resetFlash() {
        if (torchMayBeOn) {
            mPreview.setFlashLight(0);
            Handler resetHandler = new Handler();
            resetHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPreview.setFlashLight(1);
                }
            }, 1000);
            torchMayBeOn = false;
        }
    }

    /**
     * Sets the capture icon for the new camera and media mode, then stops any recording before
     * asking the preview to switch cameras. The back-camera icons are updated only when the device
     * has a flash.
     */
    private void setFrontCamera(boolean myisFront) {
        isFront = myisFront;
        if (myisFront) {
            if (currentMediaMode == MODE_PICTURE) {
                captureButton.setImageResource(R.drawable.b_camera_selfie);
            } else if (currentMediaMode == MODE_VIDEO) {
                captureButton.setImageResource(R.drawable.b_video_selfie_01);
            }
        } else {
            if (supportFlash) {
                if (currentMediaMode == MODE_PICTURE) {
                    captureButton.setImageResource(R.drawable.b_camera_01);
                } else if (currentMediaMode == MODE_VIDEO) {
                    captureButton.setImageResource(R.drawable.b_video_01);
                }
            }
        }
        mPreview.stopRecording();
        if (currentMediaMode == MODE_VIDEO) {
            showRecordingButton();
        }
        mPreview.switchCamera();
    }

    /**
     * Shows the control panel again after the shutter paths hid it for a picture preview.
     */
    public void enableCapture() {
        controlPanel.setVisibility(View.VISIBLE);
        controlPanel.requestLayout();
    }

    @Override
    public void onClick(View v) {
        Log.v("PreviewAtOnClick",""+mPreview.previewIsRunning);
        switch (v.getId()) {
            // A tap on the preview closes both sub panels, focuses and puts fullscreen back.
            case R.id.camera_preview:
                showSubControlPanel(View.GONE);
                showSubEvPanel(View.GONE);
                mPreview.focusNow();
                configScreen();
                break;
            case R.id.capture_button:
                subControlPanel.setVisibility(View.INVISIBLE);
                sub_ev_panel.setVisibility(View.INVISIBLE);
                // When the preview-time preference is non-zero, a picture hides the control panel
                // until enableCapture shows it again. The hardware keys in onKeyDown fire only
                // while the panel is visible.
                if (!(PreferenceCenter.getPreviewTime(this) == 0) && currentMediaMode == MODE_PICTURE) {
                    controlPanel.setVisibility(View.INVISIBLE);
                }
                if (currentMediaMode == MODE_PICTURE) {
                    if (currentMode == MODE_WATER) {
                        mPreview.capturePictureNow();
                    } else {
                        mPreview.autoCapture();
                    }
                } else {
                    mPreview.checkRecordingState();
                }
                break;
            case R.id.setting_button:
                // Opening the settings panel hides capture, settings and the lock control. A tap
                // on the panel itself, handled in the next case, shows them again.
                if (subControlPanel.getVisibility() == View.GONE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        TransitionManager.beginDelayedTransition(subControlPanel);
                    }
                    showSubControlPanel(View.VISIBLE);
                    lockButton.getView().setVisibility(View.INVISIBLE);
                    settingButton.setVisibility(View.INVISIBLE);
                    captureButton.setVisibility(View.INVISIBLE);
                } else {
                    showSubControlPanel(View.GONE);
                }
                break;
            case R.id.sub_control_panel:
                if (subControlPanel.getVisibility() == View.VISIBLE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        TransitionManager.beginDelayedTransition(subControlPanel);
                    }
                    subControlPanel.setVisibility(View.GONE);
                    captureButton.setVisibility(View.VISIBLE);
                    settingButton.setVisibility(View.VISIBLE);
                    lockButton.getView().setVisibility(View.VISIBLE);
                }
                break;
            // Each mode button applies its mode, closes the panel and sets the capture icon for
            // that mode.
            case R.id.back_photo_button:
                selectMode(BACK_PHOTO_MODE);
                subControlPanel.setVisibility(View.GONE);
                showCaptureButton();
                break;
            case R.id.front_photo_button:
                selectMode(FRONT_PHOTO_MODE);
                subControlPanel.setVisibility(View.GONE);
                showFrontCaptureButton();
                break;
            case R.id.back_video_button:
                selectMode(BACK_VIDEO_MODE);
                subControlPanel.setVisibility(View.GONE);
                showRecordingButton();
                break;
            case R.id.front_video_button:
                selectMode(FRONT_VIDEO_MODE);
                subControlPanel.setVisibility(View.GONE);
                showFrontRecordingButton();
                break;
            // Opening help also returns the screen to back photo and restarts the NFC switch cycle
            // at 1.
            case R.id.help_button:
                subControlPanel.setVisibility(View.GONE);
                Intent intent = new Intent(MainActivity.this, AlertActivity.class);
                startActivity(intent);
                selectMode(BACK_PHOTO_MODE);
                mode = 1;
                break;
            // The camera is released before SettingsActivity starts. onResume opens it again and
            // applies any changed preferences.
            case R.id.more_button:
                mPreview.stopRecording();
                if (currentMediaMode == MODE_VIDEO) {
                    showRecordingButton();
                }
                tryToKillSurfaceView();
                Intent i = new Intent(this, SettingsActivity.class);
                startActivity(i);
                break;
        }
    }

    /**
     * Writes the label to both the portrait and the landscape status bar.
     */
    private void setModeText(String text) {
        cameraMode.setText(text);
        cameraModeLand.setText(text);
    }

    /**
     * Adds a centred hint image over the base layout and fades it out. The wrapper is set to GONE
     * when the fade ends but stays in the view tree.
     */
    private void showHint(int imageId) {

        RelativeLayout baseLayout = (RelativeLayout) findViewById(R.id.base_layout);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, the value that turns on a rule that takes no anchor view.
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        relativeLayout.setLayoutParams(rlp);

        ImageView hintImage = new ImageView(this);
        hintImage.setBackgroundResource(imageId);

        relativeLayout.addView(hintImage);

        baseLayout.addView(relativeLayout);

        fadeOutAndHideImage(relativeLayout);
    }

    private void fadeOutAndHideImage(final View img) {
        // Fades from fully opaque to transparent over 1 s, speeding up towards the end.
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        img.startAnimation(fadeOut);
    }

    /**
     * Switches between the front and back camera through setFrontCamera, based on isFront.
     */
    private void flipCamera() {
        if (isFront) {
            setFrontCamera(false);
        } else {
            setFrontCamera(true);
        }
    }

    /**
     * Switches between photo and video through setMovieMode, based on isMovie.
     */
    private void switchMoviePhoto() {
        if (isMovie) {
            setMovieMode(false);
        } else {
            setMovieMode(true);
        }
    }

    /**
     * Maps media mode and saved camera to 0 for back video, 1 for front video, 2 for back photo
     * and 3 for front photo. This numbering is not the same as the *_MODE constants.
     */
    private int getCurrentMode() {
        int mode = 0;
        if (currentMediaMode == MODE_VIDEO){
            if(PreferenceCenter.getCameraChoice(this) == 0){
                mode = 0;
            }else {
                mode = 1;
            }
        }else if (currentMediaMode == MODE_PICTURE) {
            if(PreferenceCenter.getCameraChoice(this) == 0){
                mode = 2;
            }else {
                mode = 3;
            }
        }
        return  mode;
    }

    private void selectMode(int mode) {
        // Puts the previously highlighted button back to its normal image first, so that only one
        // button is highlighted at a time.
        switch (currentModeForMenu) {
            case 0: backPhotoButton.setImageResource(R.drawable.b_camera_01); break;
            case 1: frontPhotoButton.setImageResource(R.drawable.b_camera_selfie); break;
            case 2: backVideoButton.setImageResource(R.drawable.b_video_01); break;
            case 3: frontVideoButton.setImageResource(R.drawable.b_video_selfie_01); break;
        }
        // Each case records the media mode and highlight, updates the capture icon and stops any
        // recording. It sets mCameraId through useBack or useFront before calling selectCamera.
        // Photo modes also reset the torch and release the media recorder. Values outside 0 to 3
        // only remove the old highlight.
        switch (mode) {
            case 0:
                currentMediaMode = MODE_PICTURE;
                currentModeForMenu = 0;
                showCaptureButton();
                backPhotoButton.setImageResource(R.drawable.b_camera_02);
                resetFlash();
                mPreview.stopRecording();
                mPreview.releaseMediaRecorder();
                useBack();
                mPreview.selectCamera(0);
                setModeText("Auto");
                break;
            case 1:
                currentMediaMode = MODE_PICTURE;
                currentModeForMenu = 1;
                showFrontCaptureButton();
                frontPhotoButton.setImageResource(R.drawable.b_camera_selfie_02);
                resetFlash();
                mPreview.stopRecording();
                mPreview.releaseMediaRecorder();
                useFront();
                mPreview.selectCamera(1);
                setModeText("Selfie");
                break;
            case 2:
                currentMediaMode = MODE_VIDEO;
                currentModeForMenu = 2;
                showRecordingButton();
                backVideoButton.setImageResource(R.drawable.b_video_02);
                mPreview.stopRecording();
                useBack();
                mPreview.selectCamera(0);
                setModeText("Video");
                break;
            case 3:
                currentMediaMode = MODE_VIDEO;
                currentModeForMenu = 3;
                frontVideoButton.setImageResource(R.drawable.b_video_selfie_02);
                showFrontRecordingButton();
                mPreview.stopRecording();
                useFront();
                mPreview.selectCamera(1);
                setModeText("Selfie Video");
                break;
        }
    }

    /**
     * Opens the saved camera choice; see the overload below.
     */
    public Camera getCameraInstance() {
        return getCameraInstance(false);
    }

    /**
     * Any exception from Camera.open is swallowed and gives null, which tryToInitSurfaceView turns
     * into a dialog. The first call always opens camera 0, makes it the current and saved choice
     * and clears firstTimeInit, so later opens use the saved choice.
     */
    public Camera getCameraInstance(boolean firstTimeInit) {
        Camera c = null;
        try {
            if (!firstTimeInit) {
                c = Camera.open(PreferenceCenter.getCameraChoice(this));
            } else {
                // The parameter has the same name as the field, so `this` is needed. The field is
                // cleared before the open, so even a failed open leaves later attempts using the
                // saved choice.
                this.firstTimeInit = false;
                c = Camera.open(0);
                useBack();
                PreferenceCenter.saveCameraChoice(this, 0);
                backPhotoButton.setImageResource(R.drawable.b_camera_02);
            }
        } catch (Exception e) {
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Uses the facing constant as the camera id, so the front camera is id 1 and the back camera
     * id 0, the same numbering the saved camera choice uses.
     */
    public void useFront() {
        mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void useBack() {
        mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Cancels any shutter flash in progress, fades the overlay up to 0.8 opacity over 200 ms, and
     * its end listener fades it back to 0 over another 200 ms.
     */
    public void showShutterFlashOnScreen() {
        if (shutterFlashObjectAnimator != null) {
            shutterFlashObjectAnimator.cancel();
        }
        shutterFlashObjectAnimator = ObjectAnimator.ofFloat(myFlashMoment, View.ALPHA,
                myFlashMoment.getAlpha(), 0.8f);
        shutterFlashObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                shutterFlashObjectAnimator = ObjectAnimator.ofFloat(myFlashMoment, View.ALPHA,
                        myFlashMoment.getAlpha(), 0.0f);
                shutterFlashObjectAnimator.setDuration(200);
                shutterFlashObjectAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

        });
        shutterFlashObjectAnimator.setDuration(200);
        shutterFlashObjectAnimator.start();
    }

    /**
     * Receives the broadcast that NFC foreground dispatch sends through nfcPendingIntent. It acts
     * only when both the action and the per-instance token match, and then reads the NDEF payloads
     * in the same way as onNewIntent.
     */
    public class NfcButtonIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.brilevex.divingphotopro.nfctrigger".equals(intent.getAction())
                    && nfcTriggerToken != null
                    && nfcTriggerToken.equals(intent.getStringExtra(EXTRA_NFC_TRIGGER_TOKEN))) {
                Parcelable[] rawMsgs = intent
                        .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

                byte[] tagId = tag != null ? tag.getId() : new byte[0];
                String tagString = Tut2Activity.bytesToHex(tagId);

                boolean valid = true;
                int count = 1;

                if (valid || (count > 0)) { // valid or debug
                    // Without NDEF messages, for example a tag that holds only an id, the
                    // broadcast is ignored.
                    if (rawMsgs != null) {
                        NdefMessage[] msg;
                        msg = new NdefMessage[rawMsgs.length];
                        for (int i = 0; i < rawMsgs.length; i++) {
                            msg[i] = (NdefMessage) rawMsgs[i];
                            NdefRecord[] rec = msg[i].getRecords();
                            byte[] byteArray = rec[0].getPayload();
                            String buttonContent = new String(byteArray);
                            // Same four-step cycle as onNewIntent, sharing the one mode field, so
                            // tags arriving by either route keep the cycle in step.
                            if (buttonContent.compareTo("switch") == 0) {
                                if(mode == 1) {
                                    selectMode(mode);
                                    mode = 2;
                                }
                                else if(mode == 2) {
                                    selectMode(mode);
                                    mode = 3;
                                }
                                else if(mode == 3) {
                                    selectMode(mode);
                                    mode = 4;
                                }
                                else if(mode == 4) {
                                    Intent intent1 = new Intent(MainActivity.this, AlertActivity.class);
                                    startActivity(intent1);
                                    selectMode(BACK_PHOTO_MODE);
                                    mode = 1;
                                }
                            }

                            if (buttonContent.compareTo("action") == 0) {

                                Log.v("PreviewAtShutter",""+mPreview.previewIsRunning);

                                shutterPressed();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v("KeyEvent", keyCode + "");
        // All five keys fire the shutter only while the control panel is visible, and are consumed
        // even when it is hidden. Any other key puts fullscreen back and goes to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_F12:
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (controlPanel.getVisibility() == View.VISIBLE) {
                    shutterPressed();
                }
                return true;
            default:
                configScreen();
                return super.onKeyDown(keyCode, event);
        }
    }

    public void regButton(String tagId) {

    }

    /**
     * Uses the same path as the capture button: both sub panels are hidden, and in picture mode
     * the control panel is hidden when a preview time is set. It then either takes a picture
     * (water mode or not) or toggles recording.
     */
    private void shutterPressed() {
        subControlPanel.setVisibility(View.INVISIBLE);
        sub_ev_panel.setVisibility(View.INVISIBLE);
        if (!(PreferenceCenter.getPreviewTime(this) == 0) && currentMediaMode == MODE_PICTURE) {
            controlPanel.setVisibility(View.INVISIBLE);
        }
        if (currentMediaMode == MODE_PICTURE) {
            if (currentMode == MODE_WATER) {
                mPreview.capturePictureNow();
            } else {
                mPreview.autoCapture();
            }
        } else {
            mPreview.checkRecordingState();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // The camera is released through the preview and the reference cleared after finishing,
        // when a camera was opened.
        if (null != mCamera) {
            mPreview.releaseCamera();
            mCamera = null;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume down and back are consumed here before onKeyDown ever sees them, so back does not
        // close the camera screen. Volume up passes through to onKeyDown as a shutter key.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Shows the battery percent in both status bars and picks an icon step.
     */
    public class BatteryLevelReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            int batteryLevelNum = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Integer division rounds down. Example: level 45 on scale 50 gives 90 and the 90
            // icon, while 179 on 200 gives 89 and the 80 icon.
            int batteryPercent = batteryLevelNum * 100 / batteryScale;
            batteryLevel.setText(batteryPercent + "%");
            batteryLevelLand.setText(batteryPercent + "%");
            // The checks run from highest to lowest, so each percentage takes the first threshold
            // it reaches, and anything below 20 gets the alert icon.
            if (batteryPercent == 100) {
                batteryImage.setImageResource(R.mipmap.ic_battery_full_white_48dp);
                batteryImageLand.setImageResource(R.mipmap.ic_battery_full_white_48dp);
            } else if (batteryPercent >= 90) {
                batteryImage.setImageResource(R.mipmap.ic_battery_90_white_48dp);
                batteryImageLand.setImageResource(R.mipmap.ic_battery_90_white_48dp);
            } else if (batteryPercent >= 80) {
                batteryImage.setImageResource(R.mipmap.ic_battery_80_white_48dp);
                batteryImageLand.setImageResource(R.mipmap.ic_battery_80_white_48dp);
            } else if (batteryPercent >= 60) {
                batteryImage.setImageResource(R.mipmap.ic_battery_60_white_48dp);
                batteryImageLand.setImageResource(R.mipmap.ic_battery_60_white_48dp);
            } else if (batteryPercent >= 50) {
                batteryImage.setImageResource(R.mipmap.ic_battery_50_white_48dp);
                batteryImageLand.setImageResource(R.mipmap.ic_battery_50_white_48dp);
            } else if (batteryPercent >= 30) {
                batteryImage.setImageResource(R.mipmap.ic_battery_30_white_48dp);
                batteryImageLand.setImageResource(R.mipmap.ic_battery_30_white_48dp);
            } else if (batteryPercent >= 20) {
                batteryImage.setImageResource(R.mipmap.ic_battery_20_white_48dp);
                batteryImageLand.setImageResource(R.mipmap.ic_battery_20_white_48dp);
            } else {
                batteryImage.setImageResource(R.mipmap.ic_battery_alert_white_48dp);
                batteryImageLand.setImageResource(R.mipmap.ic_battery_alert_white_48dp);
            }
        }
    }
}
