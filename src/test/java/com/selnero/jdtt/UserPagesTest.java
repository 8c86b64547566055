/*
 * Checks the user centre's web-page screens against the profile the test server returns for a
 * logged-in user. Two screens load a URL taken from a profile field, send the user's cookie and
 * register themselves with page script as "ajax". Three screens fetch HTML from an address held in
 * a profile field, show it through loadDataWithBaseURL and keep it in ACache under that address,
 * so a cached copy is shown without a fetch. The bridge tests call post, get, weixin and qqgroup
 * directly, as page script would, and check the callbacks the page receives.
 */
package com.selnero.jdtt;

import static com.selnero.jdtt.EarnEnv.call;
import static com.selnero.jdtt.EarnEnv.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.selnero.testutil.TestEnv;
import com.selnero.utils.ACache;
import com.selnero.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowToast;

/** The web pages of the user centre: red packet, events, how to earn, infringement notice, contact. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
	@Before
	public void setUp() {
		TestEnv.resetManagers();
		TestEnv.server();
	}

	private static ShadowWebView web(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview));
	}

	@Test
	public void pagesLoadTheUrlOfTheProfile() throws Exception {
		String id = login();
		JSONObject profile = call("UserApp/getUserInfo", "userId", id).getJSONObject("data");
		// Each row pairs a screen with the profile field that holds its URL.
		Object[][] byUrl = { { Xun_hongbaoActivity.class, "Fprize" }, { Xun_jchdActivity.class, "FgoodAct" } };
		for (Object[] page : byUrl) {
			Activity a = Robolectric.setupActivity((Class<? extends Activity>) page[0]);
			final ShadowWebView w = web(a);
			TestEnv.await(() -> w.getLastLoadedUrl() != null);
			assertEquals(profile.getString((String) page[1]), w.getLastLoadedUrl());
			assertSame(a, w.getJavascriptInterface("ajax"));
			// The cookie is "ucoo=" followed by the user id, e.g. ucoo=42 for user 42.
			assertEquals("ucoo=" + id, w.getLastAdditionalHttpHeaders().get("Cookie"));
		}
		// These rows also name a heading that the fetched HTML must contain.
		Object[][] byHtml = { { Xun_zmzqActivity.class, "FsoftHelp", "赚钱攻略" }, { Xun_qqsmActivity.class, "Ftort", "侵权声明" },
				{ Xun_contactActivity.class, "Fcontact", "联系我们" } };
		for (Object[] page : byHtml) {
			Activity a = Robolectric.setupActivity((Class<? extends Activity>) page[0]);
			final ShadowWebView w = web(a);
			TestEnv.await(() -> w.getLastLoadDataWithBaseURL() != null);
			String html = w.getLastLoadDataWithBaseURL().data;
			assertTrue(html, html.contains((String) page[2]));
			// The HTML shown must equal what is cached under the field's address.
			assertEquals(html, ACache.get(a).getAsString(profile.getString((String) page[1])));
		}
	}

	@Test
	public void aCachedPageIsShownWithoutFetching() throws Exception {
		String id = login();
		JSONObject profile = call("UserApp/getUserInfo", "userId", id).getJSONObject("data");
		Context c = org.robolectric.RuntimeEnvironment.getApplication();
		// The profile goes into head_json by hand, and the HTML is cached for 60 seconds under
		// FsoftHelp's address. The screen thus has both without making a request.
		PreferenceUtils.setPrefString(c, "head_json", profile.toString());
		ACache.get(c).put(profile.getString("FsoftHelp"), "<p>saved</p>", 60);
		ShadowWebView w = web(Robolectric.setupActivity(Xun_zmzqActivity.class));
		// The cached HTML is there right after setup, with no waiting.
		assertEquals("<p>saved</p>", w.getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void bridgesCopyOpenAndProxyWithTheUsersCookie() throws Exception {
		String id = login();
		Xun_hongbaoActivity packet = Robolectric.setupActivity(Xun_hongbaoActivity.class);
		final ShadowWebView w = web(packet);
		// On success, post answers the page by loading javascript:opened('...'). The prize request
		// credits 1.00 to the user's Fprofit.
		packet.post(TestEnv.server().base() + "page/prize", "{}", "opened", "failed");
		TestEnv.await(() -> String.valueOf(w.getLastLoadedUrl()).startsWith("javascript:opened('"));
		assertEquals("1.00", call("UserApp/getUserInfo", "userId", id).getJSONObject("data").getString("Fprofit"));
		// A page the server lacks ends in the failed callback instead.
		packet.get(TestEnv.server().base() + "page/none", "loaded", "failed");
		TestEnv.await(() -> w.getLastLoadedUrl().startsWith("javascript:failed('"));

		Xun_contactActivity contact = Robolectric.setupActivity(Xun_contactActivity.class);
		// weixin copies the id to the clipboard, starts WeChat's launcher and shows a toast.
		contact.weixin("kefu01");
		ClipboardManager clip = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("kefu01", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
		assertEquals("已复制微信号到剪贴板", ShadowToast.getTextOfLatestToast());
		// qqgroup starts an intent whose data is the given URI, unchanged.
		contact.qqgroup("mqqapi://card/show_pslcard?uin=10001");
		Intent qq = shadowOf(contact).getNextStartedActivity();
		assertEquals("mqqapi://card/show_pslcard?uin=10001", qq.getDataString());
	}

	@Test
	public void bridgesServeOnlyTheAppsBackend() throws Exception {
		login();
		Xun_hongbaoActivity packet = Robolectric.setupActivity(Xun_hongbaoActivity.class);
		final ShadowWebView w = web(packet);
		TestEnv.await(() -> w.getLastLoadedUrl() != null);
		String page = w.getLastLoadedUrl();
		packet.get(page.replace("127.0.0.1", "localhost"), "loaded", "failed");
		Thread.sleep(500);
		TestEnv.await(() -> true);
		assertEquals(page, w.getLastLoadedUrl());
	}
}
