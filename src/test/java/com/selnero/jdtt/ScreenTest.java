package com.selnero.jdtt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.stubserver.StubServer;
import com.selnero.testutil.TestEnv;
import com.selnero.utils.PreferenceUtils;
import com.selnero.utils.XunUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** What the screen tests share: the stand-in server, a signed-in user, items as the lists pass them. */
abstract class ScreenTest {
	StubServer server;

	@Before
	public void startServer() {
		server = TestEnv.server();
		TestEnv.resetManagers();
	}

	/** Calls an endpoint of the server the way the app does, with form fields as name, value pairs. */
	static JSONObject api(String url, String... form) {
		FormBody.Builder body = new FormBody.Builder();
		for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
		try {
			return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(url).post(body.build()).build())
					.execute().body().string());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The item with this id, as a string map like the one the lists hand to the screens. */
	static HashMap<String, String> item(String id) {
		try {
			JSONObject data = api(XunUrl.getInfo, "form[id]", id).getJSONObject("data");
			HashMap<String, String> map = new HashMap<>();
			for (Iterator<String> k = data.keys(); k.hasNext();) {
				String key = k.next();
				if (!key.equals("Fimages")) map.put(key, data.getString(key));
			}
			return map;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Signs a fresh account in locally; with a profile, head_json holds it as the app stores it. */
	String login(boolean profile) throws Exception {
		String uid = server.newUser(server.newPhone(), "secret12");
		LocalUserData.get(MyApp.getInstance().getSQLHelper()).saveUser(uid, "key");
		if (profile) {
			JSONObject p = api(XunUrl.getUserInfo, "userId", uid).getJSONObject("data");
			PreferenceUtils.setPrefString(MyApp.getInstance(), "head_json", p.toString());
			PreferenceUtils.setPrefString(MyApp.getInstance(), "Favatar", p.getString("Favatar"));
		}
		return uid;
	}

	/** How many shares the server has logged for the user. */
	static int shares(String uid) {
		try {
			JSONArray all = api(XunUrl.getUserAchievement, "userId", uid).getJSONObject("data").getJSONArray("all_list");
			int n = 0;
			for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("FtypeName").equals("分享文章")) n++;
			return n;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The text a share intent carries, through a chooser or not. */
	static String sharedText(Intent sent) {
		Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
		return (inner != null ? inner : sent).getStringExtra(Intent.EXTRA_TEXT);
	}

	static <T extends Activity> ActivityController<T> open(Class<T> screen, HashMap<String, String> data) {
		Intent intent = new Intent(MyApp.getInstance(), screen);
		if (data != null) intent.putExtra("data", data);
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** A tap, as a user makes it: a second apart from the last, so the debounce lets it through. */
	static void tap(View v) {
		TestEnv.forgetClicks();
		v.performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void later(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The content of the popup shown last. */
	static View popup() {
		return shadowOf(MyApp.getInstance()).getLatestPopupWindow().getContentView();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static void awaitToast(String text) {
		TestEnv.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
