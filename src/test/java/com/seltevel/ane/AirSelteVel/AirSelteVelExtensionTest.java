/*
 * Checks that the extension comes up through the AppEntry activity and that every function name
 * the host maps can be called. Each test builds AppEntry with Robolectric, which gives it an
 * extension context, and starts a LocalServer to answer network calls. host.call runs a mapped
 * function with plain Java arguments and returns an FREObject. Some functions start work on other
 * threads, so waitForEvent polls the context's status events until the expected one appears.
 */
package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import air.com.seltevel.app.AppEntry;

import com.adobe.fre.FREObject;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AirSelteVelExtensionTest {

	private LocalServer server;
	private ActivityController<AppEntry> controller;
	private AppEntry host;

	@Before
	public void startHost() throws Exception {
		server = new LocalServer().start();
		controller = Robolectric.buildActivity(AppEntry.class).setup();
		host = controller.get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void startsThroughAppEntryAndEveryMappedNameWorks() throws Exception {
		// The extension keeps its context in a static field, which must be the very object the
		// host holds and must lead back to the host activity.
		assertSame(host.context, AirSelteVelExtension.context);
		assertSame(host, host.context.getActivity());

		// Every mapped name, each with arguments of the types its function takes. Calls run in
		// insertion order, so ShowInterstitial comes before the loads and the cancel comes after
		// the schedule.
		Map<String, Object[]> _calls = new LinkedHashMap<String, Object[]>();
		_calls.put("IsSupported", new Object[] {});
		_calls.put("RequestIDFA", new Object[] {});
		_calls.put("IsInstalled", new Object[] {"air.com.seltevel.app"});
		_calls.put("GetAllTutoApps", new Object[] {});
		_calls.put("ShareImage", new Object[] {"/no/such/image.png", "Look"});
		_calls.put("IsInBackground", new Object[] {true});
		_calls.put("SetVersionNumber", new Object[] {"1.0.0"});
		_calls.put("SetConfigUrl", new Object[] {"http://config.example/config.xml"});
		// The arguments are title, message, delay in seconds, id, tracking id, client id, stats
		// URL and stats parameters.
		_calls.put("SheduleNotification", new Object[] {"Title", "Message", 60, 1, "UA-1", "cid", "/stats", "app"});
		_calls.put("GetInstallReferrer", new Object[] {});
		_calls.put("GetNotificationID", new Object[] {});
		_calls.put("GetActiveNotificationCount", new Object[] {});
		_calls.put("GetActiveNotificationList", new Object[] {});
		_calls.put("CancelNotificationById", new Object[] {1});
		_calls.put("CancelAllNotifications", new Object[] {});
		_calls.put("InitAdolf", new Object[] {});
		_calls.put("ShowInterstitial", new Object[] {});
		_calls.put("ShowRewardedVideo", new Object[] {});
		_calls.put("AutoCacheDelayFailed", new Object[] {60000});
		_calls.put("AutoCacheDelayIdle", new Object[] {20000});
		_calls.put("AutoCacheDelaySuccess", new Object[] {5000});
		_calls.put("AutoCacheInterstitial", new Object[] {false});
		_calls.put("AutoCacheRewardedVideo", new Object[] {false});
		_calls.put("ConnectionSpeedLimit", new Object[] {200});
		_calls.put("InterstitialCacheLimit", new Object[] {2});
		_calls.put("RewardedVideoCacheLimit", new Object[] {2});
		_calls.put("LoadInterstitial", new Object[] {});
		_calls.put("LoadRewardedVideo", new Object[] {});
		// The map must name exactly the host's functions, so adding or removing a function there
		// means changing this list too.
		assertEquals(_calls.keySet(), host.functions.keySet());

		Map<String, String> _results = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object[]> _call : _calls.entrySet()) {
			FREObject _result = host.call(_call.getKey(), _call.getValue());
			// The key serves as the assertion message, so a failing call is named in the failure.
			assertNotNull(_call.getKey(), _result);
			_results.put(_call.getKey(), _result.toString());
		}
		// One notification, id 1, was scheduled a few entries earlier, so the count is 1.
		assertEquals("1", _results.get("GetActiveNotificationCount"));
		// Cancelling id 1 returns true because it is still scheduled at this point.
		assertEquals("true", _results.get("CancelNotificationById"));
		// The loads answer on their own threads; each ends in one status event
		waitForEvent("INTERSTITIAL_", 1);
		waitForEvent("REWARDED_VIDEO_", 1);
		// Exactly one interstitial load request goes out, carrying the host's package as
		// bundle_id.
		assertEquals(1, server.requestsTo("ads.kidgames.example/v1/load/interstitial?bundle_id=air.com.seltevel.app").size());

		// Destroying the host must clear the static context.
		controller.destroy();
		assertNull(AirSelteVelExtension.context);
	}

	@Test
	public void isInstalledAnswersWhetherThePackageIsThere() throws Exception {
		// The host's own package counts as installed; an unknown package does not.
		assertTrue(host.call("IsInstalled", "air.com.seltevel.app").getAsBool());
		assertFalse(host.call("IsInstalled", "com.example.absent").getAsBool());
	}

	@Test
	public void installReferrerIsTheStoredOneOrEmpty() throws Exception {
		// Without a stored value, the referrer is empty.
		assertEquals("", host.call("GetInstallReferrer").getAsString());
		// The referrer is read from the default shared preferences, keyed by the app's package
		// name.
		PreferenceManager.getDefaultSharedPreferences(host).edit().putString("air.com.seltevel.app", "utm_source=shop").commit();
		assertEquals("utm_source=shop", host.call("GetInstallReferrer").getAsString());
	}

	@Test
	public void tutoAppsAreOnlyThePublishersApps() throws Exception {
		// Of the three packages, one shares the publisher prefix, one only extends the part before
		// the dot by a letter, and one is unrelated.
		for (String _package : new String[] {"air.com.seltevel.puzzle", "air.com.seltevelx.game", "com.other.app"}) {
			PackageInfo _info = new PackageInfo();
			_info.packageName = _package;
			shadowOf(host.getPackageManager()).installPackage(_info);
		}
		JSONArray _apps = new JSONArray(host.call("GetAllTutoApps").getAsString());
		Set<String> _names = new HashSet<String>();
		for (int i = 0; i < _apps.length(); i++) {
			_names.add(_apps.getJSONObject(i).getString("packageName"));
		}
		// The result is the host app itself plus the matching package; the near-miss and the
		// unrelated package are left out.
		assertEquals(new HashSet<String>(Arrays.asList("air.com.seltevel.app", "air.com.seltevel.puzzle")), _names);
	}

	/**
	 * Counts status events whose code starts with _prefix and returns once more than _skip have
	 * been seen. It polls up to 200 times at 50 ms, about 10 s, and then fails.
	 */
	private void waitForEvent(String _prefix, int _skip) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			int _seen = 0;
			for (String[] _event : host.context.statusEvents) {
				if (_event[0].startsWith(_prefix) && ++_seen > _skip) {
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + _prefix + " event from the load");
	}
}
