/*
 * Holds the build's version string as a compile-time constant.
 */
package com.safedk.android;

public final class SafeDKBuildConfig {
    public static final String VERSION = "3.3.4";
}
