/*
 * Gates camera use by the "com.adobe" SDK. Each method first checks CameraBridge.isCameraEnabled
 * for that package and, if it holds, makes the platform call unchanged. When disabled, the start
 * methods drop intents that isIntentCameraAction flags and launch all others, and cameraOpen opens
 * nothing.
 */
package com.safedk.android.internal.partials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import com.safedk.android.utils.Logger;

public class AdobeAirCameraBridge {

	public static void activityStartActivity(Context targetInstance, Intent intent) {
		Logger.d("AdobeAirCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/AdobeAirCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
		if (CameraBridge.isCameraEnabled("com.adobe")) {			
			targetInstance.startActivity(intent);
			return;
		}		
		// Disabled camera action: the intent is dropped without an error, so no activity starts.
		if (CameraBridge.isIntentCameraAction(intent)) {
			return;
		}
		
		targetInstance.startActivity(intent);
	}

	public static void activityStartActivityForResult(Activity targetInstance, Intent intent,
			int requestCode) {
		Logger.d("AdobeAirCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/AdobeAirCameraBridge;->activityStartActivityForResult(Landroid/app/Activity;Landroid/content/Intent;I)V");
		if (CameraBridge.isCameraEnabled("com.adobe")) {			
			targetInstance.startActivityForResult(intent, requestCode);
			return;
		}
		// Same filter as activityStartActivity, so no result arrives for requestCode.
		if (CameraBridge.isIntentCameraAction(intent)) {
			return;
		}		
		targetInstance.startActivityForResult(intent, requestCode);
	}

	public static Camera cameraOpen() {
		Logger.d("AdobeAirCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/AdobeAirCameraBridge;->cameraOpen()Landroid/hardware/Camera;");
		if (CameraBridge.isCameraEnabled("com.adobe")) {			
			return Camera.open();
		}		
		// Disabled: callers get null instead of a Camera and must handle it.
		return null;
	}
}
