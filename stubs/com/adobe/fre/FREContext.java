// Stand-in for the AIR runtime's extension API (com.adobe.fre). The host (AppEntry) hands the context
// its activity, as the runtime does. A status event is logged and kept in statusEvents, where the
// host reads it, as the runtime hands it to ActionScript.
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FREContext {
    /** Each event as {code, level}, in the order dispatched. */
    public final List<String[]> statusEvents = new CopyOnWriteArrayList<String[]>();
    private Activity activity;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Unlike the AIR runtime, which delivers the event to ActionScript's StatusEvent listeners,
     * this stub only logs it and records it.
     */
    public void dispatchStatusEventAsync(String code, String level) {
        Log.i("FREContext", "status event: " + code + " / " + level);
        statusEvents.add(new String[] {code, level});
    }
}
