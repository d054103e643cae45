package com.torsavik;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the photo viewer. Multi-touch on a page can make ViewPager throw "pointerIndex out of
 * range"; such an event is dropped.
 */
public class lgPicViewPager extends ViewPager
{
    private static final String TAG = "lgPicViewPager";

    public lgPicViewPager(Context context)
    {
        super(context);
    }
    public lgPicViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        try
        {
            return super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException e)
        {
            Log.w(TAG, "onInterceptTouchEvent: " + e.getMessage());
            return false;
        }
    }
}
