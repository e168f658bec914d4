/*
 * Holds the extension's process-wide state: createContext builds the context and keeps it in a
 * static field that dispose clears, and the public static fields below are shared by any class in
 * the process.
 */
package com.seltevel.ane.AirSelteVel;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AirSelteVelExtension implements FREExtension {
    public static FREContext context;
    private static String ext_name = "[AirSelteVel]";

    // Внутренние переменные

    public static boolean IsInBackground = true;
    public static int notification_id = -1;
    public static String version_number = null;
    public static String config_url = null;

    public FREContext createContext(String ext_id) {
        return (context = new AirSelteVelExtensionContext());
    }

    public void dispose() {
        context = null;
    }

    public void initialize() {
        Log.d(ext_name, "Extension.initilizer");
    }
}
