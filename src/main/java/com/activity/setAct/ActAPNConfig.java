/*
 * Shows the device's cellular APN host, user and password, read once in onCreate from
 * ActivityHome.cloudModel, in three rows under a top bar that has a back arrow and a save label.
 * The values reach the rows through UpdataUi, which runs only when the shared lxManager has a
 * current device. The layout is computed in code from the display metrics and is recomputed on
 * rotation. OnlxTopViewBtnClick reacts only to the left button, which closes the screen. A spinner
 * dialog can be shown and hidden through showProgressDialog and hideProgressDialog.
 */
package com.activity.setAct;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.activity.ActivityHome;
import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;

public class ActAPNConfig extends lgBaseActivity implements lxTopView.Callback
{
    private final static String TAG = "ActAPNConfig";

    /**
     * Style flags passed to lxSetItem.setType; all three APN rows use Marks_TI.
     */
    private final static int Marks_T = 0x02;                    /* 上下 */
    private final static int Marks_B = 0x10;
    private final static int Marks_S = 0x20;                    /* 样式 */
    private final static int Marks_ITI = 0x07;
    private final static int Marks_TI = 0x06;

    private final static float TVHSl = 0.11f;
    private final static float IndSl = 0.025f;
    /* UID */
    private final static int eUidAPN = 1;
    private final static int eUidAPNUser = 2;
    private final static int eUidAPNPwd = 3;

    public Context mContext = this;
    /**
     * Created on the first showProgressDialog call and reused after that.
     */
    private ProgressDialog hudDialog;
    private lxManager IpcMange = lxManager.getInstance();
    /* TopView */
    private lxTopView TopView = null;
    /* Lable */
    private TextView _secTitle1 = null;
    private TextView _secTitle2 = null;
    private TextView _secTitle3 = null;
    /* SetItem */
    private lxSetItem _apnService = null;
    private lxSetItem _apnUser = null;
    private lxSetItem _apnPwd = null;

    /**
     * These hold the cloud values read in onCreate; UpdataUi shows them, so they must be filled
     * before UpdataUi runs.
     */
    private String _apnServerStr = null;
    private String _apnUserStr = null;
    private String _apnPwdStr = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        lgSetLayout();

        boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG, "onConfigurationChanged: " + isPort);
    }

    //显示提示加载框
    public void showProgressDialog(int resourceId)
    {
        if (hudDialog == null)
        {
            hudDialog = new ProgressDialog(this);
            hudDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//圆形
        }
        // If the dialog is already showing, the message is left as it was, so a second call with
        // another resource id keeps the first text.
        if(!hudDialog.isShowing())
        {
            hudDialog.setMessage(getString(resourceId));
            // Not cancelable, so Back does not dismiss it; only hideProgressDialog closes it.
            hudDialog.setCancelable(false);
            hudDialog.show();
        }
    }

    public void hideProgressDialog()
    {
        Log.d(TAG,".............22");
        // Does nothing if the dialog was never created or is already hidden.
        if(hudDialog != null && hudDialog.isShowing())
        {
            Log.d(TAG,".............33");
            hudDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null)
        {
            setIntent(intent);
        }
        if (IpcMange.mIpc != null)
        {
            // A reused instance refreshes the rows from the cached strings; the cloud values are
            // not read again here.
            UpdataUi(IpcMange.mIpc);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_apnconfig);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);
        /* Find */
        lgFindView();
        // Layout runs right after lgFindView, because it positions the views found there.
        lgSetLayout();

        // The three values are looked up by their APN data-point names in the home screen's cloud
        // model, and this happens before UpdataUi below reads them.
        _apnServerStr = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNHostDPName);
        _apnUserStr = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNUserDPName);
        _apnPwdStr = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNPasswordDPName);

        // With no current device the rows are left without values.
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

        // Only the top bar listener is attached here; onPause also clears the three rows'
        // listeners.
        TopView.Interface = this;

        Log.i(TAG ,"onResume: ");
   }

    @Override
    protected void onPause()
    {
        TopView.Interface = null;
        _apnService.setInterface(null);
        _apnUser.setInterface(null);
        _apnPwd.setInterface(null);
        super.onPause();
        Log.i(TAG ,"onPause: ");
    }

    @Override
    protected void onStop()
    {
       super.onStop();
        Log.i(TAG ,"onStop: ");
    }

    @Override
    protected void onDestroy()
    {
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
        Log.d(TAG ,"onDestroy: ");
    }

    /** Find Viws and Set Text ! */
    private void lgFindView()
    {
        TopView = findViewById(R.id.ActAPNConfigTopView);
        TopView.setTitle(getString(R.string.lu_setting_config_apn));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);
        TopView.setRightText(getString(R.string.SetTime_SaveBtn));
        _apnService = findViewById(R.id.APNServer);
        _apnUser = findViewById(R.id.APNUser);
        _apnPwd = findViewById(R.id.APNPwd);

        _apnService.setType(eUidAPN, Marks_TI, -1, "APN");
        _apnUser.setType(eUidAPNUser, Marks_TI, -1, getString(R.string.lu_setting_apn_apn_user));
        _apnPwd.setType(eUidAPNPwd, Marks_TI, -1, getString(R.string.lu_setting_apn_apn_pwd));
    }

    /** 更新显示 */
    private void UpdataUi(lxIpc Ipc)
    {
        if (Ipc == null)
        {
            return ;
        }

        _apnService.setRText(_apnServerStr);
        _apnUser.setRText(_apnUserStr);
        _apnPwd.setRText(_apnPwdStr);
        // Security is turned off on all three rows, so the password row also shows plain text.
        _apnService.setRTextSecurity(false);
        _apnUser.setRTextSecurity(false);
        _apnPwd.setRTextSecurity(false);
    }

    /** 设置布局大小 */
    private void lgSetLayout()
    {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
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
        float ScreenH = mHasNotchInScreen == false ? dm.heightPixels : dm.heightPixels + mSetBarHeight;

        // Top bar takes 11% of the screen height, for example 220 px on a 2000 px screen.
        float TVH = ScreenH * TVHSl;

        float SettingIH = Math.min(ScreenH * 0.4f, ScreenW * 0.7f);

        /* TopView */
        lgUtil.setViewFLayout(0, 0, ScreenW, TVH, TopView);

        // The row height comes from lgUtil.scaledWidth with 89 and the screen width; the side
        // inset is 80/140 of it, so a 140 px row gives an 80 px inset.
        float IptH = lgUtil.scaledWidth(ScreenW, 89.0f);
        float LPadX = IptH * 80.0f / 140.0f;
        /* _secTitle2 */
        float SecTitleH = 20.0f;
        float SecTitleW = ScreenW - LPadX * 2.0f;
        float SecTitleX = LPadX;
        float SecTitleY = TVH;
        lgUtil.setViewFLayout(SecTitleX, SecTitleY, SecTitleW, SecTitleH, _secTitle2);
        /* _apnService */
        float IptW = ScreenW;
        float IptX = 0.0f;
        float IptY = SecTitleY + SecTitleH;
        lgUtil.setViewFLayout(IptX, IptY, IptW, IptH, _apnService);
        /* _apnUser */
        IptY = IptY + IptH;
        lgUtil.setViewFLayout(IptX, IptY, IptW, IptH, _apnUser);
        /* _apnPwd */
        IptY = IptY + IptH;
        lgUtil.setViewFLayout(IptX, IptY, IptW, IptH, _apnPwd);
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

    /** lxTopView Interface */
    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type style)
    {
        // Only the left arrow is handled; it closes the screen just as Back does.
        if (style == lxTopView.Type.Left)
        {
            onReturnBtn();
        }
    }
    private void onReturnBtn()
    {
        finish();
    }

}
