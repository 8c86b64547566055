/*
 * A ViewPager that takes every touch from its children and reports short taps through a listener.
 * It keeps parents from intercepting during horizontal swipes.
 */
package com.selnero.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ChildViewPager extends ViewPager {
	PointF downP = new PointF();
	PointF curP = new PointF();
	OnSingleTouchListener onSingleTouchListener;
	private float startx,starty,endx,endy;
	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Always intercepting means child views never receive touches, so clicks on pages must be
	 * handled through OnSingleTouchListener.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				startx = event.getX();
				starty = event.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				endx= event.getX();
				endy = event.getY();
				// This only runs on ACTION_UP, after DOWN and MOVE have already asked the parent
				// not to intercept.
				if(Math.abs(endx-startx)>Math.abs(endy-starty)){
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// A tap is a total displacement from DOWN to UP shorter than the touch slop. With
				// a 24px slop, a (10,10) move is about 14.1px and counts as a tap.
				if(Math.hypot(endx-startx,endy-starty)<ViewConfiguration.get(getContext()).getScaledTouchSlop()){
					onSingleTouch();
				}
				break;
		}
		// Super always receives the event, so a tap still reaches normal paging handling.
		return super.onTouchEvent(event);
	}

	public void onSingleTouch() {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch();
		}
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}
}
