/*
 * Collects analytics events in one queue shared across threads and sends them in batches. Events
 * are added under the collector's lock at any time. onBackground turns the whole queue into a
 * single report and empties the queue in the same lock. It then posts the report on a new thread
 * with a plain HttpURLConnection. Only one attempt is made per batch.
 */
package com.safedk.android.analytics;

import com.safedk.android.SafeDK;
import com.safedk.android.analytics.events.StatsEvent;
import com.safedk.android.utils.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues SafeDK's events. onBackground sends the queue as one JSON object (the user id and the
 * events) to SafeDK's server, at the settings' base URL + EVENTS_URL, and empties it.
 */
public class StatsCollector {
    private static final String TAG = "StatsCollector";
    private static final String EVENTS_URL = "/api/v1/events";
    /**
     * Applied separately to connecting and to reading, so each of those steps waits at most 10
     * seconds.
     */
    private static final int TIMEOUT = 10000; // msecs

    private static final StatsCollector instance = new StatsCollector();

    private final List<StatsEvent> events = new ArrayList<StatsEvent>();

    public static StatsCollector getInstance() {
        return instance;
    }

    public synchronized void addStatsEvent(StatsEvent event) {
        events.add(event);
    }

    /**
     * Brand safety events go into the same queue as every other event and are sent in the same
     * report.
     */
    public void addBrandSafetyEvent(StatsEvent event) {
        addStatsEvent(event);
    }

    /**
     * Sends the queued events on a thread of its own, as this is called on the main thread; until
     * SafeDK has started they stay queued.
     */
    public void onBackground() {
        SafeDK safeDK = SafeDK.getInstance();
        final JSONObject report = new JSONObject();
        synchronized (this) {
            if (safeDK == null || events.isEmpty()) {
                return;
            }
            JSONArray jsonEvents = new JSONArray();
            for (StatsEvent event : events) {
                try {
                    // An event that fails to serialise is logged and left out; the other events
                    // are still sent.
                    jsonEvents.put(event.toJSON());
                } catch (JSONException e) {
                    Logger.e(TAG, "Cannot send event", e);
                }
            }
            // The queue is cleared inside the same lock that copied it, so every event goes into
            // exactly one report. Events added later wait for the next call.
            events.clear();
            try {
                report.put("userId", safeDK.getUserId());
                report.put("events", jsonEvents);
            } catch (JSONException e) {
                Logger.e(TAG, "Cannot send events", e);
                return;
            }
        }
        // The URL is the configured base URL with EVENTS_URL appended. For a base URL B the events
        // go to B/api/v1/events.
        final String url = safeDK.getBaseUrl() + EVENTS_URL;
        new Thread(new Runnable() {
            public void run() {
                send(url, report);
            }
        }).start();
    }

    private void send(String url, JSONObject report) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(report.toString().getBytes("UTF-8"));
            }
            // getResponseCode() waits for the server's reply. A failure anywhere in send is logged
            // only, and its events are already off the queue.
            Logger.d(TAG, "Events sent to " + url + ": " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Logger.e(TAG, "Failed to send events to " + url, e);
        }
    }
}
