/*
 * Answers whether the files toggle is on for the SDK, which is true before SafeDK has started.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.internal.SafeDKToggles;

/**
 * The files toggle of each SDK, which the files bridges ask.
 */
public class FilesBridge {

    public static boolean isFilesEnabled(String sdk) {
        return SafeDKToggles.isEnabled(sdk, SafeDKToggles.FILES);
    }
}
