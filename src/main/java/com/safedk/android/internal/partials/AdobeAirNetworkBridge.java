package com.safedk.android.internal.partials;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Adobe Air network bridge
 * Contains all patched methods from AdobeAir library code
 * Used to track and monitor Adobe Air network traffic
 *
 */
public class AdobeAirNetworkBridge {

    /**
     * ConnectivityManager.getActiveNetworkInfo method patch
     *
     * @param targetInstance invokation target instance
     * @return NetworkInfo object instance or null
     */
    // Connectivity manager
    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager targetInstance){
        // Logged on every call, before the gate, so calls that are then blocked still appear in
        // the debug log.
        Logger.d("AdobeAirNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeAirNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");
        // When network access for "com.adobe" is off, the caller sees no active network instead of
        // an exception.
        if(NetworkBridge.isNetworkEnabled("com.adobe")) {
            return targetInstance.getActiveNetworkInfo();
        } else {
            return null;
        }
    }

    /**
     * ConnectivityManager.getAllNetworkInfo method patch
     *
     * @param targetInstance invokation target instance
     * @return array of NetworkInfo instances
     */
    public static NetworkInfo[] connectivityManagerGetAllNetworkInfo(ConnectivityManager targetInstance){
        Logger.d("AdobeAirNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeAirNetworkBridge;->connectivityManagerGetAllNetworkInfo(Landroid/net/ConnectivityManager;)[Landroid/net/NetworkInfo;");
        // A blocked call returns an empty array rather than null, so callers that loop over the
        // result keep working.
        if(NetworkBridge.isNetworkEnabled("com.adobe")) {
            return targetInstance.getAllNetworkInfo();
        } else {
            return new NetworkInfo[0];
        }
    }

    /**
     * NetworkInfo.isConnected method patch
     * Returns false when network access is blocked
     *
     * @param targetInstance invokation target instance
     * @return connection state, or false when access is blocked
     */
    public static boolean networkInfoIsConnected(NetworkInfo targetInstance){
        Logger.d("AdobeAirNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeAirNetworkBridge;->networkInfoIsConnected(Landroid/net/NetworkInfo;)Z");
        // Reports disconnected when blocked, which matches connectivityManagerGetActiveNetworkInfo
        // returning null in the same state.
        if(NetworkBridge.isNetworkEnabled("com.adobe")) {
            return targetInstance.isConnected();
        } else {
            return false;
        }
    }

    /**
     * URL.openConnection() method patch
     *
     * @param targetInstance invokation target instance
     * @return URLConnection instance
     * @throws IOException thrown when access to network is blocked
     */
    // HTTP Connection
    public static URLConnection urlOpenConnection(URL targetInstance) throws IOException {
        Logger.d("AdobeAirNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeAirNetworkBridge;->urlOpenConnection(Ljava/net/URL;)Ljava/net/URLConnection;");
        // The gate runs before openConnection, so a blocked caller never receives a URLConnection
        // object.
        if(!NetworkBridge.isNetworkEnabled("com.adobe")) {
            throw new IOException("Network access denied.");
        }

        return targetInstance.openConnection();
    }
    
    /**
     * UrlConnection.connect method patch
     *
     * @param targetInstance invokation target instance
     * @throws IOException thrown when access to network is blocked
     */
    public static void urlConnectionConnect(URLConnection targetInstance) throws IOException {
        Logger.d("AdobeAirNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeAirNetworkBridge;->urlConnectionConnect(Ljava/net/URLConnection;)V");
        if(!NetworkBridge.isNetworkEnabled("com.adobe")) {
            throw new IOException("Network access denied.");
        }

        // The start time is taken before connect, so the reported duration includes the connect
        // itself.
        long startTime = System.currentTimeMillis();
        // If connect throws, the exception reaches the caller and monitorRequest is never called
        // for this attempt.
        targetInstance.connect();
        String url = targetInstance.getURL().toString();
        NetworkBridge.monitorRequest("com.adobe", startTime, url);
    }

    /**
     * UrlConnection.getInputStream method patch
     *
     * @param targetInstance invokation target instance
     * @return InputStream instance
     * @throws IOException thrown when access to network is blocked
     */
    public static InputStream urlConnectionGetInputStream(URLConnection targetInstance) throws IOException {
        Logger.d("AdobeAirNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeAirNetworkBridge;->urlConnectionGetInputStream(Ljava/net/URLConnection;)Ljava/io/InputStream;");
        if(!NetworkBridge.isNetworkEnabled("com.adobe")) {
            throw new IOException("Network access denied.");
        }

        long startTime = System.currentTimeMillis();
        // Read before getInputStream, because that call opens the connection itself and would set
        // this field. The flag shows whether this call is the one that opens it.
        boolean isConnectionOpen = (boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
        String url = targetInstance.getURL().toString();

        //******************  DEBUG
        if ("com.adobe".equals("com.mopub")) {
            Map<String, List<String>> headerFields = targetInstance.getHeaderFields();
            for (String key : headerFields.keySet()) {
                List<String> headers = headerFields.get(key);
                for (String header : headers) {
                    Logger.d("MoPubHeaders", key + " = " + header);
                }
            }
        }

        // An IOException here skips both the brand safety step and the report below.
        InputStream res = targetInstance.getInputStream();

        // brand safety
        res = CreativeInfoManager.followInputStreamIfNeeded("com.adobe", url, res);

        // report the request only if this call opened the connection
        if(!isConnectionOpen) {
            NetworkBridge.monitorRequest("com.adobe", startTime, url);
        }

        return res;
    }

    /**
     * HttpUrlConnection.getResponseCode method patch
     *
     * @param targetInstance invokation target instance
     * @return response code
     * @throws IOException thrown when access to network is blocked
     */
    public static int httpUrlConnectionGetResponseCode(HttpURLConnection targetInstance) throws IOException {
        Logger.d("AdobeAirNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeAirNetworkBridge;->httpUrlConnectionGetResponseCode(Ljava/net/HttpURLConnection;)I");
        if(!NetworkBridge.isNetworkEnabled("com.adobe")) {
            throw new IOException("Network access denied.");
        }

        long startTime = System.currentTimeMillis();
        // Same ordering as in urlConnectionGetInputStream: getResponseCode connects implicitly, so
        // the flag has to be read first.
        boolean isConnectionOpen = (boolean) Utils.getReflectionFieldValue(targetInstance, "connected");
        // An IOException here reaches the caller before any report is made.
        int res = targetInstance.getResponseCode();
        String url = targetInstance.getURL().toString();

        // report the request only if this call opened the connection
        if(!isConnectionOpen) {
            NetworkBridge.monitorRequest("com.adobe", startTime, url);
        }
        // Called after the response code is read, so the response headers are present. Unlike
        // monitorRequest, it runs on every call, even when the connection was already open.
        CreativeInfoManager.readGetUrlIfNeeded("com.adobe", url, targetInstance.getHeaderFields());

        return res;
    }


    /**
     * InetAddress.getByName patch method
     *
     * @param host host name
     * @return IInetAddress object instance
     * @throws UnknownHostException thrown when access to network is blocked
     */
    // Sockets
    public static InetAddress getByName(String host) throws UnknownHostException {
        Logger.d("AdobeAirNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeAirNetworkBridge;->getByName(Ljava/lang/String;)Ljava/net/InetAddress;");
        if(!NetworkBridge.isNetworkEnabled("com.adobe")) {
            // Blocked lookups throw UnknownHostException, the exception getByName already
            // declares, so callers need no new catch block.
            throw new UnknownHostException();

        }

        return InetAddress.getByName(host);
    }

    /**
     * Socket constructor patch method
     *
     * @param dstAddress destination address
     * @param dstPort    destination port
     * @return Socket object instance
     * @throws IOException thrown when access to network is blocked
     */
    public static Socket socketCtor(InetAddress dstAddress, int dstPort) throws IOException {
        Logger.d("AdobeAirNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeAirNetworkBridge;->socketCtor(Ljava/net/InetAddress;I)Ljava/net/Socket;");
        if(!NetworkBridge.isNetworkEnabled("com.adobe")) {
            throw new IOException("Network access denied.");
        }

        // This Socket constructor connects at once, so the gate has to come before construction.
        // No request is reported for sockets.
        return new Socket(dstAddress, dstPort);
    }

    /**
     * ServerSocket constructor patch method
     *
     * @param port         server port
     * @param backlog      backlog
     * @param localAddress destination address
     * @return ServerSocket object instance
     * @throws IOException thrown when access to network is blocked
     */
    public static ServerSocket serverSocketCtor(int port, int backlog, InetAddress localAddress) throws IOException {
        Logger.d("AdobeAirNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeAirNetworkBridge;->serverSocketCtor(IILjava/net/InetAddress;)Ljava/net/ServerSocket;");
        if(!NetworkBridge.isNetworkEnabled("com.adobe")) {
            throw new IOException("Network access denied.");
        }

        // The server socket binds during construction, so a blocked call binds no port.
        return new ServerSocket(port, backlog, localAddress);
    }

    /**
     * WebView.loadUrl method patch
     *
     * @param targetInstance invokation target instance
     * @param url            URL string
     */
    // Webviews
    public static void webviewLoadUrl(WebView targetInstance, String url) {
        Logger.d("AdobeAirNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeAirNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // When blocked, the load is skipped silently. The WebView keeps its current content and
        // the caller gets no signal.
        if (NetworkBridge.isNetworkEnabled("com.adobe")) {
            // Logged before loadUrl, so the record exists even if the page later fails to load.
            NetworkBridge.logWebviewLoadURLRequest(targetInstance, url);
            targetInstance.loadUrl(url);
        }
    }

    /**
     * WebView.loadData method patch
     *
     * @param targetInstance invokation target instance
     * @param data           data
     * @param mimeType       MIME type
     * @param encoding       encoding
     */
    public static void webviewLoadData(WebView targetInstance, String data, String mimeType, String encoding) {
        Logger.d("AdobeAirNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeAirNetworkBridge;->webviewLoadData(Landroid/webkit/WebView;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        if (NetworkBridge.isNetworkEnabled("com.adobe")) {
            // Unlike webviewLoadUrl, inline data is loaded without a log entry.
            targetInstance.loadData(data, mimeType, encoding);
        }
    }

    /**
     * WebView.onPageFinished method patch
     * Used to track successfully completed requests
     *
     * @param webview webview
     * @param url     requested url
     */
    public static void webViewOnPageFinished(WebView webview, String url) {
        Logger.d("AdobeAirNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeAirNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // Not gated by isNetworkEnabled. The finished page is recorded for "com.adobe" whatever
        // the current network setting.
        NetworkBridge.logWebviewPageFinished(webview, url, "com.adobe");
    }

    /**
     * HttpClient.execute patch method
     * Used to log performed HTTP request
     *
     * @param targetInstance invokation target instance
     * @param request        HTTP request
     * @return HTTP response
     * @throws IOException thrown when access to network is blocked
     */
    public static HttpResponse httpClientExecute(HttpClient targetInstance, HttpUriRequest request) throws IOException {
        Logger.d("AdobeAirNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/AdobeAirNetworkBridge;->httpClientExecute(Lorg/apache/http/client/HttpClient;Lorg/apache/http/client/methods/HttpUriRequest;)Lorg/apache/http/HttpResponse;");
        if (!NetworkBridge.isNetworkEnabled("com.adobe")) {
            throw new IOException("Network access denied");
        }

        String url = request.getURI().toString();
        // The start time is taken just before execute, so the reported duration covers only the
        // request.
        long startTime = System.currentTimeMillis();
        HttpResponse res = targetInstance.execute(request);
        // Reached only when execute returns. If it throws, the request is not reported.
        NetworkBridge.monitorRequest("com.adobe", startTime, url);

        return res;
    }
}
