/*
 * Checks AppConfigReader against the test application's assets, and checks that a context whose
 * assets lack the config yields empty strings rather than an exception.
 */
package com.seltevel.ane.AirSelteVel.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigReaderTest {

	@Test
	public void readsTheAppsConfigFromItsAssets() {
		Context _context = RuntimeEnvironment.getApplication();
		assertEquals("seltevel-app-1", AppConfigReader.GetAppProductionID(_context));
		assertEquals("1.0", AppConfigReader.GetAppVersion(_context));
	}

	@Test
	public void anAppWithoutTheConfigGetsEmptyValues() {
		// Overrides getAssets() to return the system assets, which hold none of the app's files,
		// so the config lookup finds nothing.
		Context _context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		assertEquals("", AppConfigReader.GetAppProductionID(_context));
		assertEquals("", AppConfigReader.GetAppVersion(_context));
	}
}
