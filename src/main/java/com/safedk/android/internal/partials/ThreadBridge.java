/*
 * Only writes a debug line saying the SDK starts a thread; nothing is blocked or gated here.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

/**
 * What the thread bridges share: threads, tasks and processes are never held back, only reported.
 */
public class ThreadBridge {
    private static final String TAG = "ThreadBridge";

    public static void sendThreadReport(String sdk) {
        Logger.d(TAG, sdk + " starts a thread");
    }
}
