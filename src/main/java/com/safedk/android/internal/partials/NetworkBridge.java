/*
 * Static helpers for the network bridges: the per-SDK network toggle check and three debug log
 * lines, for timed requests, WebView loads and finished pages.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.internal.SafeDKToggles;
import com.safedk.android.utils.Logger;

/**
 * What the network bridges share: the network toggle of each SDK and the log of the requests
 * they let through.
 */
public class NetworkBridge {
    private static final String TAG = "NetworkBridge";

    public static boolean isNetworkEnabled(String sdk) {
        return SafeDKToggles.isEnabled(sdk, SafeDKToggles.NETWORK);
    }

    public static void monitorRequest(String sdk, long startTime, String url) {
        // startTime must be a System.currentTimeMillis value taken before the request, and the
        // difference is its duration: 1000 and 1250 give 250 ms.
        Logger.d(TAG, sdk + " request " + url + " took " + (System.currentTimeMillis() - startTime) + " ms");
    }

    public static void logWebviewLoadURLRequest(WebView webView, String url) {
        Logger.d(TAG, "WebView " + webView + " loads " + url);
    }

    public static void logWebviewPageFinished(WebView webView, String url, String sdk) {
        Logger.d(TAG, sdk + " WebView " + webView + " finished " + url);
    }
}
