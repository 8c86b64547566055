/*
 * A ViewPager that claims touch sequences from its parent and gives up vertical-dominant drags.
 * Paging can be switched off through setScrollable.
 */
package com.selnero.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager {
	private float xDistance, yDistance, xLast, yLast;
	private boolean scrollable = true;

	public BaseViewPager(Context context) {
		super(context);
	}

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * While scrolling is off, touches go to the children instead of being taken over. onTouchEvent
	 * still runs if no child consumes them.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (scrollable) {
			return super.onInterceptTouchEvent(event);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Sent on every event so that an outer scroller cannot take the gesture away mid-swipe.
		getParent().requestDisallowInterceptTouchEvent(true);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xDistance = yDistance = 0f;
				xLast = event.getX();
				yLast = event.getY();
				Log.d("xiao1", "xDistance:" + xLast + "yDistance:" + yLast);
				break;

			case MotionEvent.ACTION_MOVE:
				getScrollX();
				final float curX = event.getX();
				final float curY = event.getY();
				Log.d("xiao2", "xDistance:" + curX + "yDistance:" + curY);
				// The distances add up absolute movement since ACTION_DOWN. For example, moves of
				// (3,5) and then (4,2) give 7 horizontal and 7 vertical. Because these are not
				// less, the pager keeps handling the gesture.
				xDistance += Math.abs(curX - xLast);
				yDistance += Math.abs(curY - yLast);
				Log.d("xiao3", "xDistance:" + xDistance + "yDistance:" + yDistance);

				xLast = curX;
				yLast = curY;
				// 竖向滑动距离更大时不处理，交给外层
				if (xDistance < yDistance) {
					// Returns without calling super, so the pager does not page on this event.
					return false;
				}
		}

		return super.onTouchEvent(event);
	}
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
