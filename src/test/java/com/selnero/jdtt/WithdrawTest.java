/*
 * Robolectric tests of the withdraw centre (Xun_TixianActivity) and the withdrawal log
 * (Xun_tixianlogActivity), run against the local backend that TestEnv.server() points XunUrl at.
 * Each test seeds accounts and withdrawals by calling backend endpoints through EarnEnv, opens the
 * screens, and uses TestEnv.await to run the main looper until lists, popups or toasts appear.
 * Popup steps go through submit(), which notes the latest popup and clears the click memory before
 * tapping ok, and then next(), which waits for a different popup to show. Tests that point a
 * XunUrl field elsewhere restore it in finally, because XunUrl is static and outlives the test.
 */
package com.selnero.jdtt;

import static com.selnero.jdtt.EarnEnv.answer;
import static com.selnero.jdtt.EarnEnv.call;
import static com.selnero.jdtt.EarnEnv.login;
import static com.selnero.jdtt.EarnEnv.profit;
import static com.selnero.jdtt.EarnEnv.weChat;
import static com.selnero.jdtt.EarnEnv.fundedUser;
import static com.selnero.jdtt.EarnEnv.pull;
import static com.selnero.jdtt.EarnEnv.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ListView;

import com.selnero.expressive.ExpressiveManagerActivity;
import com.selnero.testutil.TestEnv;
import com.selnero.utils.XunUrl;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Withdrawals: the withdraw centre and the log of withdrawals. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
	/**
	 * resetManagers runs first, so no manager singleton keeps the previous test's database helper
	 * and FastClickUtil forgets the last tap; server() then points XunUrl at this sandbox's
	 * backend.
	 */
	@Before
	public void setUp() {
		TestEnv.resetManagers();
		TestEnv.server();
	}

	/**
	 * Builds price labels from from down to to, newest first as the log lists them: amounts(12, 3)
	 * gives the ten labels 0.12元 to 0.03元. The two-digit format only fits values up to 99.
	 */
	private static List<String> amounts(int from, int to) {
		List<String> out = new ArrayList<String>();
		for (int i = from; i >= to; i--) out.add(String.format("0.%02d元", i));
		return out;
	}

	@Test
	public void logShowsRowsAndPullsNewerAndOlderWithoutRepeats() throws Exception {
		String id = fundedUser();
		for (int i = 1; i <= 12; i++)
			call("Withdraw/addDraw", "userId", id, "form[money]", String.format("0.%02d", i), "form[type]", "1");
		Xun_tixianlogActivity log = Robolectric.setupActivity(Xun_tixianlogActivity.class);
		final ListView list = log.findViewById(R.id.mylistview);
		TestEnv.await(() -> list.getAdapter().getCount() > 0);
		// Twelve withdrawals but only ten rows: the first page holds the newest ten, 0.12 down to
		// 0.03.
		assertEquals(amounts(12, 3), rows(list, R.id.price));
		assertEquals("支付宝待打款", rows(list, R.id.title).get(0));

		// A newer withdrawal followed by a pull down (positive distance) must add just that row on
		// top, giving 11 rows with none repeated.
		call("Withdraw/addDraw", "userId", id, "form[money]", "0.13", "form[type]", "1");
		pull(log.findViewById(R.id.shuaxin), 800);
		TestEnv.await(() -> list.getAdapter().getCount() == 11);
		// Selects the last of the 11 rows and runs the work this posts, so the pull up that
		// follows starts from the list's end; it must append the older 0.02 and 0.01, making all
		// 13 in order.
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		pull(log.findViewById(R.id.shuaxin), -400);
		TestEnv.await(() -> list.getAdapter().getCount() >= 13);
		assertEquals(amounts(13, 1), rows(list, R.id.price));
	}

	@Test
	public void logAfterAFailedFirstLoadLoadsByPullingUp() throws Exception {
		String id = fundedUser();
		call("Withdraw/addDraw", "userId", id, "form[money]", "0.20", "form[type]", "1");
		String url = XunUrl.tixianlog;
		// Loopback port 1 makes the first load fail, which the wait for the 数据异常 toast below
		// confirms.
		XunUrl.tixianlog = "http://127.0.0.1:1/?appkey=";
		Xun_tixianlogActivity log;
		try {
			log = Robolectric.setupActivity(Xun_tixianlogActivity.class);
			TestEnv.await(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The URL is restored before the pull up so that the retry reaches the backend; doing
			// it in finally keeps a failed wait from leaving the static field pointing at the dead
			// address for later tests.
			XunUrl.tixianlog = url;
		}
		final ListView list = log.findViewById(R.id.mylistview);
		// The list is still empty after the failure, so a pull up alone must load the one
		// withdrawal.
		pull(log.findViewById(R.id.shuaxin), -400);
		TestEnv.await(() -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("0.20元"), rows(list, R.id.price));
	}

	/**
	 * The popup window Robolectric last recorded for the application.
	 */
	private static PopupWindow latest() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits for a popup other than the one given to show; gives it. */
	private static PopupWindow next(PopupWindow before) {
		// Compares by identity, so the popup passed in never counts, even while it is still
		// showing.
		TestEnv.await(() -> latest() != null && latest() != before && latest().isShowing());
		return latest();
	}

	private static Xun_TixianActivity openCentre() {
		Xun_TixianActivity a = Robolectric.setupActivity(Xun_TixianActivity.class);
		// The Alipay pay button turning visible is taken as the sign that the centre has finished
		// loading.
		TestEnv.await(() -> a.findViewById(R.id.zhifubaopay).getVisibility() == View.VISIBLE);
		return a;
	}

	private static PopupWindow submit(Activity a) {
		// The popup is noted before the tap so that next(before) can tell which popup this tap
		// opens; forgetClicks keeps FastClickUtil from dropping a tap that comes soon after an
		// earlier one.
		PopupWindow before = latest();
		TestEnv.forgetClicks();
		a.findViewById(R.id.ok).performClick();
		return before;
	}

	@Test
	public void withdrawalAsksTheRealNameThenDrawsTheChosenAmountIntoTheLog() throws Exception {
		String id = login("13800000003", "seed0003");
		call("AlipayUtils/bindCallBack", "userId", id, "form[auth_code]", "code", "form[user_id]", "2088000033334444");
		// The expected balance after a 10 withdrawal, worked in BigDecimal so the text keeps its
		// scale: a profit of 25.50 gives 15.50.
		String after = new BigDecimal(profit(id)).subtract(BigDecimal.TEN).toPlainString();
		Xun_TixianActivity a = openCentre();
		assertEquals(View.VISIBLE, a.findViewById(R.id.select_zhifubao).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.weixin_banding).getVisibility());
		a.findViewById(R.id.money10).performClick();
		// The first submit asks for the real name in a popup; the name entered there lets the
		// second submit go through.
		PopupWindow name = next(submit(a));
		((EditText) name.getContentView().findViewById(R.id.truename)).setText("周老");
		name.getContentView().findViewById(R.id.bindok).performClick();
		// The popup shown after confirming the name has no bindok button, so it is not another
		// name prompt.
		assertTrue(next(name).getContentView().findViewById(R.id.bindok) == null);
		submit(a);
		TestEnv.await(() -> "提现提交成功，请等待审核！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(after, ((TextView) a.findViewById(R.id.profit)).getText().toString());
		assertEquals(after, profit(id));

		a.findViewById(R.id.tixianlog).performClick();
		// Uses the intent the log button fired, so the log opens with whatever extras the centre
		// put in it.
		Intent log = shadowOf(a).getNextStartedActivity();
		Xun_tixianlogActivity l = Robolectric.buildActivity(Xun_tixianlogActivity.class, log).setup().get();
		final ListView list = l.findViewById(R.id.mylistview);
		TestEnv.await(() -> list.getAdapter().getCount() > 0);
		assertEquals("10.00元", rows(list, R.id.price).get(0));
	}

	@Test
	public void refusalsOpenTheirPopupsAndAnUnboundMethodTheAccountScreen() throws Exception {
		String id = login();
		Xun_TixianActivity fresh = openCentre();
		// A new account with no Alipay binding shows the binding prompt, and tapping Alipay opens
		// ExpressiveManagerActivity.
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.ali_banding).getVisibility());
		fresh.findViewById(R.id.zhifubaopay).performClick();
		assertEquals(ExpressiveManagerActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());

		call("AlipayUtils/bindCallBack", "userId", id, "form[auth_code]", "code", "form[user_id]", "2088000055556666");
		Xun_TixianActivity a = openCentre();
		// Confirming the real-name popup with the field left empty must be refused with a toast.
		next(submit(a)).getContentView().findViewById(R.id.bindok).performClick();
		assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
		// Once the real name is stored on the server, submit passes the name check and reaches the
		// balance check, which this account from login() fails.
		call("User/modifyMyInfo", "userId", id, "form[realName]", "张三");
		submit(a);
		TestEnv.await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));

		String draw = XunUrl.addDraw;
		try {
			// From here addDraw answers with a fixed refusal; the refusal about the phone number
			// must lead to Xun_ChangeTelActivity and close the centre.
			XunUrl.addDraw = answer("{\"status\":0,\"msg\":\"请先绑定手机号\"}");
			Xun_TixianActivity phone = openCentre();
			next(submit(phone)).getContentView().findViewById(R.id.bindok).performClick();
			assertEquals(Xun_ChangeTelActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
			assertTrue(phone.isFinishing());

			XunUrl.addDraw = answer("{\"status\":0,\"msg\":\"请先授权微信\"}");
			// Fetched before the tap; the authorisation request that the tap sends is read as its
			// first entry.
			List<BaseReq> sent = weChat();
			next(submit(openCentre())).getContentView().findViewById(R.id.bindok).performClick();
			assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
		} finally {
			XunUrl.addDraw = draw;
		}
	}
}
