package com.brilevex.divingphotopro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import host.Device;

/**
 * Test helpers: the device as the start sets it up, the housing's buttons as NFC tags, and time.
 */
class Phone {
    static void setUp() {
        Device.setUp();
        // photos are saved on the calling thread, so a test sees the file once the JPEG arrives
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static ActivityController<MainActivity> startCamera() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(600);
        return controller;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static NdefMessage[] tag(String word) {
        return new NdefMessage[]{new NdefMessage(NdefRecord.createMime("text/plain", word.getBytes()))};
    }

    /** A housing button as the NFC service hands it to an activity in front: onNewIntent. */
    static Intent tagIntent(String word) {
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, tag(word));
    }

    /** A housing button as the NFC service hands it to the camera screen: its dispatch PendingIntent. */
    static void pressOnCamera(String word) throws Exception {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).getIntent().send(RuntimeEnvironment.getApplication(), 0,
                new Intent().putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, tag(word)));
        idle(10);
    }

    /** Sets one of the back camera's "-values" lists, as the device reports it. */
    static void backCameraSupports(String key, String values) {
        Camera back = Camera.open(0);
        back.getParameters().set(key, values);
        back.release();
    }

    static Camera camera(MainActivity activity) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mPreview"), "mCamera");
    }

    static void sense(int type, float... values) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), sensor);
    }

    static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A photo taken under water: weak red, strong green and blue, each with some spread. */
    static byte[] underwaterJpeg() throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, (10 + x / 2) << 16 | (90 + x + y) << 8 | (110 + y * 2));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Mean red, green and blue of a JPEG. */
    static double[] meanRgb(byte[] jpeg) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        double[] sum = new double[3];
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                sum[0] += rgb >> 16 & 0xff;
                sum[1] += rgb >> 8 & 0xff;
                sum[2] += rgb & 0xff;
            }
        }
        int n = image.getWidth() * image.getHeight();
        return new double[]{sum[0] / n, sum[1] / n, sum[2] / n};
    }
}
