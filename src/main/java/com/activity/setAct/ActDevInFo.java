/*
 * Shows read-only device details (id, IP and MAC address, connection model and connection count)
 * taken from the shared lxIpc's board data. It also offers two buttons that, after a confirmation
 * prompt, ask the device to reboot or to restore its settings. Each button opens a prompt tagged
 * with its own dialog id. onlxDialogCommit turns that id into the matching command and shows a
 * loading dialog. onlxCmdCbk for Reboot or Reset then shows the result, closes the dialog and
 * finishes the screen. The layout is computed in pixels from the screen metrics, and listeners are
 * attached in onResume and cleared in onPause.
 */
package com.activity.setAct;

import static android.content.res.Configuration.ORIENTATION_PORTRAIT;

import android.content.Intent;
import android.content.res.Configuration;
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

import java.util.Map;

import org.json.JSONObject;

public class ActDevInFo extends lgBaseActivity implements lxTopView.Callback,lxDialog.Callback,lxSetItem.Callback, lxIpc.Callback{
    private static final String TAG = "ActDevInFo";

    /**
     * Both fractions scale with screen height: the top bar is 11% of it and the gap and side
     * margin are 2.5%.
     */
    private static final float TVHSl = 0.11f;
    private static final float IndSl = 0.025f;
    private static final int Marks_B = 0x10;
    private static final int Marks_T = 0x02;
    private static final int Marks_TI = 0x06;
    private static final int Marks_ITI = 0x07;

    private static final int eUidDevDid     = 1;
    private static final int eUidIpAddr     = 2;
    private static final int eUidMacAddr    = 3;
    private static final int eUidCntModel   = 4;
    private static final int eUidCntCount   = 5;

    /**
     * 100 tags the loading dialog; 101 and 102 tag the two confirmation prompts so
     * onlxDialogCommit knows which command to send.
     */
    private static final int DialogMsgSeting    = 100;
    private static final int DialogMsgRestart   = 101;
    private static final int DialogMsgReset     = 102;

    /**
     * Shared manager singleton; mIpc may be null, and each use checks for that.
     */
    private lxManager IpcMange = lxManager.getInstance();

    private lxTopView TopView = null;

    private lxSetItem DevDid  = null;
    private lxSetItem IpAddr  = null;
    private lxSetItem MacAddr = null;
    private lxSetItem CntModel = null;
    private lxSetItem CntCount = null;
    private TextView RestartBtn = null;
    private TextView ResetBtn = null;
    /**
     * The dialog singleton is shared with other screens; onStop closes it so it does not outlive
     * this one.
     */
    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * Pixel positions depend on the current metrics, so they are rebuilt whenever the
     * configuration changes.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lgSetLayout();
        Log.d(TAG, "onConfigurationChanged: "+(getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            setIntent(intent);
        }

        // Only the text is refreshed. No row is ever hidden here, so the existing layout still
        // fits.
        if(IpcMange.mIpc != null)
            UpdataUi(IpcMange.mIpc.mBoard);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_devinfo);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this,true);

        lgFindView();

        // The layout can come before the values here because every row is always shown.
        lgSetLayout();

        if(IpcMange.mIpc != null)
            UpdataUi(IpcMange.mIpc.mBoard);
    }

    @Override
    public void onBackPressed() {
        onReturnBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the IPC object's single listener slot, replacing whichever screen held it; onPause
        // releases it.
        if(IpcMange.mIpc != null) {
            IpcMange.mIpc.Interface = this;
        }

        TopView.Interface = this;
        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        // Detaching before super.onPause keeps reboot or reset results from reaching a paused
        // screen.
        TopView.Interface = null;
        if(IpcMange.mIpc != null) {
            IpcMange.mIpc.Interface = null;
        }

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
        // Removes the entry that onCreate registered with the application.
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    private void lgFindView(){
        TopView = findViewById(R.id.ActDevInFoTopView);
        TopView.setTitle(getString(R.string.SetUpLText_DevInFo));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);

        DevDid  = findViewById(R.id.ActDevInFoDid);
        IpAddr  = findViewById(R.id.ActDevInFoIpaddr);
        MacAddr = findViewById(R.id.ActDevInFoMacaddr);
        CntModel = findViewById(R.id.ActDevInFoCntModel);
        CntCount = findViewById(R.id.ActDevInFoCntCount);
        RestartBtn = findViewById(R.id.ActDevInFoRestartBtn);
        ResetBtn  = findViewById(R.id.ActDevInFoResetBtn);

        // Every row gets the same marks and a fixed label, and its value text is filled in later
        // by UpdataUi.
        DevDid.setType      (eUidDevDid     ,Marks_T,-1,getString(R.string.SetUpLText_DevID));
        IpAddr.setType      (eUidIpAddr     ,Marks_T,-1,getString(R.string.SetUpLText_DevIPAddr));
        MacAddr.setType     (eUidMacAddr    ,Marks_T,-1,getString(R.string.SetUpLText_DevMACAddr));
        CntModel.setType    (eUidCntModel   ,Marks_T,-1,getString(R.string.SetUpLText_DevCntInFo));
        CntCount.setType    (eUidCntCount   ,Marks_T,-1,getString(R.string.SetUpLText_CntCount));
    }

    /**
     * A null board leaves the rows unchanged.
     */
    private void UpdataUi(lxIpc.Board mBoard){
        if(mBoard == null)
            return;

        // The device id comes from the IPC object rather than the board, so it shows null when no
        // IPC object exists.
        DevDid.setRText(IpcMange.mIpc == null ? null : IpcMange.mIpc.getDid());
        IpAddr.setRText(mBoard.IpAdr);
        MacAddr.setRText(mBoard.MacAdr);
        CntModel.setRText(mBoard.getCntModel(this));
        // Concatenating with an empty string turns the numeric count into text.
        CntCount.setRText(mBoard.CntNum + "");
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
     * Stacks the bar and five rows, leaves two row heights of space, then places two buttons with
     * equal side margins. For example, with Sh=2000 and Sw=1080: IndW=50, TVH=220, TVSH=132 and
     * BTnW=980. The rows start at y=270 through 798, Restart sits at 1062 with height 145.2, and
     * Reset sits at 1257.2.
     */
    private void lgSetLayoutPort(DisplayMetrics dm){
        boolean NotchScreen = lgUtil.isNotchScreen(this);
        float BarHeight = lgUtil.getBarHeight(this);

        float Sw = dm.widthPixels;
        float Sh = dm.heightPixels;

        // On a notched screen the bar height is added back so the proportions use the full height.
        if(NotchScreen) Sh += BarHeight;

        float IndW = Sh * IndSl;
        float TVH = Sh * TVHSl;

        float TvW = Math.min(Sh * 0.40f, Sw * 0.7f);

        float TVtx = 0;
        float TVty = 0;
        float TVbx = Sw;
        float TVby = TVH;

        float TVSH = TVH * 0.60f;
        float BTnW = Sw - IndW * 2f;

        lgUtil.setViewFLayout(TVtx,TVty,TVbx,TVby,TopView);

        TVty += TVH + IndW;
        lgUtil.setViewFLayout(TVtx,TVty,TVbx,TVSH,DevDid);
        TVty += TVSH;
        lgUtil.setViewFLayout(TVtx,TVty,TVbx,TVSH,IpAddr);
        TVty += TVSH;
        lgUtil.setViewFLayout(TVtx,TVty,TVbx,TVSH,MacAddr);
        TVty += TVSH;
        lgUtil.setViewFLayout(TVtx,TVty,TVbx,TVSH,CntModel);
        TVty += TVSH;
        lgUtil.setViewFLayout(TVtx,TVty,TVbx,TVSH,CntCount);
        // The last row drops its bottom line because nothing sits directly beneath it.
        CntCount.HidBLine(true);

        // The cursor was still at the last row's top, so this adds that row's height plus one more
        // as spacing.
        TVty += TVSH * 2f;
        float TWh = TVSH * 1.10f;
        lgUtil.setViewFLayout(IndW,TVty,BTnW,TWh,RestartBtn);
        TVty += TWh + IndW;
        lgUtil.setViewFLayout(IndW,TVty,BTnW,TWh,ResetBtn);

        // Text size is given in raw pixels at 40% of the button height, for example 145.2 / 2.5 =
        // 58.08 px.
        RestartBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,TWh / 2.5f);
        ResetBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,TWh / 2.5f);

        // The corner radius is a quarter of the button height, for example 36.3 px for a 145.2 px
        // button.
        lgUtil.setRadius(lgUtil.getColor(this,R.color.TextColor6B),0,0,TWh / 4.0f,RestartBtn);
        lgUtil.setRadius(lgUtil.getColor(this,R.color.TextColor6B),0,0,TWh / 4.0f,ResetBtn);
        lgUtil.setTextClickClr(this,RestartBtn,0xffffffff,0xff000000);
        lgUtil.setTextClickClr(this,ResetBtn,0xffffffff,0xff000000);
    }

    private void lgSetLayoutLand(DisplayMetrics dm){
        float Sw = dm.widthPixels;
        float Sh = dm.heightPixels;
        float BarHeight = Sh / 8.0f;
        if(BarHeight > 150.0f)
            BarHeight = 150.0f;

        // Landscape uses the same column routine as portrait, fed with the current metrics.
        lgSetLayoutPort(dm);
    }

    /**
     * Nothing is sent yet; the reboot command only goes out once the prompt is confirmed in
     * onlxDialogCommit.
     */
    public void OnDevInFoRestartClick(View mView){
        mDialog.showPrompt(this,this,DialogMsgRestart,getString(R.string.lgDPrompt_MakeSureRestartDev));
    }

    public void OnDevInFoResetBtnClick(View mView){
        mDialog.showPrompt(this,this,DialogMsgReset,getString(R.string.lgDPrompt_MakeSureRestoreSet));
    }

    /**
     * Closes the loading dialog and reports a connection timeout.
     */
    @Override
    public void onlxDialogTimeOut(int Uid) {
        mDialog.close();
        lgUtil.lgShowMsg(this,getString(R.string.ShowMsg_CntTimeOut));
    }

    @Override
    public void onlxDialotChose(int Uid, Map.Entry<String, Integer> ItemEntry) {

    }

    @Override
    public void onlxDialogCommit(int Uid) {
        // rVl stays -1 without an IPC object, so that case ends in the failure message.
        int rVl = -1;
        String ShowMsg = "";
        switch (Uid) {
            // Ids other than the two prompts, such as the loading dialog's, are ignored here.
            default:
                return;
            case DialogMsgRestart:
                if(IpcMange.mIpc != null)
                    rVl = IpcMange.mIpc.DevReboot();
                ShowMsg = getString(R.string.ShowMsg_DevRestartIng);
                break;

            case DialogMsgReset:
                if(IpcMange.mIpc != null)
                    rVl = IpcMange.mIpc.DevReset();
                ShowMsg = getString(R.string.ShowMsg_RestoreSetting);
                break;
        }

        // A positive return means the command was sent, so the loading dialog waits for
        // onlxCmdCbk. Anything else shows failure at once.
        if(rVl > 0)
            mDialog.showLoad(this,this,DialogMsgSeting,15000,ShowMsg);
        else{
            lgUtil.lgShowMsg(this,getString(R.string.ShowMsg_Fail));
            mDialog.close();
        }
    }

    @Override
    public void onlxDialogDismiss(int Uid) {

    }

    @Override
    public void onlxDialogCancel(int Uid) {

    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView mView, lxTopView.Type VType) {
        if (VType == lxTopView.Type.Left) {
            onReturnBtn();
        }
    }

    private void onReturnBtn(){
        finish();
    }

    @Override
    public void onlxSetItemCallback(lxSetItem mItem) {

    }

    @Override
    public void onlxCmdCbk(final lxIpc mIpc, int res, lxIpc.Cmd.Cid Cid) {
        // Only Reboot and Reset results are handled. For those, a res of 0 means success and the
        // screen finishes either way.
        switch(Cid){
            case Reboot:
                lgUtil.lgShowMsg(this,res == 0 ? getString(R.string.ShowMsg_DevRestartIng) :
                        getString(R.string.ShowMsg_Fail));
                break;

            case Reset:
                lgUtil.lgShowMsg(this,res == 0 ? getString(R.string.ShowMsg_RestoreSetSuccess) :
                        getString(R.string.ShowMsg_Fail));
                break;

            default:
                // Returning here leaves the loading dialog open for any other command's result.
                return;
        }
        mDialog.close();
        finish();
    }

    /**
     * This screen takes no action on stream frames, connection or download state, or JSON
     * commands; the bodies exist for lxIpc.Callback.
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
}
