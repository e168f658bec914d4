/*
 * Tracks detected ad banners of one ad type, keyed by web view address, and turns them into
 * brand-safety events for StatsCollector. Banners enter through addBannerInfo and pick up creative
 * data either at once via setCreativeInfoDetails or later from the shared pendingCreativeInfos
 * map. They leave bannerInfosMap when their web view disappears, their activity is destroyed or
 * they grow too old, and each of these exits goes through reportBannerImpression. Separately,
 * screenshots are saved to files and queued in bannersToUpload, capped at maxImagesToStore, until
 * clean deletes the file and records the hash so it is never saved again.
 */
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfo;
import com.safedk.android.analytics.events.BrandSafetyEvent;
import com.safedk.android.analytics.reporters.CrashReporter;
import com.safedk.android.internal.LifecycleManager;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Analyze views hierarchy to detect possible banner views.
 * Each SDK will inherit it's own AdAggregator
 */
public abstract class AdAggregator {

    /**
     * Uses the simple name of AdAggregator itself rather than the subclass, so every subclass logs
     * under this tag unless it overrides getTag.
     */
    private final String TAG = AdAggregator.class.getSimpleName();

    private int maxImagesToStore;
    private long touchThreshold;
    /**
     * Hashes whose stored files were already cleaned; backed by a ConcurrentHashMap, so concurrent
     * reads and writes need no external locking.
     */
    private Set<String> reportedBanners = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Queued banner images keyed by hash; its size is what the maxImagesToStore cap is checked
     * against.
     */
    private Map<String, BannerInfo> bannersToUpload = new ConcurrentHashMap<>();
    /**
     * Live banners keyed by web view address; the iterators in reportUnseenBanners,
     * reportOldBanners and onActivityDestroyed remove entries right after reporting them.
     */
    private Map<String, BannerInfo> bannerInfosMap = new HashMap<>();
    private BrandSafetyUtils.AdType adType;
    /**
     * Stored by reference from the constructor, so entries removed here are removed from the
     * caller's map too; looked up by web view address when a banner is added or reported.
     */
    private final Map<String, CreativeInfo> pendingCreativeInfos;

    public AdAggregator(int maxImagesToStore, long touchThreshold, BrandSafetyUtils.AdType adType, Map<String, CreativeInfo> pendingCreativeInfos) {
        this.maxImagesToStore = maxImagesToStore;
        this.touchThreshold = touchThreshold;
        this.adType = adType;
        this.pendingCreativeInfos = pendingCreativeInfos;
    }

    /**
     * Abstract methods, to be implemented by concrete aggregator
     */
    abstract public BrandSafetyUtils.AdType identifyAd(View view);

    abstract public BrandSafetyUtils.AdType identifyAdProportions(float imageWidth, float imageHeight);

    /**
     * Rebuilds the upload queue from images BrandSafetyUtils already saved for this ad type,
     * taking only the first maxImagesToStore. For example, 8 restored images with a cap of 5 queue
     * the first 5. Entries are keyed by hash, so two restored images with the same hash leave one
     * entry.
     */
    public void restoreImagesForUpload() {
        List<BrandSafetyUtils.ImageInfo> bannersForUpload = BrandSafetyUtils.restoreImagesForUpload(adType);

        int numImages;

        if (bannersForUpload.size() > maxImagesToStore) {
            numImages = maxImagesToStore;
        } else {
            numImages = bannersForUpload.size();
        }

        for (int i = 0; i < numImages; ++i) {  //queue is limited in size
            BrandSafetyUtils.ImageInfo imageToUpload = bannersForUpload.get(i);
            BannerInfo bannerInfo = new BannerInfo(imageToUpload.getHash(), imageToUpload.getSdk(),
                    imageToUpload.getFileName(), adType);
            bannersToUpload.put(imageToUpload.getHash(), bannerInfo);
            Logger.d(getTag(), "restored banner to upload later: " + bannerInfo.toString());
        }
    }

    public Map<String, BannerInfo> getBannerInfosMap() {
        return bannerInfosMap;
    }

    /**
     * Pending creative data is attached before the put, so the stored banner is already complete.
     * A second banner for the same web view address replaces the first without reporting it.
     */
    public void addBannerInfo(String currentWebViewAddress, BannerInfo bannerInfo) {
        Logger.d(getTag(), "found banner: " + bannerInfo);

        // check if we have pending creative info for this banner
        tryToAttachPendingCreativeInfos(bannerInfo);
        bannerInfosMap.put(currentWebViewAddress, bannerInfo);
    }

    public BannerInfo getBannerInfo(String currentWebViewAddress) {
        return bannerInfosMap.get(currentWebViewAddress);
    }

    /**
     * True if any banner of that activity still waits for a second screenshot; false when the map
     * is empty.
     */
    public boolean haveBannersWithoutSecondPicture(String activityAddress) {

        for (BannerInfo bannerInfo : bannerInfosMap.values()) {
            if (bannerInfo.shouldTakeSecondPicture &&
                    bannerInfo.activityAddress.equals(activityAddress)) {
                return true;
            }
        }

        return false;
    }

    public Set<String> getBannersToReport() {
        return bannersToUpload.keySet();
    }

    /**
     * Saves only while fewer than maxImagesToStore banners are queued and the hash was never
     * cleaned. For example, with a cap of 3 and 3 queued, nothing is written until clean frees a
     * slot.
     */
    public void saveBannerBitmapToFile(BannerInfo lastSeenBanner, Bitmap bitmap, String hash, String sdk) {
        if (bannersToUpload.size() < maxImagesToStore && !reportedBanners.contains(hash)) {  // if we have space to add more images:
            Logger.d(getTag(), "Saving banner " + hash + " to file");

            String fileName = BrandSafetyUtils.saveToFile(bitmap, lastSeenBanner.adType, hash, sdk);
            lastSeenBanner.setFileName(fileName);
            lastSeenBanner.setFileSizeKB(BrandSafetyUtils.getFileSizeInKB(fileName));
            // add to the "in store" banners queue
            bannersToUpload.put(lastSeenBanner.getHashValue(), lastSeenBanner);
        } else {
            Logger.d(getTag(), "Not saving file for banner " + hash);
            if (reportedBanners.contains(hash)) {
                Logger.d(getTag(), "Banner " + hash + " was already reported");
            } else {
                Logger.d(getTag(), "Waiting to report stored banners: " + bannersToUpload.keySet());
            }
        }
    }

    /**
     * Reports the banners of the given activity whose web views are not in the given list of
     * currently seen web views; those banners are considered as no longer visible.
     */
    public void reportUnseenBanners(List<Pair<String, BrandSafetyUtils.AdType>> currentWebViewAddressesPairs, String activityAddress) {
        // Addresses are collected first so each banner can be checked by membership. The activity
        // must also match, so banners of other activities survive even when their web view is
        // absent.
        Iterator<Map.Entry<String, BannerInfo>> it = bannerInfosMap.entrySet().iterator();
        List<String> currentWebAddresses = new ArrayList<>();
        for (Pair<String, BrandSafetyUtils.AdType> pair : currentWebViewAddressesPairs) {
            currentWebAddresses.add(pair.first);
        }

        if (it.hasNext()) {
            Logger.d(getTag(), "report unseen banners, with activity address: " + activityAddress);
        }

        while (it.hasNext()) {
            Map.Entry<String, BannerInfo> entry = it.next();
            BannerInfo bannerInfo = entry.getValue();

            if (!currentWebAddresses.contains(bannerInfo.webViewAddress) && activityAddress.equals(bannerInfo.activityAddress)) {  // only for current activity and missing webview
                reportBannerImpression(entry.getValue());
                // Removing through the iterator keeps the ongoing iteration valid, where a direct
                // map removal would make the next call fail with ConcurrentModificationException.
                it.remove();
            }
        }
    }

    /**
     * Reports and removes the banners whose impression is older than the given number of milliseconds.
     */
    public void reportOldBanners(int diffToDeleteFrom) {
        Iterator<Map.Entry<String, BannerInfo>> it = bannerInfosMap.entrySet().iterator();
        long now = System.currentTimeMillis();

        while (it.hasNext()) {
            Map.Entry<String, BannerInfo> entry = it.next();
            BannerInfo bannerInfo = entry.getValue();
            // Age in milliseconds since the AdInfo was constructed.
            long diff = now - bannerInfo.getImpressionTimestamp();

            // Strictly greater: with diffToDeleteFrom 60000, a banner aged 90000 ms is reported
            // and removed, while one aged exactly 60000 ms stays.
            if (diff > diffToDeleteFrom) {
                Logger.d(getTag(), "cleaning banner info: " + String.valueOf(entry.getValue()));
                reportBannerImpression(entry.getValue());
                it.remove();
            }
        }
    }

    /**
     * When a banner is touched, remember the time of touch event.
     */
    public BannerInfo setBannerTouchedTimestamp(WebView wv, long timestampTouched) {
        // The address parsed from the web view's toString is compared with each banner's
        // webViewAddress. Only the first match gets the timestamp, and null means no tracked
        // banner matched.
        String crWebView = wv.toString();
        String webViewAddress = BrandSafetyUtils.getWebViewAddress(crWebView);
        BannerInfo bannerInfo;

        Iterator<BannerInfo> iterator = bannerInfosMap.values().iterator();

        while (iterator.hasNext()) {
            bannerInfo = iterator.next();

            if (bannerInfo.webViewAddress.equals(webViewAddress)) {
                Logger.d(getTag(), "setting timestamp " + timestampTouched + " on banner touch, webview address: " + webViewAddress);
                bannerInfo.setTouchTimestamp(timestampTouched);
                return bannerInfo;
            }
        }

        return null;
    }

    /**
     * When an activity is destroyed, report all the impressions (and clicks) we have in that activity.
     */
    public void onActivityDestroyed(String activityClass) {

        try {
            // A null activity class or an empty map skips the scan entirely.
            if (activityClass != null && bannerInfosMap.values().size() > 0) {
                String activityAddress = BrandSafetyUtils.getActivityNamePart(activityClass, true);

                Iterator<Map.Entry<String, BannerInfo>> it = bannerInfosMap.entrySet().iterator();

                while (it.hasNext()) {         // going over all the known banner info objects.
                    Map.Entry<String, BannerInfo> entry = it.next();
                    BannerInfo bannerInfo = entry.getValue();

                    if (activityAddress.equals(bannerInfo.activityAddress)) {    // only for destroyed activity
                        reportBannerImpression(entry.getValue());  // report
                        it.remove();
                    }
                }
            }
        } catch (Throwable e) {
            // NullPointerExceptions are swallowed silently; any other Throwable is logged and
            // passed to CrashReporter, and the method still returns normally.
            if (! (e instanceof NullPointerException)) {
                Logger.e(getTag(), "Failed while scanning the screen for banners", e);
                new CrashReporter().caughtException(e);
            }
        }

    }

    public void reportBannerImpression(BannerInfo lastSeenBanner) {
        if (lastSeenBanner != null) {
            // wait for more data from creatives (in case data wasn't received yet)
            tryToAttachPendingCreativeInfos(lastSeenBanner);

// if sdk is unknown, sdk is empty or sdk is null, remove from hashmap, and dont report.
            if (lastSeenBanner.getSdk() == null || lastSeenBanner.getSdk().equals("unknown") ||
                    lastSeenBanner.getSdk().isEmpty()) {
                Logger.d(TAG, "report banner - unknown sdk: " + lastSeenBanner.toString() + ". NOT REPORTING AND REMOVING");
                bannerInfosMap.remove(lastSeenBanner);
                return;
            }

            // After sending, both flags are set, so a later call for the same banner sends nothing
            // unless a click appears that was not yet reported.
            if (haveImpressionOrClickToReport(lastSeenBanner)) { // check if there's a need to report
                Logger.d(getTag(), "report banner: " + lastSeenBanner);

                // The hash is sent empty while the banner still waits for a second screenshot, and
                // the touched flag is a non-zero touchTimestamp. reportedImpression is read before
                // it is set below, so the first event for a banner carries false there.
                StatsCollector.getInstance().addBrandSafetyEvent(new BrandSafetyEvent(lastSeenBanner.getSdk(),
                        (lastSeenBanner.shouldTakeSecondPicture ? "" : lastSeenBanner.getHashValue()),
                        lastSeenBanner.adType.name(),
                        0,
                        lastSeenBanner.isClicked(),
                        lastSeenBanner.getClickUrl(),
                        lastSeenBanner.getCreativeId(),
                        lastSeenBanner.getDspCreativeId(),
                        lastSeenBanner.getVideoUrl(),
                        lastSeenBanner.getPlacementId(),
                        lastSeenBanner.isInternalBrowser(),
                        false,
                        0L,
                        lastSeenBanner.getFileSizeKB(),
                        0,
                        0L,
                        lastSeenBanner.shouldTakeSecondPicture,
                        (lastSeenBanner.touchTimestamp != 0L),
                        lastSeenBanner.reportedImpression,
                        lastSeenBanner.foregroundActivityName
                ));

                if (!lastSeenBanner.reportedImpression) {
                    lastSeenBanner.reportedImpression = true;
                }
                if (!lastSeenBanner.reportedClick && lastSeenBanner.isClicked()) {
                    lastSeenBanner.reportedClick = true;
                }
            }
        } else {
            Logger.d(getTag(), "Error: Reporting null banner");
        }

    }

    /**
     * Example: impression reported and clicked, but click not yet reported, gives true. Impression
     * reported with no click, or with the click also reported, gives false.
     */
    private boolean haveImpressionOrClickToReport(BannerInfo lastSeenBanner) {
        if ((!lastSeenBanner.reportedClick && lastSeenBanner.isClicked()) || !lastSeenBanner.reportedImpression) {   // banner has some unreported data - impression or click.
            return true;
        } else {
            Logger.d(getTag(), "Not reporting banner (impression and click was reported): " + lastSeenBanner);
            return false;
        }
    }

    /**
     * Consumes the pending entry, removing it after attaching so it is applied only once. Passing
     * isClicked() as inferClick leaves the clicked state unchanged.
     */
    private void tryToAttachPendingCreativeInfos(BannerInfo lastSeenBanner) {
        CreativeInfo creativeInfo = pendingCreativeInfos.get(lastSeenBanner.webViewAddress);

        if (creativeInfo != null) {
            Logger.d(getTag(), "attaching creative info: " + creativeInfo + " to banner info: " + lastSeenBanner);
            lastSeenBanner.setClickUrl(creativeInfo.getClickUrl(), lastSeenBanner.isClicked());
            lastSeenBanner.setCreativeId(creativeInfo.getCreativeId());
            lastSeenBanner.setPlacementId(creativeInfo.getPlacementId());
            pendingCreativeInfos.remove(lastSeenBanner.webViewAddress);
        }
    }


    public BannerInfo getBannerToUpoad(String imageToUpload) {
        return bannersToUpload.get(imageToUpload);
    }


    // Removes a stored banner and its file, and marks its hash as reported
    public boolean clean(String hashKey) {

        // Marks the hash reported before deleting the file, so saveBannerBitmapToFile refuses that
        // hash from then on; returns false when the hash is not queued.
        if (bannersToUpload.size() > 0 && bannersToUpload.containsKey(hashKey)) {
            Logger.d(getTag(), "Cleaning stored banner " + hashKey);
            reportedBanners.add(hashKey);
            BrandSafetyUtils.removeFile(bannersToUpload.get(hashKey).getFileName());
            bannersToUpload.remove(hashKey);
            return true;
        }
        return false;
    }

    /**
     * Creative info can come before or after tracking a banner.
     * If we have the relevant banner in the hash we can set it's information here.
     * Otherwise, pending creative infos are attached later to a newly detected banner.
     */
    public boolean setCreativeInfoDetails(CreativeInfo creativeInfo) {
        // Applies data only when a foreground activity exists and a banner is already tracked at
        // the creative's address. Passing false as inferClick leaves the click state untouched,
        // and pendingCreativeInfos is neither read nor changed here.
        boolean foundClickData = false;
        Activity foregroundActivity = LifecycleManager.getInstance().getForegroundActivity();

        if (foregroundActivity != null) {

            // find banner info that matches the creative's web view
            String wvAddress = creativeInfo.getWebViewAddress();
            if (wvAddress != null) {
                BannerInfo bannerInfo = bannerInfosMap.get(wvAddress);

                if (bannerInfo != null) {
                    bannerInfo.setClickUrl(creativeInfo.getClickUrl(), false);
                    bannerInfo.setCreativeId(creativeInfo.getCreativeId());
                    bannerInfo.setPlacementId(creativeInfo.getPlacementId());
                    Logger.d(getTag(), "set creative info: found banner info (attached data).  " + bannerInfo);
                    foundClickData = true;
                }
            }
        }
        return foundClickData;
    }


    public String getTag(){
        return TAG;
    }

    /**
     * Removes the second screenshot flag (and the hash) from the banners of the given activity.
     */
    public void removeSecondScreenshotFlag(String activityAddress) {
        // Clearing the hash means a later report for these banners sends an empty hash, even
        // though shouldTakeSecondPicture is now false.
        for (BannerInfo bannerInfo : bannerInfosMap.values()) {
            if (bannerInfo.activityAddress.equals(activityAddress) && bannerInfo.shouldTakeSecondPicture) {
                bannerInfo.shouldTakeSecondPicture = false;
                bannerInfo.setHashValue("");
            }
        }
    }

}
