package com.safedk.android.internal.partials;

import android.app.Notification;
import android.app.NotificationManager;

import com.safedk.android.utils.Logger;

/**
 * Adobe Air notifications bridge
 * Contains all patched methods from AdobeAir library code
 * Used to track and monitor Adobe Air notifications
 *
 */
public class AdobeAirNotificationsBridge {

    /**
     * NotificationManager.notify patch method
     *
     * @param targetInstance invokation target instance
     * @param id             notification ID
     * @param notification   Notification object instance
     */
    public static void notificationManagerNotify(NotificationManager targetInstance, int id, Notification notification) {
        Logger.d("AdobeAirNotifications|SafeDK: Partial-Notifications> Lcom/safedk/android/internal/partials/AdobeAirNotificationsBridge;->notificationManagerNotify(Landroid/app/NotificationManager;ILandroid/app/Notification;)V");
        // When notifications for "com.adobe" are off, the notification is dropped without an
        // error, so the caller cannot tell it was not shown.
        if (NotificationsBridge.isNotificationsEnabled("com.adobe")) {
            targetInstance.notify(id, notification);
        }
    }
}
