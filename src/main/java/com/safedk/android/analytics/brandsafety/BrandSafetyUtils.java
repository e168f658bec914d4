package com.safedk.android.analytics.brandsafety;

/**
 * Brand safety's shared definitions.
 */
public class BrandSafetyUtils {

    /**
     * The kind of ad a creative or a banner belongs to.
     */
    public enum AdType {
        INTERSTITIAL
    }
}
