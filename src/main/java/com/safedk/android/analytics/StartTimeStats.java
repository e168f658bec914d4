/*
 * Measures how long each SDK's calls take, as a process-wide singleton whose methods all lock on
 * that instance.
 */
package com.safedk.android.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the time spent in each SDK's calls: startMeasure remembers when a call began and for which
 * SDK, stopMeasure adds the elapsed time to that SDK's total.
 */
public class StartTimeStats {
    private static final StartTimeStats instance = new StartTimeStats();
    /**
     * Each open measurement maps its key to the pair {sdk, start time in nanoseconds}.
     */
    private final Map<String, Object[]> started = new HashMap<String, Object[]>();
    private final Map<String, Long> totals = new HashMap<String, Long>();

    public static StartTimeStats getInstance() {
        return instance;
    }

    public synchronized void startMeasure(String sdk, String key) {
        // Starting a key that is already open overwrites it, so the measurement restarts from now.
        started.put(key, new Object[] {sdk, System.nanoTime()});
    }

    public synchronized void stopMeasure(String key) {
        // remove() closes the measurement, so a second stop, or a stop with no start, finds
        // nothing and adds nothing.
        Object[] start = started.remove(key);
        if (start != null) {
            String sdk = (String) start[0];
            // nanoTime differences are monotonic. For example, a start at 1,000,000 ns and a stop
            // at 4,000,000 ns add 3,000,000 ns to the SDK's total.
            long elapsed = System.nanoTime() - (Long) start[1];
            Long total = totals.get(sdk);
            totals.put(sdk, (total == null ? 0 : total) + elapsed);
        }
    }
}
