package com.safedk.android.analytics.reporters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.safedk.android.SafeDK;
import com.safedk.android.utils.MemoryUtils;
import com.safedk.android.utils.SdksMapping;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Baseclass for all reporters.
 * Reporter creates JSon representing or embedding information to be reported to the server.
 */
public abstract class BaseReporter {

    /**
     * The keys below name the top-level fields of the report JSON built in buildReport.
     */
    private static final String BUILD = "BUILD";
    private static final String ANDROID_VERSION = "ANDROID_VERSION";
    private static final String APP_VERSION_CODE = "APP_VERSION_CODE";
    private static final String APP_VERSION_NAME = "APP_VERSION_NAME";
    private static final String STACK_TRACE = "STACK_TRACE";
    private static final String APPLICATION_PACKAGE = "APPLICATION_PACKAGE";
    private static final String REPORT_ID = "REPORT_ID";
    private static final String SDK_UID = "SDK_UID";
    private static final String SDK = "SDK";
    private static final String CAUSE = "CAUSE";
    private static final String PACKAGE_NAME = "PACKAGE_NAME";
    private static final String INSTALLATION_ID = "INSTALLATION_ID";
    private static final String USER_CRASH_DATE = "USER_CRASH_DATE";
    private static final String IS_ANDROID_LOW_MEMORY = "IS_ANDROID_LOW_MEMORY";

    // RFC3339 compliant date/time format string
    private static final String DATE_TIME_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";
    protected static final String SAFEDK_PACKAGE = "com.safedk";
    private static final String SAFEDK_PARTIAL_PACKAGE = "com.safedk.android.internal.partials";
    private static final String SAFEDK_SPECIAL_PACKAGE = "com.safedk.android.internal.special";
    public static final String PARTIAL_PACKAGE_MARKER = "com.safedk.partial!";
    public static final String SDK_APPLICATION_PACKAGE = "application";


    /**
     * A class counts as a platform class when its name starts with one of these followed by a dot,
     * so "java" matches "java.util.List" but not "javafx.Foo"; that is why "javax" is listed on
     * its own.
     */
    private static final Set<String> OS_PREFIXES = new HashSet<String>(Arrays.asList(
            "android",
            "com.android",
            "dalvik",
            "java",
            "javax",
            "junit.framework",
            "junit.runner",
            "org.apache",
            "org.json",
            "org.w3c",
            "org.xml",
            "org.xmlpull"
    ));


    /**
     * Stays null when the no-argument constructor runs before the SafeDK instance exists;
     * buildReport and getCauseOfStackTraceElement dereference it and throw in that case.
     */
    protected Context context = null;

    /**
     * Default constructor
     * beware of the singleton safedk instance being not initialized yet
     */
    public BaseReporter() {

        if ( SafeDK.getInstance() != null){
            this.context = SafeDK.getInstance().getApplicationContext();
        }
    }

    /**
     * Context constructor
     *
     * @param context context for the reporter
     */
    public BaseReporter(Context context) {
        this.context = context;
    }

    /**
     * Builds the report json
     *
     * @param ex The exception for the crash
     * @return JSONObject containing the report
     * @throws JSONException
     * @throws PackageManager.NameNotFoundException
     */
    protected JSONObject buildReport(Throwable ex, StackTraceCauseElement causeSdkElement) throws JSONException, PackageManager.NameNotFoundException {

        // Requires SafeDK.getInstance() to be non-null and causeSdkElement to be non-null, since
        // both are dereferenced before any check.
        JSONObject report = new JSONObject();

        JSONObject metaData = SafeDK.getInstance().getDeviceData().toJSON();
        metaData.put("safedkClientVersion", "3.3.4");
        metaData.put("userId", SafeDK.getInstance().getUserId());
        metaData.put("appUid", SafeDK.getInstance().getAppUid());
        metaData.put("testing", SafeDK.getInstance().isTesting());
        report.put("metaData", metaData);

        // Flag 0 asks for no extra sections; NameNotFoundException propagates to the caller.
        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        report.put(BUILD, getBuildJson());
        report.put(ANDROID_VERSION, Build.VERSION.RELEASE);
        // The version code is sent as a string, e.g. 42 becomes "42".
        report.put(APP_VERSION_CODE, Integer.toString(pInfo.versionCode));
        report.put(APP_VERSION_NAME, pInfo.versionName);
        report.put(APPLICATION_PACKAGE, context.getPackageName());
        report.put(PACKAGE_NAME, context.getPackageName());
        report.put(STACK_TRACE, getStackTrace(ex.getMessage(), ex));
        report.put(REPORT_ID, UUID.randomUUID().toString());
        // Carries the same user id that is also sent as metaData.userId.
        report.put(INSTALLATION_ID, SafeDK.getInstance().getUserId());
        report.put(USER_CRASH_DATE, getTimeString());
        report.put(SDK, causeSdkElement.getSdkPackageName());
        report.put(CAUSE, buildCauseString(ex, causeSdkElement));
        report.put(IS_ANDROID_LOW_MEMORY, MemoryUtils.isLowRamMemory(context));


        // When the mapping has no UUID for the package, the package name itself is sent as
        // SDK_UID.
        String sdkUid = SdksMapping.getSdkUUIDByPackage(causeSdkElement.getSdkPackageName());

        if (sdkUid == null) {
            sdkUid = causeSdkElement.getSdkPackageName();
        }

        report.put(SDK_UID, sdkUid);

        return report;
    }

    /**
     * Builds the Build section according to the format described in
     * http://developer.android.com/reference/android/os/Build.html
     *
     * @return the json build object
     */
    private JSONObject getBuildJson() {
        // Build fields are stored without a prefix and Build.VERSION fields under "VERSION.", e.g.
        // "MODEL" and "VERSION.SDK_INT".
        Class<?> c = Build.class;
        JSONObject build = new JSONObject();

        collectConstants(c, "", build);

        // System version is a different class
        collectConstants(Build.VERSION.class, "VERSION", build);

        return build;
    }

    /**
     * Builds the Cause section: the class of the innermost exception in the chain,
     * followed by the cause stack trace element, if one is given.
     *
     * @param ex                 the exception in the crash
     * @param cause Object that represents the cause
     * @return the cause string
     */
    private String buildCauseString(Throwable ex, StackTraceCauseElement cause) {

        // Walks down to the innermost cause; its class is the one named in the cause string.
        Throwable exception = ex;

        while (exception.getCause() != null) {
            exception = exception.getCause();
        }

        // Gives e.g. "class java.lang.IllegalStateException: com.foo.Bar.run(Bar.java:10)";
        // Class.toString adds the "class " prefix.
        return new StringBuilder()
                .append(exception.getClass().toString())
                .append(cause != null ? ": " + cause.getElement().toString() : "")
                .toString();

    }

    /**
     * reflects all given class constants
     *
     * @param someClass which is in search for constants
     * @param object    the json object into which all the data is held
     */
    private void collectConstants(Class<?> someClass, String prefix, JSONObject object) {
        StringBuilder result = new StringBuilder();

        // getFields returns public fields, inherited ones included. get(null) works only on static
        // fields; for instance fields it throws, and the catch-all below skips them.
        Field[] fields = someClass.getFields();

        for (Field field : fields) {
            StringBuilder key = new StringBuilder();

            if (prefix != null && prefix.length() > 0) {
                key.append(prefix).append('.');
            }

            key.append(field.getName());

            try {
                Object value = field.get(null);
                // Null values are skipped, so a null constant leaves no key at all.
                if (value != null) {
                    if (field.getType().isArray()) {
                        object.put(key.toString(), new JSONArray(value));
                    } else {
                        object.put(key.toString(), value);
                    }

                }
            } catch (IllegalArgumentException e) {
                result.append("N/A");
            } catch (IllegalAccessException e) {
                result.append("N/A");
            } catch (JSONException jsone) {
                // Ignore
            } catch (Exception ex) {
                // Ignore
            }
        }

    }


    /**
     * Prints the stack trace of a specific exception and of all its nested causes
     * into a single String.
     *
     * @param msg the message to be printed before the stack trace
     * @param ex  The specific exception to print the stack trace for.
     * @return The stack trace (included all nested exceptions) as String
     */
    protected String getStackTrace(String msg, Throwable ex) {
        // Each throwable in the chain is printed in turn, outermost first, after the optional
        // message line.
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);

        // A null or empty message adds no leading line.
        if (msg != null && !TextUtils.isEmpty(msg)) {
            printWriter.println(msg);
        }

        for (Throwable th = ex; th != null; th = th.getCause()) {
            th.printStackTrace(printWriter);
        }

        String stacktraceAsString = result.toString();
        printWriter.close();

        return stacktraceAsString;
    }


    /**
     * Creates the chained Cause Element.
     * The Cause Element points out the sdk responsible for the crash.
     *
     * @param ex the exception in hand
     * @return the Safedk Cause element for that exception, if one was found
     */
    @SuppressWarnings("unused")
    public StackTraceCauseElement getCauseElement(Throwable ex) {
        // Null ends the recursion; depth equals the length of the cause chain.
        if (ex == null) {
            return null;
        }

        //Start to get cause element, recursively, from the top (the end of the chain)
        StackTraceCauseElement causeElement = getCauseElement(ex.getCause());

        //if we indeed found smn
        if (causeElement != null) {
            return causeElement;
        }

        // counts the partial markers found so far; once one was found, safedk partial classes are no longer
        // accepted as safedk fault
        int partialSafeDKStackTraceElementCounter = 0;

        StackTraceElement[] stackTraceElements = ex.getStackTrace();
        for (int i = 0; i < stackTraceElements.length; i++) {
            StackTraceElement stackTraceElement = stackTraceElements[i];

            causeElement = getCauseOfStackTraceElement(stackTraceElement, (partialSafeDKStackTraceElementCounter > 0));

            //if we indeed found smn
            if (causeElement != null) {

                // check that the element found is not third party SDK which is part of SafeDK capabilities
                // if so, don't use it to build the cause and keep looking
                if (!causeElement.getSdkPackageName().equals(PARTIAL_PACKAGE_MARKER)) {
                    // Records which frame, counted from the top of this throwable's trace, held
                    // the cause.
                    causeElement.setStacktraceIndexForAdCrash(i);
                    return causeElement;
                }

                partialSafeDKStackTraceElementCounter++;
            }
        }

        // With no conclusive frame this is the last frame's result: null or a partial-marker
        // element, with no index set.
        return causeElement;
    }

    /**
     * Parses the stack trace element to get it's cause {@link StackTraceCauseElement}.
     *
     * @param element The stack trace element to be parsed
     * @return {@code StackTraceCauseElement} or {@code null} if no match could be determined
     */
    public StackTraceCauseElement getCauseOfStackTraceElement(StackTraceElement element) {
        // Partials are always accepted here, so this overload never returns the partial marker.
        return getCauseOfStackTraceElement(element, true);
    }

    /**
     * Parses the stack trace element to get it's cause {@link StackTraceCauseElement}.
     *
     * When safedk partials are accepted as safedk fault, com.safedk classes are always derived as safedk fault;
     * otherwise safedk classes which are part of third party SDKs are marked as partial.
     *
     *
     * @param element The stack trace element to be parsed
     * @return {@code StackTraceCauseElement} or {@code null} if no match could be determined
     */
    public StackTraceCauseElement getCauseOfStackTraceElement(StackTraceElement element, boolean acceptSafeDKPartialAsSafeDKFault) {

        // Order matters: the app prefix is tested first, then SafeDK, then the SDK mapping, and
        // finally any class that is not a platform class.
        StackTraceCauseElement causeElement;

        String elementClass = element.getClassName();

        //if we found a package that starts with the app's package name
        if (elementClass.startsWith(this.context.getPackageName())) {
            causeElement = new StackTraceCauseElement(element);
        } else if (elementClass.startsWith(SAFEDK_PACKAGE)) {
            if (!acceptSafeDKPartialAsSafeDKFault && shouldCheckNextElement(element)) {
                causeElement = new StackTraceCauseElement(element, PARTIAL_PACKAGE_MARKER);
            } else {
                causeElement = new StackTraceCauseElement(element, SAFEDK_PACKAGE);
            }
            // otherwise try to find the SDK by the class name
        } else {
            String causeSdk = SdksMapping.getSdkPackageByClass(elementClass);

            if (!TextUtils.isEmpty(causeSdk)) {
                causeElement = new StackTraceCauseElement(element, causeSdk);
            } else if (!isOsPrefix(elementClass)) {  //one last check - don't return if this is an OS class
                // An unknown class that is not a platform class still yields an element, built
                // without an explicit SDK package.
                causeElement = new StackTraceCauseElement(element);
            } else {
                // Platform frames are never blamed; returning null makes the caller look at the
                // next frame.
                causeElement = null;
            }

        }

        return causeElement;
    }

    private boolean isOsPrefix(String className) {
        boolean isOs = false;

        for (String prefix : OS_PREFIXES) {
            if (className.startsWith(prefix + ".")) {
                isOs = true;
                break;
            }
        }

        return isOs;
    }

    /**
     * Matches when the frame's source file name starts with any known SDK name.
     */
    private boolean isSDKSpecificPartailClass(StackTraceElement element) {
        String filename = element.getFileName();

        boolean found = false;
        for (String sdkName : SdksMapping.getAllSdkNames()) {
            if (filename.startsWith(sdkName)) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Classes in the special package always qualify; partial-package classes qualify only when
     * their file belongs to a known SDK.
     */
    private boolean shouldCheckNextElement(StackTraceElement element) {
        String elementClass = element.getClassName();
        return elementClass.startsWith(SAFEDK_SPECIAL_PACKAGE) || (elementClass.startsWith(SAFEDK_PARTIAL_PACKAGE) && isSDKSpecificPartailClass(element));
    }

    private String getTimeString() {
        // A new formatter on every call, because SimpleDateFormat is not thread-safe;
        // Locale.ENGLISH keeps the output free of locale-specific digits and names.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT_STRING, Locale.ENGLISH);
        return sdf.format(System.currentTimeMillis());
    }

}
