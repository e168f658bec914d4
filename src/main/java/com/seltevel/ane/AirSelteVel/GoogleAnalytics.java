/*
 * Sends fire-and-forget hits to the Google Analytics collection endpoint for notification events.
 * TrackNotificationShown and TrackNotificationClicked fix the event fields, naming the action
 * after the keyword Notifications.getKeywordByID returns for the id, and pass them to TrackEvent.
 * TrackEvent builds a GET query string and sends it on a new low-priority thread. Callers never
 * wait for the result or learn it.
 */
package com.seltevel.ane.AirSelteVel;

import android.util.Log;

import com.seltevel.ane.AirSelteVel.utils.Notifications;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GoogleAnalytics {

    /**
     * Endpoint that receives each hit; TrackEvent appends the query after a "?".
     */
    static final String base_url = "http://www.google-analytics.com/collect";

    public static void TrackNotificationShown(String _ga_id, int _notification_id, String _cid) {

        String _type = "event";
        String _version = "1";
        String _client_id = _cid;
        String _ev_category = "Notifications";
        // "%3A%20" is a percent-encoded colon and space, so the action reads "Notification: "
        // followed by the keyword.
        String _ev_action = "Notification%3A%20" + Notifications.getKeywordByID(_notification_id);
        String _ev_label = "Shown";
        // A null value keeps the ev parameter out of the query.
        String _ev_value = null;

        GoogleAnalytics.TrackEvent(_version, _ga_id, _client_id, _type, _ev_category, _ev_action, _ev_label, _ev_value);
    }

    public static void TrackNotificationClicked(String _ga_id, int _notification_id, String _cid) {

        String _type = "event";
        String _version = "1";
        String _client_id = _cid;
        String _ev_category = "Notifications";
        String _ev_action = "Notification%3A%20" + Notifications.getKeywordByID(_notification_id);
        String _ev_label = "Clicked";
        String _ev_value = null;

        GoogleAnalytics.TrackEvent(_version, _ga_id, _client_id, _type, _ev_category, _ev_action, _ev_label, _ev_value);
    }

    /**
     * Parameters use the Measurement Protocol names (v version, tid property id, cid client id, t
     * hit type, ec/ea/el/ev event fields). They are added as given, so any URL encoding must be
     * done by the caller, as the action strings above do.
     */
    public static void TrackEvent(String _version, String _ga_id, String _client_id, String _ev_type, String _ev_category, String _ev_action, String _ev_label, String _ev_value) {

        String _parameters = "";

        _parameters += "v=" + _version;
        _parameters += "&tid=" + _ga_id;
        _parameters += "&cid=" + _client_id;
        _parameters += "&t=" + _ev_type;
        _parameters += "&ec=" + _ev_category;
        _parameters += "&ea=" + _ev_action;
        // Label and value are optional, and a null one leaves its parameter out; for example, the
        // notification methods send "&el=Shown" with no ev.
        if(_ev_label != null) _parameters += "&el=" + _ev_label;
        if(_ev_value != null) _parameters += "&ev=" + _ev_value;

        final String final_url = base_url + "?" + _parameters;

        // Network I/O runs on a separate thread because Android does not allow it on the main
        // thread, and TrackEvent returns at once.
        Thread thread = new Thread(new Runnable(){
            public void run() {
                try {
                    URL url = new URL(final_url);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    // Reading the response code makes the request go out. The body is never read:
                    // disconnect closes it and the socket. Every failure is only logged.
                    con.getResponseCode();
                    con.disconnect();

                } catch (MalformedURLException e) {
                    Log.w("GOOGLE_ANALYTICS", "MalformedURLException: " + e.getMessage());
                } catch (IOException e) {
                    Log.w("GOOGLE_ANALYTICS", "IOException: " + e.getMessage());
                } catch (Exception e) {
                    Log.w("GOOGLE_ANALYTICS", "Exception: " + e.getMessage());
                }
            }
        });
        // Lowest priority, since nothing waits on the result.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
}
