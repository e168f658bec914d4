/*
 * Handles a click on a notification: reads the notification id and tracking extras from the
 * launching intent, performs the action for that id, reports the click, then finishes itself at
 * once. Id 1 starts the app's AppEntry activity, id 2 opens a market URL with a web URL as
 * fallback, and any other id does nothing.
 */
package com.seltevel.ane.AirSelteVel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class NotificationAction extends Activity {

	@Override
	protected void onCreate(Bundle _saved_instance) {
		Log.d("AirSelteVel::NotificationAction", "Notification clicked");
		super.onCreate(_saved_instance);
		
		// Yields -1 when the extra is missing, which falls to the default branch.
		int _notification_id = getIntent().getIntExtra("id", -1);
		
		String _ga_id = getIntent().getStringExtra("ga_id");
		String _cid = getIntent().getStringExtra("cid");
		
		String _tracker_path = getIntent().getStringExtra("tracker_path");
		String _tracker_prefix = getIntent().getStringExtra("tracker_prefix");
		
		switch(_notification_id) {
		
		case 1:
			try {
				// The entry activity is looked up by name under the app's package; if it cannot be
				// found the exception is only printed and the click is still recorded below.
				Intent _intent = new Intent(this, Class.forName(getPackageName() + ".AppEntry"));
				startActivity(_intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			AirSelteVelExtension.notification_id = _notification_id;
			TutoStatsTracker.onNotificationClicked(_tracker_path, _tracker_prefix, _notification_id);
			GoogleAnalytics.TrackNotificationClicked(_ga_id, _notification_id, _cid);
			Log.d("AirSelteVel::NotificationAction", "Notification inactive 24 hours clicked");
			break;
			
		case 2:
			String _market_url = getIntent().getStringExtra("androidmarketurl");
			String _web_url = getIntent().getStringExtra("androidweburl");
			
			// Without a market URL the switch is left here, so the click is neither recorded nor
			// reported.
			if(_market_url == null)
				break;
			
			try {
				Intent _action_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_market_url));
				// Throwing here sends a market URL that no activity can open into the same web URL
				// fallback used when startActivity itself fails.
				if(!isCallable(_action_intent))
					throw new ActivityNotFoundException();
				
				startActivity(_action_intent);
			} catch (ActivityNotFoundException anfe) {
				// This break leaves the whole switch, skipping the tracking calls below, when no
				// web URL is given or nothing can open it.
				if(_web_url == null)
					break;
				
				Intent _action_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_web_url));
				if(!isCallable(_action_intent))
					break;
				
				startActivity(_action_intent);
			}
			
			AirSelteVelExtension.notification_id = _notification_id;
			TutoStatsTracker.onNotificationClicked(_tracker_path, _tracker_prefix, _notification_id);
			GoogleAnalytics.TrackNotificationClicked(_ga_id, _notification_id, _cid);
			Log.d("AirSelteVel::NotificationAction", "Notification app update clicked");
			break;
			
		default:
			Log.d("AirSelteVel::NotificationAction", "No action taken");
			break;
		}
		
		Log.d("AirSelteVel::NotificationAction", "Finished");
		NotificationAction.this.finish();
	}
	
	/**
	 * True when at least one activity matching the default category can handle the intent.
	 */
	private boolean isCallable(Intent intent) {
	    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,  PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}
}
