/*
 * Tests scheduled local notifications end to end. SheduleNotification sets an alarm, the alarm
 * fires when the main looper's clock reaches it, and NotificationReceiver decides whether to post.
 * A tap then runs NotificationAction, which opens the app or a store link. Each shown or clicked
 * notification also sends a tracking hit and a stats post, which the tests read from LocalServer.
 * setAutoSchedule ties alarms to the looper clock, so fireAlarm only advances time; work on
 * background threads is awaited by waitUntil, which also idles the main looper.
 */
package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import air.com.seltevel.app.AppEntry;
import air.com.seltevel.app.R;

import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.Inflater;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	/**
	 * The stats URL passed to every schedule call; each post to it is counted.
	 */
	private static final String STATS = "http://stats.example/v1/stats";
	/**
	 * The store link and its web fallback, as a notification's extras carry them; which one a tap
	 * opens depends on what resolves registers.
	 */
	private static final String MARKET = "market://details?id=air.com.seltevel.app";
	private static final String WEB = "http://store.example/details?id=air.com.seltevel.app";

	private LocalServer server;
	private ActivityController<AppEntry> controller;
	private AppEntry host;
	private Context app;

	@Before
	public void startHost() throws Exception {
		server = new LocalServer().start();
		// With auto-scheduling, alarms set through AlarmManager fire once the looper clock passes
		// their trigger time.
		ShadowAlarmManager.setAutoSchedule(true);
		controller = Robolectric.buildActivity(AppEntry.class).setup();
		host = controller.get();
		app = host.getApplicationContext();
		// The version and config URL are set before any schedule; the update tests change the
		// version afterwards.
		host.call("SetVersionNumber", "1.0.0");
		host.call("SetConfigUrl", "http://config.example/notifications.xml");
	}

	@After
	public void stopHost() {
		controller.destroy();
		server.stop();
	}

	@Test
	public void inactiveNotificationIsPostedByItsAlarmInTheBackgroundAndItsTapOpensTheApp() throws Exception {
		// In the foreground the alarm fires but nothing is posted.
		host.call("IsInBackground", false);
		schedule(1, 3600);
		fireAlarm(3600);
		assertEquals(0, notifications().size());

		host.call("IsInBackground", true);
		// In the background the same id is rescheduled, and this time its alarm posts.
		schedule(1, 86400);
		fireAlarm(86400);
		// Posting, the tracking hit and the stats post all happen on other threads, so the test
		// waits for all three to arrive.
		waitUntil(() -> notifications().size() == 1 && server.requestsTo("collect").size() == 1 && server.requestsTo(STATS).size() == 1);
		Notification _notification = notifications().get(0);
		// The scheduled title ends in an escaped exclamation mark, which is decoded; decoding word
		// by word leaves a trailing space.
		assertEquals("Come back! ", _notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your puzzle is waiting ", _notification.extras.getString(Notification.EXTRA_TEXT));
		// The small icon is the app's icon drawable.
		assertEquals(R.drawable.icon, _notification.getSmallIcon().getResId());
		// The hit carries the tracking id and client id given to schedule, with the label Shown.
		assertTrue(server.requestsTo("collect").get(0).url.endsWith("?v=1&tid=UA-1&cid=client-1&t=event&ec=Notifications&ea=Notification%3A%20inactive_24_hours&el=Shown"));
		// Checks part of the stats body; aLongEventReachesTheStatsTrackerWhole shows that
		// compressed data follows the semicolon after zsize=.
		assertTrue(server.requestsTo(STATS).get(0).body.contains("zsize=100;"));
		// Fired but not cancelled: still scheduled, as a reschedule of the same id assumes
		assertEquals("1", host.call("GetActiveNotificationList").getAsString());

		Intent _opened = tap(_notification);
		assertEquals(AppEntry.class.getName(), _opened.getComponent().getClassName());
		// GetNotificationID now returns the id of the tapped notification.
		assertEquals(1, host.call("GetNotificationID").getAsInt());
		// The tap sends a Clicked hit and a second stats post.
		waitUntil(() -> server.requestsTo("el=Clicked").size() == 1 && server.requestsTo(STATS).size() == 2);
	}

	@Test
	public void appUpdateNotificationFollowsTheConfigAndItsTapOpensTheStore() throws Exception {
		// The test started at 1.0.0; at 1.1.0 the update notification does not apply.
		host.call("SetVersionNumber", "1.1.0");
		schedule(2, 60);
		fireAlarm(60);
		// The same version as the config's: read again in 30 s
		waitUntil(() -> server.requestsTo("config.example").size() == 1 && shadowOf(alarms()).peekNextScheduledAlarm() != null);
		assertEquals(SystemClock.elapsedRealtime() + 30000, shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime);
		// No notification is posted for a version that is not older than the config's.
		assertEquals(0, notifications().size());

		// Back at 1.0.0, the update is posted.
		host.call("SetVersionNumber", "1.0.0");
		schedule(2, 60);
		fireAlarm(60);
		waitUntil(() -> notifications().size() == 1 && server.requestsTo("el=Shown").size() == 1);
		assertEquals("Update ready ", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

		// With an app registered for the store link, the tap opens the store link rather than the
		// web link.
		resolves(MARKET, "com.android.vending");
		Intent _opened = tap(notifications().get(0));
		assertEquals(MARKET, _opened.getDataString());
		// GetNotificationID reports id 2 after this tap.
		assertEquals(2, host.call("GetNotificationID").getAsInt());
		// The click hit names the app_update action.
		waitUntil(() -> server.requestsTo("ea=Notification%3A%20app_update&el=Clicked").size() == 1);
	}

	@Test
	public void appUpdateTapOpensTheWebLinkWhenNoAppOpensTheStoreLinkAndFinishes() {
		// Only the web link resolves, so the store link is passed over.
		resolves(WEB, "com.android.browser");
		// The extras are the ones a notification hands on: the id, the store link and the web
		// link.
		NotificationAction _action = Robolectric.buildActivity(NotificationAction.class, new Intent(app, NotificationAction.class)
			.putExtra("id", 2).putExtra("androidmarketurl", MARKET).putExtra("androidweburl", WEB)).setup().get();
		assertEquals(WEB, shadowOf(_action).getNextStartedActivity().getDataString());
		// The action activity finishes after it starts the link.
		assertTrue(_action.isFinishing());
	}

	@Test
	public void aLongEventReachesTheStatsTrackerWhole() throws Exception {
		// Sixty pairs make the parameter long; the arithmetic only makes the values differ from
		// pair to pair.
		StringBuilder _param = new StringBuilder("app=puzzle");
		for (int i = 0; i < 60; i++) {
			_param.append(";level_").append(i).append("_score=").append(i * 7919 % 1000);
		}
		// The arguments are the stats URL, the parameter string and the notification id.
		TutoStatsTracker.onNotificationShown(STATS, _param.toString(), 1);
		waitUntil(() -> server.requestsTo(STATS).size() == 1);
		byte[] _body = server.requestsTo(STATS).get(0).bytes;
		// ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets into _body.
		String _text = new String(_body, StandardCharsets.ISO_8859_1);
		// The compressed event begins just after the first semicolon that follows zsize=.
		int _start = _text.indexOf(';', _text.indexOf("zsize=")) + 1;
		Inflater _inflater = new Inflater();
		// The rest of the body is inflated as zlib data; 4096 bytes is room enough for this event.
		_inflater.setInput(_body, _start, _body.length - _start);
		byte[] _event = new byte[4096];
		String _sent = new String(_event, 0, _inflater.inflate(_event), StandardCharsets.UTF_8);
		// The event is the parameter string followed by ;t= and further fields, and it ends with
		// the event name and the notification id.
		assertTrue(_sent.startsWith(_param + ";t="));
		assertTrue(_sent.endsWith(";e=notification_shown;notification_id=1;"));
	}

	@Test
	public void activeNotificationsAreTheScheduledNotCancelledOnes() throws Exception {
		// Two distinct ids both stay active until they are cancelled.
		schedule(1, 600);
		schedule(2, 900);
		assertEquals(2, host.call("GetActiveNotificationCount").getAsInt());
		// The list is the active ids joined by commas.
		assertEquals("1,2", host.call("GetActiveNotificationList").getAsString());

		assertTrue(host.call("CancelNotificationById", 1).getAsBool());
		// A second cancel of the same id returns false.
		assertFalse(host.call("CancelNotificationById", 1).getAsBool());
		assertEquals("2", host.call("GetActiveNotificationList").getAsString());
		// Cancelling also removes the alarm, so only id 2's alarm is left.
		assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());

		NotificationManager _manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted outside the extension; CancelAllNotifications clears it too.
		_manager.notify(9, new Notification());
		assertTrue(host.call("CancelAllNotifications").getAsBool());
		assertEquals(0, host.call("GetActiveNotificationCount").getAsInt());
		assertEquals("", host.call("GetActiveNotificationList").getAsString());
		// All alarms are gone as well as every posted notification.
		assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
		assertEquals(0, notifications().size());
	}

	@Test
	public void updateIsShownOnlyForANewerVersionElseRetriedIn30Seconds() throws Exception {
		// remote version (null: missing from the config) -> posted, retried; the current version is 1.2.3
		Object[][] _cases = {
			{"2.0.0", true, false}, {"1.3.0", true, false}, {"1.2.4", true, false}, {"2", true, false},
			{"1.2.3", false, true}, {"1.2.2", false, true}, {"0.9.9", false, true}, {null, false, true},
			// too short to decide, or not numbers: only logged, neither posted nor retried
			{"1.2", false, false}, {"1.x.9", false, false},
		};
		// Each case checks posting and retrying separately, counting posts from before the call.
		for (Object[] _case : _cases) {
			int _posted = notifications().size();
			// The current version 1.2.3 and the texts travel in the intent, as the receiver would
			// get them.
			Intent _intent = new Intent(app, NotificationReceiver.class).putExtra("id", 2).putExtra("version_number", "1.2.3")
				.putExtra("title", "Update").putExtra("message", "New");
			// The arguments after the intent are the store link, the web link and the config's
			// version, which is the value that varies here.
			NotificationReceiver.tryShowNotificationAppUpdate(app, _intent, MARKET, "http://store.example/app", (String) _case[0]);
			if ((Boolean) _case[1]) {
				waitUntil(() -> notifications().size() > _posted);
			}
			// getNextScheduledAlarm also removes the alarm, so each case starts with no retry
			// queued.
			ShadowAlarmManager.ScheduledAlarm _retry = shadowOf(alarms()).getNextScheduledAlarm();
			assertEquals("retried " + _case[0], _case[2], _retry != null);
			if (_retry != null) {
				// The retry is due 30000 ms after the current elapsed time.
				assertEquals(SystemClock.elapsedRealtime() + 30000, _retry.triggerAtTime);
			}
		}
		// Gives late posts time to land, so the count shows that no other case posted.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the four newer versions posted.
		assertEquals(4, notifications().size());
		// A store link missing from the config is retried as well
		NotificationReceiver.showNotificationAppUpdate(app, new Intent(app, NotificationReceiver.class).putExtra("id", 2), "", "http://store.example/app", "9.0.0");
		assertTrue(shadowOf(alarms()).getNextScheduledAlarm() != null);
	}

	@Test
	public void titleAndMessageEscapesAreDecodedWordByWord() throws Exception {
		String[][] _cases = {
			{"Caf\\u00e9 time", "Café time "},
			{"\\u0048\\u0069!", "Hi! "},
			{"bad \\u00zz escape", "bad  escape "},
			{"plain  text", "plain  text "},
		};
		for (String[] _case : _cases) {
			int _posted = notifications().size();
			// Runs the task that builds and posts a notification from the intent's extras; it
			// finishes on another thread.
			new CreateNotificationTask(app, new Intent().putExtra("id", 1).putExtra("title", _case[0]).putExtra("message", "m")).execute();
			waitUntil(() -> notifications().size() > _posted);
			assertEquals(_case[1], notifications().get(_posted).extras.getString(Notification.EXTRA_TITLE));
		}
	}

	private void schedule(int _id, int _seconds) throws Exception {
		// Id 1 gets a title with an escaped character, and id 2 gets the update title.
		String _title = _id == 1 ? "Come back\\u0021" : "Update ready";
		// Scheduling must report true.
		assertTrue(host.call("SheduleNotification", _title, "Your puzzle is waiting", _seconds, _id, "UA-1", "client-1", STATS, "app=puzzle").getAsBool());
	}

	// The next alarm is due _seconds from now; the host fires it when its clock gets there
	private void fireAlarm(int _seconds) {
		// Fails early if the next alarm is not due exactly that far ahead.
		assertEquals(SystemClock.elapsedRealtime() + _seconds * 1000L, shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime);
		// Advancing the looper clock lets the auto-scheduled alarm fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(_seconds));
	}

	// The notification's content intent starts NotificationAction, which opens what it names
	private Intent tap(Notification _notification) throws Exception {
		// Sending the content intent queues the start, and idling the looper runs it.
		_notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent _action = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(NotificationAction.class.getName(), _action.getComponent().getClassName());
		// NotificationAction is built from the very intent the tap started, and is then asked what
		// it started in turn.
		NotificationAction _activity = Robolectric.buildActivity(NotificationAction.class, _action).setup().get();
		return shadowOf(_activity).getNextStartedActivity();
	}

	private void resolves(String _url, String _package) {
		// Registers an app for ACTION_VIEW of the link, so resolving it finds an app; links that
		// are not registered resolve to nothing.
		ResolveInfo _info = new ResolveInfo();
		_info.activityInfo = new ActivityInfo();
		_info.activityInfo.packageName = _package;
		_info.activityInfo.name = "Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)), _info);
	}

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	// The AsyncTasks and the trackers run on their own threads; their results reach the main looper
	private void waitUntil(BooleanSupplier _done) throws InterruptedException {
		// Runs up to 200 rounds of 50 ms, about 10 s; idling the looper each round runs the
		// results the threads post back.
		for (int i = 0; i < 200 && !_done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(_done.getAsBoolean());
	}
}
