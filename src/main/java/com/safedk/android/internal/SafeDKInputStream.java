package com.safedk.android.internal;

import android.support.annotation.NonNull;
import android.util.Log;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Forwards every call to impl and collects the bytes read through the array reads into value. On
 * close, their text is passed with sdkPackageName to CreativeInfoManager.onAdFetched.
 */
public class SafeDKInputStream extends InputStream {
    private static final String ALTERNATIVE_TAG = "SafeDKInputStream1";
    private final static String TAG = "SafeDKInputStream";

    private ByteArrayOutputStream value;
    private String sdkPackageName;

    private InputStream impl;

    public SafeDKInputStream(String sdkPackageName, InputStream impl) {
        this.value = new ByteArrayOutputStream();
        this.sdkPackageName = sdkPackageName;
        this.impl = impl;
    }

    /**
     * Single-byte reads are forwarded but never added to value.
     */
    public int read() throws IOException {
        Logger.d(TAG, "read()");
        return impl.read();
    }

    public int read(@NonNull byte[] b) throws IOException {
        int res = impl.read(b);

        // A result of -1 at end of stream, or 0, adds nothing.
        handleStreamRead(b, 0, res);

        return res;
    }

    public int read(@NonNull byte[] b, int off, int len) throws IOException {
        int res = impl.read(b, off, len);

        handleStreamRead(b, off, res);

        return res;
    }

    public int available() throws IOException {
        return impl.available();
    }

    public long skip (long n) throws IOException {
        return impl.skip(n);
    }

    public synchronized void mark(int readlimit) {
        impl.mark(readlimit);
    }

    /**
     * Resetting does not roll value back, so bytes that are read again are appended a second time.
     */
    public synchronized void reset() throws IOException {
        impl.reset();
    }

    public void close() throws IOException {
        // impl is closed before reporting; if that close throws, nothing is reported.
        impl.close();

        Log.d(SafeDKInputStream.TAG, value.toString());
        CreativeInfoManager.onAdFetched(this.sdkPackageName,value.toString(),null);
    }

    public boolean markSupported() {
        return impl.markSupported();
    }

    private void handleStreamRead(byte[] b, int off, int res) {
        try {
            if (res > 0) {
                // Each chunk is decoded separately with the platform default charset for the log
                // only; value keeps the bytes, so a character split across two reads stays whole.
                String val = new String(Arrays.copyOfRange(b, off, off + res));
                Logger.d(ALTERNATIVE_TAG, val);
                value.write(b, off, res);
            }
        } catch (Throwable e) {
            try {
                Logger.e(TAG, e.getMessage());
            } catch (Throwable t){

            }
        }
    }
}
