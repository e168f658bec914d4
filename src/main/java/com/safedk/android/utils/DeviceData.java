/*
 * Takes device facts once in the constructor and serializes them. A later change of locale or
 * rotation does not show until a new instance is made.
 */
package com.safedk.android.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device a report comes from, taken when SafeDK starts.
 */
public class DeviceData {
    private final String manufacturer;
    private final String model;
    private final String osVersion;
    private final int apiLevel;
    private final String locale;
    private final int screenWidth;
    private final int screenHeight;

    public DeviceData(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        apiLevel = Build.VERSION.SDK_INT;
        // Locale.toString joins language and country with an underscore, as in "en_US".
        locale = Locale.getDefault().toString();
        // Pixel size in the orientation current at construction, so width and height swap between
        // a portrait and a landscape snapshot.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("manufacturer", manufacturer);
        json.put("model", model);
        json.put("osVersion", osVersion);
        json.put("apiLevel", apiLevel);
        json.put("locale", locale);
        json.put("screenWidth", screenWidth);
        json.put("screenHeight", screenHeight);
        return json;
    }
}
