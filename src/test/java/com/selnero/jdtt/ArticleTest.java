/*
 * Drives the article screen and the talk screen under Robolectric. Each test opens
 * Xun_webviewActivity or Xun_talkActivity on an item map from item(...), then checks what the two
 * WebViews loaded, which toasts appeared and what the server stored. The methods the page script
 * calls on the screen (get, post, commentNum, id, location) are called directly here. Their
 * answers are read back as the javascript: URL last loaded into the comment WebView. Background
 * work is waited for with TestEnv.await, or drained with idle() where it runs on the main looper,
 * before anything is asserted.
 */
package com.selnero.jdtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The article screen, its comments, favourite, share and page bridge, and the talk page. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends ScreenTest {

	/**
	 * Looks up the WebView by id and returns its Robolectric shadow. The shadow records the last
	 * loadUrl and loadDataWithBaseURL calls and the registered JavaScript interfaces, which is
	 * what the tests assert on.
	 */
	static ShadowWebView web(Activity screen, int id) {
		return shadowOf((WebView) screen.findViewById(id));
	}

	@Test
	public void opensTheArticleAndItsComments() {
		HashMap<String, String> a = item("1");
		Xun_webviewActivity screen = open(Xun_webviewActivity.class, a).get();
		assertEquals(a.get("FnewsUrl"), web(screen, R.id.webview).getLastLoadedUrl());
		assertEquals(a.get("FcommentUrl"), web(screen, R.id.webview2).getLastLoadedUrl());
		// The screen registers itself as the "ajax" object of the comment WebView, so the page
		// script calls straight into its public methods.
		assertSame(screen, web(screen, R.id.webview2).getJavascriptInterface("ajax"));
		WebView page = screen.findViewById(R.id.webview);
		// Calling the client's onPageFinished by hand plays the page finishing its load, and the
		// scroll view with the article must then become visible.
		shadowOf(page).getWebViewClient().onPageFinished(page, a.get("FnewsUrl"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollview).getVisibility());
	}

	/** Types a comment in the open input and taps send. */
	static void send(Activity screen, String comment) {
		((EditText) screen.findViewById(R.id.input2)).setText(comment);
		tap(screen.findViewById(R.id.send));
	}

	@Test
	public void commentIsCheckedSentAndTheCommentsReload() throws Exception {
		HashMap<String, String> a = item("2");
		Xun_webviewActivity screen = open(Xun_webviewActivity.class, a).get();
		tap(screen.findViewById(R.id.input));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.write_pinglun).getVisibility());
		// This first send comes before any login, so the screen must refuse it with the
		// not-logged-in toast.
		send(screen, "写得很好，支持一下");
		awaitToast("您还未登录，不能发布评论");
		login(true);
		// After login the checks fire in this order: blank text (two spaces), then too short (two
		// characters), then over 200 characters. With 201 copies of one character the upper bound
		// trips, and the toast reports the count 201.
		send(screen, "  ");
		awaitToast("评论内容不能为空");
		send(screen, "好文");
		awaitToast("评论内容字数过少");
		send(screen, new String(new char[201]).replace('\0', '好'));
		awaitToast("评论内容不能超过200个字，当前201个字");
		// A valid comment closes the input panel and reloads the comments through
		// loadDataWithBaseURL. The server's comment list for news id 2 must then hold it as its
		// first entry.
		send(screen, "写得很好，支持一下");
		awaitToast("评论成功");
		assertEquals(View.GONE, screen.findViewById(R.id.write_pinglun).getVisibility());
		TestEnv.await(() -> web(screen, R.id.webview2).getLastLoadDataWithBaseURL() != null);
		assertTrue(web(screen, R.id.webview2).getLastLoadDataWithBaseURL().data.contains("写得很好，支持一下"));
		assertEquals("写得很好，支持一下", api(XunUrl.CommentgetList, "form[newsId]", "2").getJSONArray("data")
				.getJSONObject(0).getString("Fcontent"));
	}

	@Test
	public void serverRefusalsAreShown() throws Exception {
		Xun_webviewActivity screen = open(Xun_webviewActivity.class, item("3")).get();
		// Stores an account id the server doesn't know, so the server refuses the comment post
		// with its login message.
		com.selnero.bean.LocalUserData.get(MyApp.getInstance().getSQLHelper()).saveUser("999999", "key");
		tap(screen.findViewById(R.id.input));
		send(screen, "没有这个账号的评论");
		awaitToast("请先登录");
		HashMap<String, String> gone = item("3");
		// An item whose Fid the server doesn't know makes the request behind the QQ button fail,
		// and the screen shows the generic data error.
		gone.put("Fid", "999999");
		Xun_webviewActivity missing = open(Xun_webviewActivity.class, gone).get();
		tap(missing.findViewById(R.id.qq));
		awaitToast("数据异常");
	}

	@Test
	public void favouriteIsSavedShownAndRemoved() {
		HashMap<String, String> a = item("4");
		Xun_webviewActivity screen = open(Xun_webviewActivity.class, a).get();
		FavManage favs = FavManage.get(MyApp.getInstance().getSQLHelper());
		// The first tap stores the item's JSON under Fid 4 and switches the label to the saved
		// string. A fresh screen for the same item reads that state back, and a second tap deletes
		// the entry and restores the first label.
		tap(screen.findViewById(R.id.shoucang));
		assertTrue(favs.getFav("4").get(0).getJson().contains("\"Fid\":\"4\""));
		assertEquals(screen.getString(R.string.xun_shoucang2), text(screen.findViewById(R.id.shoucang)));
		Xun_webviewActivity again = open(Xun_webviewActivity.class, a).get();
		assertEquals(screen.getString(R.string.xun_shoucang2), text(again.findViewById(R.id.shoucang)));
		tap(again.findViewById(R.id.shoucang));
		assertEquals(0, favs.getFav("4").size());
		assertEquals(screen.getString(R.string.xun_shoucang1), text(again.findViewById(R.id.shoucang)));
	}

	@Test
	public void qqShareIsLoggedOnReturnAndWeChatEndsInItsErrorBranch() throws Exception {
		String uid = login(true);
		HashMap<String, String> a = item("5");
		ActivityController<Xun_webviewActivity> c = open(Xun_webviewActivity.class, a);
		int before = shares(uid);
		// The WeChat session share is expected to end in its error branch, so the pause/resume
		// after it must not log a share.
		tap(c.get().findViewById(R.id.WXSceneSession));
		later(1000);
		c.pause().resume();
		tap(c.get().findViewById(R.id.popshare));
		tap(popup().findViewById(R.id.popqq));
		TestEnv.await(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
		// The QQ share starts an activity whose text is the title, a newline and the jump URL. The
		// share count stays put until the screen resumes on return, and then it must rise by
		// exactly one.
		assertEquals(a.get("Ftitle") + "\n" + a.get("FjumpUrl"), sharedText(shadowOf(c.get()).getNextStartedActivity()));
		assertEquals(before, shares(uid));
		c.pause().resume();
		TestEnv.await(() -> shares(uid) == before + 1);
	}

	@Test
	public void bridgeProxiesToTheServerOpensItemsAndCountsComments() {
		HashMap<String, String> a = item("6");
		Xun_webviewActivity screen = open(Xun_webviewActivity.class, a).get();
		ShadowWebView comments = web(screen, R.id.webview2);
		// get() fetches the URL and answers by loading javascript:callback('...') into the comment
		// WebView, with the reply run through encode.escape. So the escaped title of item 6 must
		// appear in that URL.
		screen.get(XunUrl.getInfo + "&form[id]=6", "ok", "bad");
		TestEnv.await(() -> comments.getLastLoadedUrl().startsWith("javascript:ok('"));
		assertTrue(comments.getLastLoadedUrl().contains(encode.escape(a.get("Ftitle"))));
		// post() takes its form as a JSON object string; here it asks for item 7.
		screen.post(XunUrl.getInfo, "{\"form[id]\":\"7\"}", "ok2", "bad");
		TestEnv.await(() -> comments.getLastLoadedUrl().startsWith("javascript:ok2('"));
		assertTrue(comments.getLastLoadedUrl().contains(encode.escape(item("7").get("Ftitle"))));
		// A malformed JSON form ends in the error callback. idle() alone is enough to see it,
		// where the network calls above needed await.
		screen.post(XunUrl.getInfo, "{", "ok", "bad3");
		idle();
		assertTrue(comments.getLastLoadedUrl().startsWith("javascript:bad3('"));
		// A path the server has no page for also ends in the error callback.
		screen.get(server.base() + "page/none", "ok", "bad4");
		TestEnv.await(() -> comments.getLastLoadedUrl().startsWith("javascript:bad4('"));

		// Counts above 999 are capped, so 1200 shows as "999+", and a count of 0 hides the label.
		screen.commentNum("1200");
		idle();
		assertEquals("999+", text(screen.findViewById(R.id.commentNum)));
		screen.commentNum("0");
		idle();
		assertEquals(View.GONE, screen.findViewById(R.id.commentNum).getVisibility());

		// id() with Ftype 3 opens the video screen, passing the parsed map as the "data" extra,
		// and finishes this screen.
		screen.id("{\"Fid\":\"13\",\"Ftype\":\"3\"}");
		idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Xun_shipinviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13", ((HashMap<?, ?>) next.getSerializableExtra("data")).get("Fid"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theCommentPageOpensOnlyTheBackendsAddresses() {
		HashMap<String, String> a = item("8");
		Xun_webviewActivity screen = open(Xun_webviewActivity.class, a).get();
		// location() starts a view intent only for the backend's own addresses. An outside address
		// starts nothing, while the item's jump URL becomes the intent's data.
		screen.location("https://example.org/");
		assertNull(shadowOf(screen).getNextStartedActivity());
		screen.location(a.get("FjumpUrl"));
		assertEquals(a.get("FjumpUrl"), shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void failedCommentsStopRetryingWhenTheScreenCloses() throws Exception {
		HashMap<String, String> a = item("9");
		// Points the comment page at an id with no comments, so the load fails and the screen
		// starts retrying.
		a.put("FcommentUrl", server.base() + "page/comment?id=none");
		ActivityController<Xun_webviewActivity> c = open(Xun_webviewActivity.class, a);
		tap(c.get().findViewById(R.id.pinlun));
		awaitToast("数据异常，正在重试");
		// The screen is destroyed, the toast count is reset, and time moves 5 s ahead plus half a
		// second of real waiting for background threads. Any retry still running would show a new
		// toast and fail the count check.
		c.pause().stop().destroy();
		ShadowToast.reset();
		later(5000);
		Thread.sleep(500);
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void talkPageLoadsWithTheCookieAndSendsMessages() throws Exception {
		login(false);
		Xun_talkActivity screen = open(Xun_talkActivity.class, null).get();
		ShadowWebView page = web(screen, R.id.webview);
		// The talk page arrives as data through loadDataWithBaseURL, and its markup must contain
		// the sendTalk function.
		TestEnv.await(() -> page.getLastLoadDataWithBaseURL() != null);
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("sendTalk"));
		assertSame(screen, page.getJavascriptInterface("ajax"));
		((EditText) screen.findViewById(R.id.input)).setText("你好\"在吗");
		tap(screen.findViewById(R.id.send));
		// The typed text is passed into javascript:sendTalk(...) with its double quote
		// backslash-escaped, and the input is cleared after sending.
		assertEquals("javascript:sendTalk(\"你好\\\"在吗\");", page.getLastLoadedUrl());
		assertEquals("", text(screen.findViewById(R.id.input)));
		// the page is shown without a base address, so its script names the address it posts to
		Matcher target = Pattern.compile("ajax\\.post\\('([^']+)'").matcher(page.getLastLoadDataWithBaseURL().data);
		assertTrue(target.find());
		// Posting to the address found in the page script answers with the text inside a JSON
		// array. The Hebrew letter checks that characters outside the CJK range also survive the
		// escaping.
		screen.post(target.group(1), "{\"text\":\"你好ש\"}", "talked", "talked");
		TestEnv.await(() -> page.getLastLoadedUrl().startsWith("javascript:talked('"));
		assertTrue(page.getLastLoadedUrl().contains(encode.escape("[\"你好ש\"]")));
		// as the page's unescape() reads it: %XX and %uXXXX
		assertTrue(page.getLastLoadedUrl().contains("%5b%22%u4f60%u597d%u05e9%22%5d"));
	}
}
