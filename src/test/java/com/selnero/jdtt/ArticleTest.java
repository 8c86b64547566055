package com.selnero.jdtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.selnero.application.MyApp;
import com.selnero.bean.FavManage;
import com.selnero.testutil.TestEnv;
import com.selnero.tools.encode;
import com.selnero.utils.XunUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;

/** The article screen, its comments, favourite, share and page bridge, and the talk page. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends ScreenTest {

	static ShadowWebView web(Activity screen, int id) {
		return shadowOf((WebView) screen.findViewById(id));
	}

	@Test
	public void talkPageLoadsWithTheCookieAndSendsMessages() throws Exception {
		login(false);
		Xun_talkActivity screen = open(Xun_talkActivity.class, null).get();
		ShadowWebView page = web(screen, R.id.webview);
		TestEnv.await(() -> page.getLastLoadDataWithBaseURL() != null);
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("sendTalk"));
		assertSame(screen, page.getJavascriptInterface("ajax"));
		((EditText) screen.findViewById(R.id.input)).setText("你好\"在吗");
		tap(screen.findViewById(R.id.send));
		assertEquals("javascript:sendTalk(\"你好\\\"在吗\");", page.getLastLoadedUrl());
		assertEquals("", text(screen.findViewById(R.id.input)));
		screen.post(XunUrl.getUserInfo.substring(0, XunUrl.getUserInfo.indexOf("index.php")) + "page/talk",
				"{\"text\":\"你好\"}", "talked", "talked");
		TestEnv.await(() -> page.getLastLoadedUrl().startsWith("javascript:talked('"));
		assertTrue(page.getLastLoadedUrl().contains(encode.escape("[\"你好\"]")));
	}
}
