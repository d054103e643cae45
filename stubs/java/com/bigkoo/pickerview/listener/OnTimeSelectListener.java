// Stand-in for com.bigkoo.pickerview (Android-PickerView) OnTimeSelectListener: told the picked time.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** date: the date given to setDate with the picked hour and minute; v: the picker view. */
    void onTimeSelect(Date date, View v);
}
