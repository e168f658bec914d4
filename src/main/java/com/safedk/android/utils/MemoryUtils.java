/*
 * Asks ActivityManager to fill a fresh MemoryInfo and reports its low-memory flag.
 */
package com.safedk.android.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The device's memory state, as crash reports tell it.
 */
public class MemoryUtils {

    /**
     * Whether the system considers itself low on memory right now.
     */
    public static boolean isLowRamMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // lowMemory is set when available memory has fallen to the system's threshold, which
        // MemoryInfo also carries.
        return memoryInfo.lowMemory;
    }
}
