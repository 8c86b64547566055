// Stand-in for the Umeng analytics service (not served by the registry): it logs each event.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public enum EScenarioType {
		E_UM_NORMAL
	}

	private MobclickAgent() {
	}

	public static void setScenarioType(Context context, EScenarioType type) {
		Log.i(TAG, "scenario " + type);
	}

	public static void openActivityDurationTrack(boolean track) {
		Log.i(TAG, "activity duration track " + track);
	}

	/**
	 * Only logged here, while the Umeng SDK counts sessions from paired onResume and onPause calls
	 * and reports them.
	 */
	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onPageStart(String page) {
		Log.i(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.i(TAG, "page end " + page);
	}

	public static void onProfileSignIn(String userId) {
		Log.i(TAG, "sign in " + userId);
	}

	public static void onProfileSignOff() {
		Log.i(TAG, "sign off");
	}
}
