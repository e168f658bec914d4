/*
 * Follows ad responses from the network bridges into CreativeInfos, and the resulting events into
 * SafeDK's uploads, against a LocalServer that serves files from a temporary folder and records
 * every request. A response is either read through the bridges or handed to
 * CreativeInfoManager.followInputStreamIfNeeded. HTML later loaded into a WebView through
 * DORLEBEXNetworkBridge is matched against that response, and the match is kept as a pending
 * CreativeInfo keyed by the WebView's address. Background events from StatsCollector are then
 * polled for at the server's events endpoint.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.webkit.WebView;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.internal.SafeDKInputStream;
import com.safedk.android.internal.partials.AdobeAirNetworkBridge;
import com.safedk.android.internal.partials.DORLEBEXNetworkBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.LocalServer;

/**
 * Ad responses read through the network bridges becoming CreativeInfos, and the queued events
 * reaching SafeDK's server.
 */
@RunWith(RobolectricTestRunner.class)
public class CreativeDiscoveryTest {
    /**
     * The ad request URL; the server answers it with the file registered under its host and path.
     */
    private static final String VUNGLE_AD = "http://api.vungle.com/api/v4/requestAd";

    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    private LocalServer server;

    @Before
    public void startServer() throws IOException {
        server = new LocalServer(files.getRoot()).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Loads HTML through the bridge and returns the pending creative matched to this WebView, or
     * null when the HTML matches no known ad.
     */
    private static CreativeInfo loadIntoWebView(String html) {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        DORLEBEXNetworkBridge.webviewLoadDataWithBaseURL(webView, null, html, "text/html", "utf-8", null);
        return CreativeInfoManager.getPendingCreativeInfos().get(BrandSafetyUtils.getWebViewAddress(webView.toString()));
    }

    @Test
    public void vungleResponseThroughTheNetworkGateBecomesACreative() throws Exception {
        // The server serves this file for that host and path, so its parent directories must exist
        // before it is written.
        File response = server.file("api.vungle.com", "/api/v4/requestAd");
        response.getParentFile().mkdirs();
        Files.write(response.toPath(), ("{\"id\":\"ad-7\",\"campaign\":\"c|creative-42|x\","
                + "\"callToActionDest\":\"http://store.example/app\",\"url\":\"http://cdn.example/v.mp4\","
                + "\"tpat\":{\"checkpoint.0\":\"http://track.example/start?event_id=ad-7\"}}").getBytes(StandardCharsets.UTF_8));

        // With the "network" toggle off for "com.adobe", opening a connection throws and no
        // request reaches the server.
        SafeDK.start(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("deactivatedToggles", new JSONObject().put("com.adobe", new JSONArray().put("network"))));
        try {
            AdobeAirNetworkBridge.urlOpenConnection(new URL(VUNGLE_AD));
            fail("connection opened while the network is off");
        } catch (IOException expected) {
            assertTrue(server.requests.isEmpty());
        }

        SafeDK.start(RuntimeEnvironment.getApplication());
        // Once the toggle is back on, the response stream is wrapped in a SafeDKInputStream that
        // still yields the original bytes; it is read to the end and closed before the WebView
        // load that matches it.
        InputStream in = AdobeAirNetworkBridge.urlConnectionGetInputStream(AdobeAirNetworkBridge.urlOpenConnection(new URL(VUNGLE_AD)));
        assertTrue(in instanceof SafeDKInputStream);
        assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("ad-7"));
        in.close();

        // The video source matches the response's url field, and creativeId is the middle field of
        // "c|creative-42|x".
        CreativeInfo creative = loadIntoWebView("<video src=\"http://cdn.example/v.mp4\"></video>");
        assertEquals("ad-7", creative.getId());
        assertEquals("creative-42", creative.getCreativeId());
        assertEquals("http://store.example/app", creative.getClickUrl());

        // the checkpoint URL the response registered is followed: it names the ad being shown
        HttpURLConnection tracking = (HttpURLConnection) AdobeAirNetworkBridge.urlOpenConnection(new URL("http://track.example/start?event_id=ad-7"));
        // Asking for the response code sends the request, and the log line from
        // CreativeInfoManager is then looked up through ShadowLog.
        AdobeAirNetworkBridge.httpUrlConnectionGetResponseCode(tracking);
        boolean shown = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CreativeInfoManager")) {
            shown |= item.msg.startsWith("com.vungle shows ad ad-7");
        }
        assertTrue(shown);
    }

    @Test
    public void chartboostResponseBecomesACreativeAndItsFillEventReachesTheServer() throws Exception {
        // The creative field is itself a JSON string that holds creative_id.
        String response = "{\"status\":200,\"link\":\"http://store.example/cb\",\"ad_id\":\"cb-1\","
                + "\"creative\":\"{\\\"creative_id\\\":\\\"cr-9\\\"}\"}";
        InputStream in = CreativeInfoManager.followInputStreamIfNeeded("com.adobe",
                "https://live.chartboost.com/webview/v2/interstitial/get",
                new ByteArrayInputStream(response.getBytes(StandardCharsets.UTF_8)));
        in.readAllBytes();
        in.close();

        // HTML without the response's link matches nothing, while an anchor to the link yields the
        // creative.
        assertNull(loadIntoWebView("<p>no ad here</p>"));
        CreativeInfo creative = loadIntoWebView("<a href=\"http://store.example/cb\">install</a>");
        assertEquals("cb-1", creative.getId());
        assertEquals("cr-9", creative.getCreativeId());

        StatsCollector.getInstance().onBackground();
        List<LocalServer.Request> sent = server.requestsTo("http://monitor.example/api/v1/events");
        // Polls every 50 ms, up to 100 times, for the upload to reach the base URL from the
        // settings plus the events path.
        for (int wait = 0; sent.isEmpty() && wait < 100; wait++) {
            Thread.sleep(50);
            sent = server.requestsTo("http://monitor.example/api/v1/events");
        }
        JSONObject report = new JSONObject(sent.get(0).body);
        assertEquals(SafeDK.getInstance().getUserId(), report.getString("userId"));
        JSONArray events = report.getJSONArray("events");
        // The fill event is the last in the batch and carries "com.chartboost", not the
        // "com.adobe" that read the stream.
        JSONObject event = events.getJSONObject(events.length() - 1);
        assertEquals("com.chartboost", event.getString("sdk"));
        assertTrue(event.getBoolean("filled"));

        // A second background with nothing new queued sends no further request, so after 200 ms
        // there is still only one.
        StatsCollector.getInstance().onBackground();
        Thread.sleep(200);
        assertEquals(1, server.requestsTo("/api/v1/events").size());
    }

    @Test
    public void aCallerCanMarkAndResetAnAdResponse() throws Exception {
        InputStream in = CreativeInfoManager.followInputStreamIfNeeded("com.adobe",
                "https://live.chartboost.com/webview/v2/interstitial/get",
                new BufferedInputStream(new ByteArrayInputStream("{\"ad_id\":\"cb-2\"}".getBytes(StandardCharsets.UTF_8))));
        // The returned stream supports mark and reset like the stream it was given, so a caller
        // that reads the first 4 bytes and resets still gets the whole body.
        assertTrue(in.markSupported());
        in.mark(16);
        in.read(new byte[4]);
        in.reset();
        assertEquals("{\"ad_id\":\"cb-2\"}", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
}
