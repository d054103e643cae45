/*
 * Android screen that edits a daily start and end time, stored in the cloud model as one
 * data-point string in the form HHmmss-HHmmss. onCreate reads that string, parses it into six
 * integer fields and shows them on two setting rows. Tapping a row opens a wheel time picker
 * seeded from those fields; the picked time is written back into them and both rows are refreshed.
 * The top bar's right button packs the fields into the same string, hands it to the cloud model
 * and finishes, while the left button and Back just finish. The row, top-bar and IPC callbacks are
 * attached in onResume and cleared in onPause.
 */
package com.activity.setAct;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.activity.ActivityHome;
import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ActSuntekSchedu
        extends lgBaseActivity
        implements lxTopView.Callback,lxDialog.Callback,
        lxSetItem.Callback, lxIpc.Callback
{
    private static final String TAG = "ActSuntekSchedu";
    /**
     * Re-runs the layout because every view position and size is computed in pixels from the
     * current screen metrics and orientation.
     */
    @Override public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        lgSetLayout();
        Log.d(TAG, "onConfigurationChanged: " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
    }
    /**
     * Replaces the stored intent so later getIntent calls see the newest one; a null intent leaves
     * the previous one in place.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            setIntent(intent);
        }
    }
    /// 布局参数
    private static final float gapRatio = 0.025f;// 上下间距
    private static final float titleHeightRatio = 0.11f;/// 标题的高度
    private static final int Marks_T = 2;
    private static final int Marks_TI = 6;
    private static final int Marks_ITI = 7;
    private static final int Marks_B = 16;
    /// 属性
    private lxManager IpcMange = lxManager.getInstance();
    private lxTopView TopView = null;
    private lxSetItem _startTimeItem = null ;
    private lxSetItem _endTimeItem = null ;
    /**
     * Start and end times as hours, minutes and seconds. They stay 0 when no valid schedule string
     * is read, so both times then default to 00:00:00.
     */
    int _sHour = 0 ;
    int _sMinute = 0 ;
    int _sSecond = 0 ;
    int _eHour = 0 ;
    int _eMinute = 0 ;
    int _eSecond = 0 ;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_suntekcamschedule);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this,true);
        lgFindView();
        lgSetLayout();

        // 格式: HHmmss-HHmmss
        String sche = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamScheculeDPName);
        // Only a string of exactly 13 characters is parsed: six digits, one separator at index 6
        // that is skipped, then six digits. For "081500-173000" the start becomes 8:15:00 and the
        // end 17:30:00. Any other length leaves the fields at zero and the row texts untouched. A
        // non-digit in a digit position makes Integer.valueOf throw.
        if (sche.length()==13){
            _sHour = Integer.valueOf(sche.substring(0,2));
            _sMinute = Integer.valueOf(sche.substring(2,4));
            _sSecond = Integer.valueOf(sche.substring(4,6));
            _eHour = Integer.valueOf(sche.substring(7,9));
            _eMinute = Integer.valueOf(sche.substring(9,11));
            _eSecond = Integer.valueOf(sche.substring(11,13));
            _startTimeItem.setRText(String.format(Locale.ENGLISH,"%02d:%02d:%02d",_sHour,_sMinute,_sSecond));
            _endTimeItem.setRText(String.format(Locale.ENGLISH,"%02d:%02d:%02d",_eHour,_eMinute,_eSecond));
        }
    }
    @Override public void onBackPressed(){
        onReturnBtn();
    }
    @Override protected void onResume() {
        super.onResume();
        // mIpc can be null, so the callback is only attached when an IPC instance exists. onPause
        // clears it again.
        if (IpcMange.mIpc != null) {
            IpcMange.mIpc.Interface = ActSuntekSchedu.this;
        }
        this.TopView.Interface = this;
        _startTimeItem.setInterface(this);
        _endTimeItem.setInterface(this);

        Log.i(TAG, "onResume: ");
    }
    @Override protected void onPause() {
        this.TopView.Interface = null;
        if (IpcMange.mIpc != null) {
            IpcMange.mIpc.Interface = null;
        }
        _startTimeItem.setInterface(null);
        _endTimeItem.setInterface(null);
        super.onPause();
        Log.i(TAG, "onPause: ");
    }
    @Override protected void onStop() {
        // The dialog comes from lxDialog.getInstance(), and it is closed whenever this screen
        // stops.
        this.mDialog.close();
        super.onStop();
        Log.i(TAG, "onStop: ");
    }
    @Override protected void onDestroy()
    {
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }
    /// Find View
    private  void lgFindView()
    {

        this.TopView = (lxTopView)findViewById(R.id.ActTimeTopView);
        this.TopView.setTitle(getString(R.string.SetUpLText_TimeSet));
        this.TopView.setLeftImage(R.mipmap.equipment_nav_jian);
        this.TopView.setRightText(getString(R.string.lgDBtn_Determine));

        this._startTimeItem = (lxSetItem)findViewById(R.id.startTimeItem);
        this._endTimeItem = (lxSetItem)findViewById(R.id.endTimeItem);
        _startTimeItem.setType(1,Marks_T,-1,getString(R.string.lu_setting_advanced_schedule_start));
        _endTimeItem.setType(2,Marks_TI,-1,getString(R.string.lu_setting_advanced_schedule_end));

    }
    /// 设置布局
    private void lgSetLayout()
    {
        // 获取屏幕像素
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 根据屏幕方向来计算布局
        boolean isPort = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ;
        if (isPort) {
            this.lgSetLayoutPort(metrics);
        }else {
            this.lgSetLayoutLand(metrics);
        }
    }
    /// 竖屏布局
    private void lgSetLayoutPort(DisplayMetrics metrics)
    {
        float barH;
        boolean notch = lgUtil.isNotchScreen(this);
        //获取状态栏,bar高度,不分横竖屏
        barH = lgUtil.getBarHeight(this);
        float w = metrics.widthPixels;
        // 竖屏时,根据高度是否有刘海屏,重新设置高度
        float h = metrics.heightPixels + ((notch) ? barH : 0.0f);
        float gap = h * gapRatio;
        float tiH = h * titleHeightRatio;
        /// 图片按钮的宽度
        float vH = h * 0.4f;
        if (vH > w * 0.7f) {
            vH = w * 0.7f;
        }
        float yP = 0 ;
        // title
        lgUtil.setViewFLayout(0,yP,w,tiH,this.TopView);
        yP += (tiH + gap);
        // Both rows share one height, scaled from the screen width, and are stacked directly under
        // the title with no gap between them.
        float itemH = lgUtil.scaledWidth(w,89);
        lgUtil.setViewFLayout(0,yP,w,itemH,this._startTimeItem);
        yP += itemH;
        lgUtil.setViewFLayout(0,yP,w,itemH,this._endTimeItem);
        yP += itemH;
        // The bottom divider is hidden on the last row only.
        this._endTimeItem.HidBLine(true);
    }
    /// 横屏布局
    private void lgSetLayoutLand(DisplayMetrics metrics)
    {
        // Landscape does not have its own arrangement: the views are placed by the portrait
        // routine, fed the landscape metrics.
        float w = metrics.widthPixels;
        float h = metrics.heightPixels / 8.0f;
        float btnW = (h > 150f) ? 150f : h;
        // 使用竖屏布局
        this.lgSetLayoutPort(metrics);
    }
    //lxDialog
    private lxDialog mDialog = lxDialog.getInstance();
    /**
     * A dialog timeout closes the dialog and tells the user the connection timed out.
     */
    @Override public void onlxDialogTimeOut(int Tag){
        this.mDialog.close();
        lgUtil.lgShowMsg(this,getString(R.string.ShowMsg_CntTimeOut));
    }
    @Override public void onlxDialogCommit(int Tag) {

    }
    @Override public void onlxDialogCancel(int Tag) {
    }
    @Override public void onlxDialotChose(int Tag, Map.Entry<String, Integer> item){
        this.mDialog.close();
    }
    @Override public void onlxDialogDismiss(int Tag){

    }

    //--------------------------------------------------------------------------------------------------
    // lxTopViewCallback
    @Override public void OnlxTopViewBtnClick(lxTopView sender, lxTopView.Type tag){
        if (tag == lxTopView.Type.Left) {
            this.onReturnBtn();
        }else if(tag == lxTopView.Type.Right) {
            // Both times are converted to seconds since midnight, so 08:15:00 gives 29700 and
            // 17:30:00 gives 63000. A start at or after the end is rejected only when the current
            // OEM equals g_oem_eyecar. For any other OEM, an equal or overnight window is saved as
            // it is.
            int s = _sHour*3600 + _sMinute*60 + _sSecond;
            int e = _eHour*3600 + _eMinute*60 + _eSecond;
            if (s >= e && lgUtil.g_current_oem==lgUtil.g_oem_eyecar) {
                lgUtil.lgShowMsg(this,getString(R.string.lu_setting_advanced_schedule_invalid_time));
                return;
            }
            //111122-122233
            String cmd = String.format(Locale.ENGLISH,"%02d%02d%02d-%02d%02d%02d",_sHour,_sMinute,_sSecond,_eHour,_eMinute,_eSecond);
            ActivityHome.cloudModel.updateValueForDPName(cmd,lxIpc.lxCloudConfigModel.SuntekCamScheculeDPName);
            this.onReturnBtn();
        }
    }
    private void onReturnBtn()
    {
        this.finish();
    }
    /**
     * The row uid is 1 for the start row and 2 for the end row, as set in lgFindView. The picker
     * is seeded from the matching fields, and an unknown uid seeds it with 00:00:00.
     */
    @Override public void onlxSetItemCallback(lxSetItem Sender){
        if (Sender == null){
            return ;
        }
        int h = 0 ;
        int m = 0 ;
        int s = 0 ;
        switch (Sender.getUid())
        {
            case 1:
            {
                h = _sHour;
                m = _sMinute;
                s = _sSecond;
            }
            break;
            case 2:
            {
                h = _eHour;
                m = _eMinute;
                s = _eSecond;
            }
            break;
            default:
                break;
        }
        // The uid is captured in a final local so the picker listener knows which row opened it.
        // Any uid other than 1 writes to the end fields.
        final int curItem = Sender.getUid();
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @SuppressLint("SimpleDateFormat") @Override public void onTimeSelect(Date date, View v) {
                // Hour, minute and second are read from the picked Date in the default time zone.
                // This matches the Calendar.getInstance used below to seed the picker, so an
                // unchanged pick gives back the same values.
                SimpleDateFormat formatter = new SimpleDateFormat("HH");
                String hour = formatter.format(date);
                formatter = new SimpleDateFormat("mm");
                String minute = formatter.format(date);
                formatter = new SimpleDateFormat("ss");
                String second = formatter.format(date);
                if (curItem == 1) {
                    _sHour = Integer.valueOf(hour);
                    _sMinute = Integer.valueOf(minute);
                    _sSecond = Integer.valueOf(second);
                }else {
                    _eHour =  Integer.valueOf(hour);
                    _eMinute = Integer.valueOf(minute);
                    _eSecond = Integer.valueOf(second);
                }
                _startTimeItem.setRText(String.format(Locale.ENGLISH,"%02d:%02d:%02d",_sHour,_sMinute,_sSecond));
                _endTimeItem.setRText(String.format(Locale.ENGLISH,"%02d:%02d:%02d",_eHour,_eMinute,_eSecond));
            }
        })

                .setType(new boolean[]{false, false, false, true, true, true})
                .setTextColorCenter(lgUtil.getColor(this, R.color.TheamColor))
                .setSubmitText(getString(R.string.lgDBtn_Determine))
                .setSubmitColor(lgUtil.getColor(this,R.color.TheamColor))
                .setCancelText(getString(R.string.lgDBtn_Cancel))
                .setCancelColor(lgUtil.getColor(this,R.color.TheamColor))
                .build();
        // The date part is fixed because the picker shows only its last three columns, hour,
        // minute and second. The month argument is zero-based, and only the time fields carry
        // meaning.
        Calendar c = Calendar.getInstance(); c.set(2019,7,7,h,m,s);
        pvTime.setDate(c);
        pvTime.show();
    }
    //--------------------------------------------------------------------------------------------------
    // lxIpc Callbakc
    @Override public void onlxStreamCbk(lxIpc Instance, lxIpc.lxFrameInFo Frame){

    }
    @Override public void onlxDlStateCbk(lxIpc Instance, int Err, lxIpc.lxDlState state){
    }
    /**
     * A SetTime result closes the dialog and shows success when Err is 0, failure otherwise, then
     * finishes the screen. Other command results are ignored.
     */
    @Override public void onlxCmdCbk(lxIpc Instance, int Err, lxIpc.Cmd.Cid cmd){
        switch (cmd) {
            case SetTime:
            {
                this.mDialog.close();
                lgUtil.lgShowMsg(this,getString((Err == 0) ? R.string.ShowMsg_SyncTimeSuccess : R.string.ShowMsg_Fail));
                this.finish();
            }
            break;
            default:
                break;
        }
    }
    @Override public void onJsonCmdCallback(lxIpc Instance, JSONObject jsonObject) {
    }
    @Override public void onlxCntStateCbk(lxIpc Instance, int state){

    }
}
