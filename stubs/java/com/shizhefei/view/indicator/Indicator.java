/* Stand-in for shizhefei's Indicator (com.shizhefei.view.indicator): a row of tabs. */
package com.shizhefei.view.indicator;

import android.view.View;

public interface Indicator {
	void setOnTransitionListener(OnTransitionListener listener);

	void setCurrentItem(int item);

	int getCurrentItem();

	View getItemView(int item);

	/** Told how far each tab is selected: 1 for the current tab, 0 for the others. */
	interface OnTransitionListener {
		void onTransition(View view, int position, float selectPercent);
	}
}
