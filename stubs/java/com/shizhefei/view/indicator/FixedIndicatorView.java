/*
 * Stand-in for shizhefei's FixedIndicatorView (com.shizhefei.view.indicator): the adapter's tab
 * views share the row's width. A tapped tab switches the ViewPager, and the current tab follows
 * the ViewPager's page.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tabs get equal widths and follow the pager's page, but the transition listener is only ever told
 * 1 or 0; the library's FixedIndicatorView also reports fractions while a page is dragged between
 * tabs.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {
	ViewPager viewPager;
	final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			select(position);
		}
	};
	private OnTransitionListener listener;
	private int current;

	public FixedIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	void showTabs(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tab = adapter.getViewForTab(i, null, this);
			tab.setOnClickListener(v -> setCurrentItem(position));
			addView(tab, tabLayoutParams());
		}
		select(viewPager.getCurrentItem());
	}

	protected LayoutParams tabLayoutParams() {
		return new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
	}

	void select(int item) {
		current = item;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == item);
			if (listener != null) listener.onTransition(getChildAt(i), i, i == item ? 1 : 0);
		}
	}

	@Override
	public void setOnTransitionListener(OnTransitionListener listener) {
		this.listener = listener;
		select(current);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager != null && viewPager.getCurrentItem() != item) viewPager.setCurrentItem(item);
		else select(item);
	}

	@Override
	public int getCurrentItem() {
		return current;
	}

	@Override
	public View getItemView(int item) {
		return getChildAt(item);
	}
}
