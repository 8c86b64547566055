/*
 * Stand-in for shizhefei's OnTransitionTextListener (com.shizhefei.view.indicator.transition):
 * colours a text tab between its unselected and selected colours.
 */
package com.shizhefei.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.utils.ColorGradient;

public class OnTransitionTextListener implements Indicator.OnTransitionListener {
	private ColorGradient gradient;

	public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
		gradient = new ColorGradient(unSelectColor, selectColor, 100);
		return this;
	}

	@Override
	public void onTransition(View view, int position, float selectPercent) {
		((TextView) view).setTextColor(gradient.getColor((int) (selectPercent * 100)));
	}
}
