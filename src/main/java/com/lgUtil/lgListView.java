package com.lgUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** ListView that measures to the full height of its rows, for use inside a ScrollView. */
public class lgListView extends ListView {
    private static final String TAG = "lgListView";

    public lgListView(Context context) {
        super(context);
    }

    public lgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lgListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size must fit in the 30 bits MeasureSpec leaves for it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
