/*
 * Exercises SafeDK's crash reporting under Robolectric, with a LocalServer that records every
 * request it receives. Each test starts SafeDK with a config that gives the base URL, a crash time
 * limit and the toggles switched off for two SDK packages. A recording default handler is
 * installed first, so a crash can be followed to the end of the handler chain. Crashes go straight
 * into the default uncaught-exception handler, using stacks built by thrownAt. The tests then
 * check the posted JSON, the files stored in the app's files directory and the throwable that is
 * handed on. The later tests call CrashReporter directly for cause lookup, toggles, message
 * parsing and the queuing of caught exceptions.
 */
package com.safedk.android.analytics.reporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.internal.LifecycleManager;
import com.safedk.android.utils.SdksMapping;
import com.seltevel.ane.AirSelteVel.ads.TutoAdsInterstitial;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.LocalServer;

/**
 * Crash reports from SafeDK's start: posted, stored while the server is down and resent; and the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    /**
     * The crash endpoint begins with the baseUrl given to SafeDK.start, and awaitRequests matches
     * against this full URL.
     */
    private static final String CRASH_URL = "http://monitor.example/api/v1/reports/crash";

    /**
     * Gives LocalServer a fresh root folder for each test, which JUnit removes afterwards.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every throwable that the handler chain passes on to the test's own handler; a copy-on-write
     * list lets the handler add from any thread while the test reads.
     */
    private final List<Throwable> handedOn = new CopyOnWriteArrayList<Throwable>();
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = new LocalServer(files.getRoot()).start();
        // Installed before SafeDK.start; the tests then call whatever default handler is in place
        // and expect the throwable to arrive here, so any handler SafeDK puts in front must hand
        // crashes on.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        // The toggles object maps an SDK package to the names of its switched-off toggles;
        // deactivatedTogglesByCause reads these back per package.
        SafeDK.start(app, new JSONObject().put("baseUrl", "http://monitor.example").put("adsCrashTimeLimit", 10000)
                .put("deactivatedToggles", new JSONObject().put("com.vungle", new JSONArray().put("network"))
                        .put("com.adobe", new JSONArray().put("files"))));
    }

    @After
    public void stop() {
        server.stop();
        // Clears the recorder so the next test in the same JVM does not inherit it.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private static Throwable thrownAt(String... classes) {
        Throwable ex = new IllegalStateException("crash at " + classes[0]);
        StackTraceElement[] stack = new StackTraceElement[classes.length];
        for (int i = 0; i < classes.length; i++) {
            stack[i] = new StackTraceElement(classes[i], "run", classes[i].substring(classes[i].lastIndexOf('.') + 1) + ".java", 10);
        }
        ex.setStackTrace(stack);
        return ex;
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about 5 s, and returns the list even if it is still
     * empty, so a missing post shows up as get(0) throwing in the caller.
     */
    private List<LocalServer.Request> awaitRequests(String url) throws InterruptedException {
        for (int wait = 0; server.requestsTo(url).isEmpty() && wait < 100; wait++) {
            Thread.sleep(50);
        }
        return server.requestsTo(url);
    }

    private File[] storedReports() {
        // Stored crash reports are files in the app's files directory whose names begin with
        // safedk_crash_; any other file there is ignored.
        return app.getFilesDir().listFiles((dir, name) -> name.startsWith("safedk_crash_"));
    }

    @Test
    public void uncaughtCrashIsPostedWithTheInterstitialOnScreenAndHandedOn() throws Exception {
        // the host comes to the app's interstitial screen (its layout is the ads' own job)
        TutoAdsInterstitial screen = Robolectric.buildActivity(TutoAdsInterstitial.class).get();
        // Starting and resuming the activity through LifecycleManager makes it the foreground
        // screen that the report describes under INTERSTITIAL_DATA.
        LifecycleManager.getInstance().onActivityStarted(screen);
        LifecycleManager.getInstance().onActivityResumed(screen);
        // The top frame is a platform view class, so the cause is found at the second frame, the
        // interstitial activity, which belongs to the app itself.
        Throwable ex = thrownAt("android.view.View", "com.seltevel.ane.AirSelteVel.ads.TutoAdsInterstitial");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);

        JSONObject report = new JSONObject(awaitRequests(CRASH_URL).get(0).body);
        assertEquals("application", report.getString("SDK"));
        assertEquals("class java.lang.IllegalStateException: com.seltevel.ane.AirSelteVel.ads.TutoAdsInterstitial.run(TutoAdsInterstitial.java:10)",
                report.getString("CAUSE"));
        assertEquals(SafeDK.getInstance().getUserId(), report.getJSONObject("metaData").getString("userId"));
        // STACK_TRACE begins with the message, which is crash at followed by the first class given
        // to thrownAt.
        assertTrue(report.getString("STACK_TRACE").startsWith("crash at android.view.View"));
        // A crash blamed on the application carries no deactivated-toggles section.
        assertFalse(report.has("DEACTIVATED_TOGGLES"));
        JSONObject interstitial = report.getJSONObject("INTERSTITIAL_DATA");
        assertEquals(TutoAdsInterstitial.class.getName(), interstitial.getString("interstitialActivity"));
        // The handler was called on the test thread, which under Robolectric is the main looper's
        // thread.
        assertTrue(interstitial.getBoolean("crashedOnUiThread"));
        // The very same throwable reaches the recording handler.
        assertEquals(ex, handedOn.get(0));
        // A report the server accepted is not kept on disk.
        assertEquals(0, storedReports().length);
    }

    @Test
    public void reportNotSentIn2sIsStoredAndResentByTheNextStart() throws Exception {
        // With the server down the post fails, so the report must end up on disk.
        server.down();
        Throwable ex = thrownAt("com.vungle.publisher.AdLoader");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
        // The crash is handed on even though the post failed.
        assertEquals(ex, handedOn.get(0));
        File[] stored = storedReports();
        assertEquals(1, stored.length);

        server.start();
        // A second start, this time without a config, sends the stored report.
        SafeDK.start(app);
        JSONObject report = new JSONObject(awaitRequests(CRASH_URL).get(0).body);
        assertEquals("com.vungle", report.getString("SDK"));
        // Toggles are keyed by the SDK's UUID from SdksMapping, and the toggle names come back as
        // the text of a JSON array.
        assertEquals("[\"network\"]", report.getJSONObject("DEACTIVATED_TOGGLES")
                .getJSONObject(SdksMapping.getSdkUUIDByPackage("com.vungle")).getString("DEACTIVATED_TOGGLES_KEYS"));
        // The stored file is deleted once the resend succeeds; this loop polls for up to about 5
        // s.
        for (int wait = 0; stored[0].exists() && wait < 100; wait++) {
            Thread.sleep(50);
        }
        assertFalse(stored[0].exists());

        // the resend's answer does not count for the next crash
        server.down();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
        // A new crash while the server is down is stored again, and exactly one file exists,
        // because the earlier file was removed after its resend.
        assertEquals(1, storedReports().length);
    }

    @Test
    public void causeSdkIsFoundFromTheStack() {
        CrashReporter reporter = new CrashReporter(app, null, "", 0);
        // A frame from the app's own package is blamed on application, while a frame inside SafeDK
        // keeps its own package.
        assertEquals("application", reporter.getCauseElement(thrownAt("air.com.seltevel.app.AppEntry")).getSdkPackageName());
        assertEquals("com.safedk", reporter.getCauseElement(thrownAt("com.safedk.android.analytics.StatsCollector")).getSdkPackageName());
        // OS classes are skipped; the index tells where the SDK's element is
        StackTraceCauseElement mapped = reporter.getCauseElement(thrownAt("java.lang.Thread", "android.os.Handler", "com.chartboost.sdk.Loader"));
        assertEquals("com.chartboost", mapped.getSdkPackageName());
        // Two OS frames come first, so the SDK's frame sits at index 2.
        assertEquals(2, mapped.getStacktraceIndexForAdCrash());
        // A stack made only of OS classes has no cause element at all.
        assertNull(reporter.getCauseElement(thrownAt("java.lang.Thread", "android.os.Looper")));
        // an SDK's partial bridge hands the blame on to the SDK that called it
        assertEquals("com.adobe", reporter.getCauseElement(thrownAt("java.net.URL",
                "com.safedk.android.internal.partials.AdobeAirNetworkBridge", "com.adobe.air.Loader")).getSdkPackageName());
        // the innermost cause is looked at first
        Throwable chained = thrownAt("air.com.seltevel.app.AppEntry").initCause(thrownAt("com.vungle.publisher.AdLoader"));
        // The wrapper's stack points at the app, yet the blame comes from the cause's stack.
        assertEquals("com.vungle", reporter.getCauseElement(chained).getSdkPackageName());
    }

    @Test
    public void deactivatedTogglesByCause() throws Exception {
        CrashReporter reporter = new CrashReporter(app, null, "", 0);
        // For a package with switched-off toggles, the result holds one entry keyed by that SDK's
        // UUID, naming the package under SDK.
        JSONObject vungle = reporter.getDeactivatedToggles("com.vungle");
        assertEquals(1, vungle.length());
        assertEquals("com.vungle", vungle.getJSONObject(SdksMapping.getSdkUUIDByPackage("com.vungle")).getString("SDK"));
        // A crash blamed on SafeDK itself gets the toggles of both configured packages.
        assertEquals(2, reporter.getDeactivatedToggles("com.safedk").length());
        // A package that is absent from the config gets an empty object rather than null.
        assertEquals(0, reporter.getDeactivatedToggles("com.dorlebex").length());
    }

    @Test
    public void activityNameIsTakenFromTheFirstLineOfUnableToMessages() {
        // The name is the class part after the slash inside ComponentInfo{...}; the text after the
        // closing brace is dropped.
        assertEquals("com.seltevel.ane.AirSelteVel.ads.TutoAdsInterstitial", CrashReporter.findActivityNameInMessage(
                "Unable to start activity ComponentInfo{air.com.seltevel.app/com.seltevel.ane.AirSelteVel.ads.TutoAdsInterstitial}: x"));
        // Only the first line is searched, so a match on a later line gives an empty string.
        assertEquals("", CrashReporter.findActivityNameInMessage("Failed:\nUnable to start activity ComponentInfo{a/b.C}"));
        assertEquals("", CrashReporter.findActivityNameInMessage(null));
    }

    @Test
    public void caughtExceptionIsQueuedOncePerText() throws Exception {
        CrashReporter reporter = new CrashReporter(app, null, "", 0);
        // nanoTime makes the message unique, so events left by other tests or runs are never
        // counted.
        String text = "caught " + System.nanoTime();
        reporter.caughtException(new IllegalStateException(text));
        // Reporting the same text twice must still queue only one event.
        reporter.caughtException(new IllegalStateException(text));
        // The test relies on the background transition making StatsCollector send its queue, which
        // is the events request awaited below.
        StatsCollector.getInstance().onBackground();

        int queued = 0;
        JSONArray events = new JSONObject(awaitRequests("/api/v1/events").get(0).body).getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject report = events.getJSONObject(i).optJSONObject("report");
            // Only events that carry a report whose stack contains this test's text are counted;
            // other events in the batch are skipped.
            if (report != null && report.getString("STACK_TRACE").contains(text)) {
                // A caught exception is attributed to SafeDK's own package.
                assertEquals("com.safedk", events.getJSONObject(i).getString("sdk"));
                queued++;
            }
        }
        assertEquals(1, queued);
    }
}
