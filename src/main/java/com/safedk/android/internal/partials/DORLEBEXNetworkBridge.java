/*
 * Times connection calls made through URLConnection and passes their streams, headers and WebView
 * data to CreativeInfoManager, all under one fixed package string. The class keeps no state of its
 * own, so the order in which a caller makes its calls decides which method reports a request.
 * Connect reports each time it runs. The stream and response-code methods first read the
 * connection's protected "connected" flag and report only when it was still false, so a connect
 * followed by getResponseCode gives one report, not two. WebView loads are dropped silently rather
 * than failing, and page-finished events are logged whatever the network setting.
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

/**
 * Each method stands in for one platform network call made from package "com.dorlebex". It first
 * checks NetworkBridge.isNetworkEnabled for that package. When access is off, it fails the way the
 * real call could fail.
 */
public class DORLEBEXNetworkBridge {

    /**
     * Returning null when access is off matches what the platform call gives when there is no
     * active network, so callers that already handle being offline need no change.
     */
    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager targetInstance) {
        // Every method opens with this debug trace, which runs before the access check, so denied
        // calls are traced too.
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");

        if (NetworkBridge.isNetworkEnabled("com.dorlebex")) {
            return targetInstance.getActiveNetworkInfo();
        } else {
            return null;
        }
    }

    /**
     * Opening a connection does no network I/O, so nothing is timed or reported here; the first
     * report comes from connect or from the first stream or response-code call.
     */
    public static URLConnection urlOpenConnection(URL targetInstance) throws IOException {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");

        if (NetworkBridge.isNetworkEnabled("com.dorlebex")) {
            return targetInstance.openConnection();
        } else {
            throw new IOException("Network access denied.");
        }
    }

    /**
     * Unlike the stream methods, this reports on every call, even when the connection was already
     * open.
     */
    public static void urlConnectionConnect(URLConnection targetInstance) throws IOException {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->urlConnectionConnect(Ljava/net/URLConnection;)V");

        if (NetworkBridge.isNetworkEnabled("com.dorlebex")) {
            long startTime = System.currentTimeMillis();

            // startTime is taken before connect so the reported duration covers connection setup;
            // if connect throws, the exception leaves before monitorRequest, so a failed connect
            // is not reported.
            targetInstance.connect();

            String url = targetInstance.getURL().toString();
            NetworkBridge.monitorRequest("com.dorlebex", startTime, url);

        } else {
            throw new IOException("Network access denied.");
        }
    }

    public static InputStream urlConnectionGetInputStream(URLConnection targetInstance) throws IOException {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");

        if (NetworkBridge.isNetworkEnabled("com.dorlebex")) {
            long startTime = System.currentTimeMillis();
            // The flag must be read before getInputStream, because that call connects implicitly
            // and sets "connected" to true; read afterwards, it would always look open and this
            // method would never report. Example: on a fresh connection this gives false,
            // getInputStream connects, and monitorRequest runs once with the startTime taken just
            // above.
            boolean isConnectionOpen = (boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
            String url = targetInstance.getURL().toString();

            // Response headers are only dumped by the MoPub variant of this bridge.
            if ("com.dorlebex".equals("com.mopub")) {
                Map<String, List<String>> headerFields = targetInstance.getHeaderFields();
                for (String key : headerFields.keySet()) {
                    List<String> headers = headerFields.get(key);
                    for (String header : headers) {
                        Logger.d("MoPubHeaders", key + " = " + header);
                    }
                }
            }

            // If getInputStream throws, nothing is wrapped or reported and the IOException reaches
            // the caller unchanged.
            InputStream res = targetInstance.getInputStream();
            // The stream may come back wrapped, so the caller must read from the returned one
            // rather than calling targetInstance.getInputStream() again.
            res = CreativeInfoManager.followInputStreamIfNeeded("com.dorlebex", url, res);

            // If connection was already open we already logged it.
            if (!isConnectionOpen) {
                NetworkBridge.monitorRequest("com.dorlebex", startTime, url);
            }

            return res;

        } else {
            throw new IOException("Network access denied.");
        }
    }

    public static OutputStream urlConnectionGetOutputStream(URLConnection targetInstance) throws IOException {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->urlConnectionGetOutputStream(Ljava/net/URLConnection;)Ljava/io/OutputStream;");

        if (NetworkBridge.isNetworkEnabled("com.dorlebex")) {
            long startTime = System.currentTimeMillis();
            // Read before getOutputStream for the same reason as on the input side: that call also
            // opens the connection when needed.
            boolean isConnectionOpen = (boolean) Utils.getReflectionFieldValue(targetInstance, "connected");

            OutputStream res = targetInstance.getOutputStream();

            String url = targetInstance.getURL().toString();
            // res is replaced by whatever followOutputStreamIfNeeded returns, so the caller must
            // write to the stream this method returns.
            res = CreativeInfoManager.followOutputStreamIfNeeded("com.dorlebex", url, res);

            // If connection was already open we already logged it.
            if (!isConnectionOpen) {
                NetworkBridge.monitorRequest("com.dorlebex", startTime, url);
            }

            return res;

        } else {
            throw new IOException("Network access denied.");
        }

    }

    /**
     * On a fresh HttpURLConnection, getResponseCode sends the request and reads the status line,
     * so in that case this is the call that times and reports it.
     */
    public static int httpUrlConnectionGetResponseCode(HttpURLConnection targetInstance) throws IOException {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");

        if (NetworkBridge.isNetworkEnabled("com.dorlebex")) {

            long startTime = System.currentTimeMillis();
            boolean isConnectionOpen = (boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
            int res = targetInstance.getResponseCode();
            String url = targetInstance.getURL().toString();

            // If connection was already open we already logged it.
            if (!isConnectionOpen) {
                NetworkBridge.monitorRequest("com.dorlebex", startTime, url);
            }

            // Runs on every call, whether or not the request was reported above, so a repeated
            // getResponseCode hands the same header map to CreativeInfoManager again.
            CreativeInfoManager.readGetUrlIfNeeded("com.dorlebex", url, targetInstance.getHeaderFields());

            return res;
        } else {
            throw new IOException("Network access denied.");
        }
    }

    /**
     * When access is off, the URL is neither logged nor loaded and the caller gets no signal; the
     * view keeps whatever it already showed.
     */
    public static void webviewLoadUrl(WebView targetInstance, String url) {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");

        if (NetworkBridge.isNetworkEnabled("com.dorlebex")) {
            // The request is logged before loadUrl, so it is recorded before the view starts
            // loading.
            NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
            targetInstance.loadUrl(url);
        }
    }

    /**
     * This matches the one-argument form; the extra headers go only to loadUrl, not to
     * logWebviewLoadURLRequest.
     */
    public static void webviewLoadUrl(WebView targetInstance, String url, Map<String, String> additionalHttpHeaders) {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;Ljava/util/Map;)V");

        if (NetworkBridge.isNetworkEnabled("com.dorlebex")) {
            NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
            targetInstance.loadUrl(url, additionalHttpHeaders);
        }
    }

    /**
     * Unlike loadDataWithBaseURL below, the data is neither logged nor given to
     * CreativeInfoManager; it only passes the access check.
     */
    public static void webviewLoadData(WebView targetInstance, String data, String mimeType, String encoding) {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->webviewLoadData(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");

        if (NetworkBridge.isNetworkEnabled("com.dorlebex")) {
            targetInstance.loadData(data, mimeType, encoding);
        }
    }

    /**
     * baseUrl and historyUrl reach only the WebView; CreativeInfoManager receives just the raw
     * data and the view's toString().
     */
    public static void webviewLoadDataWithBaseURL(WebView targetInstance, String baseUrl, String data, String mimeType,
                                                  String encoding, String historyUrl) {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->webviewLoadDataWithBaseURL(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");

        if (NetworkBridge.isNetworkEnabled("com.dorlebex")) {
            // The data is recorded against targetInstance.toString() before the view receives it.
            CreativeInfoManager.onDataLoadedToWebView(data, targetInstance.toString());
            targetInstance.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /**
     * There is no access check here, so the finished page is logged for the package even while
     * network access is off.
     */
    public static void webViewOnPageFinished(WebView webView, String url) {
        Logger.d("DORLEBEXNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/DORLEBEXNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");

        NetworkBridge.logWebviewPageFinished(webView,url, "com.dorlebex");
    }
}
