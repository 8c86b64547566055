package com.selnero.jdtt;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.testutil.TestEnv;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Helpers of the earnings tests: accounts and calls on the stand-in server, pulls, list rows. */
final class EarnEnv {
	private static final OkHttpClient HTTP = new OkHttpClient();

	private EarnEnv() {
	}

	/** Registers a fresh account on the stand-in server and logs the app in as it; gives its id. */
	static String login() throws Exception {
		TestEnv.resetManagers();
		String id = TestEnv.server().newUser(TestEnv.server().newPhone(), "pass1234");
		LocalUserData.get(MyApp.getInstance().getSQLHelper()).saveUser(id, "");
		return id;
	}

	/** Posts a form to an endpoint ("Withdraw/addDraw") as another client would; gives the reply. */
	static JSONObject call(String route, String... form) throws Exception {
		String[] ca = route.split("/");
		return new JSONObject(post(TestEnv.server().base() + "index.php?C=" + ca[0] + "&A=" + ca[1], null, form));
	}

	/** Posts a form to a URL of the server, with the cookie of the user when one is given. */
	static String post(String url, String user, String... form) throws Exception {
		FormBody.Builder body = new FormBody.Builder();
		for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
		Request.Builder r = new Request.Builder().url(url).post(body.build());
		if (user != null) r.header("Cookie", "ucoo=" + user);
		return HTTP.newCall(r.build()).execute().body().string();
	}

	/** A user with a bound Alipay account, a real name and the 1.00 of the red packet to draw. */
	static String fundedUser() throws Exception {
		String id = login();
		call("AlipayUtils/bindCallBack", "userId", id, "form[auth_code]", "code", "form[user_id]", "2088000011112222");
		call("User/modifyMyInfo", "userId", id, "form[realName]", "张三");
		post(TestEnv.server().base() + "page/prize", id);
		return id;
	}

	/** Drags a finger down (dy > 0) or up over the view, as a pull to refresh or to load more. */
	static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = dy > 0 ? 5 : v.getHeight() - 5;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** The text of one view of every row of a list, as the adapter draws it. */
	static List<String> rows(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(((TextView) a.getView(i, null, list).findViewById(textId)).getText().toString());
		return out;
	}

	/** The account's balance as the server holds it. */
	static String profit(String user) {
		try {
			return call("UserApp/getUserInfo", "userId", user).getJSONObject("data").getString("Fprofit");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Stands for an installed WeChat app in this test: it takes every request and keeps it. */
	static List<BaseReq> weChat() {
		final List<BaseReq> sent = new ArrayList<BaseReq>();
		MyApp.mWxApi = new IWXAPI() {
			public boolean registerApp(String appId) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				return sent.add(req);
			}
		};
		return sent;
	}

	/** An endpoint URL that answers every request with this body: a reply the stand-in server never gives. */
	static String answer(String body) throws IOException {
		return answer(body, new CountDownLatch(0));
	}

	/** As answer(body), each reply held back until the gate opens. */
	static String answer(String body, CountDownLatch gate) throws IOException {
		final byte[] b = body.getBytes(StandardCharsets.UTF_8);
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", ex -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		s.start();
		return "http://127.0.0.1:" + s.getAddress().getPort() + "/?appkey=";
	}

	/** Logs the app in as an existing account of the server, by phone and password; gives its id. */
	static String login(String phone, String password) throws Exception {
		TestEnv.resetManagers();
		String id = call("UserApp/checkLogin", "form[account]", phone, "form[password]", password).getJSONObject("data").getString("Fid");
		LocalUserData.get(MyApp.getInstance().getSQLHelper()).saveUser(id, "");
		return id;
	}

	/** Registers a friend through the invite link of this inviter, as the shared page does; gives the phone. */
	static String invitee(String inviter) throws Exception {
		String code = call("UserApp/getUserInfo", "userId", inviter).getJSONObject("data").getString("FinviteCode");
		String phone = TestEnv.server().newPhone(), page = TestEnv.server().base() + "page/invite?code=" + code;
		post(page, null, "account", phone, "sms", "1");
		post(page, null, "account", phone, "messageCode", TestEnv.server().lastCode(phone), "password", "pass1234");
		return phone;
	}
}
