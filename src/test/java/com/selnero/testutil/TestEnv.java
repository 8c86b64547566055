package com.selnero.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnero.stubserver.StubServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/** Shared test plumbing: waiting for answers from the network, and fresh local-data singletons. */
public final class TestEnv {
	private static StubServer server;

	private TestEnv() {
	}

	/**
	 * The stand-in backend for this test: call it in @Before, before anything touches XunUrl. It
	 * starts once per class loader on 127.0.0.1 with a free port, and points the app at it through
	 * the system property xun.host. Robolectric gives each configuration (SDK, looper or graphics
	 * mode, ...) its own sandbox class loader, hence its own server and its own XunUrl, which reads
	 * xun.host once; so every call sets the property again, and a XunUrl that was loaded before
	 * (pointing elsewhere) is pointed at this sandbox's server. The server keeps its state for the
	 * whole run: make fresh accounts with newPhone() / newUser(..), and read the SMS codes and
	 * captcha texts with lastCode(phone) and captcha(randid).
	 */
	public static StubServer server() {
		try {
			if (server == null) server = StubServer.start("127.0.0.1", 0);
			System.setProperty("xun.host", server.base());
			Class<?> urls = Class.forName("com.selnero.utils.XunUrl");
			Field ip = urls.getDeclaredField("IP");
			ip.setAccessible(true);
			String old = (String) ip.get(null);
			if (!old.equals(server.base()))
				for (Field f : urls.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
						f.setAccessible(true);
						f.set(null, ((String) f.get(null)).replace(old, server.base()));
					}
		} catch (ClassNotFoundException e) {
			// XunUrl not compiled yet
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return server;
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Drops the managers' singletons, which keep the first test's database helper, and the last click. */
	public static void resetManagers() {
		for (String name : new String[] { "ArticleManage", "ChannelManage", "FavManage", "HistoryManage",
				"KeywordManage", "LocalUserData" }) {
			try {
				Class<?> c = Class.forName("com.selnero.bean." + name);
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
						f.setAccessible(true);
						f.set(null, null);
					}
			} catch (ClassNotFoundException e) {
				// not compiled yet
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		forgetClicks();
	}

	/** Forgets the last click, so that FastClickUtil takes the next one as a fresh tap. */
	public static void forgetClicks() {
		try {
			Field last = Class.forName("com.selnero.utils.FastClickUtil").getDeclaredField("lastClickTime");
			last.setAccessible(true);
			last.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
