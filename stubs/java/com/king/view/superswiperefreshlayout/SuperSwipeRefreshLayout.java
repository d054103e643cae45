// Stand-in for com.king.view:superswiperefreshlayout SuperSwipeRefreshLayout: androidx SwipeRefreshLayout's
// pull down to refresh (Direction.TOP) plus pull up at the end of the list to load more (Direction.BOTTOM).
// The list or grid is the layout's direct child. Both directions are on until setDirection says otherwise.
package com.king.view.superswiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {
    private static final String TAG = "SuperSwipeRefreshLayout";

    public enum Direction { TOP, BOTTOM, BOTH }

    public interface OnRefreshListener {
        void onRefresh(Direction direction);
    }

    private Direction mDirection = Direction.BOTH;
    private OnRefreshListener mListener = null;
    private final int mTouchSlop;
    /** Pull-up distance (px) that loads more when the finger lifts. */
    private final float mTrigger;
    private float mDownY = 0;
    private boolean mPullingUp = false;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        mListener = listener;
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(Direction.TOP);
            }
        });
    }

    public void setDirection(Direction direction) {
        mDirection = direction;
    }

    /** The list: the child that is not SwipeRefreshLayout's spinner (an ImageView). */
    private View target() {
        for (int i = 0; i < getChildCount(); i++) if (!(getChildAt(i) instanceof ImageView)) return getChildAt(i);
        return null;
    }

    /** Pull down is off (as if the list could still scroll up) when only BOTTOM is allowed. */
    @Override
    public boolean canChildScrollUp() {
        return mDirection == Direction.BOTTOM || super.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (super.onInterceptTouchEvent(ev)) return true;
        if (!isEnabled() || isRefreshing() || mDirection == Direction.TOP || target().canScrollVertically(1)) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: mDownY = ev.getY(); mPullingUp = false; break;
            case MotionEvent.ACTION_MOVE: if (mDownY - ev.getY() > mTouchSlop) mPullingUp = true; break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: mPullingUp = false; break;
        }
        return mPullingUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPullingUp) return super.onTouchEvent(ev);
        float dy = mDownY - ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                target().setTranslationY(-Math.max(0, dy) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                target().setTranslationY(0);
                mPullingUp = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy > mTrigger && mListener != null) {
                    mListener.onRefresh(Direction.BOTTOM);
                }
                break;
        }
        return true;
    }
}
