package com.selnero.jdtt;

import static com.selnero.jdtt.EarnEnv.answer;
import static com.selnero.jdtt.EarnEnv.login;
import static com.selnero.jdtt.EarnEnv.profit;
import static com.selnero.jdtt.EarnEnv.rows;
import static com.selnero.jdtt.EarnEnv.weChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Invitees, earnings, the ranking and the high-pay share tasks. */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {
	@Before
	public void setUp() {
		TestEnv.resetManagers();
		TestEnv.server();
	}

	private static ListView openTasks(ActivityController<Xun_GaojiaActivity> c) {
		final ListView list = (ListView) c.setup().get().findViewById(R.id.mylistview);
		TestEnv.await(() -> list.getChildCount() > 0);
		return list;
	}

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
		list.performItemClick(list.getChildAt(0), 0, 0);
		TestEnv.await(() -> sent.size() == 1);
		SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(TestEnv.server().base() + "page/ad?id=1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), shared("1"));
		assertFalse(list.getAdapter().isEnabled(0));
		c.pause().resume();
		TestEnv.await(() -> "0.50".equals(profit(id)));
	}

	@Test
	public void shareTaskMarkIsRolledBackWhenSharingOrLoggingFails() throws Exception {
		login();
		ListView list = openTasks(Robolectric.buildActivity(Xun_GaojiaActivity.class));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertEquals("", shared("1"));
		assertTrue(list.getAdapter().isEnabled(0));

		weChat();
		String log = XunUrl.addShareLog;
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
}
