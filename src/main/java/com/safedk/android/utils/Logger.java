/*
 * Routes debug and error lines to android.util.Log, under the tag "SafeDK" or the caller's own
 * tag.
 */
package com.safedk.android.utils;

import android.util.Log;

/**
 * SafeDK's log lines, over android.util.Log.
 */
public class Logger {
    private static final String TAG = "SafeDK";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null", since Log refuses a null message.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}
