/*
 * Tells the AIR runtime which native functions the extension offers. getFunctions builds a map
 * from the string name the ActionScript side calls to the FREFunction object that runs it, and the
 * runtime sends each call through that map. The entries fall into three groups: device and
 * notification helpers, the Adolf ad calls, and the AutoCache and limit settings. dispose here
 * only writes a log line.
 */
package com.seltevel.ane.AirSelteVel;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelayFailedFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelayIdleFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelaySuccessFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheRewardedVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.CancelAllNotificationsFunction;
import com.seltevel.ane.AirSelteVel.functions.CancelNotificationByIdFunction;
import com.seltevel.ane.AirSelteVel.functions.ConnectionSpeedLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.GetActiveNotificationListFunction;
import com.seltevel.ane.AirSelteVel.functions.GetAllTutoAppsFunction;
import com.seltevel.ane.AirSelteVel.functions.GetInstallReferrer;
import com.seltevel.ane.AirSelteVel.functions.GetNotificationCountFunction;
import com.seltevel.ane.AirSelteVel.functions.GetNotificationIDFunction;
import com.seltevel.ane.AirSelteVel.functions.InitAdolfFunction;
import com.seltevel.ane.AirSelteVel.functions.InterstitialCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.IsInstalledFunction;
import com.seltevel.ane.AirSelteVel.functions.IsSupportedFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadRewardedVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.RequestIDFAFunction;
import com.seltevel.ane.AirSelteVel.functions.RewardedVideoCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.SetAppIsInBackgroundFunction;
import com.seltevel.ane.AirSelteVel.functions.SetConfigUrlFunction;
import com.seltevel.ane.AirSelteVel.functions.SetVersionNumberFunction;
import com.seltevel.ane.AirSelteVel.functions.ShareImageFunction;
import com.seltevel.ane.AirSelteVel.functions.SheduleNotificationFunction;
import com.seltevel.ane.AirSelteVel.functions.ShowInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.ShowRewardedVideoFunction;

import java.util.HashMap;
import java.util.Map;

public class AirSelteVelExtensionContext extends FREContext {

    /**
     * Log tag used by every message from this class.
     */
    private static String ext_name = "[AirSelteVel]";

    /**
     * Only logs; the static context reference in AirSelteVelExtension is cleared by the
     * extension's own dispose, not here.
     */
    public void dispose() {
        Log.i(ext_name, "Dispose context");
    }

    /**
     * Each call allocates a new HashMap and a new instance of every function, so function objects
     * are never reused between maps.
     */
    @Override
    public Map<String, FREFunction> getFunctions() {

        Log.w(ext_name, "Creating function Map");

        Map<String, FREFunction> functionMap;

        functionMap = new HashMap<String, FREFunction>();

        // Keys must match the strings the ActionScript side passes exactly, including case; a name
        // that has no entry here can't be called.
        functionMap.put("IsSupported",                new IsSupportedFunction());
        functionMap.put("RequestIDFA",                new RequestIDFAFunction());
        functionMap.put("IsInstalled",                new IsInstalledFunction());
        functionMap.put("GetAllTutoApps",             new GetAllTutoAppsFunction());
        functionMap.put("ShareImage",                 new ShareImageFunction());
        // The key differs from the class name: calls arrive as "IsInBackground" and run
        // SetAppIsInBackgroundFunction, so renaming the key on only one side breaks the link.
        functionMap.put("IsInBackground",             new SetAppIsInBackgroundFunction());
        // The key is spelled "SheduleNotification", and callers must use that exact spelling.
        functionMap.put("SheduleNotification",        new SheduleNotificationFunction());
        functionMap.put("GetInstallReferrer",         new GetInstallReferrer());
        functionMap.put("GetNotificationID",          new GetNotificationIDFunction());
        // Here too the key and class differ: "GetActiveNotificationCount" runs
        // GetNotificationCountFunction.
        functionMap.put("GetActiveNotificationCount", new GetNotificationCountFunction());
        functionMap.put("GetActiveNotificationList",  new GetActiveNotificationListFunction());
        functionMap.put("CancelAllNotifications",     new CancelAllNotificationsFunction());
        functionMap.put("CancelNotificationById",     new CancelNotificationByIdFunction());
        functionMap.put("SetVersionNumber",           new SetVersionNumberFunction());
        functionMap.put("SetConfigUrl",               new SetConfigUrlFunction());

        // >>> Adolf
        functionMap.put("InitAdolf",                  new InitAdolfFunction());
        // These are registered right after InitAdolf, but the map imposes no call order, so any
        // ordering between init, load and show rests with the function classes.
        functionMap.put("LoadInterstitial",           new LoadInterstitialFunction());
        functionMap.put("ShowInterstitial",           new ShowInterstitialFunction());
        functionMap.put("LoadRewardedVideo",          new LoadRewardedVideoFunction());
        functionMap.put("ShowRewardedVideo",          new ShowRewardedVideoFunction());
        // <<< Adolf

        functionMap.put("AutoCacheDelayFailed",       new AutoCacheDelayFailedFunction());
        // With the entry above, these keys form the AutoCache and limit group, each key named like
        // its class minus the Function suffix.
        functionMap.put("AutoCacheDelayIdle",         new AutoCacheDelayIdleFunction());
        functionMap.put("AutoCacheDelaySuccess",      new AutoCacheDelaySuccessFunction());
        functionMap.put("AutoCacheInterstitial",      new AutoCacheInterstitialFunction());
        functionMap.put("AutoCacheRewardedVideo",     new AutoCacheRewardedVideoFunction());
        functionMap.put("ConnectionSpeedLimit",       new ConnectionSpeedLimitFunction());
        functionMap.put("InterstitialCacheLimit",     new InterstitialCacheLimitFunction());
        functionMap.put("RewardedVideoCacheLimit",    new RewardedVideoCacheLimitFunction());

        // The runtime keeps this map and looks up each incoming call by its key.
        return functionMap;
    }
}
