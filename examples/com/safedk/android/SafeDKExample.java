package com.safedk.android;

import android.app.Application;
import android.webkit.WebView;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfo;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.internal.partials.DORLEBEXNetworkBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.LocalServer;

/**
 * SafeDK example, run with: mvn -B test -Dtest=SafeDKExample
 * The app has started SafeDK (the manifest's application class). A Dorlebex network bridge call
 * reads a Vungle ad response from the local stand-in server while com.dorlebex's network toggle is
 * on, and the response becomes a CreativeInfo once HTML holding it loads into a web view; with the
 * toggle switched off the same call is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeDKExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("SafeDK started by " + app.getClass().getName() + ", user id " + SafeDK.getInstance().getUserId());

        File files = Files.createTempDirectory("standin").toFile();
        LocalServer server = new LocalServer(files).start();
        File response = server.file("api.vungle.com", "/api/v4/requestAd");
        response.getParentFile().mkdirs();
        Files.write(response.toPath(), ("{\"id\":\"example-ad\",\"campaign\":\"c|creative-1|x\","
                + "\"callToActionDest\":\"http://store.example/game\",\"url\":\"http://cdn.example/ad.mp4\"}")
                .getBytes(StandardCharsets.UTF_8));
        URL adUrl = new URL("http://api.vungle.com/api/v4/requestAd");

        try (InputStream in = DORLEBEXNetworkBridge.urlConnectionGetInputStream(DORLEBEXNetworkBridge.urlOpenConnection(adUrl))) {
            System.out.println("allowed: read " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        WebView webView = new WebView(app);
        DORLEBEXNetworkBridge.webviewLoadDataWithBaseURL(webView, null,
                "<video src=\"http://cdn.example/ad.mp4\"></video>", "text/html", "utf-8", null);
        CreativeInfo creative = CreativeInfoManager.getPendingCreativeInfos().get(BrandSafetyUtils.getWebViewAddress(webView.toString()));
        System.out.println("discovered: ad " + creative.getId() + ", " + creative + ", video " + creative.getVideoUrl());

        SafeDK.start(app, new JSONObject().put("deactivatedToggles",
                new JSONObject().put("com.dorlebex", new JSONArray().put("network"))));
        try {
            DORLEBEXNetworkBridge.urlOpenConnection(adUrl);
        } catch (IOException refused) {
            System.out.println("refused: " + refused.getMessage());
        }
        server.stop();
    }
}
