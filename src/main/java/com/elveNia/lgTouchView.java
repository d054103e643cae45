package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent strip over a progress bar: a drag maps x to a value between MinValue and MaxValue.
 * Actions passed back: 1 drag start, 2 dragging, 3 drag end.
 */
public class lgTouchView extends View
{
    private static final String TAG = "lgTouchView";
    ///////////////////////////////////////////////////////////////////////////
    //public
    public interface lgTouchViewInterface{ void lgTouchViewCallback(float value, int action); }

    public lgTouchViewInterface Interface = null;

    public float Value = 0;
    public float MaxValue = 0;
    public float MinValue = 0;
    /**
     * Touches pass through until this is set (once a duration is known).
     */
    public boolean Enable = false;
    ///////////////////////////////////////////////////////////////////////////
    //function
    public lgTouchView(Context context)
    {
        super(context);
    }
    public lgTouchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public lgTouchView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(!Enable || getWidth() <= 0) { return false; }
        int action;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                action = 1;
                // The drag stays here, not with a scrolling parent.
                if(getParent() != null) { getParent().requestDisallowInterceptTouchEvent(true); }
                break;
            case MotionEvent.ACTION_MOVE:
                action = 2;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                action = 3;
                break;
            default:
                return true;
        }
        float f = event.getX() / getWidth();
        f = f < 0 ? 0 : (f > 1 ? 1 : f);
        // Value is set before calling back, because the callback also reads the field.
        Value = MinValue + f * (MaxValue - MinValue);
        if(Interface != null) { Interface.lgTouchViewCallback(Value, action); }
        return true;
    }
}
