/*
 * Parses an ad-request response from one ad network into a CreativeInfo. It also registers some of
 * the response's tracking URLs with CreativeInfoManager so that later GET requests to them can be
 * followed. generateInfo needs a non-empty id and a callToActionDest. The creative id, video URL
 * and tracking URLs are optional, and a failure on any of them is only logged. getAdIdFromStream
 * reads the event_id query parameter from a URL-like string rather than from JSON. No state is
 * kept between calls.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import android.text.TextUtils;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VungleDiscovery implements AdNetworkDiscovery {

    private static final String TAG = "VungleDiscovery";

    private static final String ID = "id";
    private static final String CAMPAIGN = "campaign";
    private static final String CALL_TO_ACT_DEST = "callToActionDest";
    private static final String URL = "url";
    private static final String TPAT = "tpat";

    private static final String CHECKPOINT0 = "checkpoint.0";
    private static final String CHECKPOINT025 = "checkpoint.25";

    private static final String PLAY_PERCENTAGE = "play_percentage";
    private static final String CHECKPOINT = "checkpoint";
    private static final String URLS = "urls";

    @Override
    public List<String> registerInputStreamUrls() {
        return Arrays.asList("http://api.vungle.com/api/v4/requestAd",
                             "https://api.vungle.com/api/v4/requestAd");
    }

    /**
     * Only the request endpoints above are registered; no output streams or GET prefixes are
     * watched for this network.
     */
    @Override
    public List<String> registerOutputStreamUrls() {
        return Arrays.asList();
    }

    @Override
    public List<String> reigsterGetUrlPrefixes() {
        return Arrays.asList();
    }

    @Override
    public List<CreativeInfo> generateInfo(String value, Map<String, List<String>> requestHeaders) {

        try {
            JSONObject obj = new JSONObject(value);
            String adId = obj.getString(ID);

            // An empty id returns null without logging, and a missing id key throws and also ends
            // in null.
            if (!TextUtils.isEmpty(adId)) {
                // Unlike the later fields, a missing callToActionDest aborts the whole parse.
                String callToActDest = obj.getString(CALL_TO_ACT_DEST);
                String creativeId = null;
                try {
                    String campaign = obj.getString(CAMPAIGN);
                    // The campaign string is split on '|' and the second piece is taken; for
                    // example, "a|b|c" gives "b".
                    creativeId = campaign.split("\\|")[1];
                }
                catch (JSONException ex) {
                    Logger.e(TAG, ex.getMessage());
                }

                String videoUrl = null;
                try {
                    videoUrl = obj.getString(URL);
                }
                catch (JSONException ex) {
                    Logger.e(TAG, ex.getMessage());
                    Logger.e(TAG, value);
                }

                // Tracking URLs are registered as a side effect before the info is returned. A bad
                // tpat block is logged, and the CreativeInfo is still returned.
                try {
                    JSONObject tpat = new JSONObject(obj.getString(TPAT));

                    if (tpat.has(PLAY_PERCENTAGE)) {
                        JSONArray playPercentages = new JSONArray(tpat.getString(PLAY_PERCENTAGE));
                        for (int i = 0; i < playPercentages.length(); i++) {
                            JSONObject playPercentage = playPercentages.getJSONObject(i);
                            // Only checkpoints below halfway are followed. With checkpoints 0,
                            // 0.25, 0.5 and 0.75, the first URL of the 0 and 0.25 entries is
                            // registered and the rest are skipped. An entry with an empty urls
                            // array registers nothing.
                            if (playPercentage.getDouble(CHECKPOINT) < 0.5) {
                                JSONArray urls = new JSONArray(playPercentage.getString(URLS));
                                if (urls.length() > 0) {
                                    CreativeInfoManager.registerGetUrlToFollow(urls.getString(0));
                                }
                            }
                        }
                    }
                    else {
                        // Without a play_percentage list, the named 0% and 25% keys are used
                        // instead, each one checked separately.
                        if (tpat.has(CHECKPOINT0)) {
                            CreativeInfoManager.registerGetUrlToFollow(tpat.getString(CHECKPOINT0));
                        }
                        if (tpat.has(CHECKPOINT025)) {
                            CreativeInfoManager.registerGetUrlToFollow(tpat.getString(CHECKPOINT025));
                        }
                    }
                }
                catch (JSONException ex) {
                    Logger.e(TAG, ex.getMessage());
                    Logger.e(TAG, value);
                }

                Logger.d(TAG, "id = " + adId);
                Logger.d(TAG, "callToActDest = " + callToActDest);
                Logger.d(TAG, "creativeId = " + creativeId);
                Logger.d(TAG, "videoUrl = " + videoUrl);

                // The result is always tagged INTERSTITIAL, and callToActionDest becomes its click
                // URL.
                return Arrays.asList(new CreativeInfo(BrandSafetyUtils.AdType.INTERSTITIAL, adId, creativeId, callToActDest, videoUrl));
            }
        }
        catch (JSONException ex) {
            Logger.e(TAG, ex.getMessage());
            Logger.e(TAG, value);
        }
        return null;
    }

    @Override
    public String getAdIdFromStream(String value) {
        String eventId = null;
        // Splitting on '?' and '&' yields the path and each query pair. For example,
        // "path?a=1&event_id=42" gives "path", "a=1" and "event_id=42", and "42" is returned. The
        // result is null if no pair starts with event_id=.
        String[] parts = value.split("[?&]");

        for (String part : parts) {
            if (part.startsWith("event_id=")) {
                eventId = part.replace("event_id=", "");
                break;
            }
        }

        return eventId;
    }
}
