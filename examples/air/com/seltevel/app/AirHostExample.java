/*
 * Drives AppEntry under Robolectric as the ActionScript side would: it builds the activity, sets
 * up a device (installed packages, ANDROID_ID, a cached image), then calls extension functions by
 * name through host.call and prints each result. The field host is set once in run and read by
 * every helper, and events_printed marks how far host.context.statusEvents has been printed, so
 * each call prints only the status events added since the last print. The calls depend on their
 * order: the notification count is read after scheduling and after cancelling, the ad shows follow
 * the loads, and the controller is destroyed before the server stops.
 */
package air.com.seltevel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.LocalServer;

/**
 * The README's start: plays the ActionScript side of the AIR app. The Android host (Robolectric)
 * starts AppEntry, which loads the extension; then the functions are called by their names on
 * input made here, and each result and each status event is printed.
 * Run: mvn -B test -Dtest=AirHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	private AppEntry host;
	/**
	 * Index of the next unprinted entry in host.context.statusEvents; it only grows, so each event
	 * is printed exactly once however many calls run between prints.
	 */
	private int events_printed = 0;

	@Test
	public void run() throws Exception {
		// Started before any call so that the config URL and stats paths used by the notification
		// calls get an answer.
		LocalServer _server = new LocalServer().start();
		// setup() takes the activity through create, start and resume, so AppEntry is fully up
		// before the first extension call.
		ActivityController<AppEntry> _controller = Robolectric.buildActivity(AppEntry.class).setup();
		host = _controller.get();

		// The device: its id, another app of the same publisher, one of someone else, an image to share
		installApp("air.com.seltevel.puzzle");
		installApp("com.other.app");
		Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "5e17e7e15e17e7e1");
		File _image = new File(host.getCacheDir(), "score.png");
		// Only four header bytes are written; the file just has to exist so ShareImage gets a real
		// path, unlike the missing path used further down.
		Files.write(_image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});

		call("IsSupported");
		call("RequestIDFA");
		call("IsInstalled", "air.com.seltevel.puzzle");
		// A package that was never installed, for the negative case.
		call("IsInstalled", "com.example.absent");
		call("GetAllTutoApps");
		call("ShareImage", _image.getPath(), "My new high score!");
		// getNextStartedActivity consumes the chooser, so it must be read before any later call
		// starts another activity; the share intent itself sits inside it under EXTRA_INTENT.
		Intent _chooser = shadowOf(host).getNextStartedActivity();
		System.out.println("  started: " + _chooser.getAction() + " of " + _chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getExtras());
		call("ShareImage", "/no/such/image.png", "Missing image");
		call("GetInstallReferrer");
		call("IsInBackground", false);
		call("SetVersionNumber", "1.0.0");
		call("SetConfigUrl", "http://config.example/notifications.xml");
		call("SheduleNotification", "Come back!", "Your puzzle is waiting", 86400, 1, "UA-0000-1", "client-1", "/v1/stats", "seltevel");
		call("GetActiveNotificationCount");
		call("GetActiveNotificationList");
		call("CancelNotificationById", 1);
		call("GetActiveNotificationCount");
		// The app-update notification: when its alarm fires, NotificationReceiver reads the config
		// (1.1.0, newer than 1.0.0) from the stand-in server and posts it
		ShadowAlarmManager.setAutoSchedule(true);
		call("SheduleNotification", "Update ready", "Version 1.1.0 is out", 5, 2, "UA-0000-1", "client-1", "http://stats.example/v1/stats", "seltevel");
		// Moves the main looper's clock forward 5 seconds so the alarm scheduled just above
		// becomes due and fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		NotificationManager _notifications = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
		// The post may come later than the alarm, so this polls up to 100 times 50 ms (5 s),
		// idling the looper each round, and stops as soon as one notification is posted.
		for (int i = 0; i < 100 && shadowOf(_notifications).size() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (Notification _posted : shadowOf(_notifications).getAllNotifications()) {
			System.out.println("  posted: " + _posted.extras.getString(Notification.EXTRA_TITLE) + "/ " + _posted.extras.getString(Notification.EXTRA_TEXT));
		}
		call("CancelAllNotifications");
		call("GetNotificationID");
		call("InitAdolf");
		call("ConnectionSpeedLimit", 200);
		call("ShowInterstitial");
		call("LoadInterstitial");
		call("LoadRewardedVideo");
		// Each load answers on its own thread with one more status event
		for (int i = 0; i < 200 && host.context.statusEvents.size() < 3; i++) {
			Thread.sleep(50);
		}
		// call() only prints events present when it returns, so events that arrived during the
		// wait are printed here.
		printEvents();
		call("ShowInterstitial");
		printAdScreen();
		call("ShowRewardedVideo");
		printAdScreen();

		// Ends the activity's lifecycle before the server stops, so nothing the teardown does can
		// find the server gone.
		_controller.destroy();
		_server.stop();
		System.out.println("AppEntry closed, the extension disposed");
	}

	/**
	 * Hands name and arguments to host.call, prints them with the result's toString, then flushes
	 * new status events, so each event shows under the call that produced it or a later one.
	 */
	private void call(String _name, Object... _args) throws Exception {
		FREObject _result = host.call(_name, _args);
		System.out.println(_name + Arrays.toString(_args) + " -> " + _result);
		printEvents();
	}

	private void printAdScreen() {
		// Read from the application's shadow, so this finds activities started through the
		// application context; the video link is printed only when that extra is present.
		Intent _screen = shadowOf(host.getApplication()).getNextStartedActivity();
		System.out.println("  started: " + _screen.getComponent().getShortClassName() + " showing " + _screen.getStringExtra("link_to_image")
				+ (_screen.hasExtra("link_to_video") ? " and " + _screen.getStringExtra("link_to_video") : ""));
	}

	private void printEvents() {
		// Each event is a two-element array, printed as its first element with the second in
		// parentheses.
		while (events_printed < host.context.statusEvents.size()) {
			String[] _event = host.context.statusEvents.get(events_printed++);
			System.out.println("  status event: " + _event[0] + " (" + _event[1] + ")");
		}
	}

	/**
	 * Registers a PackageInfo carrying only a package name with the shadow package manager;
	 * nothing else about the package is set.
	 */
	private void installApp(String _package_name) {
		PackageInfo _info = new PackageInfo();
		_info.packageName = _package_name;
		shadowOf(host.getPackageManager()).installPackage(_info);
	}
}
