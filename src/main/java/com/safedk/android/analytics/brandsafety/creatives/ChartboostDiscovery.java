/*
 * Parses ad-fetch responses from one ad network into a single CreativeInfo and reports fill or
 * no-fill to StatsCollector. generateInfo reads the status code. A status of 200 yields the ad id,
 * the click link, the creative id and, if one is found, a video URL. A status of 404 records a
 * no-fill event. Any other status, or JSON that fails at the top level, returns null.
 * getAdIdFromStream pulls only the ad_id field from a JSON buffer. The class keeps no state, so
 * its calls can come in any order.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.events.AdIntelligenceFillEvent;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartboostDiscovery implements AdNetworkDiscovery {

    private static final String TAG = "ChartboostDiscovery";

    /**
     * These are compared against the "status" field of the JSON body.
     */
    private static final String STATUS = "status";
    private static final int STATUS_NO_FILL = 404;
    private static final int STATUS_OK = 200;
    private static final String LINK = "link";
    private static final String AD_ID = "ad_id";

    private static final String CREATIVE_OBJ = "creative";
    private static final String CREATIVE_ID = "creative_id";

    private static final String WEBVIEW_OBJ = "webview";
    private static final String ELEMENTS_ARRAY = "elements";
    private static final String VALUE = "value";
    private static final String TYPE = "type";
    private static final String VIDEOS_TYPE = "videos";

    private static final String VIDEO_ID = "id";
    private static final String VIDEO_VIDEO = "video";

    @Override
    public List<String> registerInputStreamUrls() {
        // Fetch endpoints for interstitial, reward and inplay ads, in both the webview v2 paths
        // and the older paths.
        return Arrays.asList("https://live.chartboost.com/webview/v2/interstitial/get", "https://live.chartboost.com/webview/v2/reward/get",
                             "https://live.chartboost.com/webview/v2/inplay/get", "https://live.chartboost.com/interstitial/get",
                             "https://live.chartboost.com/reward/get", "https://live.chartboost.com/inplay/get");
    }

    @Override
    public List<String> registerOutputStreamUrls() {
        return Arrays.asList("https://live.chartboost.com/interstitial/show", "https://live.chartboost.com/reward/show",
                             "https://live.chartboost.com/inplay/show");
    }

    @Override
    public List<String> reigsterGetUrlPrefixes() {
        // No GET URL prefixes are watched for this network.
        return Arrays.asList();
    }

    @Override
    public List<CreativeInfo> generateInfo(String bufferValue, Map<String, List<String>> requestHeaders) {

        try {
            JSONObject obj = new JSONObject(bufferValue);
            int status = obj.getInt(STATUS);
            Logger.d(TAG, "status = " + status);
            if (status == STATUS_OK) {
                // link and ad_id are required. If either is missing, the JSONException jumps to
                // the outer catch and the method returns null even though the status was 200.
                String link = obj.getString(LINK);
                String adId = obj.getString(AD_ID);

                String creativeId = null;
                // The creative id is optional. A missing or malformed creative object is only
                // logged and leaves creativeId null, which also turns off the second video lookup
                // below.
                try {
                    JSONObject creativeObj = new JSONObject(obj.getString(CREATIVE_OBJ));
                    creativeId = creativeObj.getString(CREATIVE_ID);
                }
                catch (JSONException ex) {
                    Logger.e(TAG, ex.getMessage());
                }

                String videoUrl = null;
                try {
                    // Two layouts are tried in order. The first is a webview object whose elements
                    // list has an entry of type "videos", whose value is taken as the URL.
                    // Otherwise, in a top-level videos array, the first entry whose id starts with
                    // creativeId wins; for example, creativeId "abc" matches id "abc_720".
                    if (obj.has(WEBVIEW_OBJ)) {
                        JSONObject wbObj = new JSONObject(obj.getString(WEBVIEW_OBJ));
                        JSONArray elementsArr = new JSONArray(wbObj.getString(ELEMENTS_ARRAY));


                        for (int i = 0; i < elementsArr.length(); i++) {
                            JSONObject elementObj = elementsArr.getJSONObject(i);

                            if (elementObj.getString(TYPE).equals(VIDEOS_TYPE)) {
                                videoUrl = elementObj.getString(VALUE);
                                // Only the first matching element is used; later ones are ignored.
                                break;
                            }
                        }
                    }
                    else if (obj.has(VIDEOS_TYPE) && creativeId != null) {
                        JSONArray elementsArr = new JSONArray(obj.getString(VIDEOS_TYPE));
                        for (int i = 0; i < elementsArr.length(); i++) {
                            JSONObject elementObj = elementsArr.getJSONObject(i);
                            if (elementObj.getString(VIDEO_ID).startsWith(creativeId)) {
                                videoUrl = elementObj.getString(VIDEO_VIDEO);
                                break;
                            }
                        }
                    }
                }
                catch (JSONException ex) {
                    Logger.e(TAG, ex.getMessage());
                }


                Logger.d(TAG, "link = " + link);
                Logger.d(TAG, "ad_id = " + adId);
                Logger.d(TAG, "creative_id = " + creativeId);
                Logger.d(TAG, "video_url = " + videoUrl);

                // Fill is reported once for each successful parse, before the info is built.
                StatsCollector.getInstance().addBrandSafetyEvent(new AdIntelligenceFillEvent("com.chartboost", true));

                // The result is always tagged INTERSTITIAL, whichever endpoint served it, and this
                // constructor marks it as filled.
                return Arrays.asList(new CreativeInfo(BrandSafetyUtils.AdType.INTERSTITIAL, adId, creativeId, link, videoUrl));
            }
            else if (status == STATUS_NO_FILL) {
                StatsCollector.getInstance().addBrandSafetyEvent(new AdIntelligenceFillEvent("com.chartboost", false));
            }
        }
        catch (JSONException ex) {
            Logger.e(TAG, ex.getMessage());
        }
        return null;
    }

    @Override
    public String getAdIdFromStream(String bufferValue) {
        String adId = null;
        try {
            JSONObject obj = new JSONObject(bufferValue);
            // Returns null after logging when the buffer is not JSON or has no ad_id.
            adId = obj.getString(AD_ID);
        }
        catch (JSONException ex) {
            Logger.e(TAG, ex.getMessage());
        }
        return adId;
    }
}
