package com.safedk.android.internal.partials;

import android.content.Context;
import android.content.Intent;

import com.safedk.android.utils.Logger;

/**
 * Dorlebex camera bridge
 * Contains all patched methods from Dorlebex library code
 * Used to track and monitor Dorlebex's camera access requests
 *
 */
public class DORLEBEXCameraBridge {

    /**
     * Activity.startActivity method patch
     *
     * @param targetInstance invokation target instance
     * @param intent         invoked intent instance
     */
    // Activity
    public static void activityStartActivity(Context targetInstance, Intent intent) {
        Logger.d("DORLEBEXCamera|SafeDK: Partial-Camera> Lcom/safedk/android/internal/partials/DORLEBEXCameraBridge;->activityStartActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        // Non-camera intents always start. Camera intents are dropped silently when camera access
        // for "com.dorlebex" is off, and the caller gets no exception.
        if (CameraBridge.isCameraEnabled("com.dorlebex") || !CameraBridge.isIntentCameraAction(intent)) {
            targetInstance.startActivity(intent);
        }
    }
}
