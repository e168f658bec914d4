package com.seltevel.ane.AirSelteVel.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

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
}
