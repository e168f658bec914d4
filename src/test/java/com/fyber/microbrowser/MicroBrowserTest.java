/*
 * Drives a MicroBrowser placed as an activity's content. Child 0 is a title bar whose lines are
 * found by content description, and child 1 is the WebView, whose shadow exposes the installed
 * WebViewClient so that tests can fire page-finished, error and URL-loading callbacks by hand. The
 * tests cover the loading text and title, URL interception, the close and error listeners,
 * reloading the first page across visibility changes, going back, and measuring nothing while
 * SafeDK disables "com.fyber". After each test SafeDK is restarted with no settings, so a
 * deactivation does not carry over.
 */
package com.fyber.microbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.safedk.android.SafeDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MicroBrowserTest {
    private static final String URL = "http://pages.example/offer.html";
    private Activity activity;
    private MicroBrowser browser;
    private WebView webView;

    @Before
    public void openBrowser() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        browser = new MicroBrowser(activity, URL);
        activity.setContentView(browser);
        // The browser is expected to hold the WebView at index 1; the cast fails otherwise.
        webView = (WebView) browser.getChildAt(1);
    }

    @After
    public void restartSafeDK() {
        SafeDK.start(activity);
    }

    /**
     * Finds a title-bar TextView by its content description; get(0) throws if nothing matches,
     * which fails the test.
     */
    private TextView line(String description) {
        View titleBar = browser.getChildAt(0);
        ArrayList<View> found = new ArrayList<View>();
        titleBar.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return (TextView) found.get(0);
    }

    /**
     * No page actually runs under the shadow WebView, so page-finished is delivered by calling the
     * client directly with the current URL.
     */
    private void finishPage() {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
    }

    @Test
    public void showsTheTitleBarOverAWebViewThatLoadsTheUrl() {
        // Before the page finishes, the URL line shows a loading text, the WebView has been asked
        // to load URL, and JavaScript is on.
        assertEquals("Loading…", line("microBrowserUrl").getText().toString());
        assertEquals("Close", line("closeButton").getText().toString());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        finishPage();

        // After page-finished, both the title line and the URL line show the loaded URL.
        assertEquals(URL, line("microBrowserTitle").getText().toString());
        assertEquals(URL, line("microBrowserUrl").getText().toString());
    }

    @Test
    public void listenersInterceptCloseAndHearErrors() {
        final boolean[] heard = new boolean[2];
        // The interceptor claims only market: links, and shouldOverrideUrlLoading returns its
        // answer: true for the market link, false for the http one.
        browser.setUrlInterceptor((microBrowser, url) -> url.startsWith("market:"));
        browser.setCloseListener(() -> heard[0] = true);
        browser.setErrorListener(() -> heard[1] = true);
        ShadowWebView shadow = shadowOf(webView);

        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=game"));
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://pages.example/next.html"));

        // An error callback reaches the error listener, and clicking close pauses the WebView and
        // notifies the close listener.
        shadow.getWebViewClient().onReceivedError(webView, -2, "host lookup", URL);
        assertTrue(heard[1]);

        line("closeButton").performClick();
        assertTrue(shadow.wasOnPauseCalled());
        assertTrue(heard[0]);
    }

    @Test
    public void reloadFirstPageClearsHistoryOnceAndReloadsWhenShownAgain() {
        ShadowWebView shadow = shadowOf(webView);
        // Two history entries, so reloadFirstPage has history to clear.
        shadow.pushEntryToHistory(URL);
        shadow.pushEntryToHistory("http://pages.example/second.html");

        // The first page is loaded again by its URL, and history is cleared only once that load
        // finishes.
        browser.reloadFirstPage();
        assertEquals(URL, shadow.getLastLoadedUrl());
        finishPage();
        assertTrue(shadow.wasClearHistoryCalled());

        // The browser is shown again twice, yet reload is counted once, so only the first return
        // to visible reloads; showing it also resumes the WebView.
        browser.setVisibility(View.GONE);
        browser.setVisibility(View.VISIBLE);
        browser.setVisibility(View.GONE);
        browser.setVisibility(View.VISIBLE);
        assertEquals(1, shadow.getReloadInvocations());
        assertTrue(shadow.wasOnResumeCalled());
    }

    @Test
    public void goesBackOnlyWhileVisible() {
        shadowOf(webView).setCanGoBack(true);

        // While the browser is hidden, going back is refused even though the WebView could go
        // back.
        browser.setVisibility(View.GONE);
        assertFalse(browser.goBackIfPossible());
        browser.setVisibility(View.VISIBLE);
        assertTrue(browser.goBackIfPossible());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void measuresNothingWhileTheSdkIsDisabled() throws Exception {
        SafeDK.start(activity, new JSONObject().put("deactivatedToggles",
                new JSONObject().put("com.fyber", new JSONArray().put("sdk"))));
        // Built only after the toggle is off, so it adds no children and measures 0 by 0 despite
        // an exact 480 by 800.
        MicroBrowser disabled = new MicroBrowser(activity, URL);
        disabled.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));

        assertEquals(0, disabled.getChildCount());
        assertEquals(0, disabled.getMeasuredWidth());
        assertEquals(0, disabled.getMeasuredHeight());
    }
}
