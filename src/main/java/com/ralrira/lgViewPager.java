/*
 * A ViewPager whose swiping can be switched off; when it is disabled it neither intercepts nor
 * handles touches, so they go to its children.
 */
package com.ralrira;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class lgViewPager extends ViewPager {
    private boolean noScroll = false;  //禁止滑动

    public lgViewPager(Context context) {
        super(context);
    }

    public lgViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 是否可以滑动
    public boolean isScroll() {
        return !noScroll;
    }

    public void setScroll(boolean enable) {
        // The flag is stored inverted: setScroll(false) sets noScroll, and isScroll returns its
        // negation.
        noScroll = !enable;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!noScroll) {
            return super.onTouchEvent(ev);
        }else {
            return false;
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs before the flag check, so parents are asked not to intercept even while swiping is
        // disabled.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (noScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

}
