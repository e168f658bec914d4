/*
 * Keeps a fixed table of known SDKs and answers lookups by scanning it: class to package, package
 * to UUID or dependent packages, plus the sets of all names and all interstitial activities.
 * Space-separated columns are split by words, which also turns an empty column into an empty set.
 */
package com.safedk.android.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The SDKs SafeDK knows, one row each: the SDK's name (the start of its partial bridges' file
 * names), its package, the packages that stand for it in crash reports (space-separated, none
 * here) and its interstitial activities (space-separated). An SDK's UUID is made from its package.
 */
public class SdksMapping {

    /**
     * Columns by index are 0 name, 1 package, 2 dependent packages and 3 interstitial activities;
     * every lookup reads these positions.
     */
    private static final String[][] SDKS = {
            {"AdobeAir", "com.adobe", "", ""},
            {"DORLEBEX", "com.dorlebex", "", ""},
            {"SuperAwesome", "tv.superawesome", "", ""},
            {"Fyber", "com.fyber", "", ""},
            {"Vungle", "com.vungle", "", "com.vungle.publisher.VideoFullScreenAdActivity com.vungle.publisher.MraidFullScreenAdActivity"},
            {"Chartboost", "com.chartboost", "", "com.chartboost.sdk.CBImpressionActivity"},
    };

    /**
     * The package of the SDK the class belongs to, or null.
     */
    public static String getSdkPackageByClass(String className) {
        for (String[] sdk : SDKS) {
            // The appended dot stops a match across packages, so com.adobex.Foo does not match
            // com.adobe; a null class name matches nothing.
            if (className != null && className.startsWith(sdk[1] + ".")) {
                return sdk[1];
            }
        }
        return null;
    }

    /**
     * The UUID of the SDK of that package, or null for a package the table doesn't hold.
     */
    public static String getSdkUUIDByPackage(String packageName) {
        for (String[] sdk : SDKS) {
            if (sdk[1].equals(packageName)) {
                // nameUUIDFromBytes builds a type 3 UUID from an MD5 of the package bytes, so one
                // package always yields the same UUID on every device and run.
                return UUID.nameUUIDFromBytes(sdk[1].getBytes(StandardCharsets.UTF_8)).toString();
            }
        }
        return null;
    }

    public static boolean hasDependentPackages(String packageName) {
        return !getSdkDependentPackages(packageName).isEmpty();
    }

    public static Set<String> getSdkDependentPackages(String packageName) {
        for (String[] sdk : SDKS) {
            if (sdk[1].equals(packageName)) {
                return words(sdk[2]);
            }
        }
        // An unknown package gets an immutable empty set, so callers must not add to it.
        return Collections.emptySet();
    }

    public static Set<String> getAllSdkNames() {
        // Insertion order keeps the names in table order.
        Set<String> names = new LinkedHashSet<String>();
        for (String[] sdk : SDKS) {
            names.add(sdk[0]);
        }
        return names;
    }

    /**
     * The interstitial activities of all the SDKs.
     */
    public static Set<String> getInterstitialActivities() {
        Set<String> activities = new HashSet<String>();
        for (String[] sdk : SDKS) {
            activities.addAll(words(sdk[3]));
        }
        return activities;
    }

    private static Set<String> words(String text) {
        // Splitting "" yields one empty string, and two spaces in a row yield one between them;
        // removing "" leaves only real names, so a two-name column gives two entries.
        Set<String> words = new LinkedHashSet<String>(Arrays.asList(text.split(" ")));
        words.remove("");
        return words;
    }
}
