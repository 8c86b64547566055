/*
 * Stand-in for shizhefei's ColorGradient (com.shizhefei.view.utils): the colour at a step on the
 * straight line from one ARGB colour (step 0) to another (the last step).
 */
package com.shizhefei.view.utils;

import android.graphics.Color;

public class ColorGradient {
	private final int startColor;
	private final int endColor;
	private final int steps;

	public ColorGradient(int startColor, int endColor, int steps) {
		this.startColor = startColor;
		this.endColor = endColor;
		this.steps = steps;
	}

	public int getColor(int step) {
		float f = step / (float) steps;
		return Color.argb(mix(Color.alpha(startColor), Color.alpha(endColor), f),
				mix(Color.red(startColor), Color.red(endColor), f),
				mix(Color.green(startColor), Color.green(endColor), f),
				mix(Color.blue(startColor), Color.blue(endColor), f));
	}

	private static int mix(int from, int to, float f) {
		return Math.round(from + (to - from) * f);
	}
}
