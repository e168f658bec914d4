/*
 * Robolectric tests that drive the extension's broadcast receivers through the AppEntry host. Each
 * test starts a LocalServer, which points the JVM's HTTP proxy at itself, and then a fully set-up
 * AppEntry activity. It sends a broadcast and drains the main looper. It then checks what the
 * extension stored, what request reached the server and what UpdateReceiver logged.
 */
package com.seltevel.ane.AirSelteVel.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import air.com.seltevel.app.AppEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

	private LocalServer server;
	private ActivityController<AppEntry> controller;
	private AppEntry host;

	@Before
	public void startHost() throws Exception {
		// Started before the activity so that http.proxyHost and http.proxyPort already point at
		// it when the extension is created.
		server = new LocalServer().start();
		controller = Robolectric.buildActivity(AppEntry.class).setup();
		host = controller.get();
	}

	@After
	public void stopHost() {
		// Destroying the activity disposes the extension context and extension before the proxy
		// properties are cleared.
		controller.destroy();
		server.stop();
	}

	@Test
	public void installReferrerIsStoredReportedAndHandedOn() throws Exception {
		// Android hands a manifest receiver its broadcast with the receiver as the component
		host.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setClass(host, InstallReceiver.class).putExtra("referrer", "utm_source=shop&utm_medium=banner"));
		// Runs the queued broadcast delivery; without it onReceive would not have run before the
		// assertions below.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("utm_source=shop&utm_medium=banner", host.call("GetInstallReferrer").getAsString());
		// The tracker request may arrive after onReceive returns, so this polls up to 100 times at
		// 50 ms each (about 5 seconds) before asserting.
		for (int i = 0; i < 100 && server.requestsTo("tracker.example").isEmpty(); i++) {
			Thread.sleep(50);
		}
		// The referrer travels URL-encoded in ref: "=" becomes %3D and "&" becomes %26;
		// app_version and production_app_id are the values AppConfigReaderTest reads from the
		// assets.
		assertEquals("GET http://tracker.example/v1/install?id=air.com.seltevel.app&platform=android&version=1&app_version=1.0&production_app_id=seltevel-app-1&ref=utm_source%3Dshop%26utm_medium%3Dbanner",
			server.requestsTo("tracker.example").get(0).toString());
		// The meta-data names UpdateReceiver, which logs what reaches it
		assertEquals(1, ShadowLog.getLogsForTag("AirSelteVel::UpdateReceiver").size());
	}

	@Test
	public void updateBroadcastReachesTheRegisteredUpdateReceiver() {
		// setPackage limits delivery to this app's own receivers.
		host.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(host.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("onReceive", ShadowLog.getLogsForTag("AirSelteVel::UpdateReceiver").get(0).msg);
	}
}
