/*
 * Extends the androidx swipe-to-refresh layout with one change, to how touch events are
 * dispatched.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshView extends SwipeRefreshLayout {
    public SwipeRefreshView(Context context) {
        super(context);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 刷新过程中屏蔽所有触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled, so neither the layout's gesture code nor any
        // child sees it until isRefreshing() turns false.
        if (isRefreshing())
            return true;
        return super.dispatchTouchEvent(ev);
    }
}
