/*
 * Answers whether the notifications toggle is on for the SDK, which is true before SafeDK has
 * started.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.internal.SafeDKToggles;

/**
 * The notifications toggle of each SDK, which the notifications bridges ask.
 */
public class NotificationsBridge {

    public static boolean isNotificationsEnabled(String sdk) {
        return SafeDKToggles.isEnabled(sdk, SafeDKToggles.NOTIFICATIONS);
    }
}
