/*
 * Tracks the device heading from sensors. startTrack registers for the rotation-vector sensor, or
 * else for the accelerometer and magnetometer pair. Every reading fills the shared rotation matrix
 * and leads to updateBearing. updateBearing remaps the matrix for the screen rotation, takes the
 * azimuth, smooths it into the bearing and tells the listeners. The first reading after each start
 * sets the bearing directly. stopTrack unregisters the sensors and drops the stored readings.
 */
package com.zenvozo.carrymap.sdk.map.manager.location.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the heading of the device from its rotation sensor, or from its accelerometer and
 * magnetometer when it has no rotation sensor, taking the turn of the screen into account.
 */
public class CompassProvider {

    /**
     * Share of a new reading in the smoothed heading.
     */
    private static final float SMOOTHING = 0.2f;

    private final Context context;
    private final SensorManager sensorManager;
    private final List<CompassListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The buffers are reused for every reading rather than allocated per event.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] remappedMatrix = new float[9];
    private final float[] orientation = new float[3];
    /**
     * These stay null until the first reading of each sensor, and both are needed before a matrix
     * can be built.
     */
    private float[] gravity;
    private float[] geomagnetic;

    private boolean isTracked;
    /**
     * False until the first reading after a start.
     */
    private boolean hasBearing;
    private float bearing;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ROTATION_VECTOR:
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                    updateBearing();
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    // The values are copied because the event's array may be reused after the
                    // callback returns.
                    gravity = event.values.clone();
                    updateFromAccelerometer();
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    geomagnetic = event.values.clone();
                    updateFromAccelerometer();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public CompassProvider(Context context) {
        this.context = context;
        // The system may return no sensor manager; startTrack then tracks nothing.
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void addListener(CompassListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CompassListener listener) {
        listeners.remove(listener);
    }

    /**
     * @return true while the sensors are read.
     */
    public boolean isTracked() {
        return isTracked;
    }

    /**
     * @return the last heading in degrees clockwise from magnetic north, 0 to 360.
     */
    public float getBearing() {
        return bearing;
    }

    /**
     * Starts reading the sensors. Without any sensor for the heading nothing is tracked.
     */
    public void startTrack() {
        // A second start does nothing while tracking is already on.
        if (isTracked || sensorManager == null) {
            return;
        }
        Sensor rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotation != null) {
            isTracked = sensorManager.registerListener(sensorListener, rotation, SensorManager.SENSOR_DELAY_UI);
        } else {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (accelerometer != null && magnetometer != null) {
                // If the accelerometer fails to register, the short-circuit && never registers the
                // magnetometer.
                isTracked = sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI)
                        && sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
        if (isTracked) {
            // The flag is reset so the first reading after a restart is not blended with a stale
            // heading.
            hasBearing = false;
            for (CompassListener listener : listeners) {
                listener.onStartTrack();
            }
        } else {
            // Unregistering the whole listener also undoes a partial registration, such as an
            // accelerometer registered before the magnetometer failed.
            sensorManager.unregisterListener(sensorListener);
        }
    }

    public void stopTrack() {
        if (!isTracked) {
            return;
        }
        sensorManager.unregisterListener(sensorListener);
        isTracked = false;
        // The old readings are dropped, so after a restart a bearing waits for fresh readings from
        // both sensors.
        gravity = null;
        geomagnetic = null;
        for (CompassListener listener : listeners) {
            listener.onStopTrack();
        }
    }

    private void updateFromAccelerometer() {
        if (gravity != null && geomagnetic != null
                && SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            updateBearing();
        }
    }

    private void updateBearing() {
        int axisX = SensorManager.AXIS_X;
        int axisY = SensorManager.AXIS_Y;
        // The axes are remapped so the azimuth follows the top of the screen, not the device's
        // natural orientation.
        switch (getDisplayRotation()) {
            case Surface.ROTATION_90:
                axisX = SensorManager.AXIS_Y;
                axisY = SensorManager.AXIS_MINUS_X;
                break;
            case Surface.ROTATION_180:
                axisX = SensorManager.AXIS_MINUS_X;
                axisY = SensorManager.AXIS_MINUS_Y;
                break;
            case Surface.ROTATION_270:
                axisX = SensorManager.AXIS_MINUS_Y;
                axisY = SensorManager.AXIS_X;
                break;
            default:
                break;
        }
        SensorManager.remapCoordinateSystem(rotationMatrix, axisX, axisY, remappedMatrix);
        SensorManager.getOrientation(remappedMatrix, orientation);
        // orientation[0] is in radians from -π to π; e.g. -90 degrees becomes 270.
        float azimuth = normalize((float) Math.toDegrees(orientation[0]));

        if (!hasBearing) {
            bearing = azimuth;
            hasBearing = true;
        } else {
            // Smoothed along the shorter way round, so 359 and 1 average near 0.
            float delta = ((azimuth - bearing + 540) % 360) - 180;
            // E.g. a bearing of 350 and an azimuth of 10 give a delta of ((10 - 350 + 540) % 360)
            // - 180 = 20, so the bearing becomes 354.
            bearing = normalize(bearing + delta * SMOOTHING);
        }

        Direction direction = Direction.fromAzimuth(bearing);
        for (CompassListener listener : listeners) {
            listener.onCompassChanged(direction, bearing);
        }
    }

    private int getDisplayRotation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the screen is treated as unrotated.
        return windowManager == null ? Surface.ROTATION_0 : windowManager.getDefaultDisplay().getRotation();
    }

    private static float normalize(float degrees) {
        // Java's % keeps the sign of the dividend, hence the added 360; e.g. -30 gives 330 and 370
        // gives 10.
        return ((degrees % 360) + 360) % 360;
    }
}
