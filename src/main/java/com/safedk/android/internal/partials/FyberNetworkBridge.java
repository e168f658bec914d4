/*
 * Wraps one SDK's WebView calls. loadUrl runs only when that SDK's network toggle is on, while
 * page-finished reports always go to NetworkBridge's log.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.utils.Logger;

/**
 * Fyber's web view loads, gated on its network toggle and logged like the other network bridges.
 */
public class FyberNetworkBridge {

    public static void webviewLoadUrl(WebView targetInstance, String url) {
        Logger.d("FyberNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FyberNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");

        // With network access disabled the load is skipped.
        if (NetworkBridge.isNetworkEnabled("com.fyber")) {
            // The request is logged only when the load is allowed, so the log lists only loads
            // that happened.
            NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
            targetInstance.loadUrl(url);
        }
    }

    public static void webViewOnPageFinished(WebView webView, String url) {
        Logger.d("FyberNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/FyberNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");

        // Not gated: it only reports a finished page.
        NetworkBridge.logWebviewPageFinished(webView, url, "com.fyber");
    }
}
