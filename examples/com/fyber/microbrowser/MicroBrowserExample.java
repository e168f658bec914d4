/*
 * Starts LocalServer, builds a MicroBrowser for one URL on a plain Activity, lays it out and
 * prints its view tree, then reads the same URL through java.net.URL to show what a load would
 * fetch. Robolectric's WebView never finishes a load, so the test calls the WebView client's
 * onPageFinished itself, prints the title bar again and clicks its third child. The server must be
 * running before the URL is read and is stopped last.
 */
package com.fyber.microbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.LocalServer;

/**
 * MicroBrowser example, run with: mvn -B test -Dtest=MicroBrowserExample
 * Opens the browser on a page that the local stand-in server serves, prints the screen it builds,
 * the page that URL serves (read through the proxy, as a WebView's request would go; Robolectric's
 * WebView fetches nothing itself), and the title bar once the WebView reports the page finished.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroBrowserExample {

    @Test
    public void run() throws Exception {
        LocalServer server = new LocalServer().start();
        String url = "http://pages.example/offer.html";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MicroBrowser browser = new MicroBrowser(activity, url);
        browser.setCloseListener(() -> System.out.println("close listener: browser closed"));
        activity.setContentView(browser);
        // Lets layout run so the sizes print below are not all 0.
        shadowOf(Looper.getMainLooper()).idle();

        print(browser, "");
        // Child 1 is taken as the WebView and child 0 as the title bar; the casts fail if
        // MicroBrowser orders its children differently.
        WebView webView = (WebView) browser.getChildAt(1);
        System.out.println("WebView loads " + shadowOf(webView).getLastLoadedUrl());
        try (InputStream page = new URL(url).openStream()) {
            System.out.println("the stand-in server serves: " + new String(page.readAllBytes(), StandardCharsets.UTF_8).trim());
        }

        // Invokes the client MicroBrowser installed, exactly as a finished load would, which is
        // what updates the title bar printed next.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        System.out.println("page finished:");
        print(browser.getChildAt(0), "");
        ((ViewGroup) browser.getChildAt(0)).getChildAt(2).performClick();
        server.stop();
    }

    /**
     * Prints the tree depth-first, indenting two spaces per level; TextViews also get their text
     * in quotes.
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getContentDescription() + text
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
