/*
 * Tests the ad module end to end. It covers loads through the host's mapped functions, the
 * interstitial and rewarded video screens, tracking hits, auto caching and VAST parsing. The host
 * is AppEntry built by Robolectric, and LocalServer answers ad, speed-test and tracking requests,
 * either from files on disk or from answer callbacks. Results are read from the context's status
 * events, from the activities the host starts and from the server's recorded requests. Loads and
 * hits run on other threads, so waitFor and waitForEvent poll for them.
 */
package com.seltevel.ane.AirSelteVel.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import air.com.seltevel.app.AppEntry;

import com.seltevel.ane.AirSelteVel.ads.models.AdBaseModel;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.MediaFile;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class TutoAdsTest {

	/**
	 * The store link an ad clicks through to; startHost registers an app for it.
	 */
	private static final String STORE_LINK = "market://details?id=com.kidgames.example.game";
	/**
	 * Files that LocalServer serves for the ad host, relative to the working directory; downloaded
	 * ads are compared with them byte for byte.
	 */
	private static final File AD_FILES = new File("stubs/standin/files/ads.kidgames.example");

	/**
	 * A per-test folder for copied ad files and for alternative server roots.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private LocalServer server;
	private ActivityController<AppEntry> controller;
	private AppEntry host;

	@Before
	public void startHost() throws Exception {
		// Cleared before each test as well as after, since an earlier test in the same JVM may
		// have left ads behind.
		clearLoadedAds();
		server = new LocalServer().start();
		controller = Robolectric.buildActivity(AppEntry.class).setup();
		host = controller.get();
		// Auto caching is off and the limits are small, so loads happen only when a test asks for
		// one or turns caching on.
		host.call("AutoCacheInterstitial", false);
		host.call("InterstitialCacheLimit", 2);
		host.call("RewardedVideoCacheLimit", 2);
		host.call("ConnectionSpeedLimit", 200);
		// Makes the store link resolve, so clicks open it rather than the web link.
		resolves(STORE_LINK, "com.example.store");
	}

	@After
	public void stopHost() throws Exception {
		// Auto caching is switched off before destroy, so no delayed load runs after the test
		// ends.
		host.call("AutoCacheInterstitial", false);
		controller.destroy();
		server.stop();
		clearLoadedAds();
	}

	@Test
	public void initAdolfClearsTheAdCacheAndPausesAutoCachingWhileInTheBackground() throws Exception {
		// A leftover file in the ad cache under the external cache dir, which InitAdolf must
		// remove.
		File _stale = new File(host.getExternalCacheDir(), "Adolf/Interstitial/Image_old.png");
		_stale.getParentFile().mkdirs();
		Files.write(_stale.toPath(), new byte[] {1});
		// The process is reported as cached, which the code treats as being in the background.
		setForeground(false);

		host.call("InitAdolf");
		host.call("AutoCacheInterstitial", true);
		assertFalse(_stale.exists());
		// The whole Adolf folder is removed, not just the file.
		assertFalse(new File(host.getExternalCacheDir(), "Adolf").exists());
		shadowOf(Looper.getMainLooper()).idle();
		// In the background, auto caching sends no load even when the looper is idle.
		assertEquals(0, server.requestsTo("/v1/load/interstitial").size());

		setForeground(true);
		// Five seconds of looper time after returning to the foreground is enough for the
		// automatic load to start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitForEvent("INTERSTITIAL_LOADED", 1);
		assertEquals(1, server.requestsTo("/v1/load/interstitial").size());
	}

	@Test
	public void interstitialLoadsShowsOpensTheStoreAndCloses() throws Exception {
		host.call("InitAdolf");
		host.call("LoadInterstitial");
		waitForEvent("INTERSTITIAL_LOADED", 1);
		// Each load makes one speed-test request.
		assertEquals(1, server.requestsTo("ads.kidgames.example/v1/speedtest").size());
		// The ad_loaded tracking hit comes from a separate thread, so the test polls for it.
		waitFor(() -> server.requestsTo("/v1/track/ad_loaded?ad=interstitial").size() == 1);

		host.call("ShowInterstitial");
		// Showing reports OPENED at once, before the activity is built.
		assertEquals("INTERSTITIAL_OPENED", lastEvent());
		// The show starts TutoAdsInterstitial from the application, passing the path of the
		// downloaded image as an extra.
		Intent _shown = shadowOf(host.getApplication()).getNextStartedActivity();
		assertEquals(TutoAdsInterstitial.class.getName(), _shown.getComponent().getClassName());
		File _image = new File(_shown.getStringExtra("link_to_image"));
		// The file is a copy of the small image the server holds.
		assertArrayEquals(Files.readAllBytes(new File(AD_FILES, "images/small/ad.png").toPath()), Files.readAllBytes(_image.toPath()));

		ActivityController<TutoAdsInterstitial> _screen = Robolectric.buildActivity(TutoAdsInterstitial.class, _shown).setup();
		// In the ad layout, child 0 is the ad image, child 2 the download button and child 3 the
		// close button, and each has a drawable.
		ViewGroup _layout = content(_screen.get());
		assertNotNull(((ImageView) _layout.getChildAt(0)).getDrawable());
		assertNotNull(((ImageView) _layout.getChildAt(2)).getDrawable());
		assertNotNull(((ImageView) _layout.getChildAt(3)).getDrawable());
		// Tapping the image opens the resolved store link and reports CLICKED.
		_layout.getChildAt(0).performClick();
		assertEquals(STORE_LINK, shadowOf(_screen.get()).getNextStartedActivity().getDataString());
		assertEquals("INTERSTITIAL_CLICKED", lastEvent());
		// The close button finishes the activity; the CLOSED event and the deletion of the image
		// follow its destroy.
		_layout.getChildAt(3).performClick();
		assertTrue(_screen.get().isFinishing());
		_screen.destroy();
		waitForEvent("INTERSTITIAL_CLOSED", 1);
		assertFalse(_image.exists());
		// Both tracking hits go out from other threads.
		waitFor(() -> server.requestsTo("/v1/track/impression?ad=interstitial").size() == 1 && server.requestsTo("/v1/track/click?ad=interstitial").size() == 1);
	}

	@Test
	public void aTapOpensTheWebLinkWhenNoAppHandlesTheStoreLink() throws Exception {
		String _web_link = "https://store.example/game";
		resolves(_web_link, "com.example.browser");
		File _image = new File(folder.getRoot(), "ad.png");
		Files.copy(new File(AD_FILES, "images/small/ad.png").toPath(), _image.toPath());
		// No app is registered for this store link, so the click must fall back to
		// click_through_alternative.
		Intent _intent = new Intent().putExtra("click_through", "market://details?id=com.kidgames.example.other").putExtra("click_through_alternative", _web_link)
				.putExtra("link_to_image", _image.getPath()).putExtra("link_to_video", new File(AD_FILES, "videos/small/ad.mp4").getPath());

		// The interstitial's download button, then the rewarded video's
		Activity _interstitial = Robolectric.buildActivity(TutoAdsInterstitial.class, _intent).setup().get();
		// The click is on child 2 of the interstitial here and on child 3 of the rewarded video
		// below; both open the web link.
		content(_interstitial).getChildAt(2).performClick();
		assertEquals(_web_link, shadowOf(_interstitial).getNextStartedActivity().getDataString());
		Activity _rewarded = Robolectric.buildActivity(TutoAdsRewardedVideo.class, _intent).setup().get();
		content(_rewarded).getChildAt(3).performClick();
		assertEquals(_web_link, shadowOf(_rewarded).getNextStartedActivity().getDataString());
	}

	@Test
	public void rewardedVideoLoadsPlaysCountsDownThenShowsItsEndCard() throws Exception {
		host.call("InitAdolf");
		host.call("LoadRewardedVideo");
		waitForEvent("REWARDED_VIDEO_LOADED", 1);
		host.call("ShowRewardedVideo");
		assertEquals("REWARDED_VIDEO_OPENED", lastEvent());
		Intent _shown = shadowOf(host.getApplication()).getNextStartedActivity();
		// The duration extra is 2 for the served video.
		assertEquals(2, _shown.getIntExtra("video_duration", 0));

		ActivityController<TutoAdsRewardedVideo> _screen = Robolectric.buildActivity(TutoAdsRewardedVideo.class, _shown).setup();
		TutoAdsRewardedVideo _ad = _screen.get();
		// Child 0 of the rewarded layout is the video view, and child 5 is the countdown text.
		VideoView _video = (VideoView) content(_ad).getChildAt(0);
		ShadowVideoView _player = shadowOf(_video);
		// The player plays a local copy of the served video.
		assertArrayEquals(Files.readAllBytes(new File(AD_FILES, "videos/small/ad.mp4").toPath()), Files.readAllBytes(new File(_player.getVideoURIString()).toPath()));
		// Robolectric's video view does not prepare itself, so the test fires the prepared
		// callback by hand and then sets a length of 4000 ms and a position of 2100 ms.
		_player.getOnPreparedListener().onPrepared(new MediaPlayer());
		_player.setDuration(4000);
		_video.seekTo(2100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Half a second of looper time later, the countdown shows 1.
		assertEquals("1", ((TextView) content(_ad).getChildAt(5)).getText().toString());
		_ad.onBackPressed();
		// Back is ignored while the video plays.
		assertFalse(_ad.isFinishing());
		// Pausing and resuming the screen sends the pause tracking hit.
		_screen.pause().resume();

		// Completion is also fired by hand, and it swaps the video for the end card.
		_player.getOnCompletionListener().onCompletion(null);
		assertEquals("REWARDED_VIDEO_COMPLETED", lastEvent());
		ViewGroup _end_card = content(_ad);
		assertNotNull(((ImageView) _end_card.getChildAt(0)).getDrawable());
		// On the end card the download button is child 2.
		_end_card.getChildAt(2).performClick();
		assertEquals(STORE_LINK, shadowOf(_ad).getNextStartedActivity().getDataString());
		assertEquals("REWARDED_VIDEO_CLICKED", lastEvent());
		_ad.onBackPressed();
		// After completion, back closes the ad.
		assertTrue(_ad.isFinishing());
		_screen.destroy();
		assertEquals("REWARDED_VIDEO_CLOSED", lastEvent());
		// Polls each tracking event until exactly one hit for the video ad has arrived.
		for (String _event : new String[] {"ad_loaded", "start", "firstQuartile", "midpoint", "pause", "thirdQuartile", "complete", "click", "impression"}) {
			waitFor(() -> server.requestsTo("/v1/track/" + _event + "?ad=video").size() == 1);
		}
		// Closing after the video completed is no pause
		assertEquals(1, server.requestsTo("/v1/track/pause").size());
	}

	@Test
	public void autoCachingLoadsUpToTheLimitWithTheSetDelaysAndTheSpeedLimitPicksTheSize() throws Exception {
		// A server root where the large image is a real picture and the small image is a single
		// byte, so the copy shown reveals which size was picked.
		File _files = folder.newFolder();
		File _large = new File(_files, "ads.kidgames.example/images/large/ad.png");
		_large.getParentFile().mkdirs();
		Files.copy(new File(AD_FILES, "images/small/ad.png").toPath(), _large.toPath());
		File _small = new File(_files, "ads.kidgames.example/images/small/ad.png");
		_small.getParentFile().mkdirs();
		Files.write(_small.toPath(), new byte[] {1});
		server.stop();
		// The old server is stopped first so the new one can take its place.
		server = new LocalServer(_files).start();

		// With limit 0 the large media is chosen, as
		// mediaIsChosenBySpeedThenByTheScreensAspectRatio also shows.
		host.call("ConnectionSpeedLimit", 0);
		host.call("InterstitialCacheLimit", 3);
		// A success delay of 1000 ms means that after each good load, the next one waits one
		// second of looper time.
		host.call("AutoCacheDelaySuccess", 1000);
		host.call("LoadInterstitial");
		waitForEvent("INTERSTITIAL_LOADED", 1);
		host.call("AutoCacheInterstitial", true);
		// Turning auto caching on starts a load right away.
		shadowOf(Looper.getMainLooper()).idle();
		waitForEvent("INTERSTITIAL_LOADED", 2);
		// At 999 ms the delayed load has not yet gone out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(2, server.requestsTo("/v1/load/interstitial").size());
		// One more millisecond reaches 1000 ms, and the third load starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		waitForEvent("INTERSTITIAL_LOADED", 3);
		// Thirty more seconds add no load, since three is the limit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(3, server.requestsTo("/v1/load/interstitial").size());

		// At the limit a load asks nothing and answers at once
		host.call("LoadInterstitial");
		assertEquals("INTERSTITIAL_LOADED", lastEvent());
		assertEquals(3, server.requestsTo("/v1/load/interstitial").size());

		host.call("AutoCacheInterstitial", false);
		// The shown image is the large one, chosen under speed limit 0.
		host.call("ShowInterstitial");
		String _image = shadowOf(host.getApplication()).getNextStartedActivity().getStringExtra("link_to_image");
		assertArrayEquals(Files.readAllBytes(_large.toPath()), Files.readAllBytes(new File(_image).toPath()));
	}

	@Test
	public void loadErrorsNoFillAndShowWithoutLoadAreReported() throws Exception {
		// Showing with nothing loaded reports ERROR and starts no activity.
		host.call("ShowInterstitial");
		assertEquals("INTERSTITIAL_ERROR", lastEvent());
		assertNull(shadowOf(host.getApplication()).getNextStartedActivity());

		server.stop();
		// An empty server root gives no fill.
		server = new LocalServer(folder.newFolder()).start();
		host.call("LoadInterstitial");
		waitForEvent("INTERSTITIAL_NOFILL", 1);

		// A filled answer whose image can't be fetched gives no usable model
		server.answer("ads.kidgames.example", "/v1/load/", _uri -> vast("<InLine><MediaFiles><MediaFile type=\"image/png\" size=\"small\" width=\"1\" height=\"1\">http://ads.kidgames.example/missing.png</MediaFile></MediaFiles></InLine>").getBytes(StandardCharsets.UTF_8));
		host.call("LoadInterstitial");
		// Event counts are totals since the test began; this is the third ERROR.
		waitForEvent("INTERSTITIAL_ERROR", 3);

		// A load whose answer throws, as a dropped connection would.
		server.answer("ads.kidgames.example", "/v1/load/", _uri -> {
			throw new IOException("the connection drops");
		});
		host.call("LoadInterstitial");
		waitForEvent("INTERSTITIAL_ERROR", 4);
		// The second field of the last status event holds its message.
		assertEquals("Interstitial Failed to parse VAST", host.context.statusEvents.get(host.context.statusEvents.size() - 1)[1]);
	}

	@Test
	public void vastParsingReadsNoFillTrackingMediaAndTheSpeedTestSize() throws Exception {
		// An error element in the VAST means no fill.
		assertTrue(parse("<VAST><error>No fill</error></VAST>").failedToFill());

		// The size attribute on InLine sets the speed-test size, 51200 here.
		VASTModel _model = parse(vast("<InLine size=\"51200\"><SpeedTest>http://speed.example/file</SpeedTest><Impression>http://t.example/imp</Impression>"
				+ "<TrackingEvents><Tracking event=\"start\">\n  http://t.example/start\n</Tracking><Tracking event=\"complete\">http://t.example/done</Tracking></TrackingEvents>"
				+ "<MediaFiles><MediaFile id=\"7\" type=\"video/mp4\" size=\"large\" width=\"720\" height=\"1280\" duration=\"15\" delivery=\"progressive\"> http://m.example/v.mp4 </MediaFile></MediaFiles></InLine>"));
		assertFalse(_model.failedToFill());
		assertEquals(51200, _model.getSpeedTestSize());
		assertEquals("http://speed.example/file", _model.getSpeedTestLink());
		// Tracking links are trimmed of the surrounding whitespace and newlines.
		assertEquals("http://t.example/start", _model.getEventTracker().getEventLink("start"));
		assertEquals("http://t.example/done", _model.getEventTracker().getEventLink("complete"));
		// The Impression link is stored under base_ad_impression.
		assertEquals("http://t.example/imp", _model.getEventTracker().getEventLink("base_ad_impression"));
		// An event with no link gives an empty string rather than null.
		assertEquals("", _model.getEventTracker().getEventLink("midpoint"));
		MediaFile _video = _model.getMediaFiles().get(0);
		// Every MediaFile attribute is read into the model, and the link is trimmed.
		assertEquals(Arrays.asList(7, "video/mp4", "large", 720, 1280, 15, "progressive", "http://m.example/v.mp4", "mp4"),
				Arrays.asList(_video.getId(), _video.getType(), _video.getSize(), _video.getWidth(), _video.getHeight(), _video.getDuration(), _video.getDelivery(), _video.getLinkToFile(), _video.getVideoExtension()));

		// Without a size attribute, the speed-test size is 102400.
		assertEquals(102400, parse(vast("<InLine><SpeedTest>http://speed.example/file</SpeedTest></InLine>")).getSpeedTestSize());
	}

	@Test
	public void mediaIsChosenBySpeedThenByTheScreensAspectRatio() throws Exception {
		File _speed_file = folder.newFile();
		// A 4096-byte local file is the speed-test target: its file URI is the fast link, and a
		// file that does not exist is the unreachable one.
		Files.write(_speed_file.toPath(), new byte[4096]);
		String _fast = _speed_file.toURI().toString();
		String _unreachable = new File(folder.getRoot(), "absent").toURI().toString();
		DisplayMetrics _portrait = new DisplayMetrics();
		_portrait.widthPixels = 320;
		_portrait.heightPixels = 480;
		MediaFile _small_wide = media("image/png", "small", 480, 320);
		MediaFile _small_tall = media("image/png", "small", 320, 480);
		MediaFile _large = media("image/png", "large", 640, 960);
		MediaFile _large_video = media("video/mp4", "large", 320, 480);
		// The list is in mixed order, with a wide and a tall small image, a large image and a
		// large video.
		ArrayList<MediaFile> _list = new ArrayList<MediaFile>(Arrays.asList(_small_wide, _large_video, _small_tall, _large));
		AdBaseModel _model = new AdBaseModel();
		// Limit 0 with a working speed test picks the large image.
		_model.connection_speed_limit = 0;

		assertEquals(_large, _model.getImageMedia(_list, _portrait, _fast, 4096));
		// A failed speed test measures 1 kbps
		_model.connection_speed_limit = 1;
		// With limit 1 and a failed test, only small images qualify, and the tall one matches the
		// 320x480 portrait screen while the wide one does not.
		assertEquals(_small_tall, _model.getImageMedia(_list, _portrait, _unreachable, 4096));
		// Video selection looks only at videos, so it returns the only video even after a failed
		// test.
		assertEquals(_large_video, _model.getVideoMedia(_list, _portrait, _unreachable, 4096));
	}

	private static MediaFile media(String _type, String _size, int _width, int _height) {
		MediaFile _media = new MediaFile();
		_media.setType(_type);
		_media.setSize(_size);
		_media.setWidth(_width);
		_media.setHeight(_height);
		return _media;
	}

	private static String vast(String _inline) {
		// Wraps the given InLine in a VAST 2.0 Ad element.
		return "<VAST version=\"2.0\"><Ad>" + _inline + "</Ad></VAST>";
	}

	private static VASTModel parse(String _xml) throws Exception {
		// Parses the text with the platform DOM parser and builds the model from the resulting
		// document.
		return new VASTModel(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(_xml.getBytes(StandardCharsets.UTF_8))));
	}

	private void resolves(String _link, String _package) {
		ResolveInfo _info = new ResolveInfo();
		_info.activityInfo = new ActivityInfo();
		_info.activityInfo.packageName = _package;
		_info.activityInfo.name = _package + ".Main";
		shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(_link)), _info);
	}

	private static ViewGroup content(Activity _activity) {
		// The first child of the content frame is the layout the activity set.
		return (ViewGroup) ((ViewGroup) _activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void setForeground(boolean _foreground) {
		// Reports the app as the only running process, with its importance set to foreground or
		// cached.
		ActivityManager.RunningAppProcessInfo _process = new ActivityManager.RunningAppProcessInfo(host.getPackageName(), Process.myPid(), new String[] {host.getPackageName()});
		_process.importance = _foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(_process));
	}

	private String lastEvent() {
		// The code field of the most recent status event.
		return host.context.statusEvents.get(host.context.statusEvents.size() - 1)[0];
	}

	private void waitForEvent(String _code, int _count) throws InterruptedException {
		// Counts events whose code equals _code exactly and waits until at least _count of them
		// exist.
		waitFor(() -> host.context.statusEvents.stream().filter(_event -> _event[0].equals(_code)).count() >= _count);
		// The load's thread clears its busy flag just after the event
		Thread.sleep(50);
	}

	private static void waitFor(BooleanSupplier _condition) throws InterruptedException {
		// Runs up to 200 rounds of 50 ms, about 10 s, without idling the looper.
		for (int i = 0; i < 200 && !_condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(_condition.getAsBoolean());
	}

	// The loaded ads live in TutoAds' static lists, which outlast a test's app
	private static void clearLoadedAds() throws Exception {
		// Each list is read through reflection and cleared in place.
		for (String _list : new String[] {"Interstitial_Models", "RewardedVideo_Models"}) {
			Field _field = TutoAds.class.getDeclaredField(_list);
			_field.setAccessible(true);
			((List<?>) _field.get(null)).clear();
		}
	}
}
