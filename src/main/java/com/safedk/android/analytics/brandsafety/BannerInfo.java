/*
 * Records one banner-style ad on top of the shared AdInfo data: the addresses of its webview and
 * activity, the foreground activity name, the last touch time, and flags for whether an impression
 * or click was already reported and whether a second picture is wanted. Most fields are public and
 * callers change them directly; touchTimestamp also has a setter.
 */
package com.safedk.android.analytics.brandsafety;

public class BannerInfo extends AdInfo {

    public String webViewAddress;
    public String activityAddress;
    public boolean shouldTakeSecondPicture = false;
    public long touchTimestamp = 0;
    public boolean reportedImpression = false;
    public boolean reportedClick = false;
    public String foregroundActivityName = "";

    /**
     * Built from a stored file name; both addresses start as empty strings rather than null, and
     * foregroundActivityName keeps its empty default.
     */
    public BannerInfo(String hashValue, String sdk, String fileName, BrandSafetyUtils.AdType adType) {
        super(hashValue, sdk, adType);
        setFileName(fileName);
        webViewAddress = "";
        activityAddress = "";
    }

    /**
     * Built from live view addresses; any null passed in is stored as is, replacing the empty
     * defaults.
     */
    public BannerInfo(String hashValue, String sdk, String webViewAddress, String activityAddress, String foregroundActivityName, BrandSafetyUtils.AdType adType) {
        super(hashValue, sdk, adType);
        this.webViewAddress = webViewAddress;
        this.activityAddress = activityAddress;
        this.foregroundActivityName = foregroundActivityName;
    }

    public void setTouchTimestamp(long touchTimestamp) {
        this.touchTimestamp = touchTimestamp;
    }

    public String getActivityAddress() {
        return activityAddress;
    }

    @Override
    public String toString() {
        return "webView: " + this.webViewAddress + " hash: " + getHashValue() + " sdk: " + getSdk() + " url: " + getClickUrl() + " isClicked: "
                + isClicked() + " touch timestamp: " + this.touchTimestamp + " activity address: " + this.activityAddress + " filename: " + getFileName()
                + " type: " + adType + " creative id: " + getCreativeId() + " video url: " + getVideoUrl() + " placement id: " + getPlacementId();
    }
}
