/*
 * Holds crash-time facts about an interstitial activity. All of them are fixed at construction
 * except the network state and the foreground activity, which the two setters fill in afterwards.
 * addDataToReport writes everything as one nested object into a report the caller has already
 * built, so the setters must run before it for their values to appear.
 */
package com.safedk.android.analytics.reporters;

import com.safedk.android.analytics.NetworkStateManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a crash report tells of the interstitial activity that was on screen when, or shortly
 * before, the SDK that owns it crashed.
 */
public class InterstitialActivityData {
    /**
     * Key of the nested object in the report; a second call on the same report replaces the
     * earlier object.
     */
    private static final String INTERSTITIAL_DATA = "INTERSTITIAL_DATA";

    private final long timeSinceLastInterstitialActivity;
    private final String hashValue;
    private final String interstitialActivityClassName;
    private final boolean background;
    private final boolean clicked;
    private final String clickDomain;
    private final String creativeId;
    private final boolean crashedOnUiThread;
    private final int numImagesTaken;
    private final boolean sdkCalledInterstitialToStart;
    private final boolean stacktraceInfo;
    /**
     * Stays null unless setNetworkState runs before addDataToReport.
     */
    private NetworkStateManager.NetworkTechnologyType networkState;
    private String foregroundActivityName;

    public InterstitialActivityData(long timeSinceLastInterstitialActivity, String hashValue, String interstitialActivityClassName,
                                    boolean background, boolean clicked, String clickDomain, String creativeId, boolean crashedOnUiThread,
                                    int numImagesTaken, boolean sdkCalledInterstitialToStart, boolean stacktraceInfo) {
        this.timeSinceLastInterstitialActivity = timeSinceLastInterstitialActivity;
        this.hashValue = hashValue;
        this.interstitialActivityClassName = interstitialActivityClassName;
        this.background = background;
        this.clicked = clicked;
        this.clickDomain = clickDomain;
        this.creativeId = creativeId;
        this.crashedOnUiThread = crashedOnUiThread;
        this.numImagesTaken = numImagesTaken;
        this.sdkCalledInterstitialToStart = sdkCalledInterstitialToStart;
        this.stacktraceInfo = stacktraceInfo;
    }

    public void setNetworkState(NetworkStateManager.NetworkTechnologyType networkState) {
        this.networkState = networkState;
    }

    public void setForegroundActivityName(String foregroundActivityName) {
        this.foregroundActivityName = foregroundActivityName;
    }

    /**
     * Puts this data into the report as one object under INTERSTITIAL_DATA.
     */
    public void addDataToReport(JSONObject report) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("timeSinceLastInterstitialActivity", timeSinceLastInterstitialActivity);
        data.put("hash", hashValue);
        data.put("interstitialActivity", interstitialActivityClassName);
        data.put("background", background);
        data.put("clicked", clicked);
        data.put("clickDomain", clickDomain);
        data.put("creativeId", creativeId);
        data.put("crashedOnUiThread", crashedOnUiThread);
        data.put("numImagesTaken", numImagesTaken);
        data.put("sdkCalledInterstitialToStart", sdkCalledInterstitialToStart);
        data.put("stacktraceInfo", stacktraceInfo);
        // String.valueOf turns a null state into the string "null", so this key is always present,
        // unlike null String fields, whose put removes the key.
        data.put("networkState", String.valueOf(networkState));
        // Null when setForegroundActivityName was never called, and the null put then leaves this
        // key out.
        data.put("foregroundActivity", foregroundActivityName);
        report.put(INTERSTITIAL_DATA, data);
    }
}
