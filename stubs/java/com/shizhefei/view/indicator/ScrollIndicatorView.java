/*
 * Stand-in for shizhefei's ScrollIndicatorView (com.shizhefei.view.indicator): the tab views keep
 * their own width, and the row scrolls to bring the current tab into view.
 */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends the tab row itself, while the library's ScrollIndicatorView is a HorizontalScrollView
 * that holds a fixed tab row inside it.
 */
public class ScrollIndicatorView extends FixedIndicatorView {
	public ScrollIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected LayoutParams tabLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
		setMeasuredDimension(resolveSize(getMeasuredWidth(), widthMeasureSpec), getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		scrollToCurrent();
	}

	@Override
	void select(int item) {
		super.select(item);
		scrollToCurrent();
	}

	private void scrollToCurrent() {
		View tab = getItemView(getCurrentItem());
		if (tab == null) return;
		int end = Math.max(0, getChildAt(getChildCount() - 1).getRight() - getWidth());
		scrollTo(Math.max(0, Math.min(end, tab.getLeft() - (getWidth() - tab.getWidth()) / 2)), 0);
	}
}
