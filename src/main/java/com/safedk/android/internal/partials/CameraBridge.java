/*
 * Answers the per-SDK camera toggle and whether an intent asks for an image or video capture, the
 * two checks the camera bridges combine.
 */
package com.safedk.android.internal.partials;

import android.content.Intent;
import android.provider.MediaStore;

import com.safedk.android.internal.SafeDKToggles;

/**
 * The camera toggle of each SDK, and which intents the camera bridges hold back while it is off.
 */
public class CameraBridge {

    public static boolean isCameraEnabled(String sdk) {
        return SafeDKToggles.isEnabled(sdk, SafeDKToggles.CAMERA);
    }

    /**
     * Whether the intent asks a camera app to capture a picture or a video.
     */
    public static boolean isIntentCameraAction(Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constants makes a null action answer false instead of throwing,
        // though a null intent still throws.
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)
                || MediaStore.ACTION_VIDEO_CAPTURE.equals(action);
    }
}
