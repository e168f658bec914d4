/*
 * Starts SafeDK once per start call and keeps that start's state in one static instance that the
 * rest of the library reads through getInstance(). The settings come from a JSON asset; a missing
 * or unreadable asset yields an empty object, so every value takes its default. A start builds the
 * new instance, starts the lifecycle tracking, and then chains a new CrashReporter in front of the
 * handler that was there before SafeDK's own. Only after that does it resend stored crashes. The
 * user id comes from private shared preferences and is created only on the first start on a
 * device.
 */
package com.safedk.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.safedk.android.analytics.brandsafety.InterstitialFinder;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.internal.LifecycleManager;
import com.safedk.android.internal.SafeDKToggles;
import com.safedk.android.utils.DeviceData;
import com.safedk.android.utils.Logger;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SafeDK's start and what it keeps: the application context, the settings that ship with the app
 * (asset SETTINGS_ASSET: the crash report base URL, the ads crash time limit, the testing flag and
 * per SDK the toggles that are switched off), and a user id that stays the same across starts.
 * Its start installs the crash reporter as the default uncaught exception handler and resends the
 * crash reports stored while they could not be sent.
 */
public class SafeDK {
    private static final String TAG = "SafeDK";
    private static final String SETTINGS_ASSET = "safedk_settings.json";
    private static final String PREFERENCES = "SafeDKPreferences";
    private static final String USER_ID = "userId";

    /**
     * volatile lets threads that call getInstance() without the lock see the instance most
     * recently set by the synchronized start.
     */
    private static volatile SafeDK instance = null;

    private final Context context;
    private final String userId;
    private final String baseUrl;
    private final int adsCrashTimeLimit;
    private final boolean testing;
    /**
     * Holds only the SDKs named under deactivatedToggles; every other SDK is answered by
     * getToggles(String) with a fresh default object.
     */
    private final ConcurrentHashMap<String, SafeDKToggles> toggles = new ConcurrentHashMap<String, SafeDKToggles>();
    private final DeviceData deviceData;
    private final InterstitialFinder interstitialFinder = new InterstitialFinder();
    /**
     * The handler this start's reporter passes crashes on to, set by start after construction. A
     * later start reads it to skip over this reporter.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    private CrashReporter crashReporter;

    private SafeDK(Context context, JSONObject settings) throws JSONException {
        this.context = context;
        // Missing keys fall back to defaults: an empty base URL, a time limit of 0 and testing
        // off.
        this.baseUrl = settings.optString("baseUrl", "");
        this.adsCrashTimeLimit = settings.optInt("adsCrashTimeLimit", 0);
        this.testing = settings.optBoolean("testing", false);
        this.deviceData = new DeviceData(context);

        JSONObject deactivated = settings.optJSONObject("deactivatedToggles");
        if (deactivated != null) {
            Iterator<String> sdks = deactivated.keys();
            while (sdks.hasNext()) {
                String sdk = sdks.next();
                // getJSONArray throws when an SDK's value is not an array. The constructor then
                // fails and start logs the error and leaves no instance.
                toggles.put(sdk, new SafeDKToggles(deactivated.getJSONArray(sdk)));
            }
        }

        // The id is generated only when none is stored, so every later start reuses it. apply()
        // writes it asynchronously, and clearing the app's data makes the next start create a new
        // id.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String storedUserId = preferences.getString(USER_ID, null);
        if (storedUserId == null) {
            storedUserId = UUID.randomUUID().toString();
            preferences.edit().putString(USER_ID, storedUserId).apply();
        }
        this.userId = storedUserId;
    }

    /**
     * The app's start: SafeDK with the settings that ship with the app.
     */
    public static void start(Context context) {
        start(context, readSettings(context));
    }

    /**
     * Starts SafeDK with the given settings; a new start replaces the previous one.
     */
    public static synchronized void start(Context context, JSONObject settings) {
        // Only the application context is kept, so the static instance never holds on to an
        // Activity that was passed in.
        Context applicationContext = context.getApplicationContext();
        SafeDK previous = instance;
        try {
            // The new instance is published before the handler chain is set up, and the old one is
            // kept in previous so its reporter can be recognised below.
            instance = new SafeDK(applicationContext, settings);
        } catch (JSONException e) {
            Logger.e(TAG, "Bad SafeDK settings, SafeDK not started", e);
            // After a failed start, getInstance() returns null, even if an earlier start had
            // succeeded.
            instance = null;
            return;
        }
        // The cast requires the application context to be the Application object; any other
        // context class would throw ClassCastException here.
        LifecycleManager.start((Application) applicationContext);

        // A new start's reporter takes the place of the previous start's, handing on to the same
        // handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Example: the app's handler is H. The first start installs R1, which passes on to H. At
        // the second start the default handler is still R1, which equals previous.crashReporter,
        // so R2 also passes on to H instead of to R1. If something else, X, had replaced R1 in the
        // meantime, R2 would pass on to X.
        if (previous != null && handler == previous.crashReporter) {
            handler = previous.previousHandler;
        }
        instance.previousHandler = handler;
        instance.crashReporter = new CrashReporter(applicationContext, handler, instance.baseUrl, instance.adsCrashTimeLimit);
        Thread.setDefaultUncaughtExceptionHandler(instance.crashReporter);
        // Stored crashes are resent only once the new reporter is installed and knows this start's
        // base URL and time limit.
        instance.crashReporter.reportUnsentCrashes();
        Logger.d(TAG, "SafeDK started, user id " + instance.userId + ", deactivated toggles " + instance.toggles);
    }

    private static JSONObject readSettings(Context context) {
        try (InputStream in = context.getAssets().open(SETTINGS_ASSET);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        } catch (Exception e) {
            Logger.e(TAG, "Cannot read " + SETTINGS_ASSET, e);
            // Any failure, such as a missing asset, an I/O error or invalid JSON, gives an empty
            // object, so the constructor uses all its defaults and no toggles.
            return new JSONObject();
        }
    }

    /**
     * Null until SafeDK has started.
     */
    public static SafeDK getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getUserId() {
        return userId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isTesting() {
        return testing;
    }

    /**
     * The app's user id on the device.
     */
    public int getAppUid() {
        return context.getApplicationInfo().uid;
    }

    public DeviceData getDeviceData() {
        return deviceData;
    }

    public InterstitialFinder getInterstitialFinder() {
        return interstitialFinder;
    }

    /**
     * The toggles of the SDKs the settings name, by SDK.
     */
    public ConcurrentHashMap<String, SafeDKToggles> getToggles() {
        return toggles;
    }

    /**
     * The toggles of that SDK; an SDK the settings don't name has every toggle on.
     */
    public SafeDKToggles getToggles(String sdk) {
        SafeDKToggles sdkToggles = toggles.get(sdk);
        return sdkToggles != null ? sdkToggles : new SafeDKToggles();
    }
}
