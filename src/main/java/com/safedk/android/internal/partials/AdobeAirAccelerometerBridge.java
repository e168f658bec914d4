/*
 * Wraps SensorManager.registerListener for the "com.adobe" SDK. When AccelerometerBridge reports
 * the accelerometer enabled for that package, the call passes straight through. Otherwise only
 * accelerometer registrations are refused, and other sensors still register.
 */
package com.safedk.android.internal.partials;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.safedk.android.utils.Logger;

public class AdobeAirAccelerometerBridge {

	public static boolean sensorManagerRegisterListener(SensorManager targetInstance, SensorEventListener listener, Sensor sensor, int samplingPeriodUs) {
		Logger.d("AdobeAirAccelerometer|SafeDK: Partial-Accelerometer> Lcom/safedk/android/internal/partials/AdobeAirAccelerometerBridge;->sensorManagerRegisterListener(Landroid/hardware/SensorManager;Landroid/hardware/SensorEventListener;Landroid/hardware/Sensor;I)Z");
		if (AccelerometerBridge.isAccelerometerEnabled("com.adobe")) {
			return targetInstance.registerListener(listener, sensor, samplingPeriodUs);
		}
		
		// Disabled: false is returned, the value registerListener gives for a failed registration.
		if (AccelerometerBridge.isSensorAccelerometer(sensor)) {
			return false;
		}
		
		return targetInstance.registerListener(listener, sensor, samplingPeriodUs);
	}
}
