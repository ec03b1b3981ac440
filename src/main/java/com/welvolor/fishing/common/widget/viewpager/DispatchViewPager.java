/*
 * Makes a ViewPager that, on every touch event, asks its parent not to intercept. Horizontal
 * swipes therefore stay with the pager even inside a scrolling parent. It records the raw start
 * point on down and clears startTouch on up or cancel. It then hands the event to the normal
 * ViewPager dispatch.
 */
package com.welvolor.fishing.common.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DispatchViewPager extends ViewPager {

	private float lastX;
	private float lastY;
	private boolean startTouch;

	public DispatchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DispatchViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		getParent().requestDisallowInterceptTouchEvent(true);
		
		// Writes every action code to standard output.
		System.out.println(ev.getAction());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			startTouch = false;
			lastX = ev.getRawX();
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(true);
			startTouch = false;
			break;
		}

		// Paging itself is unchanged, because the event still goes through ViewPager's own
		// handling.
		return super.dispatchTouchEvent(ev);
	}
}
