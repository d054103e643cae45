/*
 * Shows a device's clock settings and lets the user edit and send them. On create or a new intent,
 * the time held by lxManager's current lxIpc is loaded into mTime and written into the rows. Row
 * taps either open choice dialogs or toggle flags, and these edits change only mTime and the rows.
 * Either button sends mTime through setSyncTime and shows a loading dialog until onlxCmdCbk
 * reports the SetTime result and closes the screen. Listeners are set in onResume and cleared in
 * onPause, and the pixel layout is rebuilt from the display size on create and on each
 * configuration change.
 */
package com.activity.setAct;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActTime extends lgBaseActivity implements lxTopView.Callback, lxDialog.Callback, lxSetItem.Callback, lxIpc.Callback {
    private static final String TAG = "ActTime";
    private lxManager IpcMange = lxManager.getInstance();
    /**
     * Working copy that the rows edit and that both buttons send; setVl loads it from the device
     * time in onCreate and onNewIntent.
     */
    private final lxIpc.Time mTime = new lxIpc.Time();

    private lxTopView TopView = null;
    private lxSetItem CurTimeIt = null;
    private lxSetItem DateTypeIt = null;
    private lxSetItem TimeTypeIt = null;
    private lxSetItem OsdOnOffIt = null;
    private lxSetItem TimeZoneIt = null;
    private lxSetItem IsSumTimeIt = null;
    private TextView AppTimeBtn = null;
    private TextView SaveBtn = null;

    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * Uids given to each row through setType and matched again in onlxSetItemCallback, so each
     * value must differ; eUidCurTime has no case there, so tapping the current-time row does
     * nothing.
     */
    private static final int eUidCurTime = 1;//当前时间
    private static final int eUidDateType = 2;//日期格式类型
    private static final int eUidTimeType = 3;//时间格式类型
    private static final int eUidOsdOnOff = 4;//是否打开时间水印等
    private static final int eUidTZone = 5;//时区
    private static final int eUidSumTime = 6;//是否开启夏令时


    /**
     * Ids passed to showLoad or showChose and handed back in the dialog callbacks, so one callback
     * can tell which dialog answered.
     */
    private static final int DialogMsgSeting = 100;//正在上传设置的参数
    private static final int DialogMsgDateType = 101;//选择日期类型
    private static final int DialogMsgTimeType = 102;//选择时间类型
    private static final int DialogMsgTzoneSel = 103;//选择时区的时间
    private static final int DialogMsgAppTime = 104;
    private static final int DialogMsgSave = 105;


    /**
     * Fractions of screen height used by the portrait layout; for a height of 2000 px the top bar
     * is 220 px and each gap is 50 px.
     */
    private static final float TVHSl = 0.11F;//TopView的高度系数
    private static final float IndSl = 0.025F;//间隔系数
    private static final int Marks_ITI = 7;


    /**
     * Passed unchanged to setType as each row's style argument.
     */
    private static final int Marks_TI = 6;
    private static final int Marks_T = 2;
    private static final int Marks_B = 16;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is computed in pixels from the current display metrics, so it must run again
        // after rotation; otherwise views keep the old sizes.
        super.onConfigurationChanged(newConfig);
        lgSetLayout();
        Log.d(TAG, "onConfigurationChanged: " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When an existing instance is brought back, mTime and the rows are reloaded from the
        // device, which drops any edits that were not sent.
        super.onNewIntent(intent);
        if (intent != null) {
            setIntent(intent);
        }

        if (IpcMange.mIpc != null) {
            mTime.setVl(IpcMange.mIpc.mTime);
            UpdataUi(IpcMange.mIpc.mTime);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this page is open.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_time);

        lgApplication.getInstance().addActivity(this);
        // lgFindView must run before lgSetLayout and UpdataUi, since both use the view fields it
        // assigns.
        lgUtil.setAttributes(this, true);
        lgFindView();
        lgSetLayout();

        // With no current device, mTime keeps its initial values and the rows keep their layout
        // text.
        if (IpcMange.mIpc != null) {
            mTime.setVl(IpcMange.mIpc.mTime);
            UpdataUi(IpcMange.mIpc.mTime);
        }
    }

    @Override
    public void onBackPressed() {
        onReturnBtn();
    }

    @Override
    protected void onResume() {
        // Registers this activity to receive IPC command results and row taps; onPause clears the
        // same listeners, so the SetTime reply and taps are handled only while the screen is in
        // front.
        super.onResume();
        if (IpcMange.mIpc != null) {
            IpcMange.mIpc.Interface = this;
        }
        TopView.Interface = this;
        DateTypeIt.setInterface(this);
        TimeTypeIt.setInterface(this);
        OsdOnOffIt.setInterface(this);
        TimeZoneIt.setInterface(this);
        IsSumTimeIt.setInterface(this);
        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        if (IpcMange.mIpc != null) {
            IpcMange.mIpc.Interface = null;
        }
        DateTypeIt.setInterface(null);
        TimeTypeIt.setInterface(null);
        OsdOnOffIt.setInterface(null);
        TimeZoneIt.setInterface(null);
        IsSumTimeIt.setInterface(null);
        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        // Closes any loading or choice dialog so it does not stay up once the screen is no longer
        // visible.
        mDialog.close();
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        // Removes this screen from the application's activity list, matching addActivity in
        // onCreate.
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    /**
     * 找到各个View控件
     */
    private void lgFindView() {
        TopView = findViewById(R.id.ActTimeTopView);
        TopView.setTitle(getString(R.string.SetUpLText_TimeSet));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);

        CurTimeIt = findViewById(R.id.ActTimeCurTime);
        DateTypeIt = findViewById(R.id.ActTimeDateType);
        TimeTypeIt = findViewById(R.id.ActTimeTimeType);
        OsdOnOffIt = findViewById(R.id.ActTimeOsdOnOff);
        TimeZoneIt = findViewById(R.id.ActTimeTzone);
        IsSumTimeIt = findViewById(R.id.ActTimeIsSumTime);

        AppTimeBtn = findViewById(R.id.ActTimeAppTimeBtn);
        SaveBtn = findViewById(R.id.ActTimeSaveBtn);

        //设置uid
        CurTimeIt.setType(eUidCurTime, Marks_T, -1, getString(R.string.SetTime_Curtime));
        // Rows tagged with Marks_TI open a choice dialog when tapped, and Marks_B rows are the two
        // on/off toggles handled in onlxSetItemCallback.
        DateTypeIt.setType(eUidDateType, Marks_TI, -1, getString(R.string.SetTime_DateType));
        TimeTypeIt.setType(eUidTimeType, Marks_TI, -1, getString(R.string.SetTime_TimeType));

        OsdOnOffIt.setType(eUidOsdOnOff, Marks_B, -1, getString(R.string.SetTime_OsdOnOff));
        TimeZoneIt.setType(eUidTZone, Marks_TI, -1, getString(R.string.SetTime_TimeZone));
        IsSumTimeIt.setType(eUidSumTime, Marks_B, -1, getString(R.string.SetTime_DstTime));
    }

    /**
     * Writes each field of the given time into its row, treating any non-zero OsdState or isSummer
     * as on; a null time returns without changing any row.
     */
    private void UpdataUi(lxIpc.Time time) {
        if (time == null) {
            return;
        }

        CurTimeIt.setRText(time.getTime());
        DateTypeIt.setRText(time.getDateType(this));
        TimeTypeIt.setRText(time.getTimeType(this));
        OsdOnOffIt.setOnOff(time.OsdState != 0);
        TimeZoneIt.setRText(time.getTzone());
        IsSumTimeIt.setOnOff((time.isSummer != 0));
    }

    /**
     * 设置控件布局
     */
    private void lgSetLayout() {
        DisplayMetrics mDm = getResources().getDisplayMetrics();
        //判断是横屏还是竖屏
        boolean isVert = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Both branches end in lgSetLayoutPort, because the landscape routine calls it with the
        // same metrics.
        if (isVert) {
            lgSetLayoutPort(mDm);//设置纵向布局
        } else {
            lgSetLayoutLand(mDm);//设置横向布局
        }
    }

    /**
     * 设置纵向布局
     *
     * @param mDm 屏幕参数
     */
    private void lgSetLayoutPort(DisplayMetrics mDm) {
        //判断当前设备是否是刘海屏
        boolean isNotchScreen = lgUtil.isNotchScreen(this);
        // On notch screens the status bar height is added, so the fractions are taken of the full
        // height; for example 2000 px plus 80 px gives 2080 px, a top bar of 228.8 px and gaps of
        // 52 px.
        float lockH = isNotchScreen ? lgUtil.getBarHeight(this) : 0;//刘海屏--状态栏 高度

        float mWight = mDm.widthPixels;
        float mHight = mDm.heightPixels + lockH;

        float IntvW = mHight * IndSl;//间隔
        float TVH = mHight * TVHSl;//TopView的高度

        float BtnTxtW = 7f;
        float BtnW = Math.min(mHight * 0.4f, mWight * BtnTxtW / 10);
        // For example, a top bar of 220 px gives 132 px rows, BtnFH of 158.4 px, button text of
        // 63.36 px (BtnFH / 2.5) and a corner radius of 39.6 px (BtnFH / 4).
        float BtnRH = TVH * 0.6f;//每一行的高度
        float TextH = BtnRH;
        float BtnFH = TextH * 1.2f;

        float X = 0;//左侧的起始位置
        float Y = 0;//顶部的起始位置
        // The buttons leave one gap on each side, so the x offset (mWight - toI) / 2 equals IntvW.
        float toI = mWight - 2 * IntvW;//底部按钮的宽度

        //设置顶部布局
        lgUtil.setViewFLayout(X, Y, mWight, TVH, TopView);
        // Y moves down as each view is placed; a gap is added only after the current-time row and
        // after the OSD row, grouping rows into sections whose last row hides its bottom line.
        Y += TVH;//计算底部距离
        Y += IntvW;//增加间距
        lgUtil.setViewFLayout(X, Y, mWight, BtnRH, CurTimeIt);
        Y += (BtnRH + IntvW);//计算下一个按钮的距离
        CurTimeIt.HidBLine(true);//去除下划线显示

        lgUtil.setViewFLayout(X, Y, mWight, BtnRH, DateTypeIt);
        Y += BtnRH;//计算下一个按钮的距离

        lgUtil.setViewFLayout(X, Y, mWight, BtnRH, TimeTypeIt);
        Y += BtnRH;//计算下一个按钮的距离

        lgUtil.setViewFLayout(X, Y, mWight, BtnRH, OsdOnOffIt);
        Y += (BtnRH + IntvW);//计算下一个按钮的距离
        OsdOnOffIt.HidBLine(true);//去除下划线显示

        lgUtil.setViewFLayout(X, Y, mWight, BtnRH, TimeZoneIt);
        Y += BtnRH;//计算下一个按钮的距离

        lgUtil.setViewFLayout(X, Y, mWight, BtnRH, IsSumTimeIt);
        // Leaves two row heights of space between the last row and the buttons.
        Y += (BtnRH * 2);//计算下一个按钮的距离
        IsSumTimeIt.HidBLine(true);//去除下划线显示


        //设置按钮布局
        lgUtil.setViewFLayout((mWight - toI) / 2, Y, toI, BtnRH, AppTimeBtn);
        Y += (BtnRH + IntvW);//计算下一个按钮的距离

        lgUtil.setViewFLayout((mWight - toI) / 2, Y, toI, BtnRH, SaveBtn);

        //设置按钮文字的尺寸
        AppTimeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnFH / 2.5f);
        SaveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, BtnFH / 2.5f);
        //设置按钮背景颜色
        lgUtil.setRadius(lgUtil.getColor(this, R.color.TitleBgColor), 0, 0, BtnFH / 4, AppTimeBtn);
        lgUtil.setRadius(lgUtil.getColor(this, R.color.TitleBgColor), 0, 0, BtnFH / 4, SaveBtn);
        //设置参数按钮背景颜色变换
        lgUtil.setTextClickClr(this, AppTimeBtn, Color.WHITE, Color.BLACK);
        lgUtil.setTextClickClr(this, SaveBtn, Color.WHITE, Color.BLACK);

    }

    /**
     * 设置横向布局
     *
     * @param mDm 屏幕参数
     */
    private void lgSetLayoutLand(DisplayMetrics mDm) {
        float mWight = mDm.widthPixels;
        float mHight = mDm.heightPixels;

        float TVH = Math.min(mHight / 8f, 150);//TopView的高度

        // The portrait routine reads width and height from the same metrics, so landscape uses the
        // same fractions of the rotated screen.
        lgSetLayoutPort(mDm);//设置纵向布局
    }

    public void OnActTimeAppTimeBtnClick(View view) {

        // Fills mTime from the phone clock, shows it, then sends it at once; the date format, time
        // format and OSD values keep whatever mTime already held.
        Calendar calendar = Calendar.getInstance();
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);//时区
        int dstOffset = calendar.get(Calendar.DST_OFFSET);//获取当前时区是否使用了夏令时
        // Calendar.getTimeInMillis() does not depend on the zone, so the Utc sent is the real
        // current instant; the zone and summer time go separately in tZone and isSummer.
        String UTC = "" + new Date(calendar.getTimeInMillis());
        // Converts milliseconds to hours, keeping any minutes as a fraction. For example,
        // 19800000 gives 5.5 and -18000000 gives -5.
        float zoneHours = zoneOffset / 1000f / 60 / 60;//时区偏移值
        Log.i(TAG, "UTC:" + UTC + "    zoneOffset:" + zoneHours + " dstOffset:" + dstOffset);
        // Milliseconds are divided by 1000, so Utc holds whole seconds; for example 5123 ms
        // becomes 5.
        mTime.Utc = calendar.getTimeInMillis() / 1000;//当前时间的UTC时间
        mTime.tZone = zoneHours;//时区偏差
        // 1 while the zone is in summer time (a non-zero DST offset), else 0.
        mTime.isSummer = dstOffset != 0 ? 1 : 0;//是否使用夏令时

        UpdataUi(mTime);
        // Only a positive code counts as accepted, and the loading dialog waits up to 15000 ms for
        // the SetTime reply; zero, a negative code, or no device shows the failure message at
        // once.
        int code = IpcMange.mIpc == null ? -1 : IpcMange.mIpc.setSyncTime(mTime);
        if (code > 0) {
            mDialog.showLoad(this, this, DialogMsgSeting, 15000, getString(R.string.ShowMsg_Setting));
        } else {
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
        }
    }

    public void OnActTimeSaveBtnClick(View view) {
        // Sends mTime as edited, without reading the phone clock, so Utc is whatever was loaded
        // from the device or set by the last app-time press.
        int code = IpcMange.mIpc == null ? -1 : IpcMange.mIpc.setSyncTime(mTime);
        if (code > 0) {
            mDialog.showLoad(this, this, DialogMsgSeting, 15000, getString(R.string.ShowMsg_Setting));
        } else {
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
        }
    }

    @Override
    public void onlxDialogTimeOut(int id) {
        // Runs when no SetTime reply arrives before the dialog's limit; the screen stays open so
        // the user can try again.
        mDialog.close();
        lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_CntTimeOut));
    }

    @Override
    public void onlxDialogCommit(int id) {
        // Only DialogMsgSave is acted on; it resends mTime and waits up to 5000 ms, or closes and
        // shows the failure message.
        if (id == DialogMsgSave) {
            int result = IpcMange.mIpc == null ? -1 : IpcMange.mIpc.setSyncTime(mTime);
            if (result > 0) {//返回提交成功
                mDialog.showLoad(this, this, DialogMsgSave, 5000, getString(R.string.ShowMsg_Setting));
            } else {
                mDialog.close();
                lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
            }
        }
    }

    @Override
    public void onlxDlStateCbk(lxIpc from, int recode, lxIpc.lxDlState state) {
    }

    @Override
    public void onlxCntStateCbk(lxIpc from, int code) {
    }

    @Override
    public void onlxStreamCbk(lxIpc from, lxIpc.lxFrameInFo data) {
    }

    @Override
    public void onlxCmdCbk(lxIpc from, int code, lxIpc.Cmd.Cid cid) {
        // Only SetTime replies are handled, and a code of 0 means success; the dialog closes and
        // the screen finishes in both outcomes.
        switch (cid) {
            case SetTime: {
                mDialog.close();
                lgUtil.lgShowMsg(this, getString((code == 0) ? (R.string.ShowMsg_SyncTimeSuccess) : R.string.ShowMsg_Fail));
                finish();
            }
            break;
        }
    }

    @Override
    public void onJsonCmdCallback(lxIpc lxIpc, JSONObject jsonObject) {
    }

    @Override
    public void onlxDialogCancel(int id) {
    }

    @Override
    public void onlxDialogDismiss(int id) {
    }

    @Override
    public void onlxDialotChose(int id, Map.Entry<String, Integer> select) {
        // Date and time values are array indexes placed in the maps by onlxSetItemCallback; time
        // zone values are tenths of an hour, so 55 becomes 5.5 and -80 becomes -8.0.
        if (id == DialogMsgDateType) {//选择日期格式
            mTime.dateMode = select.getValue();
            DateTypeIt.setRText(mTime.getDateType(this));
        } else if (id == DialogMsgTimeType) {//选择时间格式

            mTime.timeMode = select.getValue();
            TimeTypeIt.setRText(mTime.getTimeType(this));
        } else if (id == DialogMsgTzoneSel) {//选择时区

            mTime.tZone = select.getValue() / 10F;
            TimeZoneIt.setRText(mTime.getTzone());
        }
        // Closes the dialog for any id, including ids not listed above.
        mDialog.close();
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type BtnType) {
        if (BtnType == lxTopView.Type.Left) {
            onReturnBtn();
        }
    }

    /**
     * 返回按钮
     */
    private void onReturnBtn() {
        finish();
    }

    @Override
    public void onlxSetItemCallback(lxSetItem item) {
        if (item == null) {
            return;
        }
        // The two format rows build label-to-index maps from the resource arrays, so the chosen
        // value is the array index; the current label is passed so the dialog can mark it.
        switch (item.getUid()) {
            case eUidDateType: {
                Map<String, Integer> map = new HashMap<>();
                for (int i = 0; i < lxIpc.Time.DateTypes.length; i++) {
                    map.put(getString(lxIpc.Time.DateTypes[i]), i);
                }
                mDialog.showChose(this, this, DialogMsgDateType, map, mTime.getDateType(this));
            }
            break;
            case eUidTimeType: {
                Map<String, Integer> map = new HashMap<>();
                for (int i = 0; i < lxIpc.Time.TimeTypes.length; i++) {
                    map.put(getString(lxIpc.Time.TimeTypes[i]), i);
                }
                mDialog.showChose(this, this, DialogMsgTimeType, map, mTime.getTimeType(this));
            }
            break;
            case eUidOsdOnOff: {
                // Toggles between 0 and 1; any other stored value goes through the modulus first,
                // so 2 becomes 1; nothing is sent until a button is pressed.
                mTime.OsdState = (mTime.OsdState + 1) % 2;
                UpdataUi(mTime);
            }
            break;
            case eUidSumTime: {
                // Only the flag changes here; tZone is left as it is.
                mTime.isSummer = (mTime.isSummer + 1) % 2;
                UpdataUi(mTime);
            }
            break;
            case eUidTZone: {
                // Uses the shared zone map, whose values are scaled by ten and converted back in
                // onlxDialotChose.
                mDialog.showChose(this, this, DialogMsgTzoneSel, lxIpc.Time.TZoneMap, mTime.getTzone());
            }
            break;
        }
    }
}
