/*
 * Exercises the invitee, earnings, ranking and high-pay share-task screens against the test
 * server. Most tests log in a fresh account through EarnEnv and set up server state with direct
 * form posts. They then open a screen with Robolectric and wait with TestEnv.await until its
 * asynchronous load has filled the views. Several tests swap a static XunUrl endpoint for a local
 * server with one fixed reply, and restore it in finally because every later test reads the same
 * field. setUp resets the app's managers and touches TestEnv.server() before each test.
 */
package com.selnero.jdtt;

import static com.selnero.jdtt.EarnEnv.answer;
import static com.selnero.jdtt.EarnEnv.call;
import static com.selnero.jdtt.EarnEnv.invitee;
import static com.selnero.jdtt.EarnEnv.post;
import static com.selnero.jdtt.EarnEnv.pull;
import static com.selnero.jdtt.EarnEnv.login;
import static com.selnero.jdtt.EarnEnv.profit;
import static com.selnero.jdtt.EarnEnv.rows;
import static com.selnero.jdtt.EarnEnv.weChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;

import com.selnero.adapter.Xun_gaojiaAdapter;
import com.selnero.adapter.Xun_paihangbangAdapter;
import com.selnero.adapter.Xun_tudiAdapter2;
import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.fragment.Xun_shouyiFragment;
import com.selnero.fragment.Xun_shouyiFragment2;
import com.selnero.fragment.Xun_tudiFragment;
import com.selnero.fragment.Xun_tudiFragment2;
import com.selnero.testutil.TestEnv;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.XunUrl;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Invitees, earnings, the ranking and the high-pay share tasks. */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {
	@Before
	public void setUp() {
		TestEnv.resetManagers();
		TestEnv.server();
	}

	/**
	 * Builds the share-task screen through setup() and waits until the list has at least one
	 * laid-out row, because the rows come from a server call. Callers then click
	 * list.getChildAt(n), which only works once the rows are attached.
	 */
	private static ListView openTasks(ActivityController<Xun_GaojiaActivity> c) {
		final ListView list = c.setup().get().findViewById(R.id.mylistview);
		TestEnv.await(() -> list.getChildCount() > 0);
		return list;
	}

	/**
	 * Reads the date stored for a task Fid in the "globalshare_json" preference, a JSON object
	 * keyed by Fid. A missing key gives "", which is how the rollback test sees a mark removed.
	 */
	private static String shared(String fid) {
		try {
			return new JSONObject(PreferenceUtils.getPrefString(org.robolectric.RuntimeEnvironment.getApplication(),
					"globalshare_json", "{}")).optString(fid);
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void shareTaskIsSharedMarkedForTodayAndLoggedOnReturn() throws Exception {
		String id = login();
		List<BaseReq> sent = weChat();
		ActivityController<Xun_GaojiaActivity> c = Robolectric.buildActivity(Xun_GaojiaActivity.class);
		ListView list = openTasks(c);
		assertEquals("新店开业全场八折", rows(list, R.id.title).get(0));
		assertEquals("0.50元/次", rows(list, R.id.price).get(0));
		// Clicking the first task must send exactly one WeChat request to the timeline with the ad
		// page URL of task 1, and store today's date (yyyy-MM-dd) under Fid 1. It must also
		// disable the row.
		list.performItemClick(list.getChildAt(0), 0, 0);
		TestEnv.await(() -> sent.size() == 1);
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(TestEnv.server().base() + "page/ad?id=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), shared("1"));
		assertFalse(list.getAdapter().isEnabled(0));
		// The share is logged with the server only when the screen resumes, as on return from
		// WeChat. The 0.50 of the task then appears in the balance.
		c.pause().resume();
		TestEnv.await(() -> "0.50".equals(profit(id)));
	}

	@Test
	public void aScrolledTaskRowSharesTheTaskItNowShows() throws Exception {
		login();
		List<BaseReq> sent = weChat();
		ListView list = openTasks(Robolectric.buildActivity(Xun_GaojiaActivity.class));
		// getView(1, child 0) rebinds the first row's view to the second task, as scrolling
		// recycles it. Clicking that view at position 1 must share task 2, not the task the view
		// showed before.
		View row = list.getAdapter().getView(1, list.getChildAt(0), list);
		list.performItemClick(row, 1, 1);
		TestEnv.await(() -> sent.size() == 1);
		assertEquals(TestEnv.server().base() + "page/ad?id=2",
				((WXWebpageObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject).webpageUrl);
	}

	/** The height of the picture a row's image view shows: 48 for the server's, less for a placeholder. */
	private static int shownHeight(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img)).getDrawable()).getBitmap().getHeight();
	}

	/**
	 * Builds a String map from alternating key and value arguments. An odd count reads past the
	 * end of the array and throws.
	 */
	private static HashMap<String, String> entry(String... pairs) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
		return m;
	}

	@Test
	public void aRecycledRowWithoutPictureOrPhoneShowsNoneOfTheLastRows() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		String picture = TestEnv.server().base() + "files/img/row.png";
		HashMap<Integer, String> state = new HashMap<Integer, String>();
		// Both positions get the empty share state, the value the other tests see for a task not
		// shared today.
		state.put(0, "");
		state.put(1, "");
		BaseAdapter[] adapters = {
				new Xun_gaojiaAdapter(a, Arrays.asList(entry("Fimage", picture), entry()), state),
				new Xun_paihangbangAdapter(a, Arrays.asList(entry("sex", "2", "img", picture), entry("sex", "2", "img", ""))) };
		// For each adapter, row 0 loads the server's 48 px picture through Picasso. Rebinding the
		// same view to row 1, which has no picture, must replace it with something smaller rather
		// than leave the stale image.
		for (BaseAdapter adapter : adapters) {
			View row = adapter.getView(0, null, null);
			TestEnv.await(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso hands out its loads in batches
				return shownHeight(row) == 48;
			});
			adapter.getView(1, row, null);
			assertTrue(shownHeight(row) < 48);
		}
		// The invitee adapter must likewise clear the phone text when the recycled row's entry has
		// an empty tel.
		Xun_tudiAdapter2 idle = new Xun_tudiAdapter2(a, Arrays.asList(
				entry("tel", "13900000001", "img", "", "sex", "1"), entry("tel", "", "img", "", "sex", "1")));
		View row = idle.getView(0, null, null);
		idle.getView(1, row, null);
		assertEquals("", ((TextView) row.findViewById(R.id.tel)).getText().toString());
	}

	@Test
	public void shareTaskMarkIsRolledBackWhenSharingOrLoggingFails() throws Exception {
		login();
		ListView list = openTasks(Robolectric.buildActivity(Xun_GaojiaActivity.class));
		// Before weChat() installs the recording client, the click ends in the not-installed
		// toast. The date mark is then undone and the row stays enabled.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertEquals("", shared("1"));
		assertTrue(list.getAdapter().isEnabled(0));

		weChat();
		String log = XunUrl.addShareLog;
		// Nothing is expected to listen on loopback port 1, so logging the share after the resume
		// fails and the mark for task 2 must be removed again. The saved URL is put back in
		// finally.
		XunUrl.addShareLog = "http://127.0.0.1:1/?appkey=";
		try {
			ActivityController<Xun_GaojiaActivity> c = Robolectric.buildActivity(Xun_GaojiaActivity.class);
			ListView again = openTasks(c);
			again.performItemClick(again.getChildAt(1), 1, 1);
			TestEnv.await(() -> !shared("2").isEmpty());
			c.pause().resume();
			TestEnv.await(() -> shared("2").isEmpty());
		} finally {
			XunUrl.addShareLog = log;
		}
	}

	@Test
	public void shareTasksEmptyShowTheEmptyPanelAndARefusalItsMessage() throws Exception {
		login();
		String tasks = XunUrl.getHeightList;
		try {
			// An empty data array must show the no-tasks panel and hide the list. A status 0 reply
			// shows its msg as a toast.
			XunUrl.getHeightList = answer("{\"status\":1,\"msg\":\"\",\"data\":[]}");
			Xun_GaojiaActivity a = Robolectric.setupActivity(Xun_GaojiaActivity.class);
			TestEnv.await(() -> a.findViewById(R.id.nogaojia).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, a.findViewById(R.id.listgaojia).getVisibility());
			XunUrl.getHeightList = answer("{\"status\":0,\"msg\":\"活动已结束\"}");
			Robolectric.setupActivity(Xun_GaojiaActivity.class);
			TestEnv.await(() -> "活动已结束".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			XunUrl.getHeightList = tasks;
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list of the page of this type in a screen's ViewPager. */
	private static ListView page(FragmentActivity a, Class<? extends Fragment> type) {
		// Returns the listview of the first fragment of the type. The fragment must already have
		// its view. If none matches, the test fails with the type's name.
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) return f.getView().findViewById(R.id.listview);
		throw new AssertionError(type);
	}

	@Test
	public void inviteesShowTotalsBothTabsRefreshAndRemindByMessage() throws Exception {
		String id = login();
		// Two friends register through the inviter's link, and only the first draws the 1.00
		// prize. So the totals read 2 invitees and 1.00 earned, the first tab lists both ids with
		// +1.00 and +0.00, and the second tab lists only the idle friend by phone.
		String active = invitee(id), idle = invitee(id);
		String activeId = call("UserApp/checkLogin", "form[account]", active, "form[password]", "pass1234").getJSONObject("data").getString("Fid");
		post(TestEnv.server().base() + "page/prize", activeId);
		Xun_TudiActivity a = Robolectric.setupActivity(Xun_TudiActivity.class);
		TestEnv.await(() -> text(a, R.id.tudiall).equals("2"));
		assertEquals("1.00", text(a, R.id.shouyiall));
		assertEquals(Arrays.asList(activeId, call("UserApp/checkLogin", "form[account]", idle, "form[password]", "pass1234")
				.getJSONObject("data").getString("Fid")), rows(page(a, Xun_tudiFragment.class), R.id.uid));
		assertEquals(Arrays.asList("+1.00元", "+0.00元"), rows(page(a, Xun_tudiFragment.class), R.id.price));
		ListView idleList = page(a, Xun_tudiFragment2.class);
		assertEquals(Arrays.asList(idle), rows(idleList, R.id.tel));

		a.findViewById(R.id.button2).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.id_viewpager)).getCurrentItem());
		// The remind button on the idle row must start an SMSTO intent to that phone whose body
		// holds the inviter's invite code.
		idleList.getAdapter().getView(0, null, idleList).findViewById(R.id.sendsms).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + idle, sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(call("UserApp/getUserInfo", "userId", id).getJSONObject("data").getString("FinviteCode")));

		// A third invitee followed by an 800 px downward pull refreshes the screen: the total
		// becomes 3 and the idle tab grows to 2 rows.
		invitee(id);
		pull(a.findViewById(R.id.refresh), 800);
		TestEnv.await(() -> text(a, R.id.tudiall).equals("3"));
		assertEquals(2, page(a, Xun_tudiFragment2.class).getAdapter().getCount());
	}

	@Test
	public void inviteesLeftBeforeTheirAnswerCloseWithoutACrash() throws Exception {
		String id = login(), url = XunUrl.getMyStudent;
		CountDownLatch gate = new CountDownLatch(1);
		// The invitee endpoint answers with a real reply but holds it until the gate opens. The
		// screen is closed and destroyed while its request is pending, so the reply only arrives
		// after destroy and must not crash the app.
		XunUrl.getMyStudent = answer(call("UserApp/getMyStudent", "userId", id).toString(), gate);
		try {
			ActivityController<Xun_TudiActivity> c = Robolectric.buildActivity(Xun_TudiActivity.class).setup();
			c.get().findViewById(R.id.back).performClick();
			c.pause().stop().destroy();
			gate.countDown();
			Steps.quiet();
		} finally {
			XunUrl.getMyStudent = url;
		}
	}

	@Test
	public void earningsShowTodayAllAndTheirEntries() throws Exception {
		String id = login();
		// The prize adds 1.00 and the logged share of task 2 adds 0.30, so both "today" and "all"
		// read 1.30. The all tab must list the share first and the prize second, with ids 1 and 2,
		// and the today tab must list the same titles.
		post(TestEnv.server().base() + "page/prize", id);
		call("ShareLog/addShareLog", "userId", id, "form[fromid]", "2", "form[type]", "2");
		Xun_YejiActivity a = Robolectric.setupActivity(Xun_YejiActivity.class);
		TestEnv.await(() -> text(a, R.id.all).equals("1.30"));
		assertEquals("1.30", text(a, R.id.today));
		ListView all = page(a, Xun_shouyiFragment2.class);
		assertEquals(Arrays.asList("分享广告", "新人红包"), rows(all, R.id.title));
		assertEquals(Arrays.asList("+0.30元", "+1.00元"), rows(all, R.id.price));
		assertEquals(Arrays.asList("1", "2"), rows(all, R.id.yejiid));
		assertEquals(rows(all, R.id.title), rows(page(a, Xun_shouyiFragment.class), R.id.title));
	}

	@Test
	public void listPagesFedWhileNotAttachedDoNotCrashTheirRetry() throws Exception {
		List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Catches uncaught exceptions from every thread instead of letting them end the run. Each
		// fragment is fed data without ever being attached, and after 1.5 s its retry must have
		// thrown nothing. The old handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		try {
			new Xun_shouyiFragment().adddata(new ArrayList<>());
			new Xun_shouyiFragment2().adddata(new ArrayList<>());
			new Xun_tudiFragment().adddata(new ArrayList<>());
			new Xun_tudiFragment2().adddata(new ArrayList<>());
			Thread.sleep(1500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		assertEquals(new ArrayList<Throwable>(), thrown);
	}

	@Test
	public void rankingShowsTheTopThreeAndTheRestByProfit() throws Exception {
		login();
		Xun_PaihangbangActivity a = Robolectric.setupActivity(Xun_PaihangbangActivity.class);
		ListView list = a.findViewById(R.id.mylistview);
		TestEnv.await(() -> list.getAdapter().getCount() > 0);
		assertEquals("阿明", text(a, R.id.ph1));
		// The three podium amounts followed by the list amounts, with the 元 suffix stripped, must
		// never increase. BigDecimal compares them as numbers, so 10.00 ranks above 9.50. The list
		// starts at rank 4, and its rows are not clickable.
		List<String> money = new ArrayList<String>(Arrays.asList(text(a, R.id.onemoney), text(a, R.id.twomoney), text(a, R.id.threemoney)));
		for (String m : rows(list, R.id.money)) money.add(m.replace("元", ""));
		for (int i = 1; i < money.size(); i++)
			assertTrue(money.toString(), new BigDecimal(money.get(i - 1)).compareTo(new BigDecimal(money.get(i))) >= 0);
		assertEquals("4", rows(list, R.id.id).get(0));
		assertFalse(list.getAdapter().isEnabled(0));
	}

	@Test
	public void anUnknownUserIsLoggedOutAndSentToLoginWhileOtherRefusalsOnlyWarn() throws Exception {
		Class<?>[] screens = { Xun_TudiActivity.class, Xun_YejiActivity.class, Xun_PaihangbangActivity.class };
		for (Class<?> screen : screens) {
			TestEnv.resetManagers();
			// Id 999999 is unknown to the server, so each of the three screens must log the user
			// out (the stored id becomes "0"), finish and open the login screen.
			LocalUserData.get(MyApp.getInstance().getSQLHelper()).saveUser("999999", "");
			Activity a = Robolectric.setupActivity((Class<? extends Activity>) screen);
			TestEnv.await(a::isFinishing);
			assertEquals("0", LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId());
			assertEquals(Xun_LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		String ranking = XunUrl.profitRanking;
		try {
			login();
			// For a known user, a status 0 reply from the ranking endpoint only shows the data
			// error toast and leaves the screen open.
			XunUrl.profitRanking = answer("{\"status\":0,\"msg\":\"系统繁忙\"}");
			Activity a = Robolectric.setupActivity(Xun_PaihangbangActivity.class);
			TestEnv.await(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(a.isFinishing());
		} finally {
			XunUrl.profitRanking = ranking;
		}
	}
}
