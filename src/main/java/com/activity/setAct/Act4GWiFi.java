/*
 * Shows the selected device's 4G status (signal level, provider, ICCID, phone number) and its
 * Wi-Fi SSID and password, and lets the user change the phone number, SSID and password. Every
 * value is read from the lxIpc held in the shared lxManager, and each read first checks that it is
 * not null. Tapping an editable row opens an input dialog prefilled with the current value. A
 * successful commit sends the value through the lxIpc setter and shows a 15 s loading dialog. The
 * device's reply in onlxCmdCbk then closes it, shows the result and finishes the screen. Listeners
 * are attached in onResume and cleared in onPause, so replies and taps reach this screen only
 * while it is in the foreground.
 */
package com.activity.setAct;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Act4GWiFi extends lgBaseActivity implements lxTopView.Callback, lxDialog.Callback, lxSetItem.Callback, lxIpc.Callback
{
    private final static String TAG = "Act4GWiFi";

    /**
     * Style flags passed to lxSetItem.setType: the signal row uses Marks_S, provider, ICCID and
     * SSID use Marks_T, and phone and password use Marks_TI.
     */
    private final static int Marks_T = 0x02;                    /* 上下 */
    private final static int Marks_B = 0x10;
    private final static int Marks_S = 0x20;                    /* 样式 */
    private final static int Marks_ITI = 0x07;
    private final static int Marks_TI = 0x06;

    /**
     * Fraction of the screen height given to the top bar in lgSetLayoutPort.
     */
    private final static float TVHSl = 0.11f;
    private final static float IndSl = 0.025f;
    /* Dialog */
    private final static int eDialogMsgSeting = 100;            /* wifi 设置 */
    private final static int eDialogMsg4GPhone = 101;           /* 目标设备手机号 */
    private final static int eDialogMsgWiFiPwd = 102;           /* 连接WiFi 密码 */
    private final static int eDialogMsgWiFiSsid = 103;          /* 连接WiFi 名称*/
    /* Uid */
    private final static int eUid4GState = 1;
    private final static int eUid4GServer = 2;
    private final static int eUid4GIccId = 3;
    private final static int eUid4GPhone = 4;
    private final static int eUidWiFiSsid = 5;
    private final static int eUidWiFiPwd = 6;

    /**
     * Shared manager; its mIpc is the current device and may be null, so every method here checks
     * it before use.
     */
    private lxManager IpcMange = lxManager.getInstance();
    /* TopView */
    private lxTopView TopView = null;
    /* Lable */
    private TextView _4GInFo = null;
    private lxSetItem _4GState = null;                          /* 4G 状态 ,信号强度 */
    private lxSetItem _4GServer = null;                         /* 4G 网络服务商 */
    private lxSetItem _4GIccId = null;                          /* 4G ICCID */
    private lxSetItem _4GPhone = null;                          /* 4G 手机号 */
    private TextView WiFiInFo = null;
    private lxSetItem WiFiSsid = null;
    private lxSetItem WiFiPwd = null;

    /**
     * Signal icons indexed by 4G state 0 to 4; set4GState maps any other state to index 0.
     */
    private int[] _4GSts = {R.mipmap.equipment_signal_0,
                            R.mipmap.equipment_signal_1,
                            R.mipmap.equipment_signal_2,
                            R.mipmap.equipment_signal_3,
                            R.mipmap.equipment_signal_4 };
    /**
     * One shared dialog instance serves the input, loading and timeout flows; onStop closes it so
     * it does not stay over the next screen.
     */
    private lxDialog mDialog = lxDialog.getInstance();


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null)
        {
            // Replaces the stored intent so later getIntent calls see the newest one when this
            // instance is reused.
            setIntent(intent);
        }
        if (IpcMange.mIpc != null)
        {
            // A reused instance skips onCreate, so the rows are refreshed here from the current
            // device.
            UpdataUi(IpcMange.mIpc);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Positions are absolute pixels derived from the current display metrics, so they must be
        // recomputed after rotation.
        lgSetLayout();

        boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG, "onConfigurationChanged: " + isPort);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_4gwifi);
        // Registers this activity in the application's list; onDestroy pairs it with
        // finishActivity.
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);
        /* Find */
        lgFindView();
        // Must run after lgFindView, because layout writes to the views it looks up.
        lgSetLayout();
        if (IpcMange.mIpc != null)
        {
            UpdataUi(IpcMange.mIpc);
        }
    }

    @Override
    public void onBackPressed() {
        onReturnBtn();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (IpcMange.mIpc != null)
        {
            // Routes command replies to onlxCmdCbk while this screen is in front.
            IpcMange.mIpc.Interface = this;
        }
        TopView.Interface = this;
        // Only these three rows get a click listener, so only they can open an edit dialog.
        _4GPhone.setInterface(this);
        WiFiSsid.setInterface(this);
        WiFiPwd.setInterface(this);
        Log.i(TAG ,"onResume: ");
   }

    @Override
    protected void onPause()
    {
        // Listeners are cleared before super.onPause so that a late command reply or tap cannot
        // close or finish a screen that is no longer visible.
        TopView.Interface = null;
        if (IpcMange.mIpc != null)
        {
            IpcMange.mIpc.Interface = null;
        }
        _4GPhone.setInterface(null);
        WiFiSsid.setInterface(null);
        WiFiPwd.setInterface(null);
        super.onPause();
        Log.i(TAG ,"onPause: ");
    }

    @Override
    protected void onStop()
    {
        mDialog.close();
        super.onStop();
        Log.i(TAG ,"onStop: ");
    }

    @Override
    protected void onDestroy() {
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
        Log.d(TAG ,"onDestroy: ");
    }

    /** Find Viws and Set Text ! */
    private void lgFindView()
    {
        TopView = findViewById(R.id.Act4GWiFiTopView);
        TopView.setTitle(getString(R.string.SetUpLText_4GInFo));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);
        _4GInFo = findViewById(R.id.Act4GInFo);
        _4GState = findViewById(R.id.Act4GState);
        _4GServer = findViewById(R.id.Act4GServer);
        _4GIccId = findViewById(R.id.Act4GIccId);
        _4GPhone = findViewById(R.id.Act4GPhone);

        WiFiInFo = findViewById(R.id.ActWiFiInFo);
        WiFiSsid = findViewById(R.id.ActWiFiSsid);
        WiFiPwd = findViewById(R.id.ActWiFiPwd);

        // Each row gets its uid, its style flag, -1 and its label; the uid is what
        // onlxSetItemCallback switches on.
        _4GState.setType(eUid4GState, Marks_S, -1, getString(R.string._4GWiFi_4GState));
        _4GServer.setType(eUid4GServer, Marks_T, -1, getString(R.string._4GWiFi_4GServer));
        _4GIccId.setType(eUid4GIccId, Marks_T, -1, getString(R.string._4GWiFi_4GIccId));
        _4GPhone.setType(eUid4GPhone, Marks_TI, -1, getString(R.string._4GWiFi_4GPhone));
        WiFiSsid.setType(eUidWiFiSsid, Marks_T, -1, getString(R.string._4GWiFi_WiFiSsid));
        WiFiPwd.setType(eUidWiFiPwd, Marks_TI, -1, getString(R.string._4GWiFi_WiFiPwd));
    }

    /** 设置信号强度图片和点样式 */
    private void set4GState(lxSetItem item, int sts)
    {
        if (item == null)
        {
            return;
        }
        // An out-of-range state shows the zero-signal icon; for example, a state of 7 or -1 gives
        // index 0.
        if (sts < 0 || sts >= _4GSts.length)
        {
            sts = 0;
        }
        item.getStImg().setImageResource(_4GSts[sts]);
        // Padding scales with the row height: a row 80 px tall gives PadY 20, so the icon gets 40
        // px on the left and 20 px above and below.
        float rSl = 0.25f;
        int PadY = (int)(item.getH() * rSl);
        item.getStImg().setPadding(PadY * 2, PadY, 0, PadY);
    }

    /** 更新显示 */
    private void UpdataUi(lxIpc Ipc)
    {
        if (Ipc == null)
        {
            return ;
        }
        // Copies the device's cached 4G and Wi-Fi values into the rows; the password row shows the
        // stored ApPwd as given.
        set4GState(_4GState, Ipc.m4GInFo.state);
        _4GServer.setRText(Ipc.m4GInFo.service);
        _4GIccId.setRText(Ipc.m4GInFo.ICCID);
        _4GPhone.setRText(Ipc.m4GInFo.phoneNum);
        Log.d(TAG, "UpdataUi: " + Ipc.m4GInFo.phoneNum);

        WiFiSsid.setRText(Ipc.mWiFi.ApSsid);
        WiFiPwd.setRText(Ipc.mWiFi.ApPwd);
    }

    /** 设置布局大小 */
    private void lgSetLayout()
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Picks the layout by current orientation; both branches end up in the portrait layout.
        if (isPort == true)
        {
            lgSetLayoutPort(dm);
        }
        else
        {
            lgSetLayoutLand(dm);
        }
    }
    private void lgSetLayoutPort(DisplayMetrics dm)
    {
        boolean mHasNotchInScreen = lgUtil.isNotchScreen(this);
        float mSetBarHeight = lgUtil.getBarHeight(this);

        float ScreenW = dm.widthPixels;
        // On notched screens the bar height is added to heightPixels, so the proportions below use
        // the full screen height.
        float ScreenH = mHasNotchInScreen == false ? dm.heightPixels : dm.heightPixels + mSetBarHeight;

        // With ScreenH 2000 the top bar is 220 px tall, the section label is 132 px, and LPadX is
        // 132*80/140 ≈ 75.4, leaving a label width of 1080 - 150.9 ≈ 929 on a 1080 px wide screen.
        float TVH = ScreenH * TVHSl;

        float SettingIH = Math.min(ScreenH * 0.4f, ScreenW * 0.7f);

        lgUtil.setViewFLayout(0, 0, ScreenW, TVH, TopView);

        /* _4GInFo */
        float LabH = TVH * 0.6f;
        float LPadX = LabH * 80.0f / 140.0f;
        float LabW = ScreenW - LPadX * 2.0f;
        float LabX = LPadX;
        float LabY = TVH;
        lgUtil.setViewFLayout(LabX, LabY, LabW, LabH, _4GInFo);

        /* _4GState */
        float SetItH =  LabH;
        float SetItW = ScreenW;
        float SetItX = 0.0f;
        // Rows stack directly under the label, each one label-height tall; SetItY accumulates by
        // one row height per view, so the order of these calls fixes the on-screen order.
        float SetItY = LabY + LabH;
        lgUtil.setViewFLayout(SetItX, SetItY, SetItW, SetItH, _4GState);

        /* _4GServer */
        SetItY = SetItY + SetItH;
        lgUtil.setViewFLayout(SetItX, SetItY, SetItW, SetItH, _4GServer);

        /* _4GIccId */
        SetItY = SetItY + SetItH;
        lgUtil.setViewFLayout(SetItX, SetItY, SetItW, SetItH, _4GIccId);

        /* _4GPhone */
        SetItY = SetItY + SetItH;
        lgUtil.setViewFLayout(SetItX, SetItY, SetItW, SetItH, _4GPhone);
        // The bottom divider is hidden on the last row of each group (phone for 4G, password for
        // Wi-Fi).
        _4GPhone.HidBLine(true);

        /* WiFiInFo */
        SetItY = SetItY + SetItH;
        // The Wi-Fi header reuses the label's inset X and width but takes the running row Y and
        // row height.
        lgUtil.setViewFLayout(LabX, SetItY, LabW, SetItH, WiFiInFo);

        /* WiFiSsid */
        SetItY = SetItY + SetItH;
        lgUtil.setViewFLayout(SetItX, SetItY, SetItW, SetItH, WiFiSsid);

        /* WiFiPwd */
        SetItY = SetItY + SetItH;
        lgUtil.setViewFLayout(SetItX, SetItY, SetItW, SetItH, WiFiPwd);
        WiFiPwd.HidBLine(true);

        // Header text is one third of the row height, for example 132 px rows give 44 px text.
        _4GInFo.setTextSize(TypedValue.COMPLEX_UNIT_PX, SetItH / 3.0f);
        WiFiInFo.setTextSize(TypedValue.COMPLEX_UNIT_PX, SetItH / 3.0f);
    }
    /**
     * Landscape uses the same portrait arrangement, computed from the current metrics.
     */
    private void lgSetLayoutLand(DisplayMetrics dm)
    {
        float ScreenW = dm.widthPixels;
        float ScreenH = dm.heightPixels;
        float Mx = Math.min(ScreenH / 8, 150);
        lgSetLayoutPort(dm);
    }

    /** lxDialog Interface */
    @Override
    public void onlxDialogCancel(int uid)
    {

    }
    @Override
    public void onlxDialogCommit(int uid)
    {
        // ret stays -1 for uids without a send step, so they fall through to close.
        int ret = -1;
        switch (uid)
        {
            // Commit on the loading dialog sends nothing and just closes it at the end.
            case eDialogMsgSeting:
            {

            }break;
            case eDialogMsg4GPhone:
            {
                String Phone = null;
                List<String> strs = mDialog.getIptStrs();
                // Only the first input field is used; an empty or null list sends null to the
                // setter.
                if (strs != null && strs.size() >= 1)
                {
                    Phone = strs.get(0);
                }
                // A positive return means the request was sent; no device counts as -1, which is a
                // failure.
                ret = IpcMange.mIpc != null ? IpcMange.mIpc.set4GPhone(Phone) : -1;
                if (ret > 0)
                {
                    mDialog.showLoad(this, this, eDialogMsgSeting, 15000, getString(R.string.ShowMsg_Setting));
                    // Returning skips the close below, so the loading dialog stays up until
                    // onlxCmdCbk or the 15 s timeout closes it.
                    return ;
                }
                else
                {
                    // On failure the toast is shown, and the break leads to mDialog.close, which
                    // dismisses the input dialog.
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
                }
            }break;
            case eDialogMsgWiFiPwd:
            {
                String Pwd = null;
                List<String> strs = mDialog.getIptStrs();
                if (strs != null && strs.size() >= 1)
                {
                    Pwd = strs.get(0);
                }
                ret = IpcMange.mIpc != null ? IpcMange.mIpc.setWiFiPwd(Pwd) : -1;
                if (ret > 0)
                {
                    mDialog.showLoad(this, this, eDialogMsgSeting, 15000, getString(R.string.ShowMsg_Setting));
                    return ;
                }
                else
                {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
                }
            }break;
            case eDialogMsgWiFiSsid:
            {
                String Ssid = null;
                List<String> strs = mDialog.getIptStrs();
                if (strs != null && strs.size() >= 1)
                {
                    Ssid = strs.get(0);
                }
                ret = IpcMange.mIpc != null ? IpcMange.mIpc.setWiFiSsid(Ssid) : -1;
                if (ret > 0)
                {
                    mDialog.showLoad(this, this, eDialogMsgSeting, 15000, getString(R.string.ShowMsg_Setting));
                    return ;
                }
                else
                {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
                }
            }break;
            default:break;
        }
        mDialog.close();
    }
    @Override
    public void onlxDialogDismiss(int uid)
    {

    }
    @Override
    public void onlxDialotChose(int uid, Map.Entry<String, Integer> entry)
    {

    }
    /**
     * Fires when the 15 s loading period passes without a reply; the dialog is closed and no
     * message is shown.
     */
    @Override
    public void onlxDialogTimeOut(int uid)
    {
        mDialog.close();
    }

    /** lxTopView Interface */
    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type style)
    {
        if (style == lxTopView.Type.Left)
        {
            onReturnBtn();
        }
    }
    private void onReturnBtn()
    {
        finish();
    }

    /** SetItem */
    @Override
    public void onlxSetItemCallback(lxSetItem item) {
        // Taps are ignored when no device is selected, since each dialog is prefilled from mIpc.
        if (item == null || IpcMange.mIpc == null)
        {
            return ;
        }
        switch (item.getUid())
        {
            case eUid4GPhone:
            {
                List<lxDialog.IptInFo> Infos = new ArrayList<>();
                // The PHONE input type is prefilled with the current number; committing goes to
                // the eDialogMsg4GPhone case.
                Infos.add(new lxDialog.IptInFo(lgInputView.Type.PHONE, getString(R.string.lgDIptHint_PlsIpt4GPhone), IpcMange.mIpc.m4GInFo.phoneNum));
                mDialog.showIpt(this,this, eDialogMsg4GPhone, getString(R.string.lgDTitle_Change4GPhone),
                        Infos);
            }break;
            case eUidWiFiSsid:
            {
                List<lxDialog.IptInFo> Infos = new ArrayList<>();
                Infos.add(new lxDialog.IptInFo(lgInputView.Type.TEXT, getString(R.string.lgDIptHint_PlsIptWiFiName), IpcMange.mIpc.mWiFi.ApSsid));
                mDialog.showIpt(this, this, eDialogMsgWiFiSsid, getString(R.string.lgDTitle_ChangeWiFiSsid),
                        Infos);
            }break;
            case eUidWiFiPwd:
            {
                List<lxDialog.IptInFo> Infos = new ArrayList<>();
                // The password input uses the PASW type and is prefilled with the stored AP
                // password.
                Infos.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_PlsIptWiFiPwd), IpcMange.mIpc.mWiFi.ApPwd));
                mDialog.showIpt(this, this, eDialogMsgWiFiPwd, getString(R.string.lgDTitle_ChangeWiFiPwd),
                        Infos);
            }break;
            default:break;
        }
    }

    /** Ipc Interface */
    @Override
    public void onlxCntStateCbk(lxIpc ipc, int State)
    {

    }
    @Override
    public void onlxDlStateCbk(lxIpc ipc, int state, lxIpc.lxDlState dlState)
    {

    }
    @Override
    public void onlxStreamCbk(lxIpc ipc, lxIpc.lxFrameInFo info)
    {

    }
    @Override
    public void onJsonCmdCallback(lxIpc ipc, JSONObject mJson)
    {

    }
    @Override
    public void onlxCmdCbk(lxIpc Ipc, int CmdResoult, lxIpc.Cmd.Cid Cid)
    {
        // Both the 4G and the Wi-Fi replies close the loading dialog, report success only when
        // CmdResoult is 0, and finish the screen either way.
        switch (Cid)
        {
            case Set4GInFo:
            {
                mDialog.close();
                lgUtil.lgShowMsg(this, CmdResoult == 0 ? getString(R.string.ShowMsg_SyncTimeSuccess) : getString(R.string.ShowMsg_Fail));
                finish();
            }break;
            case SetWiFi:
            {
                mDialog.close();
                lgUtil.lgShowMsg(this, CmdResoult == 0 ? getString(R.string.ShowMsg_SyncTimeSuccess) : getString(R.string.ShowMsg_Fail));
                finish();
            }break;
            default:break;
        }
    }
}
