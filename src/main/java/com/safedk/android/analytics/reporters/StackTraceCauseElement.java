/*
 * Pairs a blamed stack trace element with its SDK package and a mutable index into the trace, and
 * the one-argument constructor falls back to BaseReporter.SDK_APPLICATION_PACKAGE.
 */
package com.safedk.android.analytics.reporters;

/**
 * The stack trace element a crash is blamed on, with the package of the SDK it belongs to
 * (BaseReporter.SDK_APPLICATION_PACKAGE when none is named) and the index of that element in its
 * stack trace, from which the search for an interstitial activity of an ad crash starts.
 */
public class StackTraceCauseElement {
    private final StackTraceElement element;
    private final String sdkPackageName;
    /**
     * Zero, the top of the trace, until setStacktraceIndexForAdCrash moves it; it is the only
     * field that changes after construction.
     */
    private int stacktraceIndexForAdCrash = 0;

    public StackTraceCauseElement(StackTraceElement element) {
        this(element, BaseReporter.SDK_APPLICATION_PACKAGE);
    }

    public StackTraceCauseElement(StackTraceElement element, String sdkPackageName) {
        this.element = element;
        this.sdkPackageName = sdkPackageName;
    }

    public StackTraceElement getElement() {
        return element;
    }

    public String getSdkPackageName() {
        return sdkPackageName;
    }

    public int getStacktraceIndexForAdCrash() {
        return stacktraceIndexForAdCrash;
    }

    public void setStacktraceIndexForAdCrash(int stacktraceIndexForAdCrash) {
        this.stacktraceIndexForAdCrash = stacktraceIndexForAdCrash;
    }
}
