// Stand-in for com.bigkoo.pickerview (Android-PickerView) TimePickerBuilder: collects the picker's
// texts and colours and builds a TimePickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder {
    private static final String TAG = "TimePickerBuilder";

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private String mSubmitText = null;
    private String mCancelText = null;
    private int mSubmitColor = 0;
    private int mCancelColor = 0;
    private int mTextColorCenter = 0;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Columns year, month, day, hour, minute, second. The stand-in's dialog always shows hour and
     * minute only; the seconds of setDate's calendar are handed back unchanged.
     */
    public TimePickerBuilder setType(boolean[] type) {
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int color) {
        mTextColorCenter = color;
        return this;
    }

    public TimePickerBuilder setSubmitText(String text) {
        mSubmitText = text;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        mSubmitColor = color;
        return this;
    }

    public TimePickerBuilder setCancelText(String text) {
        mCancelText = text;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        mCancelColor = color;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(mContext, mListener, mSubmitText, mSubmitColor, mCancelText, mCancelColor, mTextColorCenter);
    }
}
