/*
 * Robolectric tests of the settings screen, the pages that load addresses from the signed-in
 * profile, and the push message flow. The settings tests toggle push, clear the cache and check it
 * shrinks, ask for updates under two installed version codes, and follow each row to its screen.
 * The page tests check which address or data the notice and agreement screens load. The push test
 * broadcasts a message and follows it to the video or article screen its Ftype picks. Each test
 * starts from Steps.setUp().
 */
package com.selnero.jdtt;

import static com.selnero.jdtt.Steps.click;
import static com.selnero.jdtt.Steps.loggedIn;
import static com.selnero.jdtt.Steps.pref;
import static com.selnero.jdtt.Steps.quiet;
import static com.selnero.jdtt.Steps.server;
import static com.selnero.jdtt.Steps.started;
import static com.selnero.jdtt.Steps.text;
import static com.selnero.jdtt.Steps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.selnero.service.UpdateService;
import com.selnero.testutil.TestEnv;

import java.io.FileOutputStream;
import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings, the pages that load their address from the profile, and the push message. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Application under test, used for preferences, the cache directory, broadcasts and started
	 * services.
	 */
	private Application app;

	@Before
	public void setUp() {
		Steps.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void pushIsSwitchedOffAndOn() {
		Xun_SetActivity set = Robolectric.setupActivity(Xun_SetActivity.class);
		// Each tap flips both the push preference, stored as the text true or false, and the push
		// client's stopped state.
		click(set, R.id.push);
		assertEquals("false", pref("push"));
		assertTrue(JPushInterface.isPushStopped(app));
		click(set, R.id.push);
		assertEquals("true", pref("push"));
		assertFalse(JPushInterface.isPushStopped(app));
	}

	@Test
	public void clearingTheCacheDropsItsSize() throws Exception {
		// 10240 bytes are 10 KB, so the shown size starts with 10. before clearing and with 0.
		// after it.
		try (FileOutputStream out = new FileOutputStream(app.getCacheDir() + "/page.html")) {
			out.write(new byte[10240]);
		}
		Xun_SetActivity set = Robolectric.setupActivity(Xun_SetActivity.class);
		View root = set.getWindow().getDecorView();
		String before = text(root, R.id.cachenum);
		assertTrue(before, before.startsWith("10."));
		click(set, R.id.clearcache);
		// The toast quotes the size that was shown before clearing.
		assertEquals("已为您清除了 " + before + " 缓存", toast());
		assertTrue(text(root, R.id.cachenum).startsWith("0."));
	}

	@Test
	public void aNewerVersionOffersTheUpdate() {
		Xun_SetActivity set = Robolectric.setupActivity(Xun_SetActivity.class);
		click(set, R.id.xun_update);
		// The version check is asynchronous, so the test waits for the offer dialog before
		// accepting it.
		TestEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestEnv.await(() -> true);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// Accepting starts UpdateService with the package address given by the server.
		assertEquals(server.base() + "files/update.apk", service.getStringExtra("apkUrl"));
	}

	@Test
	public void theSameVersionIsTheLatest() {
		// With the installed versionCode set to 2, the check ends in the latest-version toast and
		// no dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Xun_SetActivity set = Robolectric.setupActivity(Xun_SetActivity.class);
		click(set, R.id.xun_update);
		quiet();
		assertEquals("当前版本是最新版本！", toast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void settingsOpenTheAgreementHelpAndVersionScreens() {
		ActivityController<Xun_SetActivity> c = Robolectric.buildActivity(Xun_SetActivity.class).setup();
		// Rows and screens pair up by index: each tapped row must start the screen at the same
		// index.
		int[] rows = { R.id.xun_yhxy, R.id.xun_qqsm, R.id.xun_version, R.id.edit_user };
		Class<?>[] screens = { Xun_yhxyActivity.class, Xun_qqsmActivity.class, Xun_versionActivity.class,
				Xun_UsereditActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(c.get(), rows[i]);
			assertEquals(screens[i].getName(), started(c.get()));
			// The screen is paused and resumed after each tap, as it is when the opened screen
			// closes, before the next row is tapped.
			c.pause().resume();
		}
		Xun_versionActivity version = Robolectric.setupActivity(Xun_versionActivity.class);
		ViewGroup content = version.findViewById(android.R.id.content);
		// The version screen shows its text in the first child of the content view.
		assertEquals("当前版本：1.0", ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void noticesAndAgreementLoadTheAddressesOfTheProfile() throws Exception {
		loggedIn();
		Xun_nodifyActivity notices = Robolectric.setupActivity(Xun_nodifyActivity.class);
		WebView web = notices.findViewById(R.id.webview);
		TestEnv.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The notice address comes from the signed-in profile. Once it is loaded, the loading
		// dialog is no longer showing.
		assertEquals(server.base() + "page/notice", shadowOf(web).getLastLoadedUrl());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The screen registers itself as the ajax JavaScript interface of its WebView.
		assertSame(notices, shadowOf(web).getJavascriptInterface("ajax"));
		notices.url(server.base() + "page/help");
		TestEnv.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		notices.onBackPressed();
		// After url() and a back press, the data last loaded into the WebView contains 系统公告.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("系统公告"));

		Xun_yhxyActivity agreement = Robolectric.setupActivity(Xun_yhxyActivity.class);
		WebView page = agreement.findViewById(R.id.webview);
		TestEnv.await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("用户协议"));
	}

	@Test
	public void aPushMessageShowsAndOpensItsVideoOrArticle() {
		// A broadcast shaped like a push client message, with title, text and a JSON extra giving
		// Ftype and Fid.
		Intent message = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
		message.putExtra("cn.jpush.android.TITLE", "今日热点");
		message.putExtra("cn.jpush.android.MESSAGE", "狗狗第一次见到雪");
		message.putExtra("cn.jpush.android.EXTRA", "{\"Ftype\":\"3\",\"Fid\":\"9\"}");
		app.sendBroadcast(message);
		// The broadcast starts Xun_jpushActivity, and the test then builds that screen from the
		// started intent.
		TestEnv.await(() -> true);
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(Xun_jpushActivity.class.getName(), shown.getComponent().getClassName());

		Xun_jpushActivity push = Robolectric.buildActivity(Xun_jpushActivity.class, shown).setup().get();
		assertEquals("今日热点", text(push.getWindow().getDecorView(), R.id.m_title));
		assertEquals("狗狗第一次见到雪", text(push.getWindow().getDecorView(), R.id.m_text));
		// Tapping the message with Ftype 3 opens the video screen with Fid 9 in its data and
		// finishes the push screen.
		push.findViewById(R.id.main).performClick();
		Intent video = shadowOf(push).getNextStartedActivity();
		assertEquals(Xun_shipinviewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("9", ((HashMap<?, ?>) video.getSerializableExtra("data")).get("Fid"));
		assertTrue(push.isFinishing());

		// The same message with Ftype 1 opens the web article screen instead.
		message.putExtra("cn.jpush.android.EXTRA", "{\"Ftype\":\"1\",\"Fid\":\"4\"}");
		app.sendBroadcast(message);
		TestEnv.await(() -> true);
		push = Robolectric.buildActivity(Xun_jpushActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		push.findViewById(R.id.main).performClick();
		assertEquals(Xun_webviewActivity.class.getName(), started(push));
	}
}
