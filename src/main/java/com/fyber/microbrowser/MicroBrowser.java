/*
 * Builds an in-app browser view: a vertical layout with a title bar (page title, URL line and
 * close button) above a WebView, with callbacks for intercepting navigations, closing and load
 * errors. Pages load through loadUrl, which hands the WebView call to a Task run by the Fyber
 * configs executor, and onPageFinished then fills in the title bar. reloadFirstPage,
 * onPageFinished and onVisibilityChanged share two AtomicBoolean flags that together return to the
 * first history entry, wipe the history and reload once the view is next shown. The public
 * methods, accessors and close handler check with DexBridge whether the SDK is enabled, returning
 * early or a fallback value when it is not, and bracket their work with StartTimeStats
 * measurement.
 */
package com.fyber.microbrowser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fyber.Fyber;
import com.fyber.ui.widgets.CloseButton;
import com.fyber.utils.ResourceStrings;
import com.fyber.utils.StringUtils;
import com.fyber.utils.Task;
import com.fyber.utils.WebViewConfigurator;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.FyberNetworkBridge;
import com.safedk.android.utils.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Instances come only from the public two-argument constructor, which builds the views and starts
 * loading the given URL; the one-argument constructor is private.
 */
public final class MicroBrowser extends LinearLayout {

    private WebView webView;
    private UrlInterceptor urlInterceptor;
    private CloseListener closeListener;
    private ErrorListener errorListener;
    /**
     * Tracks whether this view itself was last made VISIBLE, and goBackIfPossible refuses to
     * navigate while it is false. It starts true and changes only in onVisibilityChanged.
     */
    private boolean visible = true;

    /**
     * Set by reloadFirstPage and consumed in onPageFinished, which then clears the WebView
     * history; compareAndSet tests and resets it in one step, so the clear happens once per
     * request.
     */
    private AtomicBoolean clearHistoryPending = new AtomicBoolean(false);
    /**
     * Raised in onPageFinished after the history clear and consumed in onVisibilityChanged, so the
     * page reloads when the browser is next shown.
     */
    private AtomicBoolean reloadPending = new AtomicBoolean(false);

    /* Interfaces */
    public interface CloseListener {
        void onClose();
    }

    /**
     * Returning true claims the navigation: the WebView does not load that URL, and the URL line
     * keeps its current text.
     */
    public interface UrlInterceptor {
        boolean shouldInterceptUrl(MicroBrowser microBrowser, String url);
    }

    public interface ErrorListener {
        void onError();
    }

    /**
     * When initViews is skipped, webView stays null, so later code that touches webView depends on
     * the SDK still being enabled.
     */
    private MicroBrowser(Activity activity) {
        super(activity);
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;-><init>(Landroid/app/Activity;)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;-><init>(Landroid/app/Activity;)V");
        // the views are only built while the SDK is enabled
        if (DexBridge.startMeasureIfSDKEnabled("com.fyber|Lcom/fyber/c/a/a;-><init>(Landroid/app/Activity;)V")) {
            initViews(activity);
        }
        instance.stopMeasure("Lcom/fyber/c/a/a;-><init>(Landroid/app/Activity;)V");
    }

    private void initViews(Activity activity) {
        setContentDescription("microBrowser");

        setBackgroundColor(Color.parseColor("#333333"));
        setOrientation(VERTICAL);

        // A RelativeLayout lets the title, URL line and close button be placed by rules; its 10 px
        // top and bottom padding is in raw pixels, unlike the dp values used below.
        final RelativeLayout titleBar = new RelativeLayout(activity);
        LayoutParams titleBarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleBar.setLayoutParams(titleBarParams);
        titleBar.setPadding(0, 10, 0, 10);
        titleBar.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        CloseButton closeButton = new CloseButton(activity);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;->a(Lcom/fyber/c/a/a;)V");
                if (!DexBridge.isSDKEnabled("com.fyber")) {
                    return;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.fyber", "Lcom/fyber/c/a/a;->a(Lcom/fyber/c/a/a;)V");
                // The WebView is paused before the listener runs. It is resumed in
                // onVisibilityChanged when the browser is shown again.
                webView.onPause();
                // With no listener set, the WebView is still paused, but nothing else happens;
                // hiding the browser is up to the listener.
                if (closeListener != null) {
                    closeListener.onClose();
                }
                instance.stopMeasure("Lcom/fyber/c/a/a;->a(Lcom/fyber/c/a/a;)V");
            }
        });

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        final TextView titleView = new TextView(activity);
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The URL line's BELOW rule refers to this id, so the two values must match or the URL
        // text would overlap the title.
        titleView.setId(12345);
        titleView.setContentDescription("microBrowserTitle");

        // applyDimension multiplies dp by the display density and the cast truncates: at density
        // 2.0 the 50 dp side padding becomes 100 px and the 5 dp vertical padding 10 px; at 1.5
        // they become 75 px and 7 px (7.5 truncated).
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        int paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        titleView.setPadding(padding, paddingV, padding, paddingV);

        RelativeLayout.LayoutParams urlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        urlParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        urlParams.addRule(RelativeLayout.BELOW, 12345);
        final TextView urlView = new TextView(activity);
        urlView.setGravity(Gravity.CENTER);
        urlView.setLayoutParams(urlParams);
        urlView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        urlView.setTextColor(Color.WHITE);
        // Shows the loading message until onPageFinished replaces it with the page URL or blanks
        // it.
        urlView.setText(ResourceStrings.getString(Fyber.Settings.UIStringIdentifier.RV_LOADING_MESSAGE));
        urlView.setContentDescription("microBrowserUrl");

        if(titleView != null) titleBar.addView(titleView);
        if(urlView != null) titleBar.addView(urlView);
        // The close button is added last, so it is drawn above the full-width title and URL views
        // that extend under it.
        if(closeButton != null) titleBar.addView(closeButton);
        if(titleBar != null) addView(titleBar);

        // A MATCH_PARENT height in this vertical layout lets the WebView take the space left below
        // the title bar.
        LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView = new WebView(activity);
        webView.setLayoutParams(webViewParams);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebViewConfigurator.prepare(webView);
        WebViewConfigurator.applySettings(webView.getSettings());
        WebViewConfigurator.configure(webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The interceptor is read through the accessor twice, and each read passes the SDK
                // check, so with the SDK disabled the result is false and the WebView loads the
                // URL itself.
                boolean urlIntercepted =
                        getUrlInterceptor(MicroBrowser.this) != null
                                && getUrlInterceptor(MicroBrowser.this).shouldInterceptUrl(MicroBrowser.this, url);

                // For a navigation the WebView will load, the URL line goes back to the loading
                // message until onPageFinished runs.
                if(!urlIntercepted){
                    urlView.setText(ResourceStrings.getString(Fyber.Settings.UIStringIdentifier.RV_LOADING_MESSAGE));
                }

                return urlIntercepted;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Forwards each error reported here to the listener, if one is set; the browser's
                // own display is left unchanged.
                if(getErrorListener(MicroBrowser.this) != null) {
                    getErrorListener(MicroBrowser.this).onError();
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // Redraws the WebView after its zoom scale changes.
                if (view != null) {
                    view.invalidate();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a$2;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
                FyberNetworkBridge.webViewOnPageFinished(view, url);
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.fyber",
                        "Lcom/fyber/c/a/a$2;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");

                // Because compareAndSet both tests and resets the flag, the history is cleared
                // only by the first page to finish after reloadFirstPage; raising reloadPending
                // then hands the reload to onVisibilityChanged.
                if (getClearHistoryPending(MicroBrowser.this).compareAndSet(true, false)) {
                    view.clearHistory();
                    getReloadPending(MicroBrowser.this).set(true);
                }

                final String htmlTitle = view.getTitle();
                // A page with a title shows it together with the WebView's current URL; a null or
                // empty title blanks both lines, so the URL is never shown without a title.
                if (StringUtils.notNullNorEmpty(htmlTitle)) {
                    titleView.setText(htmlTitle);
                    urlView.setText(view.getUrl());
                }
                else {
                    titleView.setText("");
                    urlView.setText("");
                }

                instance.stopMeasure("Lcom/fyber/c/a/a$2;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
            }
        });

        if (webView != null) {
            addView(webView);
        }
    }

    /**
     * Runs the private constructor first, then starts loading url; view building and loading each
     * happen only while the SDK is enabled.
     */
    public MicroBrowser(Activity activity, String url) {
        this(activity);
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
        if (DexBridge.startMeasureIfSDKEnabled("com.fyber|Lcom/fyber/c/a/a;-><init>(Landroid/app/Activity;Ljava/lang/String;)V")) {
            loadUrl(url);
        }
        instance.stopMeasure("Lcom/fyber/c/a/a;-><init>(Landroid/app/Activity;Ljava/lang/String;)V");
    }

    // Accessors used by the web callbacks; they fall back to empty values while the SDK is disabled.
    private static UrlInterceptor getUrlInterceptor(MicroBrowser browser) {
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;->b(Lcom/fyber/c/a/a;)Lcom/fyber/c/a/a$c;");
        if (!DexBridge.isSDKEnabled("com.fyber")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.fyber", "Lcom/fyber/c/a/a;->b(Lcom/fyber/c/a/a;)Lcom/fyber/c/a/a$c;");
        UrlInterceptor interceptor = browser.urlInterceptor;
        instance.stopMeasure("Lcom/fyber/c/a/a;->b(Lcom/fyber/c/a/a;)Lcom/fyber/c/a/a$c;");
        return interceptor;
    }

    private static ErrorListener getErrorListener(MicroBrowser browser) {
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;->c(Lcom/fyber/c/a/a;)Lcom/fyber/c/a/a$a;");
        if (!DexBridge.isSDKEnabled("com.fyber")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.fyber", "Lcom/fyber/c/a/a;->c(Lcom/fyber/c/a/a;)Lcom/fyber/c/a/a$a;");
        ErrorListener listener = browser.errorListener;
        instance.stopMeasure("Lcom/fyber/c/a/a;->c(Lcom/fyber/c/a/a;)Lcom/fyber/c/a/a$a;");
        return listener;
    }

    private static AtomicBoolean getClearHistoryPending(MicroBrowser browser) {
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;->d(Lcom/fyber/c/a/a;)Ljava/util/concurrent/atomic/AtomicBoolean;");
        if (!DexBridge.isSDKEnabled("com.fyber")) {
            // With the SDK disabled, a generated AtomicBoolean is returned instead of the field,
            // so compareAndSet in onPageFinished acts on that object and the real flags stay
            // untouched.
            return (AtomicBoolean) DexBridge.generateEmptyObject("Ljava/util/concurrent/atomic/AtomicBoolean;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.fyber",
                "Lcom/fyber/c/a/a;->d(Lcom/fyber/c/a/a;)Ljava/util/concurrent/atomic/AtomicBoolean;");
        AtomicBoolean pending = browser.clearHistoryPending;
        instance.stopMeasure("Lcom/fyber/c/a/a;->d(Lcom/fyber/c/a/a;)Ljava/util/concurrent/atomic/AtomicBoolean;");
        return pending;
    }

    private static AtomicBoolean getReloadPending(MicroBrowser browser) {
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;->e(Lcom/fyber/c/a/a;)Ljava/util/concurrent/atomic/AtomicBoolean;");
        if (!DexBridge.isSDKEnabled("com.fyber")) {
            return (AtomicBoolean) DexBridge.generateEmptyObject("Ljava/util/concurrent/atomic/AtomicBoolean;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.fyber",
                "Lcom/fyber/c/a/a;->e(Lcom/fyber/c/a/a;)Ljava/util/concurrent/atomic/AtomicBoolean;");
        AtomicBoolean pending = browser.reloadPending;
        instance.stopMeasure("Lcom/fyber/c/a/a;->e(Lcom/fyber/c/a/a;)Ljava/util/concurrent/atomic/AtomicBoolean;");
        return pending;
    }

    private static WebView getWebView(MicroBrowser browser) {
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;->f(Lcom/fyber/c/a/a;)Landroid/webkit/WebView;");
        if (!DexBridge.isSDKEnabled("com.fyber")) {
            // With the SDK disabled, a new WebView on the application context is returned, so a
            // queued load goes to that detached view instead of the one shown in this layout.
            return new WebView(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.fyber", "Lcom/fyber/c/a/a;->f(Lcom/fyber/c/a/a;)Landroid/webkit/WebView;");
        WebView view = browser.webView;
        instance.stopMeasure("Lcom/fyber/c/a/a;->f(Lcom/fyber/c/a/a;)Landroid/webkit/WebView;");
        return view;
    }

    private void loadUrl(final String url){
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;->a(Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.fyber")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.fyber", "Lcom/fyber/c/a/a;->a(Ljava/lang/String;)V");
        // The load runs inside the Task given to the Fyber configs executor, and the WebView is
        // fetched when the Task runs rather than now, so the SDK check is repeated at that point.
        Fyber.getConfigs().execute(new Task() {
            @Override
            public void run() {
                FyberNetworkBridge.webviewLoadUrl(getWebView(MicroBrowser.this), url);
            }
        });
        instance.stopMeasure("Lcom/fyber/c/a/a;->a(Ljava/lang/String;)V");
    }

    public void reloadFirstPage() {
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;->a()V");
        if (!DexBridge.isSDKEnabled("com.fyber")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.fyber", "Lcom/fyber/c/a/a;->a()V");
        // Example: a history of [A, B, C] has size 3, so the flag is set and A is loaded again;
        // loading A adds an entry, which the clear in onPageFinished removes with the rest. A
        // history of one page or none does nothing.
        WebBackForwardList history = webView.copyBackForwardList();
        if (history.getSize() > 1) {
            clearHistoryPending.set(true); // history is cleared once the first page has finished loading
            loadUrl(history.getItemAtIndex(0).getUrl());
        }
        instance.stopMeasure("Lcom/fyber/c/a/a;->a()V");
    }

    public void clearPage() {
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;->b()V");
        if (!DexBridge.isSDKEnabled("com.fyber")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.fyber", "Lcom/fyber/c/a/a;->b()V");
        // Loads a blank page through the same Task path; neither pending flag is touched.
        loadUrl("about:blank");
        instance.stopMeasure("Lcom/fyber/c/a/a;->b()V");
    }

    public boolean goBackIfPossible() {
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;->c()Z");
        if (!DexBridge.isSDKEnabled("com.fyber")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.fyber", "Lcom/fyber/c/a/a;->c()Z");
        // A hidden browser never navigates back, and the result is true only when goBack was
        // actually called, so false means nothing happened here.
        final boolean canGoBack = visible && webView.canGoBack();
        if (canGoBack) {
            webView.goBack();
        }
        instance.stopMeasure("Lcom/fyber/c/a/a;->c()Z");
        return canGoBack;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the SDK disabled, the view measures as 0 x 0 and takes no space in its parent.
        if (!DexBridge.isSDKEnabled("com.fyber")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;->onVisibilityChanged(Landroid/view/View;I)V");
        if (!DexBridge.isSDKEnabled("com.fyber")) {
            super.onVisibilityChanged(changedView, visibility);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.fyber", "Lcom/fyber/c/a/a;->onVisibilityChanged(Landroid/view/View;I)V");

        super.onVisibilityChanged(changedView, visibility);

        // This callback also fires when an ancestor's visibility changes; only changes to this
        // view itself update visible, so hiding a parent leaves it true.
        if (changedView == this) {
            // INVISIBLE and GONE both count as not visible.
            visible = visibility == VISIBLE;

            if (visible) {
                // onResume pairs with the onPause done by the close button. Each pending reload is
                // used up by compareAndSet, so the view reloads at most once per history reset.
                webView.onResume();
                if (reloadPending.compareAndSet(true, false)) {
                    webView.reload();
                }
            }
        }

        instance.stopMeasure("Lcom/fyber/c/a/a;->onVisibilityChanged(Landroid/view/View;I)V");
    }

    /**
     * While the SDK is disabled, the assignment is skipped and the earlier listener, null by
     * default, stays in place.
     */
    public void setCloseListener(CloseListener listener) {
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;->a(Lcom/fyber/c/a/a$b;)V");
        if (!DexBridge.isSDKEnabled("com.fyber")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.fyber", "Lcom/fyber/c/a/a;->a(Lcom/fyber/c/a/a$b;)V");
        closeListener = listener;
        instance.stopMeasure("Lcom/fyber/c/a/a;->a(Lcom/fyber/c/a/a$b;)V");
    }

    /**
     * Same guard as the other setters: while the SDK is disabled the interceptor is not stored,
     * and navigations then load normally.
     */
    public void setUrlInterceptor(UrlInterceptor interceptor) {
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;->a(Lcom/fyber/c/a/a$c;)V");
        if (!DexBridge.isSDKEnabled("com.fyber")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.fyber", "Lcom/fyber/c/a/a;->a(Lcom/fyber/c/a/a$c;)V");
        urlInterceptor = interceptor;
        instance.stopMeasure("Lcom/fyber/c/a/a;->a(Lcom/fyber/c/a/a$c;)V");
    }

    /**
     * While the SDK is disabled, the listener is not stored, so load errors go unreported to it.
     */
    public void setErrorListener(ErrorListener listener) {
        Logger.d("Fyber|SafeDK: Execution> Lcom/fyber/c/a/a;->a(Lcom/fyber/c/a/a$a;)V");
        if (!DexBridge.isSDKEnabled("com.fyber")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.fyber", "Lcom/fyber/c/a/a;->a(Lcom/fyber/c/a/a$a;)V");
        errorListener = listener;
        instance.stopMeasure("Lcom/fyber/c/a/a;->a(Lcom/fyber/c/a/a$a;)V");
    }
}
