/*
 * Counts started activities and remembers the last resumed one, acting as the app-wide lifecycle
 * callback that start registers. Resumes and stops are forwarded to the SafeDK instance's
 * InterstitialFinder when one exists. The stop that brings the count to zero tells StatsCollector
 * the app went to the background. The counter and the foreground field change only under the
 * instance lock, and the outside calls run after the lock is released.
 */
package com.safedk.android.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.utils.Logger;

/**
 * Tracks the app's activities: the one in the foreground and whether the app is in the
 * background (no activity started). Going to the background sends SafeDK's queued events. The
 * activities coming to the foreground and leaving it are handed to SafeDK's InterstitialFinder.
 */
public class LifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "LifecycleManager";

    /**
     * Replaced on each start, so getInstance returns the latest instance and a reference kept from
     * before stops receiving callbacks.
     */
    private static LifecycleManager instance = new LifecycleManager();

    private int startedActivities = 0;
    private Activity foregroundActivity = null;

    public static LifecycleManager getInstance() {
        return instance;
    }

    /**
     * Tracks the application's activities afresh.
     */
    public static void start(Application application) {
        // Unregistering the current instance first keeps a repeated start from leaving an old
        // instance registered and still forwarding resumes and stops.
        application.unregisterActivityLifecycleCallbacks(instance);
        // A fresh instance resets the count to zero and forgets the foreground activity.
        instance = new LifecycleManager();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public synchronized Activity getForegroundActivity() {
        return foregroundActivity;
    }

    public synchronized boolean isInBackground() {
        return startedActivities == 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the field write is locked; the finder call runs outside the lock so its work never
        // holds this monitor.
        synchronized (this) {
            foregroundActivity = activity;
        }
        SafeDK safeDK = SafeDK.getInstance();
        if (safeDK != null) {
            safeDK.getInterstitialFinder().onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean toBackground;
        synchronized (this) {
            // Cleared only if the stopped activity is still the recorded one: going from A to B
            // resumes B before A stops, and A's stop must not wipe B.
            if (foregroundActivity == activity) {
                foregroundActivity = null;
            }
            // Clamped at zero, because an activity started before this instance was registered can
            // stop without a matching count; a count of 0 stays 0 instead of becoming -1.
            startedActivities = Math.max(0, startedActivities - 1);
            // Decided inside the lock, so exactly the stop that reached zero sends the background
            // notice.
            toBackground = startedActivities == 0;
        }
        SafeDK safeDK = SafeDK.getInstance();
        if (safeDK != null) {
            safeDK.getInterstitialFinder().onActivityStopped(activity);
        }
        if (toBackground) {
            Logger.d(TAG, "App went to the background");
            StatsCollector.getInstance().onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
