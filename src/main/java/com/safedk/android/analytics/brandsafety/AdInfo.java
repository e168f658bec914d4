/*
 * A mutable record of one observed ad: its image hash, SDK name, screenshot file and size, click
 * and redirect state, and creative identifiers. impressionTimestamp is set to the wall-clock time
 * at construction and has no setter, which is what AdAggregator measures banner age against.
 */
package com.safedk.android.analytics.brandsafety;

/**
 * Most fields are package-private, so code in this package can read them without the getters.
 */
public class AdInfo {

    public boolean isAutoRedirect() {
        return isAutoRedirect;
    }

    public void setIsAutoRedirect(boolean autoRedirect) {
        isAutoRedirect = autoRedirect;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setIsClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    // a click URL may also mark the ad as clicked
    public void setClickUrl(String clickUrl, boolean inferClick) {
        this.clickUrl = clickUrl;
        // With inferClick false, the clicked flag keeps its current value and is never cleared
        // here.
        if (inferClick) {
            setIsClicked(true);
        }
    }

    public long getAutoRedirectDuration() {
        return autoRedirectDuration;
    }

    public void setAutoRedirectDuration(long redirectDuration) {
        this.autoRedirectDuration = redirectDuration;
    }

    public long getImpressionTimestamp() {
        return impressionTimestamp;
    }

    String hashValue = "";
    String sdk = "";
    String fileName  = "";
    int fileSizeKB = 0;
    boolean isAutoRedirect = false;
    /**
     * Only clickUrl starts as null; the other strings start empty.
     */
    String clickUrl = null;
    long autoRedirectDuration = 0; //set externally
    String creativeId = "";
    String dspCreativeId = "";
    String videoUrl = "";
    String placementId = "";
    boolean isInternalBrowser = false;
    long impressionTimestamp;
    public BrandSafetyUtils.AdType adType;
    public AdInfo(String hashStr, String sdkName, String fName, BrandSafetyUtils.AdType adType){
        hashValue = hashStr;
        sdk = sdkName;
        fileName = fName;
        impressionTimestamp = System.currentTimeMillis();
        this.adType = adType;
    }
    /**
     * Leaves fileName empty until setFileName is called after a screenshot is saved.
     */
    public AdInfo(String hashStr, String sdkName, BrandSafetyUtils.AdType adType){
        this(hashStr, sdkName, "", adType);
    }

    public String getHashValue() { return hashValue; }

    public void setHashValue(String hash) { hashValue = hash; }

    public String getFileName() { return fileName; }

    public void setFileName(String filename) {fileName = filename; }

    public int getFileSizeKB() {return fileSizeKB; }

    public void setFileSizeKB(int kb) { fileSizeKB = kb; }

    public String getSdk() { return sdk; }

    /**
     * One-way: nothing here clears the internal browser flag once set.
     */
    public void setInternalBrowser() { isInternalBrowser = true; }

    public boolean isInternalBrowser() { return isInternalBrowser; }

    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }

    public String getVideoUrl() { return videoUrl; }

    public void setCreativeId(String creativeId) { this.creativeId = creativeId; }

    public String getCreativeId() { return creativeId; }

    public void setDspCreativeId(String dspCreativeId) { this.dspCreativeId = dspCreativeId; }

    public String getDspCreativeId() { return dspCreativeId; }

    public void setPlacementId(String placementId) { this.placementId = placementId; }

    public String getPlacementId() { return placementId; }

    /**
     * Declared last, but still initialized with the other field initializers before any
     * constructor body runs.
     */
    boolean clicked = false;
}
