/*
 * Looks up the SDK's UI texts among the app's string resources, reaching them through SafeDK's
 * application context, so SafeDK must have started before the first call.
 */
package com.fyber.utils;

import android.content.Context;

import com.fyber.Fyber;
import com.safedk.android.SafeDK;

import java.util.Locale;

/**
 * The SDK's UI texts: the app's string resource named by the identifier in lower case.
 */
public class ResourceStrings {

    public static String getString(Fyber.Settings.UIStringIdentifier identifier) {
        Context context = SafeDK.getInstance().getApplicationContext();
        // Locale.ROOT keeps the lower-casing the same on every device locale, so an identifier
        // AB_CD always looks for the string ab_cd. A name with no string resource gives id 0, and
        // getString(0) then throws.
        int id = context.getResources().getIdentifier(identifier.name().toLowerCase(Locale.ROOT), "string", context.getPackageName());
        return context.getString(id);
    }
}
