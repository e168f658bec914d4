/*
 * Wraps a crash report JSON that is already built as a stats event of type "CaughtCrash", and
 * toJSON nests it beside the base fields.
 */
package com.safedk.android.analytics.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exception SafeDK caught in its own code, with the crash report built for it.
 */
public class CaughtCrashEvent extends StatsEvent {
    private final JSONObject report;

    public CaughtCrashEvent(String sdk, JSONObject report) {
        super(sdk, "CaughtCrash");
        this.report = report;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        // The report goes in as one nested object under "report", not merged into the event's own
        // keys.
        json.put("report", report);
        return json;
    }
}
