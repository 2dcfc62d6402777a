/*
 * Reads the accelerometer and magnetic field sensors at UI rate and forwards every reading and
 * accuracy change to a single CompassCallback. It also converts a heading in degrees to an
 * eight-point direction label. Call setCompassCallback before start(), and call stop() to release
 * both sensors.
 */
package so.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Compass {

    CompassCallback callback;
    /**
     * One listener serves both sensors, so the callback must check the event's sensor type to tell
     * accelerometer and magnetometer readings apart.
     */
    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // callback is read on each event, so it has to be set before start() registers the
            // listener.
            callback.sensorChanged(sensorEvent);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
           callback.accuracyChanged(sensor, i);
        }
    };

    Context context;
    Sensor accelerometer;
    Sensor magnetometer;
    private SensorManager sensorManager;

    public Compass(Context context) {
        this.context = context;
        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);  // センサマネージャの取得
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); // 加速度センサ(Accelerometer sensor)を取得
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);    // 地磁気センサを取得

    }

    public void setCompassCallback(CompassCallback callback){
        this.callback = callback;
    }

    public void start() {
        sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_UI); // リスナーの登録  (samplingPeriodUs:週期的なリスナへのイベント配信を受け入れる率)
        sensorManager.registerListener(listener, magnetometer, SensorManager.SENSOR_DELAY_UI); // リスナーの登録
    }

    public void stop() {
        // Unregistering with only the listener removes it from both sensors in one call.
        sensorManager.unregisterListener(listener);
    }

    public static String degToCompass(float deg) {
        double val = deg / 45f;
        String[] directionText = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        // The heading is rounded to the nearest 45° sector and % 8 wraps it back to N: 100° gives
        // 2.22, which rounds to 2 and returns "E"; 350° gives 7.78, which rounds to 8, then 0, and
        // returns "N".
        int result = (int)Math.round(val) % 8;
        return directionText[result];
    }

    public interface CompassCallback {
        void sensorChanged(SensorEvent sensorEvent);
        void accuracyChanged(Sensor sensor, int i);
    }
}
