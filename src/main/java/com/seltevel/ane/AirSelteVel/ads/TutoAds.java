/*
 * Keeps two in-memory queues of ready ads, interstitials and rewarded videos, fetched as VAST XML
 * from an ad server and turned into models whose local files must exist before they are queued. A
 * load call starts one background thread, guarded by a loading flag and a cache limit. A show call
 * moves the head of a queue into an Intent for a display activity. Results are reported through
 * EventDispatcher. A Handler drives optional precache loops whose delay depends on the last load's
 * outcome, and a five-second foreground check pauses or resumes them. Init should run first, so
 * cached files are cleared and the foreground check starts.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.seltevel.ane.AirSelteVel.NativeCalls;
import com.seltevel.ane.AirSelteVel.ads.models.InterstitialModel;
import com.seltevel.ane.AirSelteVel.ads.models.RewardedVideoModel;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.utils.AppConfigReader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class TutoAds extends Activity {

	// VERSIONING
	public static final int ADOLF_MAJOR_VERSION = 1;
	public static final int ADOLF_MINOR_VERSION = 0;

	/**
	 * Created when the class initialises, so it is bound to that thread's Looper; every precache
	 * and foreground runnable runs there, and pauseAdPreCache clears everything posted to it.
	 */
	private static Handler mHandler = new Handler();
	/**
	 * Rewritten by each handleOnAppStatus run; false until the first check finishes.
	 */
	private static boolean inForeground = false;

	// The loader threads add to these lists while the main thread shows and removes ads
	private static List<InterstitialModel> Interstitial_Models = Collections.synchronizedList(new ArrayList<InterstitialModel>());
	/**
	 * Index 0 is always the next ad to show; loaders only append at the end, so the head stays put
	 * while a show reads it.
	 */
	private static List<RewardedVideoModel> RewardedVideo_Models = Collections.synchronizedList(new ArrayList<RewardedVideoModel>());

	/**
	 * Set to true on the calling thread before the worker starts and reset on every exit path of
	 * the worker, so a second load of the same kind is refused while one is running.
	 */
	private static volatile boolean is_loading_interstitial = false;
	private static volatile boolean is_loading_rewarded_video = false;

	/**
	 * Set by the autoPreLoad methods; the preLoad helpers do nothing while these are false, and a
	 * running loop stops at its next run once they turn false.
	 */
	private static boolean auto_precache_interstitial = false;
	private static boolean auto_precache_rewarded_video = false;

	/**
	 * Kept true from loop start until pauseAdPreCache, so repeated foreground checks in
	 * resumeAdPreCache do not post a second loop.
	 */
	private static boolean interstitial_pre_cache_running = false;
	private static boolean rewarded_video_pre_cache_running = false;

	/**
	 * Outcome of the last finished load. The precache loop reads it right after starting a load on
	 * another thread, so it reflects the previous load, not the one just started.
	 */
	private static volatile boolean failed_to_load_interstitial = false;
	private static volatile boolean failed_to_load_rewarded_video = false;

	/**
	 * canLoad refuses once the queue reaches this size; with 2 queued and a limit of 2, no request
	 * is made.
	 */
	private static int cache_interstitial_limit = 2;
	private static int cache_rewarded_video_limit = 2;

	/**
	 * Passed unchanged into each new model's constructor; its effect is decided inside the models.
	 */
	private static int connection_speed_limit = 200;

	/**
	 * Milliseconds for Handler.postDelayed: 5000 after starting a load whose predecessor
	 * succeeded, 20000 when the queue is full, 60000 whenever the last load failed.
	 */
	private static int auto_cache_delay_success = 5000;
	private static int auto_cache_delay_idle = 20000;
	private static int auto_cache_delay_failed = 60000;

	public static void Init(Context _context) {

		// Clear previously cached ad files
		File _file = new File(_context.getExternalCacheDir(), "Adolf");

		// Removes the whole ad cache folder, deleting children before the folder itself; a missing
		// folder is skipped without error.
		DeleteFileRecursive(_file);

		appInForegroundRunable(_context);

	}

	/**
	 * Starts a fetch only when canLoadInterstitial allows it; the worker thread queues the model
	 * and dispatches the loaded, no-fill or error event.
	 */
	public static void LoadInterstitial(Context _context) {

		if (canLoadInterstitial()) {

			// Set before the thread starts, so a repeat call before the worker runs sees it and is
			// refused.
			is_loading_interstitial = true;

			final String _interstitial_url = getLoadInterstitialURL(_context);

			Log.d("TutoAds", "Interstitial URL: " + _interstitial_url);

			Thread _thread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						// Create
						URL _url = new URL(_interstitial_url);
						URLConnection _connection = _url.openConnection();
						DocumentBuilderFactory _document_builder_factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder _document_builder = _document_builder_factory.newDocumentBuilder();
						// External entities read as empty, so the response can make the parser load nothing
						_document_builder.setEntityResolver((_public_id, _system_id) -> new InputSource(new StringReader("")));
						Document _document = _document_builder.parse(_connection.getInputStream());
						// Merges adjacent text nodes, so VASTModel reads each element's text as
						// one node.
						_document.getDocumentElement().normalize();

						// Parse
						VASTModel _vast_model = new VASTModel(_document);

						// Check if VASTModel failed to fill
						if (_vast_model.failedToFill() == false) {

							// The model decides where its files live; validity below only asks
							// whether the image path names an existing non-directory file.
							InterstitialModel _interstitial_model = new InterstitialModel(_context, _vast_model, connection_speed_limit);

							if (isInterstitialModelValid(_interstitial_model)) {

								// Queued only after passing validation; canShowInterstitial checks
								// the head again before it is shown.
								Interstitial_Models.add(_interstitial_model);

								// dispatch event tracking
								TrackEvent.dispatchEvent(_interstitial_model.tracker.getEventLink("ad_loaded"));
								EventDispatcher.interstitialLoaded();

								failed_to_load_interstitial = false;

							} else { // INTERSTITIAL IS NOT VALID AFTER
										// PARSING

								EventDispatcher.interstitialError("Interstitial model is not Valid");

								failed_to_load_interstitial = true;

							}

						} else { // FAILED TO FILL

							EventDispatcher.interstitialNoFill();

							failed_to_load_interstitial = true;

						}

						// Reset here on the normal path; each catch block resets it too, so no
						// exit leaves the loader locked.
						is_loading_interstitial = false;

					} catch (IOException e) { // NETWORKING ERRORS

						// Covers connection and stream failures; malformed XML raises a
						// SAXException, which is not an IOException and falls into the generic
						// branch below.
						EventDispatcher.interstitialError("Interstitial Failed to parse VAST");
						is_loading_interstitial = false;
						failed_to_load_interstitial = true;
						e.printStackTrace();

					} catch (Exception e) { // OTHER ERRORS

						EventDispatcher.interstitialError("Interstitial Error while loading");

						is_loading_interstitial = false;
						failed_to_load_interstitial = true;
						e.printStackTrace();
					}

				}
			});

			_thread.setPriority(Thread.MAX_PRIORITY);

			_thread.start();

		}

		// Reports ads that are already queued when no load is running. Example: limit 2, two
		// queued, so canLoad is false, the flag is still false, and interstitialLoaded fires at
		// once. While a load runs, the worker sends the event instead.
		if (is_loading_interstitial == false) {

			if (Interstitial_Models.size() > 0) {

				EventDispatcher.interstitialLoaded();

			}

		}

	}

	/**
	 * Same flow as LoadInterstitial, but for the rewarded queue; a model is accepted only when
	 * both its video and image files exist.
	 */
	public static void LoadRewardedVideo(Context _context) {

		if (canLoadRewardedVideo()) {

			is_loading_rewarded_video = true;

			final String _rewarded_video_url = getLoadRewardedVideoURL(_context);

			Log.d("TutoAds", "Rewarded Video URL: " + _rewarded_video_url);

			Thread _thread = new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						// Create
						URL _url = new URL(_rewarded_video_url);
						URLConnection _connection = _url.openConnection();
						DocumentBuilderFactory _document_builder_factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder _document_builder = _document_builder_factory.newDocumentBuilder();
						// External entities read as empty, so the response can make the parser load nothing
						_document_builder.setEntityResolver((_public_id, _system_id) -> new InputSource(new StringReader("")));
						Document _document = _document_builder.parse(_connection.getInputStream());
						_document.getDocumentElement().normalize();

						// Parse
						VASTModel _vast_model = new VASTModel(_document);

						// Check if VASTModel failed to fill
						if (_vast_model.failedToFill() == false) {

							RewardedVideoModel _rewarded_video_model = new RewardedVideoModel(_context, _vast_model, connection_speed_limit);

							if (isRewardedVideoModelValid(_rewarded_video_model)) {

								RewardedVideo_Models.add(_rewarded_video_model);

								// dispatch event tracking
								TrackEvent.dispatchEvent(_rewarded_video_model.tracker.getEventLink("ad_loaded"));
								EventDispatcher.rewardedVideoLoaded();

								failed_to_load_rewarded_video = false;

							} else { // REWARDED VIDEO INVALID AFTER PARSING

								EventDispatcher.rewardedVideoError("Rewarded video model is invalid");

								failed_to_load_rewarded_video = true;

							}

						} else { // FAILED TO FILL

							EventDispatcher.rewardedVideoNoFill();

							failed_to_load_rewarded_video = true;

						}

						is_loading_rewarded_video = false;

					} catch (IOException e) { // NETWORKING ERRORS

						EventDispatcher.rewardedVideoError("Rewarded Video Failed to parse VAST");

						is_loading_rewarded_video = false;
						failed_to_load_rewarded_video = true;
						e.printStackTrace();

					} catch (Exception e) { // OTHER ERRORS

						EventDispatcher.rewardedVideoError("Rewarded Video Error while loading");

						is_loading_rewarded_video = false;
						failed_to_load_rewarded_video = true;
						e.printStackTrace();
					}

				}
			});

			_thread.setPriority(Thread.MAX_PRIORITY);

			_thread.start();

		}

		if (is_loading_rewarded_video == false) {

			if (RewardedVideo_Models.size() > 0) {

				EventDispatcher.rewardedVideoLoaded();

			}

		}

	}

	public static void ShowInterstitial(Context _context) {

		if (canShowInterstitial()) {

			Intent _interstitial = new Intent(_context, TutoAdsInterstitial.class);
			_interstitial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// All extras come from get(0) before remove(0). The display activity receives paths
			// and tracking links rather than the model.
			_interstitial.putExtra("link_to_image", Interstitial_Models.get(0).getImageLink());
			_interstitial.putExtra("click_through", Interstitial_Models.get(0).getClickThroughLink());
			_interstitial.putExtra("click_through_alternative", Interstitial_Models.get(0).getClickThroughAlternativeLink());

			_interstitial.putExtra("event_impression", Interstitial_Models.get(0).tracker.getEventLink("base_ad_impression"));
			_interstitial.putExtra("event_click", Interstitial_Models.get(0).tracker.getEventLink("base_ad_click"));
			_interstitial.putExtra("event_error", Interstitial_Models.get(0).tracker.getEventLink("base_ad_error"));

			// Removed before the activity starts, so the same ad cannot be shown twice even if the
			// start fails.
			Interstitial_Models.remove(0);

			_context.startActivity(_interstitial);

			EventDispatcher.interstitialOpened();

			if (auto_precache_interstitial) {
				// Refills at once when precaching is on; if a load is already running,
				// LoadInterstitial refuses it.
				preLoadInterstitial(_context);
			}

		}

	}

	public static void ShowRewardedVideo(Context _context) {

		if (canShowRewardedVideo()) {

			Intent _rewarded_video = new Intent(_context, TutoAdsRewardedVideo.class);
			_rewarded_video.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Unlike interstitials, the video path, duration and quartile tracking links are
			// passed too.
			_rewarded_video.putExtra("link_to_video", RewardedVideo_Models.get(0).getVideoLink());
			_rewarded_video.putExtra("link_to_image", RewardedVideo_Models.get(0).getImageLink());
			_rewarded_video.putExtra("video_duration", RewardedVideo_Models.get(0).getVideoDuration());
			_rewarded_video.putExtra("click_through", RewardedVideo_Models.get(0).getClickThroughLink());
			_rewarded_video.putExtra("click_through_alternative", RewardedVideo_Models.get(0).getClickThroughAlternativeLink());

			_rewarded_video.putExtra("event_impression", RewardedVideo_Models.get(0).tracker.getEventLink("base_ad_impression"));
			_rewarded_video.putExtra("event_click", RewardedVideo_Models.get(0).tracker.getEventLink("base_ad_click"));
			_rewarded_video.putExtra("event_error", RewardedVideo_Models.get(0).tracker.getEventLink("base_ad_error"));

			_rewarded_video.putExtra("event_video_start", RewardedVideo_Models.get(0).tracker.getEventLink("start"));
			_rewarded_video.putExtra("event_video_first_quartile", RewardedVideo_Models.get(0).tracker.getEventLink("firstQuartile"));
			_rewarded_video.putExtra("event_video_midpoint", RewardedVideo_Models.get(0).tracker.getEventLink("midpoint"));
			_rewarded_video.putExtra("event_video_third_quartile", RewardedVideo_Models.get(0).tracker.getEventLink("thirdQuartile"));
			_rewarded_video.putExtra("event_video_completed", RewardedVideo_Models.get(0).tracker.getEventLink("complete"));

			_rewarded_video.putExtra("event_video_pause", RewardedVideo_Models.get(0).tracker.getEventLink("pause"));
			_rewarded_video.putExtra("event_video_mute", RewardedVideo_Models.get(0).tracker.getEventLink("mute"));
			_rewarded_video.putExtra("event_video_fullscreen", RewardedVideo_Models.get(0).tracker.getEventLink("fullscreen"));

			RewardedVideo_Models.remove(0);

			_context.startActivity(_rewarded_video);

			EventDispatcher.rewardedVideoOpened();

			// Load next video
			preLoadRewardedVideo(_context);

			if (auto_precache_rewarded_video) {
				preLoadRewardedVideo(_context);
			}

		}

	}

	/**
	 * Passing false stops the loop at its next run, since the runnable no longer reposts. Passing
	 * true while a loop is already scheduled posts another one; only resumeAdPreCache checks the
	 * running flag.
	 */
	public static void autoPreLoadInterstitials(final Context _context, boolean _state) {

		auto_precache_interstitial = _state;

		if (auto_precache_interstitial == true) {

			interstitial_pre_cache_running = true;

			Runnable _interstitial_pre_loader = new Runnable() {

				public void run() {

					if (auto_precache_interstitial) {

						// Example with limit 2 and the last load successful: one queued starts a
						// load and reruns in 5000 ms, two queued reruns in 20000 ms; after a
						// failure the next run is always 60000 ms away.
						if (Interstitial_Models.size() < cache_interstitial_limit) {

							preLoadInterstitial(_context);

							if (failed_to_load_interstitial == false) {
								mHandler.postDelayed(this, auto_cache_delay_success);
							} else {
								mHandler.postDelayed(this, auto_cache_delay_failed);
							}

						} else {

							if (failed_to_load_interstitial == false) {
								mHandler.postDelayed(this, auto_cache_delay_idle);
							} else {
								mHandler.postDelayed(this, auto_cache_delay_failed);
							}

						}

					}

				}
			};

			mHandler.post(_interstitial_pre_loader);

		}

	}

	/**
	 * Same loop as autoPreLoadInterstitials, but over the rewarded queue and its own flags.
	 */
	public static void autoPreLoadRewardedVideo(final Context _context, boolean _state) {

		auto_precache_rewarded_video = _state;

		if (auto_precache_rewarded_video == true) {

			rewarded_video_pre_cache_running = true;

			Runnable rewarded_video_pre_loader = new Runnable() {

				public void run() {

					if (auto_precache_rewarded_video) {

						if (RewardedVideo_Models.size() < cache_rewarded_video_limit) {

							preLoadRewardedVideo(_context);

							if (failed_to_load_rewarded_video == false) {
								mHandler.postDelayed(this, auto_cache_delay_success);
							} else {
								mHandler.postDelayed(this, auto_cache_delay_failed);
							}

						} else {

							if (failed_to_load_rewarded_video == false) {
								mHandler.postDelayed(this, auto_cache_delay_idle);
							} else {
								mHandler.postDelayed(this, auto_cache_delay_failed);
							}

						}

					}

				}
			};

			mHandler.post(rewarded_video_pre_loader);

		}

	}

	public static void appInForegroundRunable(final Context _context) {

		Runnable appInForeground = new Runnable() {

			public void run() {

				handleOnAppStatus(_context);

				// Reposting after handleOnAppStatus keeps this loop alive, because pauseAdPreCache
				// removes every callback on mHandler, including this runnable's pending post.
				mHandler.postDelayed(this, 5000);

			}
		};

		mHandler.post(appInForeground);

	}

	/**
	 * Counts the app as foreground only when a process whose name equals the package, ignoring
	 * case, has foreground importance.
	 */
	public static void handleOnAppStatus(Context _context) {

		ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		inForeground = false;

		try {

			// A null process list throws inside the loop; the catch below leaves inForeground
			// false, so precaching pauses.
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && _context.getPackageName().equalsIgnoreCase(appProcess.processName)) {
					inForeground = true;
				}
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		if (inForeground) {
			resumeAdPreCache(_context);
		} else {
			pauseAdPreCache();
		}

	}

	public static void pauseAdPreCache() {

		// Passing null clears every runnable and message on mHandler, not only the precache loops;
		// the auto flags stay set so resume can restart them.
		mHandler.removeCallbacksAndMessages(null); // remove running precache
													// preloaders

		interstitial_pre_cache_running = false;
		rewarded_video_pre_cache_running = false;

	}

	public static void resumeAdPreCache(Context _context) {

		// Restarts only loops that are enabled but not marked running, so one loop per kind at
		// most comes from here.
		if (auto_precache_interstitial && !interstitial_pre_cache_running) {
			autoPreLoadInterstitials(_context, auto_precache_interstitial);
		}

		if (auto_precache_rewarded_video && !rewarded_video_pre_cache_running) {
			autoPreLoadRewardedVideo(_context, auto_precache_rewarded_video);
		}

	}

	public static void setConnectionLimit(int _limit) {

		// Applies only to models built by loads that start afterwards.
		connection_speed_limit = _limit;

	}

	private static void preLoadInterstitial(Context _context) {

		// Explicit LoadInterstitial calls bypass this gate; only precache paths go through it.
		if (auto_precache_interstitial) {

			LoadInterstitial(_context);

		}

	}

	public static void setAutoCacheDelaySuccess(int _delay) {

		// Read at each repost, so a running loop picks up the new delay after its current wait.
		auto_cache_delay_success = _delay;

	}

	public static void setAutoCacheDelayIdle(int _delay) {

		auto_cache_delay_idle = _delay;

	}

	public static void setAutoCacheDelayFailed(int _delay) {
		auto_cache_delay_failed = _delay;

	}

	public static void setInterstitialCacheLimit(int _limit) {

		// Lowering the limit does not drop ads already queued; it only stops new loads until the
		// queue shrinks below it.
		cache_interstitial_limit = _limit;

	}

	public static void setRewardedVideoCacheLimit(int _limit) {

		cache_rewarded_video_limit = _limit;

	}

	private static void preLoadRewardedVideo(Context _context) {

		if (auto_precache_rewarded_video) {

			LoadRewardedVideo(_context);

		}

	}

	private static boolean canLoadInterstitial() {

		// Both conditions are needed: a limit of 0 or below never loads, and an in-flight load
		// blocks even when the queue has room.
		if (!is_loading_interstitial) {

			if (cache_interstitial_limit > Interstitial_Models.size()) {

				return true;

			}

		}

		return false;

	}

	private static boolean canLoadRewardedVideo() {

		if (!is_loading_rewarded_video) {

			if (cache_rewarded_video_limit > RewardedVideo_Models.size()) {

				return true;

			}

		}

		return false;

	}

	private static boolean canShowInterstitial() {

		// An invalid head is discarded without being shown; only one is dropped per call, so a
		// later invalid entry waits for the next call.
		if (Interstitial_Models.size() > 0 && isInterstitialModelValid(Interstitial_Models.get(0))) {

			return true;

		} else {

			if (Interstitial_Models.size() > 0) {

				Interstitial_Models.remove(0);

			} else {

				// Only an empty queue reports "not loaded"; a dropped invalid head has already had
				// its error sent during validation.
				EventDispatcher.interstitialError("Interstitial not loaded");

			}

		}

		return false;

	}

	private static boolean canShowRewardedVideo() {

		if (RewardedVideo_Models.size() > 0 && isRewardedVideoModelValid(RewardedVideo_Models.get(0))) {

			return true;

		} else {

			if (RewardedVideo_Models.size() > 0) {

				RewardedVideo_Models.remove(0);

			} else {

				EventDispatcher.rewardedVideoError("Rewarded video not loaded");

			}

		}

		return false;

	}

	private static String getLoadInterstitialURL(final Context _context) {

		String _url = "http://ads.kidgames.example/v1/load/interstitial?";

		_url += getURLParameters(_context);

		// The cut keeps the first 2000 characters, so anything lost comes from the tail, where
		// bundle_ids is appended.
		if (_url.length() > 2000) {

			_url = _url.substring(0, 2000);

		}

		return _url;

	}

	private static String getLoadRewardedVideoURL(final Context _context) {

		String _url = "http://ads.kidgames.example/v1/load/video?";

		_url += getURLParameters(_context);

		if (_url.length() > 2000) {

			_url = _url.substring(0, 2000);

		}

		return _url;

	}

	/**
	 * Builds, in order, bundle_id, platform, app_id, app_version, the two SDK version numbers,
	 * screen_h, screen_w, screen_dpi and bundle_ids; only app_version and bundle_ids go through
	 * Uri.encode.
	 */
	private static String getURLParameters(final Context _context) {

		String parameters = "";

		parameters += "bundle_id=" + _context.getPackageName();

		if (!isDeviceAmazon()) {

			parameters += "&platform=android";

		} else {

			parameters += "&platform=amazon";

		}

		parameters += "&app_id=" + AppConfigReader.GetAppProductionID(_context);

		try {

			PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), PackageManager.GET_META_DATA);

			parameters += "&app_version=" + Uri.encode(packageInfo.versionName);

		} catch (PackageManager.NameNotFoundException e) {

			Log.d("AirSelteVel::InstallReceiver", "Init::NameNotFoundException");

			e.printStackTrace();

		}

		parameters += "&sdk_major_v=" + ADOLF_MAJOR_VERSION;
		parameters += "&sdk_minor_v=" + ADOLF_MINOR_VERSION;

		JSONArray app_list = NativeCalls.GetTutoApps(_context);

		String bundle_ids = "";

		for (int i = 0; i < app_list.length(); i++) {

			try {

				bundle_ids += app_list.getJSONObject(i).getString("packageName");

				// Joins the names with ';' and adds no separator after the last one; if the last
				// entry throws, the earlier separator stays, e.g. a and b present and c failing
				// gives "a;b;".
				if (i + 1 < app_list.length()) {

					bundle_ids += ";";

				}

			} catch (JSONException e) {

				e.printStackTrace();

			}

		}

		DisplayMetrics _display_metrics = _context.getResources().getDisplayMetrics();

		parameters += "&screen_h=" + _display_metrics.heightPixels;
		parameters += "&screen_w=" + _display_metrics.widthPixels;

		// DENSITY_DEFAULT is 160, so a density of 2.0 gives 320 and 1.5 gives 240; the cast drops
		// any fraction.
		int screen_dpi = (int) (_display_metrics.density * DisplayMetrics.DENSITY_DEFAULT);

		parameters += "&screen_dpi=" + screen_dpi;

		parameters += "&bundle_ids=" + Uri.encode(bundle_ids);

		return parameters;

	}

	/**
	 * Dispatches its own error event on each failure, so callers get a reason without building
	 * one.
	 */
	private static boolean isInterstitialModelValid(InterstitialModel _model) {

		if (_model.getImageLink() != null) {

			File _image = new File(_model.getImageLink());

			if (_image.exists() && _image.exists() && !_image.isDirectory()) {

				return true;

			} else {

				EventDispatcher.interstitialError("Interstitial Image does not exist");

			}

		} else {

			EventDispatcher.interstitialError("Interstitial Image link is null");

		}

		return false;

	}

	/**
	 * Checks the video before the image and reports only the first problem found.
	 */
	private static boolean isRewardedVideoModelValid(RewardedVideoModel _model) {

		if (_model.getVideoLink() != null) {

			File _video = new File(_model.getVideoLink());

			if (_video.exists() && _video.exists() && !_video.isDirectory()) {

				if (_model.getImageLink() != null) {

					File _image = new File(_model.getImageLink());

					if (_image.exists() && _image.exists() && !_image.isDirectory()) {

						return true;

					} else {

						EventDispatcher.rewardedVideoError("Rewarded Video image file does not exist");

					}

				} else {

					EventDispatcher.rewardedVideoError("Rewarded Video image link is null");

				}

			} else {

				EventDispatcher.rewardedVideoError("Rewarded Video file does not exist");

			}

		} else {

			EventDispatcher.rewardedVideoError("Rewarded Video link is null");

		}

		return false;

	}

	private static Boolean isDeviceAmazon() {

		// Exact, case-sensitive match against the device manufacturer string.
		if (Build.MANUFACTURER.equals("Amazon")) {
			return true;
		} else {
			return false;
		}

	}

	private static void DeleteFileRecursive(File _file) {

		if (_file.isDirectory()) {

			// Children are deleted first because File.delete does not remove a non-empty
			// directory.
			for (File child : _file.listFiles()) {

				DeleteFileRecursive(child);

			}
		}

		_file.delete();

	}

}
