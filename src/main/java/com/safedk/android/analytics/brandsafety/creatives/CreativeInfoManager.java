/*
 * Links ad network traffic to the creatives it delivers, using a fixed registry of discoveries
 * keyed by SDK package. Follow calls wrap streams whose URLs match a discovery's prefixes. An ad
 * response's text then reaches onAdFetched, where the discovery turns it into CreativeInfos stored
 * by ad id. Show requests, whether written bodies or GET URLs, are turned back into ad ids and
 * checked against those stored creatives. Web view loads are matched by creative id, click URL or
 * video URL and parked in a pending map keyed by web view address. All state is static and held in
 * concurrent collections, with no extra locking.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.internal.SafeDKInputStream;
import com.safedk.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creative discovery over the traffic the network bridges see. Each ad network's discovery
 * registers its URLs: a response from one of its ad URLs is read through a SafeDKInputStream, whose
 * text that discovery turns into CreativeInfos, kept by ad id; a request that shows an ad (a body
 * written to a show URL, a GET of a followed URL or prefix) names the ad id of a kept creative; HTML
 * loaded into a web view that holds a kept creative ties it to that web view, for the banners.
 * A registered URL belongs to its discovery's SDK, whichever bridge made the request.
 */
public class CreativeInfoManager {
    private static final String TAG = "CreativeInfoManager";

    /**
     * The map is filled only in the static block and only read afterwards. Its insertion order
     * decides which discovery wins when several match a URL. The key is used as the SDK name of
     * everything that discovery finds.
     */
    private static final Map<String, AdNetworkDiscovery> discoveries = new LinkedHashMap<String, AdNetworkDiscovery>();

    static {
        discoveries.put("com.vungle", new VungleDiscovery());
        discoveries.put("com.chartboost", new ChartboostDiscovery());
    }

    /**
     * These are exact URLs, unlike the prefixes that the discoveries register. Entries are added
     * but never removed here.
     */
    private static final Set<String> getUrlsToFollow = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Keyed by CreativeInfo.getId(). A later creative with the same id replaces the earlier one.
     */
    private static final Map<String, CreativeInfo> creativeInfos = new ConcurrentHashMap<String, CreativeInfo>();
    /**
     * Keyed by web view address. A later creative tied to the same web view replaces the earlier
     * one.
     */
    private static final Map<String, CreativeInfo> pendingCreativeInfos = new ConcurrentHashMap<String, CreativeInfo>();

    /**
     * The stream, read through a SafeDKInputStream when a discovery registered the URL.
     */
    public static InputStream followInputStreamIfNeeded(String sdk, String url, InputStream stream) {
        for (Map.Entry<String, AdNetworkDiscovery> entry : discoveries.entrySet()) {
            // The first discovery with a matching prefix wraps the stream, and the wrapper is
            // labelled with that discovery's key, not with the calling sdk.
            if (startsWithAny(url, entry.getValue().registerInputStreamUrls())) {
                Logger.d(TAG, sdk + " reads an ad response of " + entry.getKey() + ": " + url);
                return new SafeDKInputStream(entry.getKey(), stream);
            }
        }
        return stream;
    }

    /**
     * The stream, its written text kept when a discovery registered the URL: on close, that
     * discovery reads the ad id the text names.
     */
    public static OutputStream followOutputStreamIfNeeded(String sdk, String url, OutputStream stream) {
        for (Map.Entry<String, AdNetworkDiscovery> entry : discoveries.entrySet()) {
            if (startsWithAny(url, entry.getValue().registerOutputStreamUrls())) {
                final String discoverySdk = entry.getKey();
                final AdNetworkDiscovery discovery = entry.getValue();
                // A copy of everything written is held in memory until close, so a show request's
                // whole body can be parsed at once.
                final ByteArrayOutputStream written = new ByteArrayOutputStream();
                return new FilterOutputStream(stream) {
                    @Override
                    public void write(int b) throws IOException {
                        // The real stream is written first, so if it throws, the byte never enters
                        // the copy. The copy holds only what actually reached the stream.
                        out.write(b);
                        written.write(b);
                    }

                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        out.write(b, off, len);
                        written.write(b, off, len);
                    }

                    @Override
                    public void close() throws IOException {
                        // super.close() flushes and closes the real stream first. If that throws,
                        // no ad id is read. toString() decodes the copy with the platform's
                        // default charset.
                        super.close();
                        onAdShown(discoverySdk, discovery.getAdIdFromStream(written.toString()));
                    }
                };
            }
        }
        return stream;
    }

    /**
     * A GET of a followed URL, or of a URL with a discovery's prefix, names the ad being shown.
     */
    public static void readGetUrlIfNeeded(String sdk, String url, Map<String, List<String>> headers) {
        // A URL registered through registerGetUrlToFollow is offered to every discovery, whatever
        // its prefixes.
        boolean followed = getUrlsToFollow.contains(url);
        for (Map.Entry<String, AdNetworkDiscovery> entry : discoveries.entrySet()) {
            AdNetworkDiscovery discovery = entry.getValue();
            if (followed || startsWithAny(url, discovery.reigsterGetUrlPrefixes())) {
                String adId = discovery.getAdIdFromStream(url);
                // An id that no stored creative has does not stop the search; the next discovery
                // gets a try, and the first hit ends the call.
                if (adId != null && creativeInfos.containsKey(adId)) {
                    onAdShown(entry.getKey(), adId);
                    return;
                }
            }
        }
    }

    public static void registerGetUrlToFollow(String url) {
        Logger.d(TAG, "following " + url);
        getUrlsToFollow.add(url);
    }

    /**
     * Runs the SDK's discovery on the text of an ad response and keeps the creatives it makes.
     */
    public static void onAdFetched(String sdk, String text, Map<String, List<String>> headers) {
        // The sdk must equal a discovery key exactly, such as the key the SafeDKInputStream was
        // labelled with. Any other value is ignored.
        AdNetworkDiscovery discovery = discoveries.get(sdk);
        if (discovery == null) {
            return;
        }
        List<CreativeInfo> infos = discovery.generateInfo(text, headers);
        if (infos != null) {
            for (CreativeInfo creativeInfo : infos) {
                Logger.d(TAG, sdk + " creative: " + creativeInfo);
                creativeInfos.put(creativeInfo.getId(), creativeInfo);
            }
        }
    }

    /**
     * Ties the kept creative that the data holds (its creative id, click or video URL) to the web
     * view, as a pending creative info of that web view's banner, keyed by the web view's address
     * as AdAggregator looks it up (the bridges hand in the web view's toString()).
     */
    public static void onDataLoadedToWebView(String data, String webView) {
        String webViewAddress = BrandSafetyUtils.getWebViewAddress(webView);
        // The first stored creative found in the data wins. ConcurrentHashMap has no fixed
        // iteration order, so when two creatives both match, either one may be tied.
        for (CreativeInfo creativeInfo : creativeInfos.values()) {
            if (holds(data, creativeInfo.getCreativeId()) || holds(data, creativeInfo.getClickUrl())
                    || holds(data, creativeInfo.getVideoUrl())) {
                // The address is recorded on the creative itself as well as being used as the key
                // of the pending map.
                creativeInfo.setWebViewAddress(webViewAddress);
                pendingCreativeInfos.put(webViewAddress, creativeInfo);
                Logger.d(TAG, "web view data holds creative: " + creativeInfo);
                return;
            }
        }
    }

    /**
     * The creatives tied to a web view, by web view address, that no banner has taken yet.
     */
    public static Map<String, CreativeInfo> getPendingCreativeInfos() {
        // This is the live map, not a copy, so entries a caller removes are gone here too.
        return pendingCreativeInfos;
    }

    private static void onAdShown(String sdk, String adId) {
        // A null id, or an id with no stored creative, does nothing. A known id is only logged.
        CreativeInfo creativeInfo = adId == null ? null : creativeInfos.get(adId);
        if (creativeInfo != null) {
            Logger.d(TAG, sdk + " shows ad " + adId + ": " + creativeInfo);
        }
    }

    private static boolean holds(String data, String value) {
        // Empty values are skipped because every string contains the empty string, which would tie
        // any creative with a blank field to any data.
        return data != null && value != null && !value.isEmpty() && data.contains(value);
    }

    /**
     * An empty prefix list never matches.
     */
    private static boolean startsWithAny(String url, List<String> prefixes) {
        for (String prefix : prefixes) {
            if (url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
