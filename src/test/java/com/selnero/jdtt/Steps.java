package com.selnero.jdtt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;
import com.selnero.stubserver.StubServer;
import com.selnero.testutil.TestEnv;
import com.selnero.utils.PreferenceUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps the account, settings and user-centre tests share. */
final class Steps {
	static StubServer server;

	private Steps() {
	}

	/** Call in @Before: fresh local data, the stand-in server, and the phone permission the screens read. */
	static void setUp() {
		TestEnv.resetManagers();
		server = TestEnv.server();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
	}

	static String userId() {
		return LocalUserData.get(MyApp.getInstance().getSQLHelper()).getUser().getId();
	}

	/** Registers a fresh account on the server and logs the app in as it; gives its phone. */
	static String loggedIn() throws Exception {
		String phone = server.newPhone();
		LocalUserData.get(MyApp.getInstance().getSQLHelper()).saveUser(server.newUser(phone, "pass123"), "1");
		return phone;
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// FastClickUtil drops a tap within a second of the last one; a test taps faster than that
		TestEnv.forgetClicks();
		TestEnv.await(() -> true);
		a.findViewById(id).performClick();
	}

	/** Waits until no request is on the way and every answer has been handled. */
	static void quiet() {
		TestEnv.await(() -> {
			try {
				Field f = RequestCall.class.getDeclaredField("CLIENT");
				f.setAccessible(true);
				OkHttpClient client = (OkHttpClient) f.get(null);
				return client.dispatcher().runningCallsCount() == 0;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		TestEnv.await(() -> true);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static String pref(String key) {
		return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), key, "");
	}

	static int errors() {
		return (int) PreferenceUtils.getPrefFloat(RuntimeEnvironment.getApplication(), "errorid", 0);
	}
}
