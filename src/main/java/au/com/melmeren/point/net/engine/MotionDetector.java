/*
 * Singleton that watches the accelerometer for movement and, when a magnetometer exists, feeds a
 * device rotation matrix to the check-in builder. start registers the sensors and sets the
 * listener to notify. Each accelerometer reading updates a decaying motion level, and the listener
 * is called when that level exceeds the threshold. stop unregisters the sensors and drops the
 * listener.
 */
package au.com.melmeren.point.net.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class MotionDetector implements SensorEventListener {

    private static final String TAG = MotionDetector.class.getSimpleName();

    private static MotionDetector instance = null;
    private Context context;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private MotionListener motionListener;
    private CheckinBuilder rotationReceiver;

    /**
     * Set true in the constructor only when an accelerometer exists. While it is false, start
     * registers nothing.
     */
    private boolean enabled = false;

    private boolean listening;
    private float motionLevel;
    private float previousMagnitude;
    private float magnitude;
    private float threshold = 1.0f;

    private float[] accelerometerValues = new float[3];
    private float[] magneticValues = new float[3];
    private float[] rotationMatrix;


    private MotionDetector(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null) {
            setEnabled(true);
        }

        rotationReceiver = CheckinBuilder.getInstance(context);
    }

    protected static MotionDetector getInstance(Context context) {
        if (instance == null) {
            instance = new MotionDetector(context);
        }
        return instance;
    }

    protected void stop() {
        if (listening) {
            sensorManager.unregisterListener(this);
            listening = false;
            this.motionListener = null;
        }
    }

    protected void start(MotionListener motionListener) {
        if (isEnabled() && !listening) {
            motionLevel = 0;
            // Seeding both magnitudes with standard gravity means a device at rest gives a change
            // near zero on its first reading instead of a spike.
            previousMagnitude = SensorManager.GRAVITY_EARTH;
            magnitude = SensorManager.GRAVITY_EARTH;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            if (magnetometer != null) {
                sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
            }
            listening = true;
        }
        // The listener is replaced even when already listening, so a second start only redirects
        // callbacks.
        this.motionListener = motionListener;
    }

    protected void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    protected boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerValues, 0, 3);
            previousMagnitude = magnitude;
            magnitude = (float) Math.sqrt(x * x + y * y + z * z);
            // The level decays by 0.9 per reading and adds the change in magnitude. From level 0,
            // a jump from 9.81 to 11.31 gives 1.5, above the 1.0 threshold. Jitter of 0.2 then
            // -0.1 gives 0.2 then 0.08.
            motionLevel = motionLevel * 0.9f + (magnitude - previousMagnitude);
            motionLevel = Math.abs(motionLevel);
            if (motionLevel > threshold) {
                if (motionListener != null) {
                    // Fires on every reading above the threshold until the listener stops the
                    // detector.
                    motionListener.onMotionDetected();
                }
            }
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magneticValues, 0, 3);
        }

        // If gravity and geomagnetic matrices can be retrieved then the
        // direction the user is facing can be inferred. So, we calculate the
        // Rotation matrix and update the rotation values.
        rotationMatrix = new float[16];
        // A fresh 16-element array holds a 4x4 matrix. When getRotationMatrix returns false,
        // nothing reaches the check-in builder.
        if (SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues)) {
            rotationReceiver.updateRotation(rotationMatrix);
        }
    }
}
