/*
 * Handles alarm broadcasts whose intent carries a notification id plus tracking extras, and picks
 * an action by that id. Id 1 posts a notification through CreateNotificationTask, but only while
 * AirSelteVelExtension.IsInBackground is true, and reports it to TutoStatsTracker and
 * GoogleAnalytics. Id 2 passes the intent and its "config_url" extra to ReadConfigAsync.
 * tryShowNotificationAppUpdate takes the remote URLs and version, compares that version with the
 * intent's "version_number" extra, and either shows the update notification or re-arms the same
 * intent as an alarm 30 seconds later. The intent is the shared state throughout: its extras are
 * read here, the URLs are written back into it, and it is the payload of the rescheduled alarm.
 */
package com.seltevel.ane.AirSelteVel.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.seltevel.ane.AirSelteVel.AirSelteVelExtension;
import com.seltevel.ane.AirSelteVel.CreateNotificationTask;
import com.seltevel.ane.AirSelteVel.GoogleAnalytics;
import com.seltevel.ane.AirSelteVel.ReadConfigAsync;
import com.seltevel.ane.AirSelteVel.TutoStatsTracker;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context _context, Intent _intent) {

		try {
			Log.d ("AirSelteVel::NotificationReceiver", "onReceive");

			// A missing "id" extra defaults to 0, which lands in case 0 and does nothing.
			int _notification_id = safedk_Intent_getIntExtra_97da7053a853e359d46ad61039c31a36(_intent, "id", 0);
			String _ga_id = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(_intent, "ga_id");
			String _cid = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(_intent, "cid");
			String _tracker_path = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(_intent, "tracker_path");
			String _tracker_prefix = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(_intent, "tracker_prefix");
	
			switch(_notification_id){
			case 0: { // Notification: "not_defined"
				break;
			}
			
			case 1: { // Notification: "inactive_24_hours"
				// While the app is in the foreground the broadcast is only logged and dropped;
				// nothing is rescheduled.
				if(AirSelteVelExtension.IsInBackground) { // the app must be in the background
					new CreateNotificationTask(_context, _intent).execute();
					TutoStatsTracker.onNotificationShown(_tracker_path, _tracker_prefix, _notification_id);
					GoogleAnalytics.TrackNotificationShown(_ga_id, _notification_id, _cid);
					
					Log.d ("AirSelteVel::NotificationReceiver", "Notification inactive 24 hours was created");
				}
				else {
					Log.d ("AirSelteVel::NotificationReceiver", "App is running. Notification not created.");
				}
				break;
			}
			
			case 2: { // Notification: "app_update"
				// The loader's context and intent fields are assigned before execute() is called,
				// so both are set before the task starts.
				ReadConfigAsync _notification_loader = new ReadConfigAsync();
				_notification_loader.context = _context;
				_notification_loader.intent = _intent;
				_notification_loader.execute(safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(_intent, "config_url"), "notification", "notification_app_update");
				break;
			}
	
			// Ids outside 0 to 2 are only logged.
			default: {
				Log.d ("AirSelteVel::NotificationReceiver", "Notification is not defined");
			}
	    }
			
		} 
		catch (Exception e) {
			// Any exception is caught here, so a failure inside onReceive is logged and does not
			// propagate out of the receiver.
			e.printStackTrace();
		}

    }
	
	// Verify if can show a new notification with data retrieved from the remote config
	public static void tryShowNotificationAppUpdate(Context _context, Intent _intent, String _market_url, String _web_url, String _version){
		// A missing URL, remote version or local "version_number" is handled the same way as "not
		// newer": the check is retried by the 30 second alarm.
		if( (_market_url == null) || (_web_url == null) || (_version == null) || (safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(_intent, "version_number") == null) ){
			Log.d ("AirSelteVel::NotificationReceiver", "tryShowNotificationAppUpdate():NullPointer");
			rescheduleNotification(_context, _intent);
			return;
		}
		
		String _current_version = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(_intent, "version_number");

		// split takes a regex, so the dot is escaped to split on a literal "."; "1.2.3" becomes
		// ["1","2","3"].
		String[] _string_version_arr = _version.split("\\.");
		String[] _string_current_version_arr = _current_version.split("\\.");
		// A non-numeric segment makes StringArrToIntArr return null. The indexing below then
		// throws, and the generic catch only logs it, with no reschedule.
		int [] _int_version_arr = StringArrToIntArr(_string_version_arr);
		int [] _int_current_version_arr = StringArrToIntArr(_string_current_version_arr);
		
		try {
			// The versions are compared as major, then minor, then patch. Example: remote "1.3.0"
			// against current "1.2.9" has equal majors and 3 > 2, so the notification is shown. An
			// equal or older remote version falls through to rescheduling.
			if( _int_version_arr[0] > _int_current_version_arr[0]) {
				showNotificationAppUpdate(_context, _intent, _market_url, _web_url, _version);
			}
			else if(_int_version_arr[0] == _int_current_version_arr[0] && _int_version_arr[1] > _int_current_version_arr[1]){
				showNotificationAppUpdate(_context, _intent, _market_url, _web_url, _version);
			} 
			else if(_int_version_arr[0] == _int_current_version_arr[0] && _int_version_arr[1] == _int_current_version_arr[1] && _int_version_arr[2] > _int_current_version_arr[2]){
				showNotificationAppUpdate(_context, _intent, _market_url, _web_url, _version);
			}
			else{
				rescheduleNotification(_context, _intent);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.d ("AirSelteVel::NotificationReceiver", "tryShowNotificationAppUpdate():ArrayIndexOutOfBoundsException");
			e.printStackTrace();
		} catch (Exception e) {
			Log.d ("AirSelteVel::NotificationReceiver", "tryShowNotificationAppUpdate():Exception");
			e.printStackTrace();
		}
	}
	
	public static void showNotificationAppUpdate(Context _context, Intent _intent, String _market_url, String _web_url, String _version){
		// Empty URLs are treated like missing ones, so the intent is re-armed instead of producing
		// a notification without links.
		if ( (_market_url == null) || (_web_url == null) || _market_url.isEmpty() || _web_url.isEmpty()) {
			rescheduleNotification(_context, _intent);
			return;
		}
		
		int _notification_id = safedk_Intent_getIntExtra_97da7053a853e359d46ad61039c31a36(_intent, "id", 0);
		String _ga_id = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(_intent, "ga_id");
		String _cid = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(_intent, "cid");
		String _tracker_path = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(_intent, "tracker_path");
		String _tracker_prefix = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(_intent, "tracker_prefix");
		
		// The URLs are stored as extras on the same intent before CreateNotificationTask is built
		// from it, so the task receives them with the intent.
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(_intent, "androidmarketurl", _market_url);
		safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(_intent, "androidweburl", _web_url);
		
		new CreateNotificationTask(_context, _intent).execute();
		TutoStatsTracker.onNotificationShown(_tracker_path, _tracker_prefix, _notification_id);
		GoogleAnalytics.TrackNotificationShown(_ga_id, _notification_id, _cid);
		
		Log.d ("AirSelteVel::NotificationReceiver", "Notification app update was created");
	}
	
	private static void rescheduleNotification(Context _context, Intent _intent){
		// 30 * 1000 gives 30000 milliseconds.
		long _timestamp = 30 * 1000; // 30 seconds
		int _notification_id = safedk_Intent_getIntExtra_97da7053a853e359d46ad61039c31a36(_intent, "id", 0);
		
		// Re-schedule a new alarm
		PendingIntent _pending_notification_intent = PendingIntent.getBroadcast(_context, _notification_id, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager _alarm = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device
		// when the alarm fires.
		_alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + _timestamp, _pending_notification_intent);
		
		Log.d ("AirSelteVel::NotificationReceiver", "Reschedule Notification");
	}
	
	/*
	 *  Convert an array of String values to an array of int values
	 */
	public static int[] StringArrToIntArr(String[] _string_arr){
		try{
			// The result has one slot per segment. An empty segment (as in "1..2") or any
			// non-digit text throws NumberFormatException, which makes the method return null. A
			// null array goes to the generic catch and also returns null.
			int[] _int_arr = new int[_string_arr.length];

			for(int i=0;i<_string_arr.length;i++){
				_int_arr[i] = Integer.parseInt(_string_arr[i]);
			}

			return _int_arr;
		}
	    catch(NumberFormatException e) {
	    	Log.d ("AirSelteVel::NotificationReceiver", "StringArrToIntArr():NumberFormatException");
	        e.printStackTrace();
	    }
	    catch(Exception e){
	    	Log.d ("AirSelteVel::NotificationReceiver", "StringArrToIntArr():Exception");
	        e.printStackTrace();
	    }

	    return null;
	}	

	// SafeDK call wrappers: log the call and guard against a null intent
	public static int safedk_Intent_getIntExtra_97da7053a853e359d46ad61039c31a36(Intent intent, String name, int defaultValue) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getIntExtra(Ljava/lang/String;I)I");
		// A null intent returns 0, not defaultValue.
		if (intent == null) {
			return 0;
		}
		return intent.getIntExtra(name, defaultValue);
	}

	public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent intent, String name) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
		if (intent == null) {
			return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
		}
		return intent.getStringExtra(name);
	}

	public static Intent safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(Intent intent, String name, String value) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
		if (intent == null) {
			return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
		}
		return intent.putExtra(name, value);
	}

}
