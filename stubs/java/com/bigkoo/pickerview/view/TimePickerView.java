// Stand-in for com.bigkoo.pickerview (Android-PickerView) TimePickerView: the time picker shown with
// android.app.TimePickerDialog in its wheel (spinner) form, 24-hour clock.
package com.bigkoo.pickerview.view;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final String TAG = "TimePickerView";

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final String mSubmitText, mCancelText;
    private final int mSubmitColor, mCancelColor, mTextColorCenter;
    private final Calendar mDate = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, String submitText, int submitColor,
                          String cancelText, int cancelColor, int textColorCenter) {
        mContext = context;
        mListener = listener;
        mSubmitText = submitText;
        mSubmitColor = submitColor;
        mCancelText = cancelText;
        mCancelColor = cancelColor;
        mTextColorCenter = textColorCenter;
    }

    /** The time the wheels start at. */
    public void setDate(Calendar date) {
        mDate.setTimeInMillis(date.getTimeInMillis());
    }

    public void show() {
        // Unlike Android-PickerView, which draws its own wheel columns, this uses the platform
        // TimePickerDialog, so only hour and minute can be picked whatever setType asked for.
        TimePickerDialog dlg = new TimePickerDialog(mContext, android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        mDate.set(Calendar.MINUTE, minute);
                        mListener.onTimeSelect(mDate.getTime(), view);
                    }
                }, mDate.get(Calendar.HOUR_OF_DAY), mDate.get(Calendar.MINUTE), true);
        // The dialog handles its own buttons; only their texts change.
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, mSubmitText, dlg);
        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, mCancelText, dlg);
        dlg.show();
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mSubmitColor);
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mCancelColor);
        colorWheels(dlg.getWindow().getDecorView());
    }

    private void colorWheels(View v) {
        if (v instanceof NumberPicker) ((NumberPicker) v).setTextColor(mTextColorCenter);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) colorWheels(((ViewGroup) v).getChildAt(i));
    }
}
