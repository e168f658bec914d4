/*
 * Tracks interstitial ads from activity lifecycle events. Resuming an interstitial activity
 * replaces both the current and the persistent info. Stopping that same activity clears only the
 * current one, so the last interstitial stays available with its times after it has left the
 * screen. Every method locks on the finder, but values read through separate getters are not taken
 * together atomically.
 */
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.os.SystemClock;

import com.safedk.android.analytics.reporters.BaseReporter;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.SdksMapping;

/**
 * Which interstitial activity is on screen now, and which was last: LifecycleManager hands it the
 * activities that come to the foreground and leave it. Times are SystemClock.elapsedRealtime().
 */
public class InterstitialFinder {
    private static final String TAG = "InterstitialFinder";

    /**
     * An interstitial shown, owned by the SDK whose package names its activity
     * (BaseReporter.SDK_APPLICATION_PACKAGE for the app's own ad screens).
     */
    public static class InterstitialInfo extends AdInfo {
        /**
         * Screenshots of an interstitial; nothing takes them here, so it stays 0.
         */
        private int numImagesTaken = 0;

        public InterstitialInfo(String sdk) {
            super("", sdk, BrandSafetyUtils.AdType.INTERSTITIAL);
        }

        public int getNumImagesTaken() {
            return numImagesTaken;
        }
    }

    /**
     * currentInterstitial is non-null only between an interstitial's resume and its stop.
     * persistentInterstitial is replaced by the next interstitial but is never cleared.
     */
    private InterstitialInfo currentInterstitial = null;
    private InterstitialInfo persistentInterstitial = null;
    private String persistentInterstitialClassName = null;
    private long activityStartTimestamp = 0;
    private long latestSeenInterstitialActivityTimestamp = 0;

    /**
     * Resuming any other activity changes nothing, so an interstitial counts as on screen until
     * its own stop. Each resume of an interstitial, even a return to the same one, makes a new
     * info and restarts its start time.
     */
    public synchronized void onActivityResumed(Activity activity) {
        String className = activity.getClass().getName();
        if (BrandSafetyUtils.isInterstitialActivity(className)) {
            String sdk = SdksMapping.getSdkPackageByClass(className);
            // A class that SdksMapping cannot tie to an SDK package is counted as one of the app's
            // own ad screens.
            currentInterstitial = new InterstitialInfo(sdk != null ? sdk : BaseReporter.SDK_APPLICATION_PACKAGE);
            persistentInterstitial = currentInterstitial;
            persistentInterstitialClassName = className;
            activityStartTimestamp = SystemClock.elapsedRealtime();
            latestSeenInterstitialActivityTimestamp = activityStartTimestamp;
            Logger.d(TAG, "interstitial on screen: " + className);
        }
    }

    public synchronized void onActivityStopped(Activity activity) {
        // The stop must come from the class of the last interstitial resumed. Stops of other
        // activities, or a repeated stop after the current info is already cleared, leave all
        // state as it is.
        if (currentInterstitial != null && activity.getClass().getName().equals(persistentInterstitialClassName)) {
            currentInterstitial = null;
            // For example, a resume at 5000 ms and a stop at 9000 ms leave a start time of 5000
            // and a latest-seen time of 9000.
            latestSeenInterstitialActivityTimestamp = SystemClock.elapsedRealtime();
        }
    }

    public synchronized boolean isCurrentlyInterstitial() {
        return currentInterstitial != null;
    }

    /**
     * The interstitial on screen, or null.
     */
    public synchronized InterstitialInfo getCurrentActivityInterstitial() {
        return currentInterstitial;
    }

    /**
     * The interstitial on screen or, when none is, the last one; null before any.
     */
    public synchronized InterstitialInfo getPersistentInterstitialInfo() {
        return persistentInterstitial;
    }

    public synchronized String getPersistentInterstitialClassName() {
        return persistentInterstitialClassName;
    }

    /**
     * When the interstitial on screen, or the last one, came to the foreground.
     */
    public synchronized long getActivityStartTimestamp() {
        return activityStartTimestamp;
    }

    /**
     * When an interstitial was last seen on screen; 0 before any.
     */
    public synchronized long getLatestSeenInterstitialActivityTimestamp() {
        return latestSeenInterstitialActivityTimestamp;
    }
}
