/*
 * Holds one ad's brand-safety record as fields fixed at construction and turns it into the JSON
 * that is queued for the server. The constructor passes the SDK and the fixed type "BrandSafety"
 * to StatsEvent, which also stamps the creation time. toJSON starts from the base object and adds
 * each field under its own key.
 */
package com.safedk.android.analytics.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad seen on screen (its impression) or clicked, with what brand safety knows of it: the image
 * hash and stored file size, the creative data and how it was shown.
 */
public class BrandSafetyEvent extends StatsEvent {
    private final String hash;
    private final String adType;
    private final int orientation;
    private final boolean clicked;
    private final String clickUrl;
    private final String creativeId;
    private final String dspCreativeId;
    private final String videoUrl;
    private final String placementId;
    private final boolean internalBrowser;
    private final boolean autoRedirect;
    private final long autoRedirectDuration;
    private final int fileSizeKB;
    private final int numImagesTaken;
    private final long displayDuration;
    private final boolean secondScreenshotPending;
    private final boolean touched;
    private final boolean impressionReported;
    private final String foregroundActivityName;

    public BrandSafetyEvent(String sdk, String hash, String adType, int orientation, boolean clicked, String clickUrl,
                            String creativeId, String dspCreativeId, String videoUrl, String placementId, boolean internalBrowser,
                            boolean autoRedirect, long autoRedirectDuration, int fileSizeKB, int numImagesTaken, long displayDuration,
                            boolean secondScreenshotPending, boolean touched, boolean impressionReported, String foregroundActivityName) {
        // The type string is fixed here, so every instance serializes with type "BrandSafety" next
        // to the base sdk and timestamp.
        super(sdk, "BrandSafety");
        this.hash = hash;
        this.adType = adType;
        this.orientation = orientation;
        this.clicked = clicked;
        this.clickUrl = clickUrl;
        this.creativeId = creativeId;
        this.dspCreativeId = dspCreativeId;
        this.videoUrl = videoUrl;
        this.placementId = placementId;
        this.internalBrowser = internalBrowser;
        this.autoRedirect = autoRedirect;
        this.autoRedirectDuration = autoRedirectDuration;
        this.fileSizeKB = fileSizeKB;
        this.numImagesTaken = numImagesTaken;
        this.displayDuration = displayDuration;
        this.secondScreenshotPending = secondScreenshotPending;
        this.touched = touched;
        this.impressionReported = impressionReported;
        this.foregroundActivityName = foregroundActivityName;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Starting from the base object keeps sdk, type and timestamp in every event. In org.json,
        // put with a null String removes the key instead of storing null, so a missing clickUrl,
        // videoUrl or other string simply leaves its key out.
        JSONObject json = super.toJSON();
        json.put("hash", hash);
        json.put("adType", adType);
        json.put("orientation", orientation);
        json.put("clicked", clicked);
        json.put("clickUrl", clickUrl);
        json.put("creativeId", creativeId);
        json.put("dspCreativeId", dspCreativeId);
        json.put("videoUrl", videoUrl);
        json.put("placementId", placementId);
        json.put("internalBrowser", internalBrowser);
        json.put("autoRedirect", autoRedirect);
        json.put("autoRedirectDuration", autoRedirectDuration);
        json.put("fileSizeKB", fileSizeKB);
        json.put("numImagesTaken", numImagesTaken);
        json.put("displayDuration", displayDuration);
        json.put("secondScreenshotPending", secondScreenshotPending);
        json.put("touched", touched);
        json.put("impressionReported", impressionReported);
        // The key is foregroundActivity, not the field name, the same key InterstitialActivityData
        // writes into crash reports.
        json.put("foregroundActivity", foregroundActivityName);
        return json;
    }
}
