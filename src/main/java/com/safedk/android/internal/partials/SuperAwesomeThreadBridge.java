/*
 * Sends a ThreadBridge report for its package string just before starting the given thread, so the
 * report is made even if start then throws.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

public class SuperAwesomeThreadBridge {
    public static void threadStart(Thread targetInstance) {
        Logger.d("SuperAwesomeThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/SuperAwesomeThreadBridge;->threadStart(Ljava/lang/Thread;)V");

        ThreadBridge.sendThreadReport("tv.superawesome");

        targetInstance.start();
    }
}
