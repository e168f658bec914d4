/*
 * Answers the per-SDK accelerometer toggle and tells accelerometer sensors apart from other
 * sensors.
 */
package com.safedk.android.internal.partials;

import android.hardware.Sensor;

import com.safedk.android.internal.SafeDKToggles;

/**
 * The accelerometer toggle of each SDK, and which sensors the accelerometer bridges refuse while
 * it is off.
 */
public class AccelerometerBridge {

    public static boolean isAccelerometerEnabled(String sdk) {
        return SafeDKToggles.isEnabled(sdk, SafeDKToggles.ACCELEROMETER);
    }

    public static boolean isSensorAccelerometer(Sensor sensor) {
        // A null sensor counts as not an accelerometer.
        return sensor != null && sensor.getType() == Sensor.TYPE_ACCELEROMETER;
    }
}
