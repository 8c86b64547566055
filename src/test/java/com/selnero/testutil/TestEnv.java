package com.selnero.testutil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/** Shared test plumbing: waiting for answers from the network, and fresh local-data singletons. */
public final class TestEnv {
	private TestEnv() {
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

	/** Drops the managers' singletons, which keep the first test's database helper. */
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
	}
}
