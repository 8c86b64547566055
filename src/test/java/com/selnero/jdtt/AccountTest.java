/*
 * Walks through the account screens against the test server from Steps: registration, login and
 * logout, the picture code after three failed logins, password reset and phone binding, plus the
 * input each screen refuses. Server replies come back asynchronously, so the tests wait with
 * TestEnv.await for a condition instead of checking right away. The helpers server, type, click,
 * toast, userId, started, errors, pref, popup, quiet and loggedIn are statically imported from
 * Steps.
 */
package com.selnero.jdtt;

import static com.selnero.jdtt.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.testutil.TestEnv;
import com.selnero.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Register, log in and out, reset the password, bind the phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() {
		// Every test starts from Steps.setUp.
		Steps.setUp();
	}

	// ---- jobs

	@Test
	public void registerLogsTheNewUserInAndOpensTheMainScreen() {
		// Each test takes a new phone number from the server, so accounts from different tests
		// never meet.
		String phone = server.newPhone();
		Xun_RegActivity reg = Robolectric.setupActivity(Xun_RegActivity.class);
		type(reg.getWindow().getDecorView(), R.id.username, phone);
		click(reg, R.id.find);
		// Tapping find asks for an SMS code; the test waits until the server has recorded one,
		// then types it in.
		TestEnv.await(() -> server.lastCode(phone) != null);
		type(reg.getWindow().getDecorView(), R.id.yzm, server.lastCode(phone));
		type(reg.getWindow().getDecorView(), R.id.password, "pass123");
		click(reg, R.id.submitok);
		// The screen closes once the server has accepted the registration.
		TestEnv.await(reg::isFinishing);
		assertEquals("注册成功", toast());
		assertFalse("0".equals(userId()));
		// The stored user's key is the phone number that was registered.
		assertEquals(phone, LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getKey());
		assertEquals(TabMainActivity.class.getName(), started(reg));
	}

	@Test
	public void loginAndLogout() throws Exception {
		String phone = server.newPhone();
		String id = server.newUser(phone, "pass123");
		Xun_LoginActivity login = Robolectric.setupActivity(Xun_LoginActivity.class);
		type(login.getWindow().getDecorView(), R.id.username, phone);
		type(login.getWindow().getDecorView(), R.id.password, "pass123");
		click(login, R.id.login);
		TestEnv.await(login::isFinishing);
		assertEquals("登录成功", toast());
		assertEquals(id, userId());

		// a profile screen leaves the profile behind
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "head_json", "{\"Faccount\":\"" + phone + "\"}");
		Xun_SetActivity set = Robolectric.setupActivity(Xun_SetActivity.class);
		click(set, R.id.quitlogin);
		assertEquals("0", userId());
		assertEquals(TabMainActivity.class.getName(), started(set));
		// the next account sees none of it
		assertEquals("未绑定", text(Robolectric.setupActivity(Xun_EdittelActivity.class).getWindow().getDecorView(), R.id.tel));
	}

	@Test
	public void threeFailedLoginsAskForThePictureCode() throws Exception {
		String phone = server.newPhone();
		String id = server.newUser(phone, "pass123");
		Xun_LoginActivity login = Robolectric.setupActivity(Xun_LoginActivity.class);
		View root = login.getWindow().getDecorView();
		type(root, R.id.username, phone);
		type(root, R.id.password, "wrong");
		for (int i = 1; i <= 3; i++) {
			click(login, R.id.login);
			// A final copy of i, because the lambda can only capture effectively final locals.
			final int n = i;
			TestEnv.await(() -> errors() == n);
			assertEquals("账号或密码错误", toast());
		}
		// After the third failure the picture-code row appears and its image loads.
		assertEquals(View.VISIBLE, root.findViewById(R.id.printyzm).getVisibility());
		TestEnv.await(() -> ((ImageView) root.findViewById(R.id.yzmimg)).getDrawable() != null);

		type(root, R.id.password, "pass123");
		click(login, R.id.login);
		// Checked on the screen before any request, so the toast is there without waiting.
		assertEquals("请输入图形验证码", toast());
		type(root, R.id.yzm, "wxyz");
		click(login, R.id.login);
		TestEnv.await(() -> errors() == 4);
		assertEquals("图形验证码错误", toast());
		// A new picture, with new text, follows each refusal.
		quiet(); // a fresh picture, with a new text, follows each refusal

		// The current code text is looked up on the server through the key stored in the rand
		// preference.
		type(root, R.id.yzm, server.captcha(pref("rand")));
		click(login, R.id.login);
		TestEnv.await(login::isFinishing);
		assertEquals(id, userId());
		// A successful login sets the error count back to 0.
		assertEquals(0, errors());
	}

	@Test
	public void forgottenPasswordIsResetAndLogsIn() throws Exception {
		String phone = server.newPhone();
		String id = server.newUser(phone, "pass123");
		Xun_ForgetActivity forget = Robolectric.setupActivity(Xun_ForgetActivity.class);
		View root = forget.getWindow().getDecorView();
		type(root, R.id.username, phone);
		click(forget, R.id.find);
		TestEnv.await(() -> server.lastCode(phone) != null);
		type(root, R.id.yzm, server.lastCode(phone));
		type(root, R.id.password, "newpass9");
		click(forget, R.id.submitok);
		TestEnv.await(forget::isFinishing);
		assertEquals("密码已重置", toast());
		// The reset logs the user straight in and opens the main screen. The login that follows
		// checks that the new password is the one now stored.
		assertEquals(id, userId());
		assertEquals(TabMainActivity.class.getName(), started(forget));

		Xun_LoginActivity login = Robolectric.setupActivity(Xun_LoginActivity.class);
		type(login.getWindow().getDecorView(), R.id.username, phone);
		type(login.getWindow().getDecorView(), R.id.password, "newpass9");
		click(login, R.id.login);
		TestEnv.await(login::isFinishing);
		assertEquals("登录成功", toast());
	}

	@Test
	public void changeThePhoneAndSeeItBound() throws Exception {
		loggedIn();
		Robolectric.setupActivity(Xun_UsereditActivity.class);
		// Opening the profile editor fetches the profile into head_json, and the change screen
		// reads the current phone from there.
		TestEnv.await(() -> !pref("head_json").isEmpty());
		Xun_ChangeTelActivity change = Robolectric.setupActivity(Xun_ChangeTelActivity.class);
		View root = change.getWindow().getDecorView();
		assertTrue(text(root, R.id.content_tel).startsWith("当前手机号："));
		// The password row stays hidden while a phone is bound.
		assertEquals(View.GONE, root.findViewById(R.id.layout_password).getVisibility());
		String phone = server.newPhone();
		type(root, R.id.username, phone);
		click(change, R.id.find);
		TestEnv.await(() -> server.lastCode(phone) != null);
		type(root, R.id.yzm, server.lastCode(phone));
		click(change, R.id.submitok);
		// Lets the server reply land and the popup appear before its home button is pressed.
		quiet();
		popup().findViewById(R.id.select_home).performClick();
		assertEquals(TabMainActivity.class.getName(), started(change));

		// Reopening the editor refreshes head_json, so the bind screen shows the new number.
		Robolectric.setupActivity(Xun_UsereditActivity.class);
		TestEnv.await(() -> pref("head_json").contains(phone));
		Xun_EdittelActivity bound = Robolectric.setupActivity(Xun_EdittelActivity.class);
		assertEquals(phone, text(bound.getWindow().getDecorView(), R.id.tel));
		click(bound, R.id.ok);
		assertEquals(Xun_ChangeTelActivity.class.getName(), started(bound));
	}

	// ---- rules and refusals

	@Test
	public void loginAsksForTheNameAndThePassword() {
		Xun_LoginActivity login = Robolectric.setupActivity(Xun_LoginActivity.class);
		click(login, R.id.login);
		assertEquals("请输入用户名", toast());
		type(login.getWindow().getDecorView(), R.id.username, "13800000001");
		click(login, R.id.login);
		assertEquals("请输入密码", toast());
		// Both refusals happen before any request, so no failure is counted.
		assertEquals(0, errors());
	}

	@Test
	public void registrationRefusesAWrongPhoneAMissingFieldAndAWrongCode() {
		String phone = server.newPhone();
		Xun_RegActivity reg = Robolectric.setupActivity(Xun_RegActivity.class);
		View root = reg.getWindow().getDecorView();
		// A malformed number is refused before any code is sent.
		type(root, R.id.username, "2345");
		click(reg, R.id.find);
		assertEquals("请输入正确手机号", toast());
		type(root, R.id.username, phone);
		// The password is checked before the code: the empty code only draws a toast once a
		// password has been typed.
		click(reg, R.id.submitok);
		assertEquals("请输入密码", toast());
		type(root, R.id.password, "pass123");
		click(reg, R.id.submitok);
		assertEquals("请输入验证码", toast());
		type(root, R.id.yzm, "000000");
		click(reg, R.id.submitok);
		// The server refuses 000000 as a code it never sent, so the user stays logged out.
		TestEnv.await(() -> errors() == 1);
		assertEquals("短信验证码错误", toast());
		assertEquals("0", userId());
	}

	@Test
	public void bindingWithoutAPhoneAsksForAPassword() throws Exception {
		loggedIn();
		// With no phone in the profile, binding asks for a password too.
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "head_json", "{\"Faccount\":null}");
		Xun_ChangeTelActivity change = Robolectric.setupActivity(Xun_ChangeTelActivity.class);
		View root = change.getWindow().getDecorView();
		assertEquals("您未绑定手机号", text(root, R.id.content_tel));
		assertEquals(View.VISIBLE, root.findViewById(R.id.layout_password).getVisibility());
		type(root, R.id.username, server.newPhone());
		// No code was requested for this number, so once the password is given the server refuses
		// 123456.
		type(root, R.id.yzm, "123456");
		click(change, R.id.submitok);
		assertEquals("请输入密码", toast());
		type(root, R.id.password, "pass123");
		click(change, R.id.submitok);
		quiet();
		assertEquals("短信验证码错误", toast());
	}
}
