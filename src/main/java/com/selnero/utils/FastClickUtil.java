package com.selnero.utils;

/**
 * 防止重复点击：距上次点击不足一秒时返回true
 */
public class FastClickUtil {

	private static final long MIN_CLICK_DELAY_TIME = 1000;

	private static long lastClickTime;

	public static boolean isFastClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < MIN_CLICK_DELAY_TIME;
		lastClickTime = now;
		return fast;
	}
}
