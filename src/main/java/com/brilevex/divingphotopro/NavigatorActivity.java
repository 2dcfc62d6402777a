/*
 * Draws a compass. Each accelerometer or magnetometer event stores its reading; once both exist
 * they give a rotation matrix and azimuth, and the needle image turns against the heading. A tap
 * toggles a bearing lock and records the current needle angle; while locked, an orbit ring also
 * turns, offset by that angle plus a small random jitter. Sensors are heard only between onResume
 * and onPause.
 */
package com.brilevex.divingphotopro;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.util.Random;

public class NavigatorActivity extends Activity implements SensorEventListener {
    private SensorManager mSensorManager;
    /**
     * Needle angle captured at each tap, which is the negated heading at that moment; added to the
     * heading to turn the orbit.
     */
    float directionDegree;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private ImageView mPointer;
    private ImageView orbit;
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    /**
     * No heading is drawn until each sensor has delivered at least one reading.
     */
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;
    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];
    /**
     * Last needle target, in (-360, 0] after each event; the start angle of the next animation.
     */
    private float mCurrentDegree = 0f;
    private float mCurrentOrbitDegree = 0f;
    boolean bearingLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dcp_activity_navigator);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mPointer = (ImageView) findViewById(R.id.compass);
        orbit = (ImageView) findViewById(R.id.orbit);
        View v = ((ViewGroup) this.findViewById(android.R.id.content))
                .getChildAt(0);
        // The layout root gets a translucent black background and is the tap target for the lock.
        v.setBackgroundColor(0x88000000);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bearingLocked = !bearingLocked;
                // directionDegree is captured on every tap; unlocking turns the ring back to 0
                // over 250 ms.
                directionDegree = mCurrentDegree;
                if (!bearingLocked) {
                    RotateAnimation ra2 = new RotateAnimation(
                            mCurrentOrbitDegree,
                            0,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    ra2.setDuration(250);
                    ra2.setFillAfter(true);
                    orbit.startAnimation(ra2);
                }
            }
        });
    }

    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, mAccelerometer,
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, mMagnetometer,
                SensorManager.SENSOR_DELAY_GAME);
    }

    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this, mAccelerometer);
        mSensorManager.unregisterListener(this, mMagnetometer);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == mAccelerometer) {
            System.arraycopy(event.values, 0, mLastAccelerometer, 0,
                    event.values.length);
            mLastAccelerometerSet = true;
        } else if (event.sensor == mMagnetometer) {
            System.arraycopy(event.values, 0, mLastMagnetometer, 0,
                    event.values.length);
            mLastMagnetometerSet = true;
        }
        if (mLastAccelerometerSet && mLastMagnetometerSet) {
            // nextInt(4) - 2 gives -2 to 1 degrees, added only to the orbit angle.
            int randomNumber = new Random().nextInt(4) - 2;
            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer,
                    mLastMagnetometer);
            SensorManager.getOrientation(mR, mOrientation);
            float azimuthInRadians = mOrientation[0];
            // Azimuth arrives in radians from -π to π; adding 360 and taking % 360 gives 0 to 360,
            // e.g. -90° becomes 270°.
            float azimuthInDegrees = (float) (Math.toDegrees(azimuthInRadians) + 360) % 360;
            // With the lock taken at heading 90, directionDegree is -90, so heading 120 gives 30
            // plus jitter: the ring shows the turn since locking.
            float orbitAzimuthInDegrees = (float) (Math.toDegrees(azimuthInRadians) + 360) % 360 + directionDegree + randomNumber;
            // Animates from the previous angle to the negated heading so north on the dial stays
            // fixed, starting from the turn of the previous angle nearest to it so the needle takes
            // the short way across north. fillAfter keeps the final angle.
            mCurrentDegree += Math.round((-azimuthInDegrees - mCurrentDegree) / 360) * 360;
            RotateAnimation ra = new RotateAnimation(mCurrentDegree,
                    -azimuthInDegrees,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(250);
            ra.setFillAfter(true);
            mPointer.startAnimation(ra);
            if (bearingLocked) {
                mCurrentOrbitDegree += Math.round((-orbitAzimuthInDegrees - mCurrentOrbitDegree) / 360) * 360;
                RotateAnimation ra2 = new RotateAnimation(
                        mCurrentOrbitDegree,
                        -orbitAzimuthInDegrees,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                ra2.setDuration(250);
                ra2.setFillAfter(true);
                orbit.startAnimation(ra2);
            }
            // Both angles are stored on every event, the orbit's even while unlocked, so the next
            // animation and the unlock animation start from them.
            mCurrentDegree = -azimuthInDegrees;
            mCurrentOrbitDegree = -orbitAzimuthInDegrees;
        }
    }
}
