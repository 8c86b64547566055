package com.selnero.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 偏好设置读写：所有界面共用同一个默认偏好文件
 */
public class PreferenceUtils {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static String getPrefString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static float getPrefFloat(Context context, String key, float defValue) {
		return prefs(context).getFloat(key, defValue);
	}

	public static void setPrefFloat(Context context, String key, float value) {
		prefs(context).edit().putFloat(key, value).apply();
	}
}
