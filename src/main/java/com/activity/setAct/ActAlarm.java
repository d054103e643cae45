/*
 * Shows the device's motion, g-sensor and parking alarm levels as rows and lets the user pick a
 * new level, which it sends through the shared lxIpc. UpdataUi fills each row's text from the
 * current alarm state and hides rows whose value is -1. lgSetLayout then stacks only the visible
 * rows under the top bar, so it has to run after UpdataUi. Tapping a row opens a choice dialog
 * tagged with a per-setting id; the choice callback maps that id to the matching setter and shows
 * a loading dialog. onlxCmdCbk for SetAlarm closes the screen. Listeners are attached in onResume
 * and detached in onPause.
 */
package com.activity.setAct;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActAlarm extends lgBaseActivity implements lxTopView.Callback, lxDialog.Callback,lxSetItem.Callback, lxIpc.Callback{
    private static final String TAG = "ActAlarm";

    /**
     * Both fractions scale with screen height: the top bar is 11% of it and the gap below the bar
     * is 2.5%.
     */
    private static final float TVHSl = 0.11f;
    private static final float IndSl = 0.025f;
    private static final int Marks_B = 0x10;
    private static final int Marks_T = 0x02;
    private static final int Marks_TI = 0x06;
    private static final int Marks_ITI = 0x07;


    /**
     * Row ids passed to setType; onlxSetItemCallback switches on these same values to know which
     * row was tapped.
     */
    private static final int eUidMotion  = 1;
    private static final int eUidGsensor = 2;
    private static final int eUidParking = 3;

    /**
     * Shared manager singleton; its mIpc is null while no device is held, so every use below
     * checks it first.
     */
    private lxManager IpcMange = lxManager.getInstance();

    private lxTopView TopView = null;

    private lxSetItem motionIt = null;
    private lxSetItem gsensorIt = null;
    private lxSetItem parkingIt = null;

    /**
     * Dialog ids. 100 tags the loading dialog; 101 to 103 tag the choice dialogs so
     * onlxDialotChose can pick the right setter.
     */
    private static final int DialogMsgSeting = 100;
    private static final int DialogMsgMotionSel = 101;
    private static final int DialogMsgGsensorSel = 102;
    private static final int DialogMsgParkingSel = 103;
    /**
     * The dialog object is a shared singleton, so this screen closes it in onStop rather than
     * leaving it open over another screen.
     */
    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * Positions are absolute pixels taken from the current display metrics, so a rotation or
     * resize must recompute them.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lgSetLayout();
        Log.d(TAG, "onConfigurationChanged: "+(getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent instead of the one that first created the
        // activity.
        if (intent != null) {
            setIntent(intent);
        }

        if(IpcMange.mIpc != null)
            UpdataUi(IpcMange.mIpc.mAlarm);
        // Rows UpdataUi made visible are placed only by the layout.
        lgSetLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_alarm);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this,true);

        lgFindView();

        // Values and visibility are set before the layout runs, because the layout skips rows that
        // are GONE.
        if(IpcMange.mIpc != null)
            UpdataUi(IpcMange.mIpc.mAlarm);

        lgSetLayout();
    }

    @Override
    public void onBackPressed() {
        onReturnBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The IPC object has a single listener slot, so this assignment replaces whichever screen
        // held it before; onPause clears it again.
        if(IpcMange.mIpc != null) {
            IpcMange.mIpc.Interface = this;
        }

        TopView.Interface = this;

        // Row taps only reach this activity while it is in the foreground, because onPause sets
        // these listeners back to null.
        motionIt.setInterface(this);
        gsensorIt.setInterface(this);
        parkingIt.setInterface(this);

        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        // Clearing the listeners before super.onPause stops command results and taps from reaching
        // a screen that is no longer visible.
        TopView.Interface = null;
        if(IpcMange.mIpc != null) {
            IpcMange.mIpc.Interface = null;
        }

        motionIt.setInterface(null);
        gsensorIt.setInterface(null);
        parkingIt.setInterface(null);

        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        mDialog.close();
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        // Removes the entry that onCreate added to the application's activity list.
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    private void lgFindView(){
        TopView = findViewById(R.id.ActAlarmTopView);
        TopView.setTitle(getString(R.string.SetUpLText_AlarmSet));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);

        motionIt = findViewById(R.id.ActAlarmMotion);
        gsensorIt = findViewById(R.id.ActAlarmGsensor);
        parkingIt = findViewById(R.id.ActAlarmParking);

        // Each row gets its uid and label here; the dialog code later identifies the row only
        // through that uid.
        motionIt.setType(eUidMotion,Marks_TI,-1,getString(R.string.SetAlarm_Motion));
        gsensorIt.setType(eUidGsensor,Marks_TI,-1,getString(R.string.SetAlarm_Gsensor));
        parkingIt.setType(eUidParking,Marks_TI,-1,getString(R.string.SetAlarm_Parking));
    }

    /**
     * A null alarm leaves the rows as they were, including any text from an earlier call.
     */
    private void UpdataUi(lxIpc.Alarm mAlarm){
        if(mAlarm == null)
            return;


        motionIt.setRText(lxIpc.Alarm.getLeveStr(this,mAlarm.motion.getCurKey()));
        gsensorIt.setRText(lxIpc.Alarm.getLeveStr(this,mAlarm.gsensor.getCurKey()));
        parkingIt.setRText(lxIpc.Alarm.getLeveStr(this,mAlarm.parking.getCurKey()));

        // A current value of -1 hides the row. For example, a device reporting parking.curVl == -1
        // shows only the motion and g-sensor rows.
        motionIt.setVisibility(mAlarm.motion.curVl == -1 ? View.GONE : View.VISIBLE);
        gsensorIt.setVisibility(mAlarm.gsensor.curVl == -1 ? View.GONE : View.VISIBLE);
        parkingIt.setVisibility(mAlarm.parking.curVl == -1 ? View.GONE : View.VISIBLE);
    }

    private void lgSetLayout(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean port = getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT;

        if(port)
            lgSetLayoutPort(dm);
        else
            lgSetLayoutLand(dm);
    }

    /**
     * Builds a single column: the top bar spans the full width, then each visible row is 60% of
     * the bar's height. For example, with Sh=2000 and Sw=1080: IndW=50, TVH=220 and TVSH=132. The
     * bar covers 0 to 220, and rows start at y=270, 402 and 534.
     */
    private void lgSetLayoutPort(DisplayMetrics dm){
        boolean NotchScreen = lgUtil.isNotchScreen(this);
        float BarHeight = lgUtil.getBarHeight(this);

        float Sw = dm.widthPixels;
        float Sh = dm.heightPixels;

        // On a notched screen the bar height is added to Sh so the proportions are taken from the
        // full screen height.
        if(NotchScreen) Sh += BarHeight;

        float IndW = Sh * IndSl;
        float TVH = Sh * TVHSl;

        float TvW = Math.min(Sh * 0.40f, Sw * 0.7f);

        float TVtx = 0;
        float TVty = 0;
        float TVbx = Sw;
        float TVby = TVH;

        float TVSH = TVH * 0.60f;

        lgUtil.setViewFLayout(TVtx,TVty,TVbx,TVby,TopView);

        // The first row starts one gap below the bar.
        TVty += TVH + IndW;
        lxSetItem LastItem = null;

        // Only visible rows move the cursor down, so hidden rows leave no empty slot.
        if(motionIt.getVisibility() == View.VISIBLE){
            lgUtil.setViewFLayout(TVtx,TVty,TVbx,TVSH,motionIt);
            LastItem = motionIt;
            TVty += TVSH;
        }

        if(gsensorIt.getVisibility() == View.VISIBLE){
            lgUtil.setViewFLayout(TVtx,TVty,TVbx,TVSH,gsensorIt);
            LastItem = gsensorIt;
            TVty += TVSH;
        }

        // Parking is the last possible row, so the cursor is not advanced after it.
        if(parkingIt.getVisibility() == View.VISIBLE){
            lgUtil.setViewFLayout(TVtx,TVty,TVbx,TVSH,parkingIt);
            LastItem = parkingIt;
        }

        // Hide the bottom line of the last visible item
        if(LastItem != null)
            LastItem.HidBLine(true);
    }

    private void lgSetLayoutLand(DisplayMetrics dm){
        float Sw = dm.widthPixels;
        float Sh = dm.heightPixels;
        float BarHeight = Sh / 8.0f;
        if(BarHeight > 150.0f)
            BarHeight = 150.0f;

        // The column is laid out by the portrait routine in either orientation.
        lgSetLayoutPort(dm);
    }

    /**
     * Closes whichever dialog reported the timeout, including the loading dialog shown after a set
     * request.
     */
    @Override
    public void onlxDialogTimeOut(int Uid) {
        mDialog.close();
    }

    @Override
    public void onlxDialotChose(int Uid, Map.Entry<String, Integer> ItemEntry) {
        // rVl starts at -1, so a missing IPC object falls through to the failure message.
        int rVl = -1;
        switch(Uid){
            case DialogMsgMotionSel:
                if(IpcMange.mIpc != null)
                    rVl = IpcMange.mIpc.setMotion(ItemEntry.getValue());
                break;

            case DialogMsgGsensorSel:
                if(IpcMange.mIpc != null)
                    rVl = IpcMange.mIpc.setGsensor(ItemEntry.getValue());
                break;

            case DialogMsgParkingSel:
                if(IpcMange.mIpc != null)
                    rVl = IpcMange.mIpc.setParking(ItemEntry.getValue());
                break;

            // Any other id, such as the loading dialog's 100, is ignored, with no message and no
            // close.
            default:
                return;
        }

        // A positive return means the request went out. The loading dialog then stays up until
        // onlxCmdCbk or a timeout closes it.
        if(rVl > 0)
            mDialog.showLoad(this,this,DialogMsgSeting,15000,getString(R.string.ShowMsg_Setting));
        else{
            lgUtil.lgShowMsg(this,getString(R.string.ShowMsg_Fail));
            mDialog.close();
        }
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView mView, lxTopView.Type VType) {
        if (VType == lxTopView.Type.Left) {
            onReturnBtn();
        }
    }

    /**
     * Both the back key and the top bar's left button end the screen through this method.
     */
    private void onReturnBtn(){
        finish();
    }

    @Override
    public void onlxSetItemCallback(lxSetItem mItem) {
        if (mItem == null) return;

        // Without an IPC object a tap does nothing, so no dialog opens.
        if (IpcMange.mIpc != null) {
            switch (mItem.getUid()) {
                default:break;

                case eUidMotion:
                    // The dialog map is keyed by display label and valued by the device value.
                    // Keys that yield the same label collapse into one entry, with the last one
                    // winning. The preselected label is built the same way, so it matches one of
                    // the keys.
                    Map<String, Integer> Mp = new HashMap<String,Integer>();

                    for(Map.Entry<String,Integer> mEt : IpcMange.mIpc.mAlarm.motion.mMap.entrySet())
                        Mp.put(lxIpc.Alarm.getLeveStr(this,mEt.getKey()),mEt.getValue());

                    mDialog.showChose(this,this,DialogMsgMotionSel,Mp,lxIpc.Alarm.getLeveStr(this,IpcMange.mIpc.mAlarm.motion.getCurKey()));
                    break;

                case eUidGsensor:
                    Mp = new HashMap<String,Integer>();

                    for(Map.Entry<String,Integer> mEt : IpcMange.mIpc.mAlarm.gsensor.mMap.entrySet())
                        Mp.put(lxIpc.Alarm.getLeveStr(this,mEt.getKey()),mEt.getValue());

                    mDialog.showChose(this,this,DialogMsgGsensorSel,Mp,lxIpc.Alarm.getLeveStr(this,IpcMange.mIpc.mAlarm.gsensor.getCurKey()));
                    break;

                case eUidParking:
                    Mp = new HashMap<String,Integer>();

                    for(Map.Entry<String,Integer> mEt : IpcMange.mIpc.mAlarm.parking.mMap.entrySet())
                        Mp.put(lxIpc.Alarm.getLeveStr(this,mEt.getKey()),mEt.getValue());

                    mDialog.showChose(this,this,DialogMsgParkingSel,Mp,lxIpc.Alarm.getLeveStr(this,IpcMange.mIpc.mAlarm.parking.getCurKey()));
                    break;
            }
        }
    }

    @Override
    public void onlxCmdCbk(final lxIpc mIpc, int res, lxIpc.Cmd.Cid Cid) {
        // Only the SetAlarm result matters here. A res of 0 counts as success, and the screen
        // finishes either way.
        switch(Cid){

            case SetAlarm:
                mDialog.close();
                lgUtil.lgShowMsg(this,getString(res == 0 ? R.string.ShowMsg_SyncTimeSuccess : R.string.ShowMsg_Fail));
                finish();
                break;

            default:break;
        }
    }

    /**
     * This screen takes no action on stream frames, connection or download state, or JSON
     * commands; these bodies are empty to satisfy lxIpc.Callback.
     */
    @Override
    public void onlxStreamCbk(lxIpc mIpc, lxIpc.lxFrameInFo mInFo) {

    }

    @Override
    public void onlxCntStateCbk(lxIpc mIpc, int cState) {

    }

    @Override
    public void onlxDlStateCbk(lxIpc mIpc, int state, lxIpc.lxDlState dlState) {

    }

    @Override
    public void onJsonCmdCallback(lxIpc mIpc, JSONObject JsonCmd) {

    }

    /**
     * Commit, dismiss and cancel need no handling here, because only choice and timeout events
     * drive this screen.
     */
    @Override
    public void onlxDialogCommit(int Uid) {

    }

    @Override
    public void onlxDialogDismiss(int Uid) {

    }

    @Override
    public void onlxDialogCancel(int Uid) {

    }
}
