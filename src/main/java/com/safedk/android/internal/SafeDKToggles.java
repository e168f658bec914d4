/*
 * Keeps one SDK's switched-off toggle names, and a name is enabled exactly when it is absent, so
 * unknown names count as on. The static isEnabled asks the running SafeDK for that SDK's toggles,
 * and every bridge check goes through it.
 */
package com.safedk.android.internal;

import com.safedk.android.SafeDK;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One SDK's toggles: each is on unless the settings switch it off.
 */
public class SafeDKToggles {
    public static final String SDK = "sdk";
    public static final String NETWORK = "network";
    public static final String FILES = "files";
    public static final String CAMERA = "camera";
    public static final String ACCELEROMETER = "accelerometer";
    public static final String NOTIFICATIONS = "notifications";

    /**
     * A concurrent set, so checks from any thread can run while names are added.
     */
    private final Set<String> deactivated = ConcurrentHashMap.newKeySet();

    /**
     * Every toggle on.
     */
    public SafeDKToggles() {
    }

    /**
     * The names in the array are switched off.
     */
    public SafeDKToggles(JSONArray deactivatedNames) throws JSONException {
        // Repeated names in the array collapse to one entry.
        for (int i = 0; i < deactivatedNames.length(); i++) {
            deactivated.add(deactivatedNames.getString(i));
        }
    }

    public boolean isEnabled(String toggle) {
        return !deactivated.contains(toggle);
    }

    /**
     * The names of the toggles switched off, in name order when sorted.
     */
    public JSONArray getDeactivatedToggles(boolean sorted) {
        // Sorting copies the names into a TreeSet for a stable order (camera before network);
        // unsorted keeps the set's own iteration order.
        return new JSONArray(sorted ? new TreeSet<String>(deactivated) : deactivated);
    }

    /**
     * Whether that SDK's toggle is on; every toggle is on until SafeDK has started.
     */
    public static boolean isEnabled(String sdk, String toggle) {
        SafeDK safeDK = SafeDK.getInstance();
        // With no SafeDK instance yet the answer is true and getToggles is never reached.
        return safeDK == null || safeDK.getToggles(sdk).isEnabled(toggle);
    }

    @Override
    public String toString() {
        return deactivated.toString();
    }
}
