/*
 * Acts as a thread's uncaught-exception handler: for each crash it builds a JSON report and posts
 * it to the reporting server, and saves it to a private file when sending fails or takes too long.
 * uncaughtException finds the SDK blamed by the stack trace, may attach data about a recent
 * interstitial ad activity owned by that SDK, and adds the SDK's deactivated toggles. It then
 * calls reportCrash, which posts on a worker thread while the crashing thread polls the shared
 * volatile wasReported flag. Saved files carry the safedk_crash_ prefix and are resent later by
 * reportUnsentCrashes. Exceptions handed to caughtException take a separate path: they are
 * deduplicated by text hash and queued as stats events rather than posted.
 */
package com.safedk.android.analytics.reporters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.NetworkStateManager;
import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.InterstitialFinder;
import com.safedk.android.analytics.events.CaughtCrashEvent;
import com.safedk.android.internal.LifecycleManager;
import com.safedk.android.internal.SafeDKToggles;
import com.safedk.android.network.SafeDKUrlConnection;
import com.safedk.android.utils.Logger;
import com.safedk.android.utils.SdksMapping;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter extends BaseReporter implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashReporter";
    private static final String CAUGHT_EXCEPTION = "CAUGHT_EXCEPTION";
    private static final String DEACTIVATED_TOGGLES = "DEACTIVATED_TOGGLES";
    private static final String DEACTIVATED_TOGGLES_KEYS = "DEACTIVATED_TOGGLES_KEYS";
    private static final String DEACTIVATED_TOGGLES_SDK_HUMAN_READABLE_NAME = "SDK";

    private static final String REPORT_URL = "/api/v1/reports/crash";
    private static final int REPORT_TIMEOUT = 2000; // msecs
    /**
     * Static, so one set is shared by every instance for the life of the process.
     */
    private static Set<Integer> reportedCaughtExceptions = Collections.newSetFromMap(new ConcurrentHashMap<Integer, Boolean>()); // the hashcode of already reported exceptions (used to prevent duplications)

	/**
	 * When set, the crash is passed to this handler in the finally block, after reporting,
	 * whatever happened while reporting.
	 */
	private final Thread.UncaughtExceptionHandler defaultExceptionHandler;
	protected final String baseUrl;
	/**
	 * Tri-state result of the latest send: null means no answer yet or the send threw, TRUE means
	 * the server accepted it, and FALSE means the server answered with another code. It is
	 * volatile so the polling loop in reportCrash sees the worker thread's write.
	 */
	private volatile Boolean wasReported = null;
	/**
	 * Window in milliseconds. An interstitial seen longer ago than this is not linked to the
	 * crash; the value is compared against differences of SystemClock.elapsedRealtime.
	 */
	private int adsCrashTimeLimit;



    /**
     * Leaves no handler to chain to and an empty base URL, so new URL on the bare relative
     * REPORT_URL throws MalformedURLException and sendCrashReport returns null.
     */
    public CrashReporter() {
    	defaultExceptionHandler = null;
    	baseUrl = "";
    }

	@SuppressWarnings({"UnusedDeclaration"})
    public CrashReporter(Context context, Thread.UncaughtExceptionHandler handler, String baseUrl, int adsCrashTimeLimit) {
    	super(context);
        defaultExceptionHandler = handler;
        this.baseUrl = baseUrl;
        this.adsCrashTimeLimit = adsCrashTimeLimit;
    }


	/**
	 * Runs on the crashing thread. Each reporting step sits inside try blocks, so a failure while
	 * reporting cannot keep the finally block from flushing stats and chaining to the previous
	 * handler.
	 */
	public void uncaughtException(Thread thread, final Throwable ex) {
        try {
     		Logger.d(TAG, "uncaughtException()");

     		final boolean isForeground = !LifecycleManager.getInstance().isInBackground();

     		Logger.d(TAG, "isForeground: " + isForeground);

     		final StackTraceCauseElement causeElement = getCauseElement(ex);
     		String cause = causeElement.getSdkPackageName();

     		Logger.d(TAG, "cause = " + cause);

     		final long crashingThreadId = thread.getId();

			InterstitialActivityData interstitialActivityData = getInterstitialActivityData(causeElement, cause, ex, crashingThreadId);

			JSONObject deactivatedToggles = null;
			try{
				// A crash blamed on the host app has no SDK toggles to add. Failures in the toggle
				// lookup are dropped so the report still goes out, with a null toggles entry.
				if (!cause.equals("application"))
					deactivatedToggles = getDeactivatedToggles(cause);
			}
			catch (Exception th) {
			    // Silently disgard exception
			}

     		reportCrash(ex, causeElement, deactivatedToggles, false, interstitialActivityData);
        } catch (Throwable th) {
        	try {
        		Logger.e(TAG, "Handle uncaught exception failed", th);
        	}
        	catch (Throwable throwable) {
        		// silently discard
        	}
        } finally {
        	try {
        		// Runs even when reporting threw, and its own failure is swallowed so the chaining
        		// below still happens.
        		StatsCollector.getInstance().onBackground();
        	}
        	catch (Throwable th) {
        		// silently discard
        	}
        	if (null != defaultExceptionHandler)
        		defaultExceptionHandler.uncaughtException(thread, ex);
        }
    }

	/**
	 * Picks a detector by app state. In the foreground it first uses InterstitialFinder's record
	 * of the current activity, then falls back to searching the stack trace and the message; in
	 * the background it uses only the timestamp of the last interstitial seen. A non-null result
	 * is then stamped with the network type and the foreground activity name. Any throwable is
	 * logged, and whatever had been found so far is returned.
	 */
	private InterstitialActivityData getInterstitialActivityData(StackTraceCauseElement causeElement, String cause, Throwable ex, long crashingThreadId){
		InterstitialActivityData interstitialActivityData = null;

		try {
			InterstitialFinder interstitialFinder = SafeDK.getInstance().getInterstitialFinder();
			if (interstitialFinder != null)
			{
				Activity foregroundActivity = LifecycleManager.getInstance().getForegroundActivity();

				String foregroundActivityName = "Foreground activity is null";
				if (foregroundActivity != null){
					foregroundActivityName = foregroundActivity.getClass().getName();
				}

				// The crash counts as on the UI thread when the crashing thread's ID equals the
				// main looper thread's ID.
				long uiThreadId =  Looper.getMainLooper().getThread().getId();

				boolean crashedOnUiThread = (uiThreadId == crashingThreadId);

				boolean inBackground = LifecycleManager.getInstance().isInBackground();

				NetworkStateManager.NetworkTechnologyType currentNetworkTechnology = NetworkStateManager.getCurrentNetworkTechnology();

				if (!inBackground){

					interstitialActivityData = foregroundInterstitialFinderCheck(interstitialFinder, crashedOnUiThread, foregroundActivityName, cause);

					if (interstitialActivityData == null) {
						interstitialActivityData = foregroundStacktraceCheck(causeElement, cause, ex, interstitialFinder, crashedOnUiThread);
					}
				}
				else {
					interstitialActivityData = backgroundInterstitialCheck(interstitialFinder, crashedOnUiThread, cause);
				}

				if (interstitialActivityData != null) {
					interstitialActivityData.setNetworkState(currentNetworkTechnology);
					interstitialActivityData.setForegroundActivityName(foregroundActivityName);
				}

			}

		}
		catch (Throwable th) {
			try {
				Logger.e(TAG, "Exception during detection if interstitial activity caused the exception",th);
			}
			catch (Throwable throwable) {
				// silently discard
			}

		}

		return interstitialActivityData;
	}

	/**
	 * Links a background crash to the last interstitial only when one was seen within the time
	 * limit. A stored timestamp of 0 means none was seen; it yields an elapsed time of 0, which
	 * fails the > 0 test.
	 */
	private InterstitialActivityData backgroundInterstitialCheck(InterstitialFinder interstitialFinder, boolean crashedOnUiThread, String cause) {

		long latestInterstitialActivityTimestamp = interstitialFinder.getLatestSeenInterstitialActivityTimestamp();
		long timeSinceLastSeenInterstitial = latestInterstitialActivityTimestamp == 0 ? 0 : SystemClock.elapsedRealtime() - latestInterstitialActivityTimestamp;
		InterstitialActivityData interstitialActivityData = null;

		// Example: with adsCrashTimeLimit 5000 and the interstitial last seen 3000 ms ago, data is
		// built with both background and sdkCalledInterstitialToStart true; at 6000 ms null is
		// returned.
		if (timeSinceLastSeenInterstitial > 0 && timeSinceLastSeenInterstitial < adsCrashTimeLimit){
			String interstitialActivityClassName = interstitialFinder.getPersistentInterstitialClassName();
			InterstitialFinder.InterstitialInfo interstitialInfo = interstitialFinder.getPersistentInterstitialInfo();
			interstitialActivityData = getInterstitialActivityData(true, cause, interstitialInfo, crashedOnUiThread, timeSinceLastSeenInterstitial, interstitialActivityClassName, true, false);
		}
		return interstitialActivityData;
	}

	/**
	 * Copies the click, hash, creative ID, click URL and image-count fields from the kept
	 * interstitial info. When no info was kept, these stay false, null and 0, but a record is
	 * still built.
	 */
	@NonNull
	private InterstitialActivityData getInterstitialActivityData(boolean background, String sdkPackageName, InterstitialFinder.InterstitialInfo interstitialInfo, boolean crashedOnUiThread, long timeSinceLastInterstitialActivity, String interstitialActivityClassName, boolean sdkCalledInterstitialToStart, boolean stacktraceInfo) {
		InterstitialActivityData interstitialActivityData;
		boolean clicked = false;
		String hashValue = null;
		String creativeId = null;
		String clickDomain = null;
		int numImagesTaken = 0;
		String activitySDKPackage = interstitialInfo != null ? interstitialInfo.getSdk() : sdkPackageName;

		// Only report when the crashing SDK is the one that owns the interstitial (taken as owner
		// when no interstitial info was kept)
		if (!sdkPackageName.equals(activitySDKPackage)){
			interstitialActivityData = null;
		}
		else {
			if (interstitialInfo != null) {
				hashValue = interstitialInfo.getHashValue();
				clicked = interstitialInfo.isClicked();
				numImagesTaken = interstitialInfo.getNumImagesTaken();
				clickDomain = interstitialInfo.getClickUrl();
				creativeId = interstitialInfo.getCreativeId();
			}
			interstitialActivityData = new InterstitialActivityData(timeSinceLastInterstitialActivity, hashValue, interstitialActivityClassName, background, clicked, clickDomain, creativeId, crashedOnUiThread, numImagesTaken, sdkCalledInterstitialToStart, stacktraceInfo);
		}
		return interstitialActivityData;
	}

	/**
	 * Looks for an interstitial activity of the crashing SDK first among the stack frames and then
	 * in the exception message, and only then applies the time limit. There is no > 0 test here,
	 * so a timestamp of 0 gives an elapsed time of 0, which passes whenever adsCrashTimeLimit is
	 * positive.
	 */
	private InterstitialActivityData foregroundStacktraceCheck(StackTraceCauseElement causeElement, String cause, Throwable ex, InterstitialFinder interstitialFinder, boolean crashedOnUiThread) {
		String activityFromStacktrace = findInterstitial(causeElement, ex.getStackTrace());
		boolean sdkCalledInterstitialToStart = !activityFromStacktrace.isEmpty();
		if (!sdkCalledInterstitialToStart){
			activityFromStacktrace = findInterstitialInMessage(ex);
			sdkCalledInterstitialToStart = !activityFromStacktrace.isEmpty();
		}

		if (sdkCalledInterstitialToStart) {
			long latestInterstitialActivityTimestamp = interstitialFinder.getLatestSeenInterstitialActivityTimestamp();
			long timeSinceLastSeenInterstitial = latestInterstitialActivityTimestamp == 0 ? 0 : SystemClock.elapsedRealtime() - latestInterstitialActivityTimestamp;
			if (timeSinceLastSeenInterstitial < adsCrashTimeLimit){
				InterstitialFinder.InterstitialInfo interstitialInfo = interstitialFinder.getPersistentInterstitialInfo();
				// The class name found in the trace or message is reported, not the finder's
				// persistent name, and stacktraceInfo is true to mark where it came from.
				return getInterstitialActivityData(false, cause, interstitialInfo, crashedOnUiThread, timeSinceLastSeenInterstitial, activityFromStacktrace, true, true);

			}
		}
		return null;
	}

	/**
	 * The name taken from the message must also be recognized by BrandSafetyUtils as an
	 * interstitial activity; unlike findInterstitial, no SDK mapping check is made here.
	 */
	private static String findInterstitialInMessage(Throwable ex) {
		String activityFromMessage = findActivityNameInMessage(ex.getMessage());
		if (!activityFromMessage.isEmpty()) {
			if (BrandSafetyUtils.isInterstitialActivity(activityFromMessage)) {
				return activityFromMessage;
			}
		}
		return "";
	}

	public static String findActivityNameInMessage(String message){

		// Extracts the activity class name from messages such as
		// "Unable to start activity ComponentInfo{<package>/<activity class>}: ..."

		String activityName = "";
		// Any exception during matching, such as one from a null message, is logged and leaves the
		// empty string as the result.
		try {
			Matcher matcher = PATTERN.matcher(message);
			// Example: "Unable to start activity ComponentInfo{com.ad/com.ad.FullActivity}: x"
			// gives group 1 = "com.ad.FullActivity", the text between the slash and the closing
			// brace.
			if (matcher.find()) {
				activityName = matcher.group(1);
			}

		}
		catch (Throwable th){
			Logger.e(TAG, "Exception during foreground stacktrace message matching", th);
		}
		return activityName;
	}

	/**
	 * Compiled once. It is not MULTILINE, so ^ anchors only at the start of the whole message, and
	 * the message must begin with "Unable to".
	 */
	private static final Pattern PATTERN = Pattern.compile("^Unable to .* activity ComponentInfo.*/(.*)\\}");

	// Returns the interstitial activity class name that caused the exception or an empty string.
	public static String findInterstitial(StackTraceCauseElement sdkElementInStackTrace, StackTraceElement[] stackElements){

		String activityFromStacktrace = findInterstitialActivityInStacktrace(sdkElementInStackTrace, stackElements);

		// The frame search only proposes a candidate; it is kept when SdksMapping attributes that
		// class to the same SDK package blamed for the crash.
		if (!isActivityInSdkMapping(sdkElementInStackTrace, activityFromStacktrace)) activityFromStacktrace = "";

		return activityFromStacktrace;
	}

	/**
	 * True only when the activity name is non-empty, maps to an SDK package, and that package
	 * equals the cause element's package; a class with no mapping gives false.
	 */
	public static boolean isActivityInSdkMapping(StackTraceCauseElement sdkElementInStackTrace, String activityFromStacktrace) {
		String activitySDKPackage = SdksMapping.getSdkPackageByClass(activityFromStacktrace);

		return
				(!TextUtils.isEmpty(activityFromStacktrace)
						&& !TextUtils.isEmpty(activitySDKPackage)
						&& activitySDKPackage.equals(sdkElementInStackTrace.getSdkPackageName()));
	}

	/**
	 * Relies on the finder's live state. The crash is linked only while an interstitial is current
	 * and the foreground activity's class name equals the finder's persistent interstitial class
	 * name. Elapsed time is measured from that activity's start, and no time limit is applied on
	 * this path.
	 */
	private InterstitialActivityData foregroundInterstitialFinderCheck(InterstitialFinder interstitialFinder, boolean crashedOnUiThread, String foregroundActivityName, String cause) {
		InterstitialActivityData interstitialActivityData = null;
		InterstitialFinder.InterstitialInfo interstitialInfo = interstitialFinder.getCurrentActivityInterstitial();
		if (interstitialFinder.isCurrentlyInterstitial()){

			String currentActivityInterstitial = interstitialFinder.getPersistentInterstitialClassName();
			boolean sdkCalledInterstitialToStart = foregroundActivityName.equals(currentActivityInterstitial);
			if (sdkCalledInterstitialToStart) {
				long activityStartTimestamp = interstitialFinder.getActivityStartTimestamp();
				long timeSinceLastInterstitialActivity = SystemClock.elapsedRealtime() -  activityStartTimestamp;
				interstitialActivityData = getInterstitialActivityData(false, cause, interstitialInfo, crashedOnUiThread, timeSinceLastInterstitialActivity, currentActivityInterstitial, sdkCalledInterstitialToStart, false);

			}
		}
		return interstitialActivityData;
	}

	/**
	 * Scans frames from the index the cause element gives for ad crashes and returns the first
	 * non-empty result of findInterstitalActivityWithSubstring. A starting index at or past the
	 * array length returns "".
	 */
	public static String findInterstitialActivityInStacktrace(StackTraceCauseElement sdkElementInStackTrace, StackTraceElement[] stackTraceElements) {
		int indexForAdCrash = sdkElementInStackTrace.getStacktraceIndexForAdCrash();
		String activityFromStacktrace;
		for (int i = indexForAdCrash; i < stackTraceElements.length; i++){
			final String className = stackTraceElements[i].getClassName();
			activityFromStacktrace = BrandSafetyUtils.findInterstitalActivityWithSubstring(className);
			if (!TextUtils.isEmpty(activityFromStacktrace)){
				return activityFromStacktrace;
			}
		}
		return "";
	}

	/**
	 * Nothing is posted here. The report is marked as caught, carries the toggles of every SDK
	 * because the cause is com.safedk, and is queued as a CaughtCrashEvent. Duplicates are found
	 * by the hash of toString(), class name plus message, so two exceptions with the same text are
	 * reported once per process.
	 */
	public void caughtException(Throwable th) {
    	try {
            if (context == null) {
                Logger.d(TAG, "Cannot document caught exception due to null context");
            }
            else {
                Logger.d(TAG, "Caught SafeDK exception: " + th.toString());
                int hash = th.toString().hashCode();

                if (reportedCaughtExceptions.contains(hash)) {
                    Logger.e(TAG, "Excpetion already reported, skipping..", th);
                }
                else {
                	StackTraceCauseElement safedkElement = getCauseElement(th);
                    JSONObject deactivatedToggles = getDeactivatedToggles("com.safedk");
                    JSONObject jsonReport = buildReport(th, safedkElement, deactivatedToggles, true);
                    StatsCollector.getInstance().addStatsEvent(
                            new CaughtCrashEvent("com.safedk", jsonReport));
                    // The hash is recorded only after the event was queued, so an exception whose
                    // report failed to build is tried again the next time it is caught.
                    reportedCaughtExceptions.add(hash);
                }
            }
    	} catch (PackageManager.NameNotFoundException e) {
    		Logger.e(TAG, "Failed to report caught crash", e);
    	} catch (JSONException e) {
    		Logger.e(TAG, "Failed to report caught crash", e);
    	} catch (Throwable e) {
    		try {
    			Logger.e(TAG, "Failed to report caught crash", e);
    		} catch (Throwable throwable) {
    			// silently discard
    		}
    	}
	}

    /**
     * Adds the toggle object and the caught flag to the base report. A null toggles value leaves
     * that key out, since org.json's put removes the name when given null.
     */
    protected JSONObject buildReport(Throwable ex, StackTraceCauseElement causeElement, JSONObject deactivatedToggles, boolean caughtException) throws JSONException, PackageManager.NameNotFoundException {
    	final JSONObject report = super.buildReport(ex, causeElement);
		report.put(DEACTIVATED_TOGGLES, deactivatedToggles);
		report.put(CAUGHT_EXCEPTION, caughtException);
		return report;
    }

	/**
	 * Builds an object keyed by SDK UUID, each value holding the package under "SDK" and its
	 * deactivated toggle array; SDKs with none are left out. An empty cause or com.safedk covers
	 * every SDK with toggles, a cause with dependent packages covers those packages, and any other
	 * cause covers that package alone.
	 */
	protected JSONObject getDeactivatedToggles(String cause) throws JSONException {
		final JSONObject jsonDeactivatedToggles = new JSONObject();
		if (TextUtils.isEmpty(cause) || cause.equals("com.safedk")) {
			ConcurrentHashMap<String, SafeDKToggles> toggles = SafeDK.getInstance().getToggles();
			if (toggles != null) {
				Set<String> packageNames = toggles.keySet();
				for (String packageName : packageNames) {
					JSONArray deactivatedToggles = toggles.get(packageName).getDeactivatedToggles(false);
					if (deactivatedToggles.length() > 0) {

						final JSONObject jsonObject = new JSONObject();
						jsonObject.put(DEACTIVATED_TOGGLES_SDK_HUMAN_READABLE_NAME, packageName);
						jsonObject.put(DEACTIVATED_TOGGLES_KEYS, deactivatedToggles);
						jsonDeactivatedToggles.put(SdksMapping.getSdkUUIDByPackage(packageName), jsonObject);
					}
				}
			}
		}
		else {
			if (SdksMapping.hasDependentPackages(cause)) {
				Set<String> sdkDependentPackages = SdksMapping.getSdkDependentPackages(cause);
				for (String dependentSDK : sdkDependentPackages) {
					String sdkToggleName = SdksMapping.getSdkUUIDByPackage(dependentSDK);
					JSONArray deactivatedToggles = SafeDK.getInstance().getToggles(dependentSDK).getDeactivatedToggles(false);
					if (deactivatedToggles.length() > 0) {
						final JSONObject jsonObject = new JSONObject();
						jsonObject.put(DEACTIVATED_TOGGLES_SDK_HUMAN_READABLE_NAME, dependentSDK);
						jsonObject.put(DEACTIVATED_TOGGLES_KEYS, deactivatedToggles);
						jsonDeactivatedToggles.put(sdkToggleName, jsonObject);
					}
				}
			}
			else {
				// Example: cause com.ad with two deactivated toggles yields one entry,
				// {"SDK":"com.ad","DEACTIVATED_TOGGLES_KEYS":[two items]}, under com.ad's UUID.
				JSONArray deactivatedToggles = SafeDK.getInstance().getToggles(cause).getDeactivatedToggles(false);
				if (deactivatedToggles.length() > 0) {
					final JSONObject jsonObject = new JSONObject();
					jsonObject.put(DEACTIVATED_TOGGLES_SDK_HUMAN_READABLE_NAME, cause);
					jsonObject.put(DEACTIVATED_TOGGLES_KEYS, deactivatedToggles);
					jsonDeactivatedToggles.put(SdksMapping.getSdkUUIDByPackage(cause), jsonObject);
				}
			}
		}
		return jsonDeactivatedToggles;
	}

    private void reportCrash(Throwable ex, StackTraceCauseElement causeElement, JSONObject deactivatedToggles, Boolean caughtException, InterstitialActivityData interstitialActivityData) throws InterruptedException {
		Logger.d(TAG, "Exception by " + causeElement.getSdkPackageName());
		Logger.d(TAG, "Exception message: " + ex.getMessage());
    	try {
            final JSONObject report = buildReport(ex, causeElement, deactivatedToggles, caughtException);
            // No answer yet for this report (an earlier report's send set it).
            wasReported = null;

            Logger.d(TAG, "interstitalActivtyData null: " + (interstitialActivityData == null));
			if (interstitialActivityData != null) {
				interstitialActivityData.addDataToReport(report);
			}

            // Sending on a new thread lets the crashing thread bound its wait; the worker writes
            // the volatile flag when the send finishes.
            new Thread(new Runnable() {
                public void run() {
                    wasReported = sendCrashReport(report);
                }
            }).start();

            long startTime = System.currentTimeMillis();
            // Wait for results up to REPORT_TIMEOUT
            while ((wasReported == null) && (System.currentTimeMillis() - startTime < REPORT_TIMEOUT)) {
            	// Polls every 100 ms, so there are about 20 checks across the REPORT_TIMEOUT of
            	// 2000 ms.
            	Thread.sleep(100);
            }
            // A null result (timeout, or the send threw) or FALSE saves the report. The file name
            // is "safedk_crash_" followed by startTime in milliseconds, which is the prefix
            // getCrashesFiles looks for.
            if (wasReported == null || !wasReported) {
            	// No success reporting, save locally
            	storeCrashToFile("safedk_crash_" + startTime, report);
            }
    	} catch (PackageManager.NameNotFoundException e) {
    		Logger.e(TAG, "Failed to report uncaught crash", e);
    	} catch (JSONException e) {
    		Logger.e(TAG, "Failed to report uncaught crash", e);
    	} catch (Throwable e) {
    		Logger.e(TAG, "Failed to report uncaught crash", e);
    	}

    }

	/**
	 * Posts the JSON as UTF-8. Content-Length counts encoded bytes, so a report containing "é" is
	 * one byte longer than its character count.
	 */
	private Boolean sendCrashReport(JSONObject crashReport) {
		try
		{
			String stringReportUrl = baseUrl + REPORT_URL;
			URL reportUrl = new URL(stringReportUrl);
			String report = crashReport.toString();
			Logger.d(TAG, "Crash report url: " + reportUrl);
			SafeDKUrlConnection connection = new SafeDKUrlConnection(reportUrl.openConnection());
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			connection.setRequestProperty("Content-Length", Integer.toString(report.getBytes("UTF-8").length));
			connection.setDoOutput(true);

			// try-with-resources closes the writer, which flushes the body before the response
			// code is read.
			try (OutputStreamWriter osw = new OutputStreamWriter(connection.getOutputStream(), "UTF-8")) {
				osw.write(report);
			}

			int responseCode = connection.getResponseCode();
			connection.disconnect();
			// Codes 200 through 300 inclusive count as sent. If an exception is thrown before this
			// line, null is returned, and the waiting loop treats that the same as no answer.
			return (responseCode >= 200 && responseCode <= 300);
		}
		catch (MalformedURLException e) {
			Logger.e(TAG, "Failed to report crash", e);
		} catch (ProtocolException e) {
			Logger.e(TAG, "Failed to report crash", e);
		} catch (IOException e) {
			Logger.e(TAG, "Failed to report crash", e);
		} catch (Throwable e) {
			Logger.e(TAG, "Failed to report crash", e);
		}
		return null;
	}

	private void storeCrashToFile(String filename, JSONObject crashReport) {
		// MODE_PRIVATE replaces any file of the same name. Failures are only logged, so in that
		// case the report is dropped.
		try (OutputStreamWriter osw = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
			osw.write(crashReport.toString());
		} catch (UnsupportedEncodingException e) {
			Logger.e(TAG, "Storing crash report failed", e);
		} catch (IOException e) {
			Logger.e(TAG, "Storing crash report failed", e);
		} catch (Exception e) {
			Logger.e(TAG, "Storing crash report failed", e);
		}
	}

	/**
	 * Reads each saved crash file into one string and posts it, on its own thread. Lines are
	 * joined without separators, which parses back because the stored text is a single
	 * JSONObject.toString() output. Any outer failure is passed to caughtException.
	 */
	public void reportUnsentCrashes() {
		new Thread(new Runnable() {

			public void run() {
				try {
					int count = 0;
					File[] crashFiles = getCrashesFiles();
					if (null == crashFiles)
						return;

					for (File crashFile : crashFiles ) {
						// count++ compares before it increments, so files 0, 1 and 2 are processed
						// and the fourth breaks the loop. At most three are handled per call, in
						// listFiles order, and the rest wait for a later call.
						if (count++ == 3) {
							// No more than this amount at one time
							break;
						}
						InputStreamReader isr = null;
						BufferedReader br = null;
						try {
							isr = new InputStreamReader(context.openFileInput(crashFile.getName()));
							br = new BufferedReader(isr);
							StringBuilder sb = new StringBuilder();
							String line;
							while( (line = br.readLine()) != null){
							    sb.append(line);
							}
							JSONObject crashReport = new JSONObject(sb.toString());
							sendCrashReport(crashReport);
						} catch (FileNotFoundException e) {
							Logger.e(TAG, "Reporting unsent crash failed", e);
						} catch (JSONException e) {
							Logger.e(TAG, "Reporting unsent crash failed", e);
						} catch (IOException e) {
							Logger.e(TAG, "Reporting unsent crash failed", e);
						} catch (Throwable e) {
							Logger.e(TAG, "Reporting unsent crash failed", e);
						} finally {
							// The file is deleted even when reading, parsing or sending failed;
							// the send result is not checked.
							crashFile.delete();
							try {
								if (null != isr)
									isr.close();
								if (null != br)
									br.close();
							} catch (IOException e) {
								Logger.e(TAG, "Failed to close readers in finally clause", e);
							}
						}
					}

				} catch (Throwable th) {
					caughtException(th);
				}
			}
		}).start();

	}

	/**
	 * Lists app-private files whose names carry the prefix storeCrashToFile uses. Returns null
	 * when the files directory is unavailable or listing fails.
	 */
	private File[] getCrashesFiles() {
        File filesDir = context.getFilesDir();
        if (null != filesDir) {
	        return filesDir.listFiles(new FileFilter(){
	            public boolean accept(File filepath){
	                return filepath.getName().startsWith("safedk_crash_");
	            }
	        });
        }
        return null;
	}
}
