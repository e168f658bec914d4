/*
 * Exercises AdAggregator through BannerAggregator, a subclass that treats every WebView as a
 * banner, against a LocalServer that is started on a temporary folder before each test and stopped
 * afterwards. Banners are registered under their WebView address with addBannerInfo. They are then
 * reported through impressions, through unseen and old banner sweeps, or when their activity is
 * destroyed. sentBrandSafetyEvents sends the app to the background and reads the BrandSafety
 * events from the first batch posted to the events endpoint. The last test stores banner bitmaps
 * under a cap of one image, cleans an uploaded one and restores the rest in a fresh aggregator.
 */
package com.safedk.android.analytics.brandsafety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfo;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.partials.DORLEBEXNetworkBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.LocalServer;

/**
 * Banners tracked by a caller's AdAggregator: reported as BrandSafetyEvents to SafeDK's server,
 * their images stored under a cap and cleaned.
 */
@RunWith(RobolectricTestRunner.class)
public class AdAggregatorTest {

    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    /**
     * Receives SafeDK's event uploads; started before each test and stopped after it.
     */
    private LocalServer server;

    /** The caller's aggregator: every web view it is shown is a banner. */
    static class BannerAggregator extends AdAggregator {
        /**
         * Passes the image cap and the pending creatives through, with 1000 as the second argument
         * and BANNER as the ad type.
         */
        BannerAggregator(int maxImagesToStore, Map<String, CreativeInfo> pendingCreativeInfos) {
            super(maxImagesToStore, 1000, BrandSafetyUtils.AdType.BANNER, pendingCreativeInfos);
        }

        public BrandSafetyUtils.AdType identifyAd(View view) {
            // Any view that is not a WebView is not an ad, so null is returned for it.
            return view instanceof WebView ? BrandSafetyUtils.AdType.BANNER : null;
        }

        public BrandSafetyUtils.AdType identifyAdProportions(float imageWidth, float imageHeight) {
            return BrandSafetyUtils.AdType.BANNER;
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new LocalServer(files.getRoot()).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The brand safety events that reach SafeDK's server when the app goes to the background. */
    private List<JSONObject> sentBrandSafetyEvents() throws Exception {
        // Going to the background makes StatsCollector send its queued events. The upload does not
        // finish within the call, so this polls every 50 ms for up to 100 tries, about five
        // seconds, and get(0) then throws if nothing arrived.
        StatsCollector.getInstance().onBackground();
        for (int wait = 0; server.requestsTo("/api/v1/events").isEmpty() && wait < 100; wait++) {
            Thread.sleep(50);
        }
        List<JSONObject> sent = new ArrayList<JSONObject>();
        // Only the first posted batch is read, and any event in it that is not of type BrandSafety
        // is skipped.
        JSONArray events = new JSONObject(server.requestsTo("/api/v1/events").get(0).body).getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("type").equals("BrandSafety")) {
                sent.add(events.getJSONObject(i));
            }
        }
        return sent;
    }

    private static BannerInfo banner(String hash, String sdk, WebView webView, Activity activity) {
        // Builds a BannerInfo keyed the way the aggregator looks banners up: the address taken
        // from the WebView's toString, and the name part of the activity's toString.
        return new BannerInfo(hash, sdk, BrandSafetyUtils.getWebViewAddress(webView.toString()),
                BrandSafetyUtils.getActivityNamePart(activity.toString(), true), activity.getClass().getName(), BrandSafetyUtils.AdType.BANNER);
    }

    @Test
    public void bannerImpressionAndClickAreReportedOnceEachWithTheCreativeItsWebViewLoaded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers an ad response under "com.vungle", so the creative can be matched when the
        // WebView loads HTML that links to its callToActionDest.
        CreativeInfoManager.onAdFetched("com.vungle", "{\"id\":\"banner-ad\",\"campaign\":\"c|banner-creative|x\","
                + "\"callToActionDest\":\"http://store.example/banner\"}", null);
        WebView webView = new WebView(activity);
        DORLEBEXNetworkBridge.webviewLoadDataWithBaseURL(webView, null, "<a href=\"http://store.example/banner\">play</a>", "text/html", "utf-8", null);

        BannerAggregator aggregator = new BannerAggregator(5, CreativeInfoManager.getPendingCreativeInfos());
        BannerInfo banner = banner("hash-1", "com.dorlebex", webView, activity);
        aggregator.addBannerInfo(banner.webViewAddress, banner);
        aggregator.reportBannerImpression(banner);
        // The repeated impression of the same banner adds no event.
        aggregator.reportBannerImpression(banner);
        // A touch on the banner's WebView finds and returns the matching BannerInfo.
        assertSame(banner, aggregator.setBannerTouchedTimestamp(webView, System.currentTimeMillis()));
        banner.setIsClicked(true);
        aggregator.onActivityDestroyed(activity.toString());
        aggregator.reportBannerImpression(banner);

        List<JSONObject> sent = sentBrandSafetyEvents();
        // Two events in all: the first impression, not yet clicked, and a later report that is
        // both clicked and touched.
        assertEquals(2, sent.size());
        // creativeId is the middle field of the campaign "c|banner-creative|x".
        assertEquals("banner-creative", sent.get(0).getString("creativeId"));
        assertEquals("http://store.example/banner", sent.get(0).getString("clickUrl"));
        assertFalse(sent.get(0).getBoolean("clicked"));
        assertTrue(sent.get(1).getBoolean("clicked"));
        assertTrue(sent.get(1).getBoolean("touched"));
        assertTrue(aggregator.getBannerInfosMap().isEmpty());
    }

    @Test
    public void unseenAndOldBannersAreReportedButNotThoseOfAnUnknownSdk() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAggregator aggregator = new BannerAggregator(5, CreativeInfoManager.getPendingCreativeInfos());
        WebView shown = new WebView(activity);
        WebView gone = new WebView(activity);
        BannerInfo stillShown = banner("hash-shown", "com.dorlebex", shown, activity);
        aggregator.addBannerInfo(stillShown.webViewAddress, stillShown);
        BannerInfo unknown = banner("hash-unknown", "unknown", gone, activity);
        aggregator.addBannerInfo(unknown.webViewAddress, unknown);

        // Only the still-shown banner is listed as visible in its activity, so the unknown-SDK
        // banner is swept out of the map and one banner remains.
        aggregator.reportUnseenBanners(Collections.singletonList(new Pair<String, BrandSafetyUtils.AdType>(
                stillShown.webViewAddress, BrandSafetyUtils.AdType.BANNER)), stillShown.activityAddress);
        assertEquals(1, aggregator.getBannerInfosMap().size());
        // A limit of -1 counts every remaining banner as old and empties the map, and only the
        // known SDK's banner produces an event.
        aggregator.reportOldBanners(-1);
        assertTrue(aggregator.getBannerInfosMap().isEmpty());

        List<JSONObject> sent = sentBrandSafetyEvents();
        assertEquals(1, sent.size());
        assertEquals("hash-shown", sent.get(0).getString("hash"));
    }

    @Test
    public void bannerImagesAreStoredUnderTheCapCleanedAfterUploadAndRestored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // With a cap of one stored image, the second banner's bitmap is not written and its file
        // name stays empty.
        BannerAggregator aggregator = new BannerAggregator(1, CreativeInfoManager.getPendingCreativeInfos());
        BannerInfo first = banner("hash-a", "com.dorlebex", new WebView(activity), activity);
        BannerInfo second = banner("hash-b", "tv.superawesome", new WebView(activity), activity);

        aggregator.saveBannerBitmapToFile(first, bitmap, "hash-a", "com.dorlebex");
        aggregator.saveBannerBitmapToFile(second, bitmap, "hash-b", "tv.superawesome");
        assertEquals(Collections.singleton("hash-a"), aggregator.getBannersToReport());
        assertTrue(new File(first.getFileName()).isFile());
        assertTrue(first.getFileSizeKB() > 0);
        assertEquals("", second.getFileName());

        // Cleaning the uploaded hash deletes its file, and storing it again does not put it back
        // on the report set.
        assertTrue(aggregator.clean("hash-a"));
        assertFalse(new File(first.getFileName()).exists());
        aggregator.saveBannerBitmapToFile(first, bitmap, "hash-a", "com.dorlebex");
        assertTrue(aggregator.getBannersToReport().isEmpty());
        // With the cap freed by the cleaning, the second banner's image is written this time.
        aggregator.saveBannerBitmapToFile(second, bitmap, "hash-b", "tv.superawesome");

        // A new aggregator rebuilds its upload list from the stored files, including the SDK each
        // image belongs to.
        BannerAggregator restarted = new BannerAggregator(1, CreativeInfoManager.getPendingCreativeInfos());
        restarted.restoreImagesForUpload();
        assertEquals("tv.superawesome", restarted.getBannerToUpoad("hash-b").getSdk());
    }
}
