/*
 * Sorts the device's active network into four kinds for crash reports, using the
 * ConnectivityManager of SafeDK's application context. It answers NONE instead of failing when
 * SafeDK has not started or there is no connection.
 */
package com.safedk.android.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.safedk.android.SafeDK;

/**
 * The kind of network the device is on, as crash reports tell it.
 */
public class NetworkStateManager {

    public enum NetworkTechnologyType {
        NONE, WIFI, MOBILE, OTHER
    }

    /**
     * The kind of the active network; NONE while there is none or SafeDK has not started.
     */
    public static NetworkTechnologyType getCurrentNetworkTechnology() {
        SafeDK safeDK = SafeDK.getInstance();
        if (safeDK == null) {
            return NetworkTechnologyType.NONE;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) safeDK.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as NONE; only a connected network
        // is sorted further.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NetworkTechnologyType.NONE;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkTechnologyType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkTechnologyType.MOBILE;
            // Every connected type other than Wi-Fi and mobile, such as ethernet, Bluetooth or
            // VPN, falls into OTHER.
            default:
                return NetworkTechnologyType.OTHER;
        }
    }
}
