/*
 * Runs the SafeDK flow on Robolectric's application: an ad response is served by LocalServer from
 * a temp directory, read through DORLEBEXNetworkBridge, matched to a web view as a CreativeInfo,
 * and reported as a banner through an AdAggregator when its screen is destroyed. It then feeds
 * crashes to the uncaught-exception handler SafeDK.start installs, once with the server up, once
 * down, and restarts SafeDK to resend the stored report. A final start with a deactivated network
 * toggle shows the bridge refusing. The await helper is how each step waits for the request it
 * expects to reach the server.
 */
package com.safedk.android;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.AdAggregator;
import com.safedk.android.analytics.brandsafety.BannerInfo;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfo;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.partials.DORLEBEXNetworkBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import standin.LocalServer;

/**
 * SafeDK example, run with: mvn -B test -Dtest=SafeDKExample
 * The app has started SafeDK (the manifest's application class). A Dorlebex network bridge call
 * reads a Vungle ad response from the local stand-in server while com.dorlebex's network toggle is
 * on, and the response becomes a CreativeInfo once HTML holding it loads into a web view; with the
 * toggle switched off the same call is refused. The web view's banner is reported when its screen
 * goes; a crash in Vungle's code is reported to the stand-in server, and one that happens while
 * the server is down is stored and resent by the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeDKExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // SafeDK is already running here because the application class started it, so getInstance
        // needs no start call first.
        System.out.println("SafeDK started by " + app.getClass().getName() + ", user id " + SafeDK.getInstance().getUserId());

        // LocalServer serves files from this directory; server.file maps a host and path to the
        // file under it.
        File files = Files.createTempDirectory("standin").toFile();
        LocalServer server = new LocalServer(files).start();
        File response = server.file("api.vungle.com", "/api/v4/requestAd");
        response.getParentFile().mkdirs();
        // Written before any request, so the first bridge read finds the response.
        Files.write(response.toPath(), ("{\"id\":\"example-ad\",\"campaign\":\"c|creative-1|x\","
                + "\"callToActionDest\":\"http://store.example/game\",\"url\":\"http://cdn.example/ad.mp4\"}")
                .getBytes(StandardCharsets.UTF_8));
        URL adUrl = new URL("http://api.vungle.com/api/v4/requestAd");

        // Both the open and the read go through the bridge, where the network toggle is checked;
        // try-with-resources closes the stream.
        try (InputStream in = DORLEBEXNetworkBridge.urlConnectionGetInputStream(DORLEBEXNetworkBridge.urlOpenConnection(adUrl))) {
            System.out.println("allowed: read " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        WebView webView = new WebView(app);
        DORLEBEXNetworkBridge.webviewLoadDataWithBaseURL(webView, null,
                "<video src=\"http://cdn.example/ad.mp4\"></video>", "text/html", "utf-8", null);
        // Keyed by the address derived from webView.toString(), the same key the banner uses
        // below; if nothing matched, get returns null and the next line throws.
        CreativeInfo creative = CreativeInfoManager.getPendingCreativeInfos().get(BrandSafetyUtils.getWebViewAddress(webView.toString()));
        System.out.println("discovered: ad " + creative.getId() + ", " + creative + ", video " + creative.getVideoUrl());

        // the web view shows a banner on a screen: the caller's aggregator reports it when the screen goes
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Both classification methods are fixed to BANNER, so whatever the view or its
        // proportions, the ad counts as a banner.
        AdAggregator aggregator = new AdAggregator(5, 1000, BrandSafetyUtils.AdType.BANNER, CreativeInfoManager.getPendingCreativeInfos()) {
            public BrandSafetyUtils.AdType identifyAd(View view) {
                return BrandSafetyUtils.AdType.BANNER;
            }

            public BrandSafetyUtils.AdType identifyAdProportions(float imageWidth, float imageHeight) {
                return BrandSafetyUtils.AdType.BANNER;
            }
        };
        String webViewAddress = BrandSafetyUtils.getWebViewAddress(webView.toString());
        // The activity name part is derived from screen.toString(), the same string passed to
        // onActivityDestroyed, so the aggregator ties this banner to that screen.
        aggregator.addBannerInfo(webViewAddress, new BannerInfo("banner-hash", "com.dorlebex", webViewAddress,
                BrandSafetyUtils.getActivityNamePart(screen.toString(), true), screen.getClass().getName(), BrandSafetyUtils.AdType.BANNER));
        aggregator.onActivityDestroyed(screen.toString());
        StatsCollector.getInstance().onBackground();
        System.out.println("banner reported: " + await(server, "/api/v1/events").body);

        // a crash in Vungle's code: the reporter SafeDK's start installed posts it, then hands it on
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> System.out.println("handed on: " + ex));
        SafeDK.start(app);
        Throwable crash = new IllegalStateException("example crash");
        // The single frame places the crash in the ad SDK's code, which is what makes it
        // reportable.
        crash.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.vungle.publisher.AdLoader", "load", "AdLoader.java", 42)});
        // The handler is called directly rather than the exception thrown, so the test thread
        // keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        JSONObject report = new JSONObject(await(server, "/api/v1/reports/crash").body);
        System.out.println("crash reported: SDK " + report.getString("SDK") + ", cause " + report.getString("CAUSE"));

        // the server is down: after 2 s the report is stored, and the next start resends it
        server.down();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("while down"));
        System.out.println("stored: " + Arrays.toString(app.getFilesDir().list((dir, name) -> name.startsWith("safedk_crash_"))));
        // Cleared so the next await returns the resent report, not the earlier crash report to the
        // same path.
        server.requests.clear();
        server.start();
        SafeDK.start(app);
        System.out.println("resent: " + new JSONObject(await(server, "/api/v1/reports/crash").body).getString("STACK_TRACE").split("\n")[0]);
        // Gives the resend time to delete the stored file before the directory is listed again.
        Thread.sleep(200);
        System.out.println("stored after the resend: " + Arrays.toString(app.getFilesDir().list((dir, name) -> name.startsWith("safedk_crash_"))));
        // Removes the printing handler so later crashes in the JVM are not swallowed by it.
        Thread.setDefaultUncaughtExceptionHandler(null);

        // Restarted with a config whose deactivatedToggles lists "network" for com.dorlebex; the
        // next bridge open is expected to throw IOException.
        SafeDK.start(app, new JSONObject().put("deactivatedToggles",
                new JSONObject().put("com.dorlebex", new JSONArray().put("network"))));
        try {
            DORLEBEXNetworkBridge.urlOpenConnection(adUrl);
        } catch (IOException refused) {
            System.out.println("refused: " + refused.getMessage());
        }
        server.stop();
    }

    /**
     * Polls up to 100 × 50 ms = 5 s for a request to the path, then returns the first; if none
     * came, get(0) throws IndexOutOfBoundsException.
     */
    private static LocalServer.Request await(LocalServer server, String path) throws InterruptedException {
        for (int wait = 0; server.requestsTo(path).isEmpty() && wait < 100; wait++) {
            Thread.sleep(50);
        }
        return server.requestsTo(path).get(0);
    }
}
