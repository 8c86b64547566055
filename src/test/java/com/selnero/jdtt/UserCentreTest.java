/*
 * Exercises the user-centre fragment, the withdrawal-account screen and two dialogs from the base
 * library, each under Robolectric. Steps.setUp runs before every test so local data and the test
 * server start fresh. Tests that need an account call loggedIn first, and they call quiet to wait
 * for every network answer before asserting. The fragment test compares the shown profile with the
 * head_json preference after loading, then walks each entry to the screen it starts. The account
 * tests bind and unbind an Alipay account, and the dialog tests need no server.
 */
package com.selnero.jdtt;

import static com.selnero.jdtt.Steps.loggedIn;
import static com.selnero.jdtt.Steps.pref;
import static com.selnero.jdtt.Steps.quiet;
import static com.selnero.jdtt.Steps.started;
import static com.selnero.jdtt.Steps.text;
import static com.selnero.jdtt.Steps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.quataro.base.bean.UpdateBean;
import com.quataro.base.dialog.CommonDialogFragment;
import com.quataro.base.dialog.DialogActivity;
import com.quataro.base.dialog.DialogClickListener;
import com.selnero.expressive.ExpressiveManagerActivity;
import com.selnero.expressive.UnbindResultActivity;
import com.selnero.fragment.Xun_usercenterFragment;
import com.selnero.testutil.TestEnv;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The user centre, the withdrawal accounts and the base dialogs. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	@Before
	public void setUp() {
		Steps.setUp();
	}

	@Test
	public void userCentreShowsTheProfileAndOpensItsScreens() throws Exception {
		loggedIn();
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		Xun_usercenterFragment centre = new Xun_usercenterFragment();
		// The fragment is hosted in a plain FragmentActivity, and commitNow attaches it at once.
		// It is then marked as the visible tab before the test waits for its requests.
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
		centre.setUserVisibleHint(true);
		quiet();
		View v = centre.getView();
		JSONObject profile = new JSONObject(pref("head_json"));
		assertEquals("推荐码：" + profile.getString("FinviteCode"), text(v, R.id.tjm));
		assertEquals(profile.getString("Fprofit"), text(v, R.id.value3));
		assertEquals(profile.getString("FtotalProfit"), text(v, R.id.value5));
		assertEquals(View.VISIBLE, v.findViewById(R.id.hongbao).getVisibility());

		// entries and screens are parallel arrays, so entry i must start screens[i]; both must
		// keep the same length and order. yeji and jrsy both lead to Xun_YejiActivity, zmzq and
		// zmw to Xun_zmzqActivity, and touxiang and forname to Xun_UsereditActivity.
		int[] entries = { R.id.paihangbang, R.id.tixian, R.id.tudi, R.id.xun_set, R.id.yeji, R.id.jrsy, R.id.zmzq,
				R.id.zmw, R.id.hongbao, R.id.jchd, R.id.xun_nodify, R.id.talk, R.id.contact, R.id.touxiang,
				R.id.forname, R.id.gaojia };
		Class<?>[] screens = { Xun_PaihangbangActivity.class, Xun_TixianActivity.class, Xun_TudiActivity.class,
				Xun_SetActivity.class, Xun_YejiActivity.class, Xun_YejiActivity.class, Xun_zmzqActivity.class,
				Xun_zmzqActivity.class, Xun_hongbaoActivity.class, Xun_jchdActivity.class, Xun_nodifyActivity.class,
				Xun_talkActivity.class, Xun_contactActivity.class, Xun_UsereditActivity.class,
				Xun_UsereditActivity.class, Xun_GaojiaActivity.class };
		for (int i = 0; i < entries.length; i++) {
			v.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), started(c.get()));
			// started pops the next started intent, so each check sees only the screen from the
			// latest tap. pause and resume bring the host back between taps.
			c.pause().resume();
		}
		v.findViewById(R.id.wyst).performClick();
		// wyst starts no screen. It sends a "shoutu" broadcast, which is the first broadcast
		// recorded in this test.
		Intent shoutu = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("shoutu", shoutu.getAction());
	}

	@Test
	public void withdrawalAccountsBindAlipayAndUnbindIt() throws Exception {
		loggedIn();
		ActivityController<ExpressiveManagerActivity> c = Robolectric.buildActivity(ExpressiveManagerActivity.class).setup();
		quiet();
		View alipay = c.get().findViewById(R.id.eiv_first);
		// With no account bound, the Alipay item shows the unbound layout with its add prompt.
		assertEquals(View.VISIBLE, alipay.findViewById(R.id.ll_unbind).getVisibility());
		assertEquals("添加支付宝帐号", text(alipay, R.id.tv_unbind_content));

		alipay.performClick(); // getSign, the sign-in, bindCallBack
		TestEnv.await(() -> "授权成功".equals(toast()));
		// Resuming makes the screen reload the accounts. The Alipay item now shows the bound
		// layout, with a name starting 支付宝用户.
		c.pause().resume();
		quiet();
		assertEquals(View.VISIBLE, alipay.findViewById(R.id.v_inside).getVisibility());
		assertTrue(text(alipay, R.id.tv_inside_name).startsWith("支付宝用户"));

		alipay.findViewById(R.id.tv_unbind).performClick();
		quiet();
		assertEquals("解绑成功", toast());
		// A successful unbind starts UnbindResultActivity; the test then runs that activity with
		// the same intent. On resume the reloaded list shows the unbound layout again.
		Intent result = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(UnbindResultActivity.class.getName(), result.getComponent().getClassName());
		Robolectric.buildActivity(UnbindResultActivity.class, result).setup();
		c.pause().resume();
		quiet();
		assertEquals(View.VISIBLE, alipay.findViewById(R.id.ll_unbind).getVisibility());

		c.get().findViewById(R.id.eiv_second).performClick();
		// With WeChat not installed, the second item only shows a toast.
		assertEquals("微信未安装", toast());
	}

	@Test
	public void withdrawalAccountsScreenKeepsOneListWhenRecreated() throws Exception {
		loggedIn();
		ActivityController<ExpressiveManagerActivity> c = Robolectric.buildActivity(ExpressiveManagerActivity.class).setup();
		quiet();
		c.recreate();
		quiet();
		// After recreate the container must hold a single child, not one left from each instance.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.flContainer)).getChildCount());
	}

	@Test
	public void commonDialogButtonsAnswerAndClose() {
		Activity host = Robolectric.setupActivity(Activity.class);
		CommonDialogFragment fragment = new CommonDialogFragment();
		// The content holds a literal backslash-n, which the dialog shows as a line break. Passing
		// null button texts leaves the defaults, e.g. 取消 for cancel.
		fragment.setArg("提示", "第一行\\n第二行", null, null);
		StringBuilder clicks = new StringBuilder();
		fragment.setDialogClickListener(new DialogClickListener() {
			@Override
			public void onEnterClick(View view) {
				clicks.append("enter");
			}

			@Override
			public void onCancelClick(View view) {
				clicks.append("cancel");
			}
		});
		fragment.show(host.getFragmentManager(), "common");
		TestEnv.await(() -> fragment.getDialog() != null);
		Dialog dialog = fragment.getDialog();
		View root = dialog.getWindow().getDecorView();
		assertEquals("第一行\n第二行", text(root, R.id.tvContent));
		assertEquals("取消", text(root, R.id.btCancel));
		// Confirm calls onEnterClick only and closes the dialog.
		root.findViewById(R.id.btConfirm).performClick();
		assertEquals("enter", clicks.toString());
		assertTrue(!dialog.isShowing());

		CommonDialogFragment notice = new CommonDialogFragment();
		// An empty title and an empty cancel text hide the title, the cancel button and the
		// divider between the buttons.
		notice.setArg("", "已保存", "知道了", "");
		notice.show(host.getFragmentManager(), "notice");
		TestEnv.await(() -> notice.getDialog() != null);
		root = notice.getDialog().getWindow().getDecorView();
		assertEquals(View.GONE, root.findViewById(R.id.tvTitle).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.btCancel).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.lineVertical).getVisibility());
		assertEquals("知道了", text(root, R.id.btConfirm));
	}

	@Test
	public void dialogActivityShowsTheUpdate() {
		UpdateBean update = new UpdateBean();
		update.description = "修复问题\\n提升速度";
		// The update goes in as the UpdateVO extra; its description also holds an escaped line
		// break.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("UpdateVO", update);
		DialogActivity shown = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		assertEquals("发现新版本", text(shown.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals("修复问题\n提升速度", text(shown.getWindow().getDecorView(), R.id.tvContent));
		// Back does not close the update dialog; only cancel finishes it.
		shown.onBackPressed();
		assertTrue(!shown.isFinishing());
		shown.findViewById(R.id.btCancel).performClick();
		assertTrue(shown.isFinishing());

		// Started without the UpdateVO extra, the activity finishes at once.
		assertTrue(Robolectric.buildActivity(DialogActivity.class).setup().get().isFinishing());
	}
}
