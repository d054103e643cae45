/*
 * Shows a device's Wi-Fi settings and lets the user switch between its AP mode (0) and Station
 * mode (1), scan for nearby networks and pick one to join. The device state comes from the shared
 * lxIpc's mWiFiCfg, and setItemInFo fills the rows from it. setWiFiMode then shows, hides and
 * places each row by absolute pixel positions for the chosen mode. User actions arrive through the
 * lxSetItem, list and top-bar callbacks, which start lxDialog prompts or loading dialogs. Dialog
 * results come back through onlxDialogCommit and onlxDialogTimeOut, keyed by the DialogMsg ids.
 * Callbacks are attached in onResume and detached in onPause, so they only reach the activity
 * while it is in the foreground.
 */
package com.activity.setAct;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.adapter.lxWiFiApt;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.lgListView;
import com.lgUtil.lgUtil;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActWiFi extends lgBaseActivity implements
        lxTopView.Callback ,View.OnClickListener,
        lxDialog.Callback ,
        lxSetItem.Callback ,
        lxIpc.Callback ,
        AdapterView.OnItemClickListener{

    private static final String TAG           = "ActWiFi";
    /**
     * Mask shown in the password row in place of the real password; onlxSetItemCallback compares
     * the row text with it to decide whether to reveal or hide the password.
     */
    private static final String PwdStrKey     = "*****";

    private lxManager IpcMange                       = lxManager.getInstance();
    /**
     * Captured once, when the activity is constructed, from the manager's current mIpc; later
     * changes to the manager's field do not reach this reference.
     */
    private          lxIpc            mIpc           = IpcMange.mIpc;

    private lxTopView         TopView              = null;

    private ScrollView WiFiSclView      = null;
    private lxSetItem  WiFiModel        = null;
    private TextView   WiFiApTitle      = null;
    private lxSetItem  WiFiChannel      = null;
    private lxSetItem  WiFiPower        = null;
    private TextView   WiFiStTitle      = null;
    private lxSetItem  WiFiSsid         = null;
    private lxSetItem  WiFiPwd          = null;
    private TextView   WiFiScanText     = null;
    private ImageView  WiFiScanBtn      = null;
    private lgListView WiFiListView     = null;
    private lxSetItem  WiFiStOther      = null;

    private lxWiFiApt  mWiFiApt         = null;

    /**
     * Mode shown on screen: 0 for AP, 1 for Station, -1 when no config is known. It can differ
     * from mIpc.mWiFiCfg.Mode after a local toggle.
     */
    private int        mWiFiMode        = -1;

    private lxDialog mDialog            = lxDialog.getInstance();

    /**
     * Fractions of the screen height: TVHSl sizes the top bar and is the basis for row height, and
     * IndSl gives the margin.
     */
    private static final float TVHSl    = 0.11F ;
    private static final float IndSl    = 0.025F ;
    private static final int Marks_T    =   2 ;
    private static final int Marks_TI   =   6 ;
    private static final int Marks_ITI  =   7 ;
    private static final int Marks_B    =   16 ;



    /**
     * Uids passed to lxSetItem.setType and read back through getUid in onlxSetItemCallback to tell
     * which row was tapped. WiFiChannel and WiFiPower are also given uid 1, but they are not among
     * the rows that onResume hands this activity as interface.
     */
    private static final int eUidWiFiModel      = 1 ;
    private static final int eUidWiFiSsid       = 2 ;
    private static final int eUidWiFiPwd        = 3 ;
    private static final int eUidWiFiStOther    = 4 ;

    /**
     * Dialog ids passed to lxDialog and returned in its callbacks to route each result.
     */
    private static final int DialogMsgScaning   = 101 ;
    private static final int DialogMsgIptPwd    = 102 ;
    private static final int DialogMsgIptInFo   = 103 ;
    private static final int DialogMsgCgeMode   = 104 ;
    private static final int DialogMsgSetMode   = 105 ;
    private static final int DialogMsgSetStIF   = 106 ;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every position is computed from the current display metrics, so a rotation needs a full
        // relayout. That relayout reads Mode from mIpc.mWiFiCfg, so a mode that was only toggled
        // locally reverts to the device's mode.
        lgSetLayout();
        Log.d(TAG, "onConfigurationChanged: "+(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) );
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent when the activity is reused.
        if(intent != null) setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                ,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_wifi);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);
        // Views must be found before lgSetLayout, which positions them and dereferences them in
        // setWiFiMode.
        lgFindView();
        lgSetLayout();
        // Runs after lgSetLayout, so the row texts are set from the same config that chose the
        // layout.
        setItemInFo(mIpc);
    }

    @Override
    public void onBackPressed() {
        onReturnBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mIpc != null) {
            // Registers this activity for lxIpc callbacks only while resumed; onPause clears it
            // again.
            mIpc.Interface = this;
        }
        TopView.Interface = this;
        WiFiScanBtn.setOnClickListener(this);
        WiFiModel.setInterface(this);
        WiFiPwd.setInterface(this);
        WiFiStOther.setInterface(this);
        WiFiListView.setOnItemClickListener(this);
        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        WiFiScanBtn.setOnClickListener(null);
        WiFiModel.setInterface(null);
        WiFiPwd.setInterface(null);
        WiFiStOther.setInterface(null);
        WiFiListView.setOnItemClickListener(null);
        if(mIpc != null) {
            mIpc.Interface = null;
        }
        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        // The dialog comes from lxDialog.getInstance, so it is closed here rather than left open
        // over another screen.
        mDialog.close();
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        // Removes the activity from the application's activity list that onCreate added it to.
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    private void lgFindView(){
        TopView                         = (lxTopView) findViewById(R.id.ActWiFiTopView);
        TopView.setTitle(getString(R.string.SetUpTitle_WiFiSet));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);

        WiFiSclView                     = (ScrollView)  findViewById(R.id.WiFiCnfigSclView);
        WiFiModel                       = (lxSetItem)   findViewById(R.id.WiFiCnfigModle);
        WiFiApTitle                     = (TextView)    findViewById(R.id.WiFiApTitle);
        WiFiChannel                     = (lxSetItem)   findViewById(R.id.WiFiCnfChannel);
        WiFiPower                       = (lxSetItem)   findViewById(R.id.WiFiCnfPower);
        WiFiStTitle                     = (TextView)    findViewById(R.id.WiFiStTitle);
        WiFiSsid                        = (lxSetItem)   findViewById(R.id.WiFiCnfSsid);
        WiFiPwd                         = (lxSetItem)   findViewById(R.id.WiFiCnfPwd);
        WiFiScanText                    = (TextView)    findViewById(R.id.WiFiScanText);
        WiFiScanBtn                     = (ImageView)   findViewById(R.id.WiFiScanBtn);
        WiFiListView                    = (lgListView)  findViewById(R.id.WiFiListView);
        WiFiStOther                     = (lxSetItem)   findViewById(R.id.WiFiCnfStOther);

        // Removes the dividers between list items.
        WiFiListView.setDividerHeight(0); //去掉Item分隔线
        WiFiListView.setVerticalScrollBarEnabled(true);
        WiFiModel.setType(eUidWiFiModel , Marks_B , -1 ,
                getString(R.string.SetUpLText_WiFiModle));
        WiFiChannel.setType(1 , Marks_T , -1 ,
                getString(R.string.SetUpLText_WiFiChannle));
        WiFiPower.setType(1 , Marks_T , -1 ,
                getString(R.string.SetUpLText_WiFiPower));
        WiFiSsid.setType(eUidWiFiSsid , Marks_T , -1 ,
                getString(R.string.SetUpLText_WiFiStName));
        WiFiPwd.setType(eUidWiFiPwd , Marks_TI , -1 ,
                getString(R.string.SetUpLText_WiFiPwd));
        WiFiStOther.setType(eUidWiFiStOther , Marks_TI , -1 ,
                getString(R.string.SetUpLText_WiFiOther));

        // Starts with the switch off until setItemInFo or setWiFiMode sets it from the config.
        WiFiModel.setOnOff(false);

        mWiFiApt = new lxWiFiApt(this);
        WiFiListView.setAdapter(mWiFiApt);
    }

    private void lgSetLayout(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean IsPort = (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT );
        if(IsPort) {
            lgSetLayoutPort(dm);
        }else{
            lgSetLayoutLand(dm);
        }
    }

    /**
     * Top bar fills the first TVHSl of the height, and the scroll view fills the rest with a
     * margin above and below. With H = 2000 px the top bar spans 0 to 220, and the scroll view
     * starts at 270 with a height of 2000 - 220 - 100 = 1680.
     */
    private void lgSetLayoutPort(DisplayMetrics dm ){
        boolean bNotch = lgUtil.isNotchScreen(this);
        float bH = lgUtil.getBarHeight(this);
        float W = dm.widthPixels;
        float H = dm.heightPixels;
        // On a notched screen the bar height is added to the usable height.
        H += (bNotch ? bH : 0);
        float curH = 0;
        float tvH = TVHSl * H;
        float margin = IndSl * H;

        float BtnWH = Math.min(H * 0.4f,W * 0.7f);

        lgUtil.setViewFLayout( 0,curH , W ,tvH ,TopView);
        curH += tvH;

        lgUtil.setViewFLayout(0,curH+margin ,W,H-curH-2*margin ,WiFiSclView);

        // The field mWiFiMode is written inside setWiFiMode.
        int Mode  = -1;
        if( mIpc!= null && mIpc.mWiFiCfg != null ){
            Mode = mIpc.mWiFiCfg.Mode;
        }
        setWiFiMode(Mode);
    }

    /**
     * Landscape reuses the portrait layout.
     */
    private void lgSetLayoutLand(DisplayMetrics dm ){
        float W = dm.widthPixels;
        float H = dm.heightPixels;
        float ItH = Math.min((H/8) , 150);
        lgSetLayoutPort(dm);
        return ;
    }

    /**
     * Fills the rows from the device config and sets mWiFiMode to the device mode. It returns
     * early if there is no config or the views are not yet found. The password row always shows
     * the mask, not the stored password.
     */
    private void setItemInFo(lxIpc ipc){
        if(ipc == null ||
                ipc.mWiFiCfg == null  ||
                WiFiScanText == null ){
            return ;
        }
        mWiFiMode = ipc.mWiFiCfg.Mode ;
        WiFiModel.setOnOff(mWiFiMode == 1);
        WiFiChannel.setRText(""+ipc.mWiFiCfg.Channel);
        WiFiPower.setRText(""+ipc.mWiFiCfg.Power);
        if(mWiFiMode == 0){//AP模式
            WiFiSsid.setRText(ipc.mWiFiCfg.ApSsid);
            WiFiPwd.setRText(PwdStrKey);
        }else if(mWiFiMode == 1){//Station模式
            WiFiSsid.setRText(ipc.mWiFiCfg.StSsid);
            WiFiPwd.setRText(PwdStrKey);
        }
        return ;
    }
    /**
     * Lays out the scroll view's contents for the given mode, top to bottom, with each row ItH =
     * 0.75 * TVHSl * H high. With H = 2000, ItH = 165. In Station mode the switch takes 0 to 165,
     * the title 165 to 330, the SSID row 330 to 495, the password row 495 to 660 and the
     * other-network row 660 to 825. The scan button is a 165 px square at the right edge from 825,
     * and the list starts at 990. Any mode other than 0 or 1 hides every row.
     */
    private void setWiFiMode(int Mode){
        mWiFiMode = Mode;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float W = dm.widthPixels;
        float H = dm.heightPixels;
        float curH = 0;
        float margin = IndSl * H;

        // Titles and the scan text are inset by half a margin on each side.
        float tvL = margin/2;
        float tvWe = W - margin;

        float tvH = TVHSl * H;
        int ItH = (int) (tvH*0.75f);
        float animH = ItH;

        lgUtil.setViewFLayout(0, curH, W, ItH, WiFiModel);
        curH += ItH;
        WiFiModel.HidBLine(true);

        WiFiModel.setVisibility((Mode == 0 || Mode == 1) ?
                View.VISIBLE:View.GONE);

        WiFiApTitle.setVisibility((Mode == 0 ?
                View.VISIBLE : View.GONE));

        WiFiChannel.setVisibility((Mode == 0 ?
                View.VISIBLE : View.GONE));

        WiFiPower.setVisibility((Mode == 0 ?
                View.VISIBLE : View.GONE));

        WiFiStTitle.setVisibility(Mode == 1 ?
                View.VISIBLE : View.GONE);

        WiFiSsid.setVisibility((Mode == 0 || Mode == 1) ?
                View.VISIBLE : View.GONE);

        WiFiPwd.setVisibility((Mode == 0 || Mode == 1) ?
                View.VISIBLE : View.GONE);

        WiFiStOther.setVisibility(Mode == 1 ?
                View.VISIBLE : View.GONE);

        WiFiScanText.setVisibility(Mode == 1 ?
                View.VISIBLE : View.GONE);

        WiFiScanBtn.setVisibility(Mode == 1 ?
                View.VISIBLE : View.GONE);

        WiFiListView.setVisibility(Mode == 1 ?
                View.VISIBLE : View.GONE);

        WiFiModel.setOnOff(Mode == 1);

        if(Mode == 0){
            lgUtil.setViewFLayout(tvL, curH, tvWe, ItH, WiFiApTitle);
            curH += ItH;

            lgUtil.setViewFLayout(0, curH, W, ItH, WiFiSsid);
            curH += ItH;

            lgUtil.setViewFLayout(0, curH, W, ItH, WiFiPwd);
            curH += ItH;

            lgUtil.setViewFLayout(0, curH, W, ItH, WiFiChannel);
            curH += ItH;

            lgUtil.setViewFLayout(0, curH, W, ItH, WiFiPower);
            curH += ItH;
            WiFiPower.HidBLine(true);

            if(mIpc != null && mIpc.mWiFiCfg != null){
                WiFiSsid.setRText(mIpc.mWiFiCfg.ApSsid);
                WiFiPwd.setRText(PwdStrKey);
            }
        }else if(Mode == 1){
            lgUtil.setViewFLayout(tvL, curH, tvWe, ItH, WiFiStTitle);
            curH += ItH;

            lgUtil.setViewFLayout(0, curH, W, ItH, WiFiSsid);
            curH += ItH;

            lgUtil.setViewFLayout(0, curH, W, ItH, WiFiPwd);
            curH += ItH;

            lgUtil.setViewFLayout(0, curH, W, ItH, WiFiStOther);
            curH += ItH;
            WiFiStOther.HidBLine(true);

            // The scan text is shifted down by tvL and shortened by the same amount, so it sits
            // lower in the 165 px band beside the scan button.
            lgUtil.setViewFLayout(tvL, curH + tvL, tvWe, animH - tvL,  WiFiScanText);
            lgUtil.setViewFLayout(W - ItH, curH, ItH, ItH, WiFiScanBtn);
            curH += ItH;

            // The list is placed with zero height.
            lgUtil.setViewFLayout(0, curH, W, 0, WiFiListView);
            curH += ItH;
            if(mIpc != null && mIpc.mWiFiCfg != null){
                WiFiSsid.setRText(mIpc.mWiFiCfg.StSsid);
                WiFiPwd.setRText(PwdStrKey);
            }
        }

        // Title and scan text are sized at a third of the row height in pixels, e.g. 165 / 3 = 55
        // px.
        WiFiApTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX ,  animH / 3);
        WiFiStTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX ,  animH / 3);
        WiFiScanText.setTextSize(TypedValue.COMPLEX_UNIT_PX ,  animH / 3);

        // Hands the row height to the adapter.
        mWiFiApt.itH         = ItH;

        WiFiModel.setFocusable(true);
        WiFiModel.setFocusableInTouchMode(true);
        // Moves focus to the mode switch after the relayout.
        WiFiModel.requestFocus();

    }

    @Override
    public void onlxDialogCancel(int dialogId) {

    }

    @Override
    public void onlxDialogDismiss(int dialogId) {

    }

    @Override
    public void onlxDialotChose(int dialogId, Map.Entry<String, Integer> entry) {

    }

    @Override
    public void onlxDialogTimeOut(int dialogId) {
        // These are the dialogs opened with showLoad by this activity. A timeout, after 8 s for
        // scanning or 5 s for setting the mode, closes the dialog and reports a connection
        // timeout.
        if(dialogId == DialogMsgScaning ||
                dialogId == DialogMsgSetMode||
                dialogId == DialogMsgSetStIF){
            mDialog.close();
            lgUtil.lgShowMsg(this,getString(R.string.ShowMsg_CntTimeOut));
        }
    }

    @Override
    public void onlxDialogCommit(int dialogId) {
        switch (dialogId){
            case DialogMsgIptPwd:
            {
                // mWiFiItem is the network tapped in onWiFiViewItemClick, and its SSID is paired
                // with the one password typed.
                if(mIpc == null) break;
                List<String> list = mDialog.getIptStrs();
                if(list != null && list.size() == 1){
                    onSetWiFiStInFo(mWiFiItem.Ssid,list.get(0));
                }
                break;
            }
            case DialogMsgIptInFo:
            {
                if(mIpc == null) break;
                List<String> list = mDialog.getIptStrs();
                // Expects exactly two inputs, in the order showIpt was given them: name, then
                // password.
                if(list != null && list.size() == 2){
                    String Ssid = list.get(0);
                    String Pwd = list.get(1);
                    // An empty name is rejected with a message and nothing is stored, while an
                    // empty password is passed on.
                    if(Ssid == null || Ssid.equals("") ){
                        lgUtil.lgShowMsg(ActWiFi.this,
                                getString(R.string.ShowMsg_IptWiFiNameEmpty));
                        break;
                    }
                    onSetWiFiStInFo(Ssid,Pwd);
                }
                break;
            }
            case DialogMsgCgeMode:
            {
                if(mIpc == null) break;
                // Requests AP mode on the device. A positive result means the request went out,
                // and a 5 s loading dialog waits for it.
                int rel = mIpc.SetWiFiMode(0);
                if(rel > 0){
                    mDialog.showLoad(ActWiFi.this,
                            ActWiFi.this ,
                            DialogMsgSetMode,
                            5000,
                            getString(R.string.ShowMsg_Setting));
                }else{
                    mDialog.close();
                    lgUtil.lgShowMsg(ActWiFi.this,
                            getString(R.string.ShowMsg_Fail));
                }
            }
        }

    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type BType) {
        if(BType == lxTopView.Type.Left){
            onReturnBtn();
        }
    }

    @Override
    public void onClick(View v) {
        if(v == null) return ;
        if(v.getId() == R.id.WiFiScanBtn){
            onWiFiScanBtn();
        }
    }

    private void onReturnBtn(){
        finish();
    }

    public void onWiFiScanBtn(){
        if(mIpc == null)return ;
        // A positive return is taken as the scan request being sent, and an 8 s loading dialog is
        // shown meanwhile.
        int rel = mIpc.GetCfg(0);
        Log.d(TAG, "扫描设备周边 WiFi: "+rel);
        if(rel > 0){
            mDialog.showLoad(ActWiFi.this,
                    ActWiFi.this ,
                    DialogMsgScaning,
                    8000,
                    getString(R.string.ShowMsg_WiFiScanIng));
        }else{
            lgUtil.lgShowMsg(ActWiFi.this,
                    getString(R.string.ShowMsg_Fail));
        }
    }

    @Override
    public void onlxSetItemCallback(lxSetItem item) {
        if(item == null) return ;
        switch (item.getUid()){
            case eUidWiFiModel: {
                if (mIpc == null || mIpc.mWiFiCfg == null) break;
                Log.i(TAG, "onlxSetItemCallback: "+mIpc.mWiFiCfg.Mode+"  "+mWiFiMode);
                // Leaving Station mode for AP mode goes through a confirmation whose commit sends
                // SetWiFiMode(0). In any other case the tap only flips the displayed layout
                // between AP and Station, and nothing is sent to the device.
                if (mIpc.mWiFiCfg.Mode == 1) {//其它模式-->Ap 模式 需要提示
                    mDialog.showPrompt(this, this, DialogMsgCgeMode,
                            getString(R.string.lgDPrompt_OffToApWiFi));
                }else{
                    setWiFiMode(mWiFiMode == 1 ? 0 : 1);
                }
                break;
            }
            case eUidWiFiStOther:{
                // Asks for a network name (text) and password (masked), read back in
                // DialogMsgIptInFo in that order.
                List<lxDialog.IptInFo> list = new ArrayList<>();
                list.add( new lxDialog.IptInFo(lgInputView.Type.TEXT ,
                        getString(R.string.lgDIptHint_PlsIptWiFiName)));
                list.add( new lxDialog.IptInFo(lgInputView.Type.PASW ,
                        getString(R.string.lgDIptHint_PlsIptWiFiPwd)));
                mDialog.showIpt(this ,
                        this ,
                        DialogMsgIptInFo,
                        getString(R.string.lgDTitle_AddOtherNet),
                        list);
                break;
            }
            case eUidWiFiPwd:{
                if(mIpc == null || mIpc.mWiFiCfg == null) break;
                String Pwd = null;
                // Picks the stored password for the mode on screen. If mWiFiMode is neither 0 nor
                // 1 it stays null.
                if(mWiFiMode == 0){//AP模式
                    Pwd =  mIpc.mWiFiCfg.ApPwd;
                }else if(mWiFiMode == 1){//Station模式
                    Pwd =  mIpc.mWiFiCfg.StPwd ;
                }
                // Toggles the row: if it shows the mask, the real password appears, for example
                // the StPwd in Station mode; otherwise the mask is shown again.
                WiFiPwd.setRText( !PwdStrKey.equals(WiFiPwd.getRText()) ? PwdStrKey:Pwd);
            }
        }
    }

    @Override
    public void onlxCmdCbk(lxIpc ipc, int result, lxIpc.Cmd.Cid cid) {

    }

    @Override
    public void onJsonCmdCallback(lxIpc ipc, JSONObject json) {

    }

    @Override
    public void onlxCntStateCbk(lxIpc ipc, int cntSate ) {

    }

    @Override
    public void onlxStreamCbk(lxIpc ipc, lxIpc.lxFrameInFo frameInfo) {

    }

    @Override
    public void onlxDlStateCbk(lxIpc ipc, int state, lxIpc.lxDlState dlState) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent.getId() == R.id.WiFiListView){
            onWiFiViewItemClick(position);
        }
    }

    private lxIpc.lxWiFiItem mWiFiItem = null;
    private void onWiFiViewItemClick(int position){
        if(mWiFiApt == null) return ;
        // Kept in a field so the password dialog's commit can read the SSID of the tapped network.
        mWiFiItem = (lxIpc.lxWiFiItem) mWiFiApt.getItem(position);
        if(mWiFiItem == null ) return ;
        // Protected networks ask for a password first, while open networks are stored at once with
        // a null password.
        if(mWiFiItem.IsPwd){
            //dialog 输入密码
            List<lxDialog.IptInFo> list = new ArrayList<>();
            list.add( new lxDialog.IptInFo(lgInputView.Type.PASW ,
                    getString(R.string.lgDIptHint_PlsIptWiFiPwd)));
            mDialog.showIpt(this ,
                    this ,
                    DialogMsgIptPwd,
                    mWiFiItem.Ssid,
                    list);
        }else {
            onSetWiFiStInFo(mWiFiItem.Ssid,null);
        }

    }

    private String SetStSsid = null;
    private String SetStPwd = null;
    /**
     * Stores the chosen SSID and password in SetStSsid and SetStPwd and logs them with the
     * password replaced by the mask, or null when there is none.
     */
    private void onSetWiFiStInFo( String Ssid ,String Pwd){
        SetStSsid = Ssid;
        SetStPwd = Pwd;
        Log.d(TAG, "onSetWiFiStInFo:  ret:-1" + " Ssid:[" + Ssid + "]" + "  Pwd:[" + (Pwd == null ? null : PwdStrKey) + "]");
    }

}
