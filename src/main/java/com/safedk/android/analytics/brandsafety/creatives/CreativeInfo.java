/*
 * Carries what was pulled out of one ad creative: ad type, ad id, creative and DSP creative ids,
 * and click and video URLs. Placement id, content hash and webview address are set later through
 * setters. The fields are package-private, so discovery classes in this package can also read or
 * fill them directly.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;

public class CreativeInfo {

    /**
     * True only when built by the five-argument constructor. The empty constructor leaves it
     * false, with every string null and contentHashCode 0.
     */
    boolean fill = false;

    BrandSafetyUtils.AdType adType;

    String id;

    String creativeId;

    String dspCreativeId;
    String clickUrl;
    String videoUrl;

    String placementId;
    int contentHashCode;

    String webViewAddress;

    public CreativeInfo() {}

    public CreativeInfo(BrandSafetyUtils.AdType adType, String id, String creativeId, String clickUrl, String videoUrl) {
        this.adType = adType;
        this.id = id;
        this.creativeId = creativeId;
        this.clickUrl = clickUrl;
        this.videoUrl = videoUrl;
        this.fill = true;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setContentHashCode(int contentHashCode) {
        this.contentHashCode = contentHashCode;
    }

    public void setWebViewAddress(String webviewAddress) {
        this.webViewAddress = webviewAddress;
    }

    public void setDspCreativeId(String dspCreativeId) {
        this.dspCreativeId = dspCreativeId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getContentHashCode() {
        return contentHashCode;
    }

    public String getWebViewAddress() {
        return webViewAddress;
    }

    public BrandSafetyUtils.AdType getAdType() {
        return adType;
    }

    public String getId() {
        return id;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getDspCreativeId() {
        return dspCreativeId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public String toString() {
        // Prints only three fields; ad type, ad id, DSP id, video URL, placement id and hash are
        // left out.
        return "creative id: " + creativeId + " click url: " + clickUrl + " webView address: " + webViewAddress;
    }
}
