package com.safedk.android.internal.partials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

/**
 * Fyber camera bridge
 * Contains all patched methods from Fyber SDK library code
 * Used to track and monitor Fyber's camera requests
 *
 */
public class FyberCameraBridge {

    /**
     * Activity.startActivity method patch
     *
     * @param targetInstance invokation target instance
     * @param intent         invoked intent instance
     */
    //Activity
    public static void activityStartActivity(Context targetInstance, Intent intent) {
        Logger.d("FyberCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/FyberCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        // Only camera intents are gated. An intent that isIntentCameraAction does not match is
        // always started. A camera intent is dropped silently when camera access for "com.fyber"
        // is off.
        if (CameraBridge.isCameraEnabled("com.fyber") || !CameraBridge.isIntentCameraAction(intent)) {
            targetInstance.startActivity(intent);
        }
    }

    /**
     * Activity.startActivityForResult method patch
     *
     * @param targetInstance invokation target instance
     * @param intent         invoked intent instance
     * @param requestCode    request code
     */
    public static void activityStartActivityForResult(Activity targetInstance, Intent intent, int requestCode) {
        Logger.d("FyberCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/FyberCameraBridge;->activityStartActivityForResult(Landroid/app/Activity;Landroid/content/Intent;I)V");
        // A dropped intent means onActivityResult never fires for this requestCode, so a caller
        // waiting on the result gets nothing.
        if (CameraBridge.isCameraEnabled("com.fyber") || !CameraBridge.isIntentCameraAction(intent)) {
            targetInstance.startActivityForResult(intent, requestCode);
        }
    }
}
