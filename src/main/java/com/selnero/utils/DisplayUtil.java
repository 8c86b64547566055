package com.selnero.utils;

import android.content.Context;

public class DisplayUtil {

	public static int dipToPix(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
