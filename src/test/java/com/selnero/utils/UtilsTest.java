/*
 * Robolectric tests of small utilities. Preferences written through an activity must be readable
 * through the application and the other way round, with a missing key giving the default. An
 * ACache entry with a 1 second lifetime must be gone after 1.1 s while a 3600 s entry stays, until
 * Xun_ClearCacheUtil.clearAllCache drops the reported size to 0.00KB and removes it. Tool.isMobile
 * accepts eleven digits starting 13 or 19 and rejects a 12 prefix, ten or twelve digits, a letter
 * and null.
 */
package com.selnero.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void activityAndAppShareOnePreferencesFile() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Context app = RuntimeEnvironment.getApplication();
		PreferenceUtils.setPrefFloat(activity, "errorid", 3);
		PreferenceUtils.setPrefString(app, "push", "false");
		// The 3 is stored as a float, so it is read back as one and cast to int for the
		// comparison.
		assertEquals(3, (int) PreferenceUtils.getPrefFloat(app, "errorid", 0));
		assertEquals("false", PreferenceUtils.getPrefString(activity, "push", ""));
		assertEquals(-1, (int) PreferenceUtils.getPrefFloat(activity, "shareflag", -1));
	}

	@Test
	public void cacheEntryExpiresAfterItsTimeAndClearingEmptiesTheCaches() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ACache cache = ACache.get(app);
		cache.put("http://a/page", "<html>kept</html>", 1);
		cache.put("http://a/list", "long", 3600);
		assertEquals("<html>kept</html>", cache.getAsString("http://a/page"));
		assertNull(cache.getAsString("http://a/none"));
		// 1100 ms is just past the page entry's 1 second lifetime, while the list entry has 3600 s
		// left.
		Thread.sleep(1100);
		assertNull(cache.getAsString("http://a/page"));
		assertEquals("long", ACache.get(app).getAsString("http://a/list"));

		String empty = "0.00KB";
		// The caches must be non-empty before clearing; otherwise the check after clearing would
		// prove nothing.
		assertNotEquals(empty, Xun_ClearCacheUtil.getTotalCacheSize(app));
		Xun_ClearCacheUtil.clearAllCache(app);
		assertEquals(empty, Xun_ClearCacheUtil.getTotalCacheSize(app));
		assertNull(cache.getAsString("http://a/list"));
	}

	@Test
	public void mobileNumbersAreMainlandElevenDigits() {
		assertTrue(Tool.isMobile("13812345678"));
		assertTrue(Tool.isMobile("19912345678"));
		assertFalse(Tool.isMobile("12812345678"));
		assertFalse(Tool.isMobile("1381234567"));
		assertFalse(Tool.isMobile("138123456789"));
		assertFalse(Tool.isMobile("1381234567a"));
		assertFalse(Tool.isMobile(null));
	}
}
