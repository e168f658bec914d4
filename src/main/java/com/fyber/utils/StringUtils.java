/*
 * A null-tolerant string check: false for null or an empty string, true for anything else,
 * including text made only of blanks.
 */
package com.fyber.utils;

public class StringUtils {

    public static boolean notNullNorEmpty(String string) {
        return string != null && !string.isEmpty();
    }
}
