/*
 * A stats event recording whether an SDK's ad request came back with an ad.
 */
package com.safedk.android.analytics.events;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad request of the SDK answered with an ad (filled) or without one.
 */
public class AdIntelligenceFillEvent extends StatsEvent {
    private final boolean filled;

    public AdIntelligenceFillEvent(String sdk, boolean filled) {
        super(sdk, "AdIntelligenceFill");
        this.filled = filled;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        // Adds the fill flag to the fields that StatsEvent's toJSON already writes.
        json.put("filled", filled);
        return json;
    }
}
