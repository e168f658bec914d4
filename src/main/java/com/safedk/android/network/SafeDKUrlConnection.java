/*
 * Passes request setup and response calls through to one wrapped connection. Setup calls (method,
 * caches, headers, doOutput) must come before getOutputStream or getResponseCode, which open the
 * connection. The HTTP-only calls cast, so the wrapped connection must be an HttpURLConnection.
 */
package com.safedk.android.network;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLConnection;

/**
 * SafeDK's own HTTP request (a crash report) over the URLConnection it wraps.
 */
public class SafeDKUrlConnection {
    private final URLConnection connection;

    public SafeDKUrlConnection(URLConnection connection) {
        this.connection = connection;
    }

    /**
     * A connection that is not HTTP throws ClassCastException here, and an unknown method throws
     * ProtocolException.
     */
    public void setRequestMethod(String method) throws ProtocolException {
        ((HttpURLConnection) connection).setRequestMethod(method);
    }

    public void setUseCaches(boolean useCaches) {
        connection.setUseCaches(useCaches);
    }

    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    public void setDoOutput(boolean doOutput) {
        connection.setDoOutput(doOutput);
    }

    /**
     * Needs setDoOutput(true) first, since URLConnection refuses output otherwise.
     */
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    public int getResponseCode() throws IOException {
        return ((HttpURLConnection) connection).getResponseCode();
    }

    public void disconnect() {
        ((HttpURLConnection) connection).disconnect();
    }
}
