/*
 * Static helpers that set up a WebView for the in-app browser. Each one touches its own part
 * (focus, settings, scroll bars), so they can be called in any order.
 */
package com.fyber.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * What an in-app browser's WebView needs before it loads pages.
 */
public class WebViewConfigurator {

    /**
     * Lets the page take focus, so its text fields get the keyboard.
     */
    public static void prepare(WebView webView) {
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
    }

    public static void applySettings(WebSettings settings) {
        // The wide viewport together with overview mode lays a page out at its own viewport width
        // and then zooms out to fit the screen. JavaScript and DOM storage let script-driven pages
        // run and keep their local storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Pages scroll vertically only.
     */
    public static void configure(WebView webView) {
        webView.setHorizontalScrollBarEnabled(false);
    }
}
