/*
 * Stand-in for shizhefei's IndicatorViewPager (com.shizhefei.view.indicator): joins a tab row to
 * a support ViewPager of fragments, both drawn from one adapter.
 */
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class IndicatorViewPager {
	private final FixedIndicatorView indicator;
	private final ViewPager viewPager;

	/**
	 * Takes only a FixedIndicatorView, while the library's IndicatorViewPager constructor accepts
	 * any Indicator.
	 */
	public IndicatorViewPager(FixedIndicatorView indicator, ViewPager viewPager) {
		this.indicator = indicator;
		this.viewPager = viewPager;
		indicator.viewPager = viewPager;
		viewPager.removeOnPageChangeListener(indicator.pageListener);
		viewPager.addOnPageChangeListener(indicator.pageListener);
	}

	public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
		adapter.indicator = indicator;
		viewPager.setAdapter(adapter.pagerAdapter);
		indicator.showTabs(adapter);
	}

	public interface OnIndicatorPageChangeListener {
		void onIndicatorPageChange(int preItem, int currentItem);
	}

	/** The tabs and the fragment pages. Pages are made anew after the adapter is replaced. */
	public static abstract class IndicatorFragmentPagerAdapter {
		private final FragmentStatePagerAdapter pagerAdapter;
		private FixedIndicatorView indicator;

		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			pagerAdapter = new FragmentStatePagerAdapter(fragmentManager) {
				@Override
				public Fragment getItem(int position) {
					return getFragmentForPage(position);
				}

				@Override
				public int getCount() {
					return IndicatorFragmentPagerAdapter.this.getCount();
				}
			};
		}

		public abstract int getCount();

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		public abstract Fragment getFragmentForPage(int position);

		public void notifyDataSetChanged() {
			pagerAdapter.notifyDataSetChanged();
			if (indicator != null) indicator.showTabs(this);
		}
	}
}
