/*
 * Gates and times a set of connectivity, URLConnection and WebView calls under its own package
 * string. It also gates NetworkInfo.isConnected, but it has no plain loadData or header-map
 * loadUrl methods. When NetworkBridge.isNetworkEnabled is false, lookups return null or false,
 * connection calls throw IOException and WebView loads are skipped. Request timing goes to
 * NetworkBridge.monitorRequest: connect always reports, while the stream and response-code methods
 * report only when the "connected" flag, read before the real call, was false.
 */
package com.safedk.android.internal.partials;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

public class SuperAwesomeNetworkBridge {

    /**
     * A null result when access is off looks like having no network, a case callers already
     * handle.
     */
    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager targetInstance) {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");

        if (NetworkBridge.isNetworkEnabled("tv.superawesome")) {
            return targetInstance.getActiveNetworkInfo();
        } else {
            return null;
        }
    }

    /**
     * This is gated on its own, so a NetworkInfo obtained before access was turned off still
     * reports false afterwards.
     */
    public static boolean networkInfoIsConnected(NetworkInfo targetInstance) {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->networkInfoIsConnected(Landroid/net/NetworkInfo;)Z");

        if (NetworkBridge.isNetworkEnabled("tv.superawesome")) {
            return targetInstance.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Throwing here means a disabled package never gets a connection object to configure; when
     * enabled, no I/O happens and nothing is reported.
     */
    public static URLConnection urlOpenConnection(URL targetInstance) throws IOException {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");

        if (NetworkBridge.isNetworkEnabled("tv.superawesome")) {
            return targetInstance.openConnection();
        } else {
            throw new IOException("Network access denied.");
        }
    }

    /**
     * Reports after connect returns, timed from startTime. A repeated connect reports again even
     * though the platform ignores a connect on an already open connection.
     */
    public static void urlConnectionConnect(URLConnection targetInstance) throws IOException {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->urlConnectionConnect(Ljava/net/URLConnection;)V");

        if (NetworkBridge.isNetworkEnabled("tv.superawesome")) {
            long startTime = System.currentTimeMillis();

            targetInstance.connect();

            String url = targetInstance.getURL().toString();
            NetworkBridge.monitorRequest("tv.superawesome", startTime, url);

        } else {
            throw new IOException("Network access denied.");
        }
    }

    public static InputStream urlConnectionGetInputStream(URLConnection targetInstance) throws IOException {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

        if (NetworkBridge.isNetworkEnabled("tv.superawesome")) {
            long startTime = System.currentTimeMillis();
            // Must come before getInputStream, which opens the connection itself. Example: after
            // urlConnectionConnect the flag is true here and monitorRequest below is skipped, so
            // the connect report stays the only one.
            boolean isConnectionOpen = (boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
            String url = targetInstance.getURL().toString();

            // Response headers are only dumped by the MoPub variant of this bridge.
            if ("tv.superawesome".equals("com.mopub")) {
                Map<String, List<String>> headerFields = targetInstance.getHeaderFields();
                for (String key : headerFields.keySet()) {
                    List<String> headers = headerFields.get(key);
                    for (String header : headers) {
                        Logger.d("MoPubHeaders", key + " = " + header);
                    }
                }
            }

            // An IOException from getInputStream escapes before CreativeInfoManager or
            // monitorRequest run.
            InputStream res = targetInstance.getInputStream();
            res = CreativeInfoManager.followInputStreamIfNeeded("tv.superawesome", url, res);

            // If connection was already open we already logged it.
            if (!isConnectionOpen) {
                NetworkBridge.monitorRequest("tv.superawesome", startTime, url);
            }

            return res;

        } else {
            throw new IOException("Network access denied.");
        }
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection targetInstance) throws IOException {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");

        if (NetworkBridge.isNetworkEnabled("tv.superawesome")) {
            long startTime = System.currentTimeMillis();
            // Read before getOutputStream, which would otherwise set the flag to true first.
            boolean isConnectionOpen = (boolean) Utils.getReflectionFieldValue(targetInstance, "connected");

            OutputStream res = targetInstance.getOutputStream();

            String url = targetInstance.getURL().toString();
            // The returned object replaces res, so writes must go to the stream this method
            // returns.
            res = CreativeInfoManager.followOutputStreamIfNeeded("tv.superawesome", url, res);

            // If connection was already open we already logged it.
            if (!isConnectionOpen) {
                NetworkBridge.monitorRequest("tv.superawesome", startTime, url);
            }

            return res;

        } else {
            throw new IOException("Network access denied.");
        }

    }

    /**
     * For a fresh HttpURLConnection, getResponseCode sends the request and reads the status, so
     * this is usually where the request is timed and reported.
     */
    public static int httpUrlConnectionGetResponseCode(HttpURLConnection targetInstance) throws IOException {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

        if (NetworkBridge.isNetworkEnabled("tv.superawesome")) {

            long startTime = System.currentTimeMillis();
            boolean isConnectionOpen = (boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
            int res = targetInstance.getResponseCode();
            String url = targetInstance.getURL().toString();

            // If connection was already open we already logged it.
            if (!isConnectionOpen) {
                NetworkBridge.monitorRequest("tv.superawesome", startTime, url);
            }

            // Called on every invocation regardless of the flag, after the response code has been
            // read, so the header fields are already available.
            CreativeInfoManager.readGetUrlIfNeeded("tv.superawesome", url, targetInstance.getHeaderFields());

            return res;
        } else {
            throw new IOException("Network access denied.");
        }
    }

    /**
     * Logs and then loads; a disabled package gets neither, and no error.
     */
    public static void webviewLoadUrl(WebView targetInstance, String url) {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");

        if (NetworkBridge.isNetworkEnabled("tv.superawesome")) {

            NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
            targetInstance.loadUrl(url);
        }
    }

    /**
     * The data goes to CreativeInfoManager with the view's toString() before the view receives it;
     * baseUrl and historyUrl go only to the view.
     */
    public static void webviewLoadDataWithBaseURL(WebView targetInstance, String baseUrl, String data, String mimeType,
                                                  String encoding, String historyUrl) {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");

        if (NetworkBridge.isNetworkEnabled("tv.superawesome")) {
            CreativeInfoManager.onDataLoadedToWebView(data, targetInstance.toString());
            targetInstance.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /**
     * Not gated: logWebviewPageFinished runs whether or not access is enabled.
     */
    public static void webViewOnPageFinished(WebView webView, String url) {
        Logger.d("SuperAwesomeNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/SuperAwesomeNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");

        NetworkBridge.logWebviewPageFinished(webView, url, "tv.superawesome");
    }
}
