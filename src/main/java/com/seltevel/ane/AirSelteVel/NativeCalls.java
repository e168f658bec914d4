/*
 * Carries out on the Android side each call the extension context maps, each as a static method
 * that takes the context first and mostly answers true. SheduleNotification sets an alarm whose
 * broadcast targets NotificationReceiver, with the id as request code. The count, list and cancel
 * calls find that same broadcast by id, for the ids in Notifications.keywords. SetVersionNumber
 * and SetConfigUrl store values on AirSelteVelExtension that later schedules copy into their
 * intents, so they must come first to take effect. The ad calls go straight to TutoAds.
 */
package com.seltevel.ane.AirSelteVel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.seltevel.ane.AirSelteVel.ads.TutoAds;
import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;
import com.seltevel.ane.AirSelteVel.utils.Notifications;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native side of every function that AirSelteVelExtensionContext maps: notifications, device
 * queries and the TutoAds ad calls.
 */
public class NativeCalls {

	/**
	 * Tag for every Log line this class writes.
	 */
	private static String ext_name = "[AirSelteVel]";

	// >>> Device

	// Supported where the device offers the alarm and notification services the extension uses
	public static boolean IsSupported(Context _context) {
		return _context.getSystemService(Context.ALARM_SERVICE) != null && _context.getSystemService(Context.NOTIFICATION_SERVICE) != null;
	}

	public static String RequestIDFA(Context _context) {
		// Answers the Settings.Secure ANDROID_ID value read through the content resolver.
		return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean IsInstalled(Context _context, String _package_name) {
		try {
			// Only whether the lookup throws matters; flags 0 ask for no extra package details.
			_context.getPackageManager().getPackageInfo(_package_name, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// The publisher's apps: installed packages that share this app's package up to its last segment
	public static JSONArray GetTutoApps(Context _context) {
		String _package_name = _context.getPackageName();
		// Keeps the trailing dot, so com.pub.game gives com.pub., which matches com.pub.other but
		// not com.publisher, and this app itself is always listed. A package name with no dot
		// gives an empty prefix that matches every installed package.
		String _publisher = _package_name.substring(0, _package_name.lastIndexOf('.') + 1);

		JSONArray _app_list = new JSONArray();
		for (PackageInfo _package_info : _context.getPackageManager().getInstalledPackages(0)) {
			if (_package_info.packageName.startsWith(_publisher)) {
				try {
					_app_list.put(new JSONObject().put("packageName", _package_info.packageName));
				} catch (JSONException e) {
					// A failed put only skips that one package.
					e.printStackTrace();
				}
			}
		}
		return _app_list;
	}

	public static String GetAllTutoApps(Context _context) {
		return GetTutoApps(_context).toString();
	}

	public static boolean ShareImage(Context _context, Activity _activity, String _image_path, String _text) {
		File _image = new File(_image_path);
		// A missing path or a directory answers false before any intent is built.
		if (!_image.isFile()) {
			Log.d(ext_name, "ShareImage: no file at " + _image_path);
			return false;
		}

		// A file:// link may not leave the app (target 24 and up), so the image goes out through the
		// manifest's FileProvider, readable by the app the user picks
		Intent _share = new Intent(Intent.ACTION_SEND);
		_share.setType("image/*");
		// The authority must equal a provider declared in the manifest as the package name plus
		// ".fileprovider", and the file must lie under one of that provider's paths; otherwise
		// getUriForFile throws IllegalArgumentException.
		_share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(_context, _context.getPackageName() + ".fileprovider", _image));
		_share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		_share.putExtra(Intent.EXTRA_TEXT, _text);
		// The text serves as both the chooser title and the shared text, and _activity must be
		// live to start the chooser.
		_activity.startActivity(Intent.createChooser(_share, _text));
		return true;
	}

	public static boolean SetAppIsInBackground(Context _context, boolean _in_background) {
		// Only records the flag on AirSelteVelExtension for other code to read.
		AirSelteVelExtension.IsInBackground = _in_background;
		return true;
	}

	// The referrer InstallReceiver stored under the app's package name
	public static String GetInstallReferrer(Context _context) {
		// Empty string when nothing was stored.
		return PreferenceManager.getDefaultSharedPreferences(_context).getString(_context.getPackageName(), "");
	}

	// >>> Notifications

	public static boolean SetVersionNumber(Context _context, String _version_number) {
		// Read at scheduling time, so a later change leaves alarms already scheduled with the old
		// value.
		AirSelteVelExtension.version_number = _version_number;
		return true;
	}

	public static boolean SetConfigUrl(Context _context, String _config_url) {
		AirSelteVelExtension.config_url = _config_url;
		return true;
	}

	// Sets an alarm _timestamp seconds from now; its broadcast reaches NotificationReceiver. The
	// request code is the id, as NotificationReceiver's reschedule assumes.
	public static boolean SheduleNotification(Context _context, Activity _activity, int _id, String _title, String _message, int _timestamp, String _ga_id, String _cid, String _tracker_path, String _tracker_prefix) {
		// getPendingNotification matches on this intent's target class later, and extras play no
		// part in that match.
		Intent _intent = new Intent(_context, NotificationReceiver.class);
		_intent.putExtra("id", _id);
		_intent.putExtra("title", _title);
		_intent.putExtra("message", _message);
		_intent.putExtra("ga_id", _ga_id);
		_intent.putExtra("cid", _cid);
		_intent.putExtra("tracker_path", _tracker_path);
		_intent.putExtra("tracker_prefix", _tracker_prefix);
		_intent.putExtra("config_url", AirSelteVelExtension.config_url);
		_intent.putExtra("version_number", AirSelteVelExtension.version_number);

		// FLAG_UPDATE_CURRENT reuses an existing broadcast with this id and swaps in the new
		// extras, so scheduling the same id again replaces its alarm instead of adding a second
		// one.
		PendingIntent _pending_intent = PendingIntent.getBroadcast(_context, _id, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager _alarm = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		// Converts seconds to milliseconds with a long multiply, so 90 gives 90000 ms from now; an
		// int multiply would overflow for delays above 2147483 seconds. The elapsed-realtime
		// wakeup clock keeps counting through sleep and wakes the device when the alarm is due.
		_alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + _timestamp * 1000L, _pending_intent);

		// getKeywordByID only turns the id into a name for this log line.
		Log.d(ext_name, "Notification " + Notifications.getKeywordByID(_id) + " scheduled in " + _timestamp + " s");
		return true;
	}

	public static int GetNotificationID(Context _context) {
		// Returns the value AirSelteVelExtension holds; nothing in this class sets it.
		return AirSelteVelExtension.notification_id;
	}

	public static int GetActiveNotificationCount(Context _context) {
		int _count = 0;
		// Only ids listed in Notifications.keywords are checked, and each key must parse as an int
		// or NumberFormatException is thrown.
		for (String _id : Notifications.keywords.keySet()) {
			if (getPendingNotification(_context, Integer.parseInt(_id)) != null) {
				_count++;
			}
		}
		return _count;
	}

	// The pending notifications' ids joined by commas
	public static String GetActiveNotificationList(Context _context) {
		String _list = "";
		for (String _id : Notifications.keywords.keySet()) {
			if (getPendingNotification(_context, Integer.parseInt(_id)) != null) {
				// A comma goes only between entries, so pending ids 3 and 7 give "3,7" and no
				// pending ids give an empty string.
				_list += (_list.isEmpty() ? "" : ",") + _id;
			}
		}
		return _list;
	}

	public static boolean CancelNotificationByID(Context _context, int _id) {
		PendingIntent _pending_intent = getPendingNotification(_context, _id);
		if (_pending_intent == null) {
			return false;
		}
		AlarmManager _alarm = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		_alarm.cancel(_pending_intent);
		// Cancelling the PendingIntent as well makes later FLAG_NO_CREATE lookups return null, so
		// counts and lists drop this id at once.
		_pending_intent.cancel();
		return true;
	}

	public static boolean CancelAllNotifications(Context _context) {
		for (String _id : Notifications.keywords.keySet()) {
			// Ids with no pending broadcast return false and are passed over.
			CancelNotificationByID(_context, Integer.parseInt(_id));
		}
		NotificationManager _notification_manager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Also clears notifications already on screen, which cancelling alarms does not touch.
		_notification_manager.cancelAll();
		return true;
	}

	// The broadcast SheduleNotification set for this id, or null when none is pending
	private static PendingIntent getPendingNotification(Context _context, int _id) {
		// FLAG_NO_CREATE returns an existing match or null, never a new one. The bare intent
		// matches the scheduled one because intent matching compares action, data, type, component
		// and categories but not extras.
		return PendingIntent.getBroadcast(_context, _id, new Intent(_context, NotificationReceiver.class), PendingIntent.FLAG_NO_CREATE);
	}

	// >>> Adolf

	public static boolean InitAdolf(Context _context) {
		// Each ad call hands the context to TutoAds and answers true whatever TutoAds does.
		TutoAds.Init(_context);
		return true;
	}

	public static boolean LoadInterstitial(Context _context) {
		TutoAds.LoadInterstitial(_context);
		return true;
	}

	public static boolean ShowInterstitial(Context _context) {
		TutoAds.ShowInterstitial(_context);
		return true;
	}

	public static boolean LoadRewardedVideo(Context _context) {
		TutoAds.LoadRewardedVideo(_context);
		return true;
	}

	public static boolean ShowRewardedVideo(Context _context) {
		TutoAds.ShowRewardedVideo(_context);
		return true;
	}

	public static boolean AutoCacheInterstitial(Context _context, boolean _state) {
		TutoAds.autoPreLoadInterstitials(_context, _state);
		return true;
	}

	public static boolean AutoCacheRewardedVideo(Context _context, boolean _state) {
		TutoAds.autoPreLoadRewardedVideo(_context, _state);
		return true;
	}

	/**
	 * The delay is passed through unchanged; this class sets no unit or range for it.
	 */
	public static boolean AutoCacheDelaySuccess(Context _context, int _delay) {
		TutoAds.setAutoCacheDelaySuccess(_delay);
		return true;
	}

	public static boolean AutoCacheDelayIdle(Context _context, int _delay) {
		TutoAds.setAutoCacheDelayIdle(_delay);
		return true;
	}

	public static boolean AutoCacheDelayFailed(Context _context, int _delay) {
		TutoAds.setAutoCacheDelayFailed(_delay);
		return true;
	}

	public static boolean InterstitialCacheLimit(Context _context, int _limit) {
		TutoAds.setInterstitialCacheLimit(_limit);
		return true;
	}

	public static boolean RewardedVideoCacheLimit(Context _context, int _limit) {
		TutoAds.setRewardedVideoCacheLimit(_limit);
		return true;
	}

	public static boolean ConnectionSpeedLimit(Context _context, int _limit) {
		TutoAds.setConnectionLimit(_limit);
		return true;
	}
}
