/*
 * Turns NFC tags into an alarm. While the screen is in front, onResume routes tags to it through
 * foreground dispatch, and onNewIntent reads the first record of each message: "action" toggles
 * alarm mode, and "switch" closes the screen when no alarm runs. enterAlertMode builds a six-entry
 * StatusLinkedList, opens the camera if a flash exists, starts looping sound through openAlert and
 * posts a runnable on myHandler that changes background and torch once a second. stopAlert undoes
 * all of this; it is called from onPause, onDestroy and the second "action" tag, and its null
 * checks let it run when nothing was started.
 */
package com.brilevex.divingphotopro;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.LinkedList;

public class AlertActivity extends Activity {

    /**
     * True from the "action" tag that started alarm mode until the next "action" tag or a pause
     * stops it.
     */
    private boolean alarmEnabled = false;
    /**
     * Set when the device reports no camera flash; the runnable then skips every torch change.
     */
    boolean noCam = false;
    Handler myHandler;
    MediaPlayer mediaPlayer;
    StatusLinkedList statusList;
    RelativeLayout relLayout;
    AudioManager audioManager;
    /**
     * Read once when the camera opens; each tick edits the flash mode in this object and writes it
     * back with setParameters.
     */
    Camera.Parameters p;
    PackageManager pm;
    /**
     * Opened in enterAlertMode only when a flash exists and reset to null in stopAlert, so null
     * means the camera is not held.
     */
    Camera camera;
    Runnable myRunnable;

    //handler初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcp_activity_alert);
        Log.v("HIHI", "HIHI");
        myHandler = new Handler();
        relLayout = (RelativeLayout) findViewById(R.id.relLayout);
        statusList = new StatusLinkedList();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        //全屏显示
        immersive();
    }

    //全屏显示
    private void immersive() {
        // XOR toggles each flag rather than setting it: from visibility 0 all three turn on, but a
        // flag already set would be cleared.
        int newUiOptions = this.getWindow().getDecorView().getSystemUiVisibility();
        newUiOptions = (newUiOptions ^ View.SYSTEM_UI_FLAG_FULLSCREEN);
        newUiOptions = (newUiOptions ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        newUiOptions = (newUiOptions ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        this.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    //开启报警功能，设定声音大小
    public void openAlert() {
        // The music stream goes to its maximum; flag 0 changes it without showing the volume
        // panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                0);
        Log.v("volume",
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "");
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
            String pkg = getPackageName();
            // The sound is looked up by the name alert in res/raw; an unknown name gives id 0, and
            // opening it then fails into the catch below.
            int id = getResources().getIdentifier("alert", "raw", pkg);
            AssetFileDescriptor afd =
                    getResources().openRawResourceFd(id);
            mediaPlayer.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            // The player holds its own reference after setDataSource, so the asset descriptor can
            // be closed right away.
            afd.close();
            // prepare is synchronous and must finish before start; with looping on, the sound runs
            // until stopAlert releases the player.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // A failure is only logged: alarm mode still cycles colours and torch, just without
            // sound.
            Log.v("0", e.getMessage());
        }
    }

    //检测NFC标签
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals
                (intent.getAction())) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
                    NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                NdefMessage[] msg = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    msg[i] = (NdefMessage) rawMsgs[i];
                    NdefRecord[] rec = msg[i].getRecords();
                    byte[] byteArray = rec[0].getPayload();
                    // The whole payload of the first record, decoded with the platform default
                    // charset, must equal "switch" or "action" exactly; other content changes
                    // nothing.
                    String buttonContent = new String(byteArray);


                    // While an alarm runs, "switch" is ignored, so only an "action" tag ends it.
                    if (buttonContent.compareTo("switch") == 0
                            && alarmEnabled == false) {
                        finish();
                    }

                    // Messages are handled in order, so one intent carrying two "action" messages
                    // starts the alarm and stops it again.
                    if (buttonContent.compareTo("action") == 0) {
                        if (alarmEnabled == false) {
                            enterAlertMode();
                            alarmEnabled = true;
                        } else if (alarmEnabled == true) {
                            stopAlert();
                            alarmEnabled = false;
                        }
                    }
                }
            }
        }
    }

    //处理界面所需数据
    class StatusObject {
        /**
         * ARGB background colour; lightStatus is a Camera flash mode string that the runnable
         * passes straight to setFlashMode.
         */
        int screenColor;
        String lightStatus;

        public StatusObject(int screenColor, String lightStatus) {
            this.screenColor = screenColor;
            this.lightStatus = lightStatus;
        }

        public int getScreenColor() {
            return screenColor;
        }

        public String getLightStatus() {
            return lightStatus;
        }
    }

    /**
     * Ring of screen states. peek looks at the head without removing it, and next moves the head to
     * the tail. getFirst throws on an empty list, so entries must be added before the cycle
     * starts.
     */
    class StatusLinkedList {
        LinkedList<StatusObject> list = new LinkedList<StatusObject>();

        public StatusLinkedList() {
        }

        public void add(StatusObject object) {
            list.add(object);
        }

        public StatusObject peek() {
            return list.getFirst();
        }

        public StatusObject next() {
            // poll removes the head and add appends it at the tail: [black, red, …, white] becomes
            // [red, …, white, black]. On an empty list poll gives null, and null is appended.
            StatusObject o = list.poll();
            list.add(o);
            return o;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // stopAlert has usually run in onPause already; a second call then only resets the colour
        // and clears the handler.
        stopAlert();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground stops sound and colour cycling, and alarm mode with them. Foreground
        // dispatch must also be disabled here, before the pause completes.
        stopAlert();
        alarmEnabled = false;
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SINGLE_TOP makes tag intents reach this instance through onNewIntent instead of starting
        // a new copy.
        PendingIntent pi =
                PendingIntent.getActivity(this, 0,
                        new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // Null filters and tech lists send every discovered tag to this activity while it is in
        // front. getDefaultAdapter returns null on devices without NFC.
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, pi, null, null);
        }
    }

    //进入报警模式
    public void enterAlertMode() {
        // Six colours, each shown for 1 s, so one full round takes 6 s. Each alarm starts a new ring.
        statusList = new StatusLinkedList();
        // Colours are opaque ARGB; torch and off alternate, so the flash is lit for one second in
        // every two.
        StatusObject black = new StatusObject(0xff000000,
                "torch");
        StatusObject red = new StatusObject(0xffff0000,
                "off");
        StatusObject green = new StatusObject(0xff00ff00,
                "torch");
        StatusObject blue = new StatusObject(0xff0000ff, "off");
        StatusObject yellow = new StatusObject(0xffffff00, "torch");
        StatusObject white = new StatusObject(0xffffffff, "off");
        statusList.add(black);
        statusList.add(red);
        statusList.add(green);
        statusList.add(blue);
        statusList.add(yellow);
        statusList.add(white);
        pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            camera = Camera.open();
            p = camera.getParameters();
        } else {
            noCam = true;
        }
        // Sound starts at once, but the first tick is posted 1 s later, so the screen keeps its
        // colour for that first second.
        openAlert();

        // Each run shows the head colour and sets the torch to its light status, rotates the ring and
        // reposts itself. The cycle only ends through removeCallbacksAndMessages.
        myRunnable = new Runnable() {
            public void run() {
                // peek reads the head before next rotates it, so ticks show black, red, green,
                // blue, yellow, white, then black again.
                relLayout.setBackgroundColor(statusList.peek().getScreenColor());
                if (!noCam) {
                    p.setFlashMode(statusList.peek().getLightStatus());
                    camera.setParameters(p);
                }
                statusList.next();
                myHandler.postDelayed(myRunnable, 1000);
            }
        };
        myHandler.postDelayed(myRunnable, 1000);
    }

    public void stopAlert() {
        relLayout.setBackgroundColor(0xff000000);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Removing every pending tick is what ends the cycle; a tick left queued would call
        // setParameters on the camera after it is nulled below.
        myHandler.removeCallbacksAndMessages(null);
        if (camera != null) {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
            camera.startPreview();
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            // Nulling the camera lets later stopAlert calls skip this block.
            camera = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both volume keys are consumed, so the alarm's maximum volume can't be lowered with the
        // hardware buttons while this screen is in front.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }
}
