/*
 * Robolectric tests of UpdateService's download. start() deletes kuaixun.apk from external storage
 * and starts the service with an apkUrl extra. For a file the stub backend serves, the service
 * must save it and open an installer intent of the APK MIME type, and the saved file must read as
 * a zip with at least one entry. For a missing file, neither the file nor an installer may appear.
 */
package com.selnero.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.selnero.testutil.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	/**
	 * The old file is deleted first so that an APK left by an earlier test cannot pass the checks;
	 * startCommand(0, 1) delivers the intent with no flags and start id 1.
	 */
	private static File start(String url) {
		File apk = new File(Environment.getExternalStorageDirectory() + "/", "kuaixun.apk");
		apk.delete();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class).putExtra("apkUrl", url);
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		return apk;
	}

	@Test
	public void downloadsTheApkAndOpensTheInstaller() throws Exception {
		File apk = start(TestEnv.server().base() + "files/update.apk");
		TestEnv.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
			assertTrue(zip.getNextEntry() != null);
		}
	}

	@Test
	public void aMissingFileLeavesNoApkAndNoInstaller() throws Exception {
		File apk = start(TestEnv.server().base() + "files/none.apk");
		// Nothing can be awaited when the expected result is an absence, so the test gives the
		// service a fixed second before checking.
		Thread.sleep(1000);
		assertFalse(apk.exists());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
