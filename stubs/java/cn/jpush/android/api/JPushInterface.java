// Stand-in for the JPush push service (its server can't be had): it only records the push state.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
	private static boolean pushStopped;

	private JPushInterface() {
	}

	public static void init(Context context) {
		pushStopped = false;
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return pushStopped;
	}
}
