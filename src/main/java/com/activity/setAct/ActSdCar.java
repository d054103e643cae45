/*
 * Shows and changes the recording and storage-card settings of the device held by lxManager. Rows
 * are filled from the device's TFCar data when the screen is created or gets a new intent, and
 * they are stacked by height fractions. A row tap, a choice dialog or the format prompt sends a
 * command through lxIpc. A send result above zero opens a 15-second loading dialog. The device's
 * command callback, registered in onResume, closes that dialog, shows the outcome and finishes the
 * screen. All dialogs come from lxDialog.getInstance(), and integer message ids tell this class
 * which dialog a callback belongs to.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActSdCar extends lgBaseActivity implements lxTopView.Callback, lxDialog.Callback, lxSetItem.Callback,
                                                        lxIpc.Callback{

    private static final String TAG = "ActSdCar";
    private static final float IndSl = 0.025f;
    private static final float TVHSl = 0.11f;
    /**
     * Ids passed to lxDialog and returned in its callbacks. DialogMsgSeting marks the loading
     * dialog, the two choice ids are handled in onlxDialotChose, and DialogMsgSdFormat is handled
     * in onlxDialogCommit.
     */
    private static final int DialogMsgSeting = 100;	//对话框显示发送设置命令
    private static final int DialogMsgVRecRes = 101;  //对话框显示发送分辨率设置命令
    private static final int DialogMsgRecCycle = 102;  //对话框显示发送循环录像命令
    private static final int DialogMsgSdFormat = 103;   //对话框显示格式化提示命令

    /**
     * Passed unchanged as the second argument of lxSetItem.setType for each row.
     */
    private static final int Marks_T = 2;
    private static final int Marks_B = 16;
    private static final int Marks_TI  = 6;
    private static final int Marks_ITI = 7;

    /**
     * Row ids given to setType and read back with getUid in onlxSetItemCallback; only the audio,
     * resolution and cycle ids lead to an action.
     */
    private static final int eUidSdState = 1;
    private static final int eUidAudioRec = 2;
    private static final int eUidVRecRes = 3;
    private static final int eUidSdRecCycle = 4;
    private static final int eUidSdCapacity = 5;
    private static final int eUidSdUsed = 6;
    private static final int eUidSdSurplus = 7;

    private lxManager IpcMange = lxManager.getInstance();
    private lxTopView TopView = null;
    private lxSetItem SdState = null;
    private lxSetItem AudioRec = null;
    private lxSetItem VRecRes = null;
    private lxSetItem SdRecCycle = null;
    private lxSetItem SdCapacity = null;
    private lxSetItem SdUsed = null;
    private lxSetItem SdSurplus = null;
    private TextView SdFormatBtn = null;
    /**
     * Obtained with getInstance, so the dialog may outlive this screen; onStop closes it.
     */
    private lxDialog mDialog = lxDialog.getInstance();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes every row position from the current metrics after a configuration change.
        lgSetLayout();
        Log.d(TAG, "onConfigurationChanged: " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null)
            setIntent(intent);
        // Refreshes the rows from the device's current card data whenever the activity is reused
        // with a new intent.
        if(IpcMange.mIpc != null) UpdataUi(IpcMange.mIpc.mTFCar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.act_sdcar);                                      //界面绑定
        lgApplication.getInstance().addActivity(this);                              //将当前Activity推入栈中
        lgUtil.setAttributes(this, true);                                                //界面显示属性
        lgFindView();                                                               //界面资源寻找
        lgSetLayout();                                                              //设置该界面的布局
        // Runs after lgFindView, because UpdataUi writes to the row fields assigned there.
        if(IpcMange.mIpc != null) UpdataUi(IpcMange.mIpc.mTFCar);

    }
    @Override
    public void onBackPressed() {
        onReturnBtn();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Device callbacks and clicks from the title bar and the four rows that act reach this
        // activity only between onResume and onPause.
        if(IpcMange.mIpc != null)IpcMange.mIpc.Interface = this;                                //将当前Activity的接口实例指向当前接口实例
        TopView.Interface = this;
        SdState.setInterface(this);
        AudioRec.setInterface(this);
        VRecRes.setInterface(this);
        SdRecCycle.setInterface(this);
        Log.i(TAG, "onResume: ");
    }
    @Override
    protected void onPause() {
        TopView.Interface = null;
        // Clearing the device interface stops command results from arriving while another screen
        // is in front.
        if(IpcMange.mIpc != null)IpcMange.mIpc.Interface = null;                                //将当前Activity的接口实例置空
        SdState.setInterface(null);
        AudioRec.setInterface(null);
        VRecRes.setInterface(null);
        SdRecCycle.setInterface(null);
        super.onPause();
        Log.i(TAG, "onPause: ");
    }
    @Override
    protected void onStop() {
        // Closes any prompt, choice or loading dialog still showing when the screen leaves view.
        mDialog.close();
        super.onStop();
        Log.i(TAG, "onStop: ");
    }
    @Override
    protected void onDestroy() {
        // Takes this activity back out of the application's list before the base class tears it
        // down.
        lgApplication.getInstance().finishActivity(this);                               //将当前Activity推出栈
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    //**************************************************************************************************************************************************************//
    private void lgFindView() {
        //找到界面标题控件
        TopView = (lxTopView) findViewById(R.id.ActSdCarTopView);
        TopView.setTitle(getString(R.string.SetUpLText_RecSet));     //设置界面标题
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);         //设置左边功能按钮图片
        //找到设置选项
        SdState = (lxSetItem)findViewById(R.id.ActSdCarState);      //卡状态
        AudioRec = (lxSetItem)findViewById(R.id.ActSdCarAudioRec);   //录音
        VRecRes = (lxSetItem)findViewById(R.id.ActSdCarVRecRes);     //录像分辨率
        SdRecCycle = (lxSetItem) findViewById(R.id.ActSdCarRecCycle);//循环录像
        SdCapacity = (lxSetItem) findViewById(R.id.ActSdCarCapacity);//存储卡总大小
        SdUsed = (lxSetItem) findViewById(R.id.ActSdCarUsed);       //存储卡使用大小
        SdSurplus = (lxSetItem) findViewById(R.id.ActSdCarSurplus); //存储卡剩余大小

        SdFormatBtn = (TextView) findViewById(R.id.ActSdCarFormatBtn);

        // Each row gets its uid, a marks value, -1 and its label text; taps come back to
        // onlxSetItemCallback carrying that uid.
        SdState.setType(eUidSdState, Marks_T, -1, getString(R.string.SetSdCar_State));
        AudioRec.setType(eUidAudioRec, Marks_B, -1, getString(R.string.SetSdCar_AudioRec));
        VRecRes.setType(eUidVRecRes, Marks_TI, -1, getString(R.string.SetSdCar_VRecRes));
        SdRecCycle.setType(eUidSdRecCycle, Marks_TI, -1, getString(R.string.SetSdCar_Cycle));
        SdCapacity.setType(eUidSdCapacity, Marks_T, -1, getString(R.string.SetUpLText_SdCapacity));
        SdUsed.setType(eUidSdUsed, Marks_T, -1, getString(R.string.SetUpLText_SdReUsed));
        SdSurplus.setType(eUidSdSurplus, Marks_T, -1, getString(R.string.SetUpLText_SdReNotUsed));
    }

    private void UpdataUi(lxIpc.TFCar car){
        // With no card data the rows keep their previous text.
        if(car == null) return;
        //设置设置状态
        SdState.setRText(car.getState(this));
        //设置录音
        AudioRec.setOnOff(car.bARec != 0);
        //设置录像分辨率
        VRecRes.setRText(car.vres.getCurKey());
        // The resolution and cycle rows show the current key of their option sets, the same keys
        // later passed to showChose as the preselected entry.
        SdRecCycle.setRText(car.vcycle.getCurKey());
        //设置SD卡总容量
        SdCapacity.setRText(lgUtil.getSizeStr(car.TotalSp));
        //设置SD卡使用大小
        SdUsed.setRText(lgUtil.getSizeStr(car.getUsedSp()));
        //设置SD卡剩余大小
        SdSurplus.setRText(lgUtil.getSizeStr(car.FreeSp));
    }

    private void lgSetLayout() {
        //获取屏幕资源
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //判读当前是否竖屏
        boolean bver = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        // Landscape also ends in the portrait routine, so both orientations share one layout.
        if (bver) lgSetLayoutPort(dm);
        else lgSetLayoutLand(dm);
    }

    /***************************************************************************************************
     *	功能：	竖屏界面的布局
     *	传入参数：	dm	--	手机分辨率信息
     **************************************************************************************************/
    private void lgSetLayoutPort(DisplayMetrics dm) {
        //判断手机是否为刘海屏
        boolean bNotch = lgUtil.isNotchScreen(this);
        //获取状态栏高度
        float StatusBarH = lgUtil.getBarHeight(this);
        //获取屏幕的宽和高
        float ww = dm.widthPixels;
        // On a notch screen the status-bar height is added, so the fractions below are taken of
        // the full height.
        float hh = dm.heightPixels + (bNotch ? StatusBarH : 0);
        //设置间隔长度
        float ll = IndSl * hh;
        //设置标题控件的高度
        float th = TVHSl * hh;
        //设置图片的宽和高
        float wh = Math.min(hh * 0.4f, ww * 0.7f);
        // Rows start one margin below the title. For example, on 1080x1920 without a notch: ll =
        // 48, th = 211.2, so yy starts at 259.2.
        float yy = th + ll;
        //设置界面标题的资源位置和大小
        lgUtil.setViewFLayout(0, 0, ww ,th, TopView);
        // Each row is 0.6 of the title height: 126.72 px in the example.
        float lh = 0.6f * th;
        lgUtil.setViewFLayout(0, yy, ww, lh, SdState);
        yy += lh;
        lgUtil.setViewFLayout(0, yy, ww, lh, AudioRec);
        yy += lh;
        lgUtil.setViewFLayout(0, yy, ww, lh, VRecRes);
        yy += lh;
        lgUtil.setViewFLayout(0, yy, ww, lh, SdRecCycle);
        // An extra margin splits the settings group from the capacity group; in the example the
        // capacity row starts at 259.2 + 4 × 126.72 − 126.72 + 126.72 + 48 = 814.08.
        yy += lh + ll;
        // SdRecCycle is the last row before that gap, so HidBLine(true) is applied to it.
        SdRecCycle.HidBLine(true);
        lgUtil.setViewFLayout(0, yy, ww, lh, SdCapacity);
        yy += lh;
        lgUtil.setViewFLayout(0, yy, ww, lh, SdUsed);
        yy += lh;
        lgUtil.setViewFLayout(0, yy, ww, lh, SdSurplus);

        // The format button sits 0.7 of a row height below the bottom of the last row and is 1.1
        // rows tall. In the example its top is 1067.52 + 215.42 ≈ 1282.9 and its height ≈ 139.4.
        lgUtil.setViewFLayout(ll, yy + lh * 1.7f, ww - 2.0f * ll, lh * 1.1f, SdFormatBtn);
        // Text size is set in raw pixels at 1/2.5 of the button height (≈ 55.8 px in the example),
        // so it scales with the button.
        SdFormatBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, lh * 1.1f / 2.5f);
        // Corner radius is a quarter of the button height (≈ 34.8 px in the example).
        lgUtil.setRadius(lgUtil.getColor(this, R.color.TextColor6B), 0, 0, lh * 1.1f / 4.f, SdFormatBtn);
        // White and black are passed to lgUtil.setTextClickClr for the button's text.
        lgUtil.setTextClickClr(this, SdFormatBtn, Color.WHITE, Color.BLACK);
    }

    /***************************************************************************************************
     *	功能：	横屏界面的布局
     *	传入参数：	dm	--	手机分辨率信息
     **************************************************************************************************/
    private void lgSetLayoutLand(DisplayMetrics dm) {
        //获取屏幕分辨率信息
        int ww = dm.widthPixels;
        int hh = dm.heightPixels;
        //设置界面的间隔
        float ll = Math.min( hh / 8.0f, 150.0f);
        // ww, hh and ll above are not passed on; the portrait routine computes its own sizes.
        lgSetLayoutPort(dm);
    }

    //**************************************************************************************************************************************************************//
    public void OnSdCarFormatBtnClick(View view){
        // Only asks for confirmation; the format command is sent from onlxDialogCommit when this
        // prompt's id comes back.
        mDialog.showPrompt(this, this, DialogMsgSdFormat, getString(R.string.lgDPrompt_MakeSureFormatSdCar));
    }
    //**************************************************************************************************************************************************************//
    @Override
    public void onlxDialogTimeOut(int MsgId) {
        // Fires when a dialog times out, such as the 15000 ms loading dialog; it is closed with no
        // message.
        mDialog.close();
    }
    @Override
    public void onlxDialogCommit(int MsgId) {
        // Any other committed id skips this block and just closes the dialog.
        if(MsgId == DialogMsgSdFormat){     //确认格式化SD卡
            //控制SD卡进行格式化
            int Rst = IpcMange.mIpc == null?-1:IpcMange.mIpc.SdFormat();
            if (Rst > 0) {
                // A sent command swaps the prompt for a loading dialog and returns early, so that
                // dialog stays open until onlxCmdCbk or the timeout.
                mDialog.showLoad(ActSdCar.this, this, DialogMsgSeting, 15000L, getString(R.string.ShowMsg_SdCarFormating));
                return;
            }
            else	lgUtil.lgShowMsg(ActSdCar.this, getString(R.string.ShowMsg_Fail));
        }
        // Reached on a failed send or any other id.
        mDialog.close();
    }
    @Override
    public void onlxDialogCancel(int MsgId) {

    }
    @Override
    public void onlxDialogDismiss(int MsgId) {

    }
    @Override
    public void onlxDialotChose(int MsgId, Map.Entry<String, Integer> Sel) {
        // A choice with an unknown id returns at default and leaves the dialog as it is.
        int Rst = -1;
        switch (MsgId){
            case DialogMsgVRecRes:
                // The chosen entry's Integer value is passed as the resolution setting.
                Rst = IpcMange.mIpc == null?-1:IpcMange.mIpc.setVRecRes(Sel.getValue());
                break;
            case DialogMsgRecCycle:
                // Here the value is the entry's index in vcycle.Cycles, as built in
                // onlxSetItemCallback.
                Rst = IpcMange.mIpc == null?-1:IpcMange.mIpc.setVCycle(Sel.getValue());
                break;
            default:
                return;
        }
        // A result above zero means the command was sent; the answer comes later through
        // onlxCmdCbk.
        if(Rst > 0){
            mDialog.showLoad(ActSdCar.this, this, DialogMsgSeting, 15000L, getString(R.string.ShowMsg_Setting));
        }else{
            lgUtil.lgShowMsg(ActSdCar.this, getString(R.string.ShowMsg_Fail));
            mDialog.close();
        }
    }
    //**************************************************************************************************************************************************************//
    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type type) {
        //判断点击的是左按钮还是右按钮
        switch (type) {
            case Left: onReturnBtn(); break;
            case Right: break;
            default: break;
        }
    }
    //点击左按钮
    private void onReturnBtn() {
        finish();
    }
    @Override
    public void onlxSetItemCallback(lxSetItem item) {
        // A tap on a row whose uid has no case here does nothing.
        if(item == null) return;
        int rst = -1;
        switch (item.getUid()){
            case eUidAudioRec:
                // Requests the opposite of the current state: bARec 0 sends true and any other
                // value sends false. Without a device b is false and rst stays -1.
                boolean b = IpcMange.mIpc == null?false:IpcMange.mIpc.mTFCar.bARec == 0;
                // A failed send only shows a message; no dialog is open to close at this point.
                rst = IpcMange.mIpc == null?-1:IpcMange.mIpc.setAudioRec(b);
                if(rst > 0){
                    mDialog.showLoad(ActSdCar.this, this, DialogMsgSeting, 15000L, getString(R.string.ShowMsg_Setting));
                }else{
                    lgUtil.lgShowMsg(ActSdCar.this, getString(R.string.ShowMsg_Fail));
                }
                break;
            case eUidVRecRes:
                // The resolution choice needs the device's option map, so it is skipped when there
                // is no device.
                if(IpcMange.mIpc == null) return;
                mDialog.showChose(ActSdCar.this, this,
                        DialogMsgVRecRes,
                        IpcMange.mIpc.mTFCar.vres.mMap,
                        IpcMange.mIpc.mTFCar.vres.getCurKey() );
                break;
            case eUidSdRecCycle:
                if(IpcMange.mIpc == null) return;
                // Maps each cycle label to its list index, and the index is what setVCycle later
                // receives. For example, Cycles [0, 1, 3] gives {Close string: 0, "1": 1, "3": 2}.
                Map<String, Integer> CycleMap = new HashMap<>();
                for(int kk = 0; kk < IpcMange.mIpc.mTFCar.vcycle.Cycles.size(); kk++){
                    String str = IpcMange.mIpc.mTFCar.vcycle.Cycles.get(kk).toString();
                    // A cycle value of 0 is labelled with the string that means "off" instead of a
                    // number.
                    if("0".equals(str)) str = getString(R.string.SetUpList_Close);
                    CycleMap.put(str, kk);
                }
                // The current key is passed so the dialog can mark the active entry.
                mDialog.showChose(ActSdCar.this, this,
                        DialogMsgRecCycle,
                        CycleMap,
                        IpcMange.mIpc.mTFCar.vcycle.getCurKey() );
                break;
        }

    }
    @Override
    public void onlxCmdCbk(lxIpc ipc, int Rst, lxIpc.Cmd.Cid cid) {
        // Here Rst 0 means the device reports success, whereas send calls count values above 0 as
        // sent. Both cases close the loading dialog and finish the screen, so opening it again
        // reloads the card data in onCreate.
        switch (cid){
            case SetTFCar:
                mDialog.close();
                String str = Rst == 0?getString(R.string.ShowMsg_SyncTimeSuccess):getString(R.string.ShowMsg_Fail);
                lgUtil.lgShowMsg(ActSdCar.this, str);
                finish();
                break;
            case FormatTF:
                mDialog.close();
                str = Rst == 0?getString(R.string.ShowMsg_SdCarFormatSuccess):getString(R.string.ShowMsg_Fail);
                lgUtil.lgShowMsg(ActSdCar.this, str);
                finish();
                break;
        }
    }
    /**
     * This screen needs nothing from streams, connection or download state, or JSON commands, so
     * these lxIpc callbacks are left empty.
     */
    @Override
    public void onlxStreamCbk(lxIpc ipc,lxIpc.lxFrameInFo Frame) {

    }
    @Override
    public void onlxCntStateCbk(lxIpc ipc,int State) {
    }
    @Override
    public void onlxDlStateCbk(lxIpc ipc, int State, lxIpc.lxDlState DlState) {

    }
    @Override
    public void onJsonCmdCallback(lxIpc ipc, JSONObject json) {

    }
}
