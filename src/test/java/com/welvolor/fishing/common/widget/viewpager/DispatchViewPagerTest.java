/*
 * Checks that DispatchViewPager asks its parent not to intercept touches on every event of a swipe
 * and still turns the page. A FrameLayout subclass records each requestDisallowInterceptTouchEvent
 * call that reaches it. The pager gets a three-page adapter and a fixed 480 by 800 layout, and a
 * synthetic leftward drag is fed straight to the pager's dispatchTouchEvent.
 */
package com.welvolor.fishing.common.widget.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DispatchViewPagerTest {

    @Test
    public void touchesKeepTheParentOutAndStillSwipeThePager() {
        Context context = RuntimeEnvironment.getApplication();
        List<Boolean> disallowed = new ArrayList<>();
        // Every request from the pager or its parent chain is recorded before being passed on, so
        // the test can check both the count and the value of each request.
        FrameLayout parent = new FrameLayout(context) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed.add(disallow);
                super.requestDisallowInterceptTouchEvent(disallow);
            }
        };
        DispatchViewPager pager = new DispatchViewPager(context);
        // Three pages give the pager room to move right from page 0; each page is a bare View
        // identified by itself.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(context);
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Measuring and laying out the parent gives the pager a width of 480 px; ViewPager
        // computes page offsets and the paging threshold from that width, so without layout the
        // drag could not turn a page.
        parent.addView(pager, new FrameLayout.LayoutParams(480, 800));
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 800);

        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, 400, 0));
        // Ten moves of 35 px at 10 ms steps take x from 400 down to 50. That is a 350 px drag to
        // the left, more than half of the 480 px page, so on release the pager settles on page 1.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 400 - i * 35, 400, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 50, 400, 0));

        // One down, ten moves and one up make 12 events, so at least one request per event is
        // expected. The count can be higher because ViewPager also asks when it starts dragging,
        // and every recorded request must be true.
        assertTrue(disallowed.size() >= 12);
        assertTrue(disallowed.stream().allMatch(d -> d));
        assertEquals(1, pager.getCurrentItem());
    }
}
