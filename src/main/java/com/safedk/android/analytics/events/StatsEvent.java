/*
 * Base of every queued stats event: it fixes the SDK, type and creation time at construction and
 * serializes them, and each subclass calls super.toJSON() and adds its own keys.
 */
package com.safedk.android.analytics.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event that StatsCollector queues for SafeDK's server: the SDK it is about, its type and when
 * it happened; subclasses add their own fields to toJSON.
 */
public abstract class StatsEvent {
    protected final String sdk;
    private final String type;
    private final long timestamp;

    protected StatsEvent(String sdk, String type) {
        this.sdk = sdk;
        this.type = type;
        // Stamped at construction, so the time is when the event was made, not when it is sent.
        this.timestamp = System.currentTimeMillis();
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sdk", sdk);
        json.put("type", type);
        json.put("timestamp", timestamp);
        return json;
    }
}
