package com.safedk.android.analytics.brandsafety.creatives;

import java.util.List;
import java.util.Map;

/**
 * One ad network's discovery: the URLs of its traffic that CreativeInfoManager follows, and how
 * its texts turn into creatives and ad ids.
 */
public interface AdNetworkDiscovery {

    /**
     * URLs whose responses hold the network's ads.
     */
    List<String> registerInputStreamUrls();

    /**
     * URLs whose request bodies name the ad being shown.
     */
    List<String> registerOutputStreamUrls();

    /**
     * Prefixes of GET URLs that name the ad being shown.
     */
    List<String> reigsterGetUrlPrefixes();

    /**
     * The creatives of an ad response, or null when it holds none.
     */
    List<CreativeInfo> generateInfo(String bufferValue, Map<String, List<String>> requestHeaders);

    /**
     * The ad id that a followed request's URL or body names, or null.
     */
    String getAdIdFromStream(String bufferValue);
}
