package com.selnero.utils;

public class Dp {

	public static int dip2px(float dp, float density) {
		return (int) (dp * density + 0.5f);
	}
}
