/*
 * Static entry points for the wrappers: an enabled check backed by the SDK's "sdk" toggle, a
 * combined check that also starts a StartTimeStats measure, and a fallback object maker.
 */
package com.safedk.android.internal;

import com.safedk.android.analytics.StartTimeStats;

/**
 * What SafeDK's wrapper methods call around each call into an SDK.
 */
public class DexBridge {

    public static boolean isSDKEnabled(String sdk) {
        return SafeDKToggles.isEnabled(sdk, SafeDKToggles.SDK);
    }

    /**
     * sdkAndKey is "sdk|key": starts that measure and answers whether the SDK is enabled.
     */
    public static boolean startMeasureIfSDKEnabled(String sdkAndKey) {
        // The input must contain '|': "com.x|init" gives the SDK "com.x" and the measure key
        // "init". Only the first bar splits, so any later bars stay in the key.
        int bar = sdkAndKey.indexOf('|');
        String sdk = sdkAndKey.substring(0, bar);
        // A disabled SDK starts no measure.
        if (!isSDKEnabled(sdk)) {
            return false;
        }
        StartTimeStats.getInstance().startMeasure(sdk, sdkAndKey.substring(bar + 1));
        return true;
    }

    /**
     * A new empty object of the JVM type that the descriptor names ("Ljava/lang/String;" gives ""),
     * or null where the type has no empty form.
     */
    public static Object generateEmptyObject(String descriptor) {
        try {
            // Strips the leading 'L' and the trailing ';' and turns slashes into dots, so
            // "Ljava/lang/String;" becomes java.lang.String, whose public no-arg constructor gives
            // an empty string.
            String name = descriptor.substring(1, descriptor.length() - 1).replace('/', '.');
            return Class.forName(name).getConstructor().newInstance();
        } catch (Exception e) {
            // Any failure lands here as null, such as a primitive or array descriptor, no public
            // no-arg constructor, or an abstract type.
            return null;
        }
    }
}
