/*
 * Runs the add-device screen: it lays out the device id, name, password, phone and country-code
 * fields from screen-size ratios, and on submit registers the device with lxManager. The caller
 * fills the public static fields (devid, imei, serverAddr, lanRealPwd, hasPwd, defaultAlias,
 * configModel) before launching, and onCreate and the submit handler read them. With no serverAddr
 * the typed password is checked locally against lanRealPwd. Otherwise a loading dialog is shown, a
 * worker thread asks the cloud for the device password, and the result returns to the UI thread.
 * Both paths end in AddIpc2List, which closes the dialog and goes back to ActivityHome.
 */
package com.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.MD5Util;
import com.lgUtil.lgUtil;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxTopView;

import java.util.Map;

import org.json.JSONObject;

public class ActivityAddDev extends lgBaseActivity implements lxTopView.Callback, lxDialog.Callback {

    private static final String TAG = "ActivityAddDev";

    /**
     * Only onlxDialogTimeOut compares against this id, so a timeout callback carrying any other id
     * is ignored.
     */
    private static final int eDialogMsgTimeOut = 100;
    
    /**
     * The shown code only reads these statics, never writes them, so they keep whatever the
     * launching code set until it sets them again.
     */
    public static String devid;
    public static String imei;
    public static String serverAddr;
    /**
     * Compared with equals against the hashed password on the LAN path, so it must hold the value
     * in the same form that MD5Util.MD5D produces.
     */
    public static String lanRealPwd;
    public static boolean hasPwd = true;
    public static String defaultAlias="";


    /**
     * Dereferenced in onCreate and in the cloud callback whenever the OEM check matches, so it
     * must be non-null for that OEM.
     */
    public static lxIpc.lxCloudConfigModel configModel;

    private Context mCtx  = this;

    private lxTopView TopView = null;

    private ImageView MainImg = null;


    private FrameLayout IptView = null;

    private TextView DevidText = null;
    private lgInputView DevidIpt = null;

    private TextView DevNText = null;
    private lgInputView DevNIpt = null;

    private TextView PwdText = null;
    private lgInputView PwdIpt = null;

    private TextView PhoneText = null;
    private lgInputView PhoneIpt = null;

    private TextView PhoneCodeText = null;
    private lgInputView PhoneCodeIpt = null;

    private TextView SubmitBtn = null;


    /**
     * Share of the screen height given to the top bar: a height of 1334 px gives 1334*0.110 =
     * 146.74 px.
     */
    public static final float TVHSl = 0.110f;

    public static final float IndSl = 0.025f;




    private lxDialog mDialog = lxDialog.getInstance();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean flag = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG, "onConfigurationChanged: "+flag);

        // Re-runs the layout before handing the change to the superclass.
        lgSetLayout();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent();



        // Keeps the screen on and lets the window turn the screen on and show over the lock
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_adddev);
        // Registered with the application here and removed again in onDestroy, so the two calls
        // must stay paired.
        lgApplication.getInstance().addActivity(this);

        lgUtil.setAttributes(this,true);


        DisplayMetrics dm = getResources().getDisplayMetrics();

        boolean notchScreen = lgUtil.isNotchScreen(this);
        float notchHeight = lgUtil.getBarHeight(this);


        float Swidth = dm.widthPixels;
        // On notch screens the bar height is added, so every later ratio is taken from the full
        // physical height, not just the usable area.
        float Sheight = dm.heightPixels + (notchScreen?notchHeight:0);
        float tvh = Sheight*TVHSl;
        // Height left under the top bar, used to centre MainImg vertically.
        float hwh = Sheight-tvh;


        TopView = (lxTopView)findViewById(R.id.ActAddDevTopView);
        TopView.setTitle(getResources().getString(R.string.HDevList_AddBtnText));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);
        TopView.setRightImage(R.mipmap.qr_code_nor);
        lgUtil.setViewFLayout(0,0,Swidth,tvh,TopView);

        MainImg = (ImageView)findViewById(R.id.ActAddDevMainImg);

        IptView = (FrameLayout)findViewById(R.id.ActAddDevIptView);

        DevNText = (TextView)findViewById(R.id.ActAddDevNameText);
        DevNIpt = (lgInputView)findViewById(R.id.ActAddDevNameIpt);

        DevidText = (TextView)findViewById(R.id.ActAddDevidText);
        DevidIpt = (lgInputView)findViewById(R.id.ActAddDevidIpt);

        PwdText = (TextView)findViewById(R.id.ActAddDevPwdText);
        PwdIpt = (lgInputView)findViewById(R.id.ActAddDevPwdIpt);

        PhoneText = (TextView)findViewById(R.id.ActAddDevPheText);
        PhoneIpt = (lgInputView)findViewById(R.id.ActAddDevPheIpt);

        PhoneCodeText = (TextView)findViewById(R.id.ActAddDevCodeText);
        PhoneCodeIpt = (lgInputView)findViewById(R.id.ActAddDevCodeIpt);

        SubmitBtn = (TextView)findViewById(R.id.ActAddDevSubmitBtn);

        DevNIpt.setIptType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // Fractions of screen height and width: for a 1334 x 760 screen, imgw = 1334*160/680 =
        // 313.9, iptViewH = 1334*367/667 = 734, itmh = 734/8 = 91.75 and itmw = 760*300/380 = 600.
        float msl = 160f/680f;
        float tiem = ((float)367/667);
        float txw = 300f;
        float maxw = 380f;


        float imgw = Sheight*msl;
        float iptViewH = Sheight*tiem;
        float itmh = iptViewH/8;
        float itmw = Swidth*txw/maxw;

        // The input panel is anchored to the bottom of the screen; the +1 pushes it one pixel
        // lower.
        lgUtil.setViewFLayout(0,Sheight-iptViewH+1,Swidth,iptViewH,IptView);

        ///如果是自家则有隐私查询
        if(lgUtil.g_current_oem == lgUtil.g_oem_wellebex){
            // For this OEM the phone and country-code rows are shown, the panel grows to
            // 1334*607/667 = 1214 px and sits right under the top bar, and row height becomes
            // 1334*50/667 = 100 px.
            PhoneText.setVisibility(View.VISIBLE);
            PhoneIpt.setVisibility(View.VISIBLE);

            PhoneCodeText.setVisibility(View.VISIBLE);
            PhoneCodeIpt.setVisibility(View.VISIBLE);

            tiem = ((float)607/667);
            iptViewH = Sheight*tiem;
            itmh = Sheight*50/667;

            lgUtil.setViewFLayout(0,tvh,Swidth,iptViewH,IptView);

            // A zero width removes the main image from this OEM's layout.
            msl = 0;

            imgw = Sheight*msl;

        }

        // Label height is 80 percent of a row; it also sets the y step after each label.
        float iptH = itmh*0.80f;

        // Centres the image horizontally and centres it vertically in the space left by the top
        // bar and input panel: with the numbers above, y = (1187.26-313.88-734)/2+146.74 = 216.43.
        lgUtil.setViewFLayout((Swidth-imgw)/2, (hwh-imgw-iptViewH)/2+tvh, imgw,imgw, MainImg);


        // each label is iptH high; each input starts right under its label and the next label follows after itmh*0.75
        float gap = itmh*0.75f;
        // Positions from here on are relative to IptView, since these views are inside it.
        float y = 0;

        lgUtil.setViewFLayout((Swidth-itmw)/2, y, itmw, iptH, DevidText);
        y += iptH;
        lgUtil.setViewFLayout((Swidth-itmw)/2, y, itmw, itmh, DevidIpt);
        y += gap;

        lgUtil.setViewFLayout((Swidth-itmw)/2, y, itmw, iptH, DevNText);
        y += iptH;
        lgUtil.setViewFLayout((Swidth-itmw)/2, y, itmw, itmh, DevNIpt);
        y += gap;

        lgUtil.setViewFLayout((Swidth-itmw)/2, y, itmw, iptH, PwdText);
        y += iptH;
        lgUtil.setViewFLayout((Swidth-itmw)/2, y, itmw, itmh, PwdIpt);
        y += gap;



        // For this OEM the country-code row comes before the phone row, and the submit button is
        // placed two row heights below the phone input.
        if(lgUtil.g_current_oem == lgUtil.g_oem_wellebex) {

            lgUtil.setViewFLayout((Swidth - itmw) / 2, y, itmw, iptH, PhoneCodeText);
            y += iptH;
            lgUtil.setViewFLayout((Swidth - itmw) / 2, y, itmw, itmh, PhoneCodeIpt);
            y += gap;

            lgUtil.setViewFLayout((Swidth - itmw) / 2, y, itmw, iptH, PhoneText);
            y += iptH;
            lgUtil.setViewFLayout((Swidth - itmw) / 2, y, itmw, itmh, PhoneIpt);

            float subw = itmw*0.98f;

            float subh = itmh*0.9f;

            lgUtil.setViewFLayout((Swidth-subw)/2, y+itmh*2, subw, subh, SubmitBtn);


        }else{
            // Without the extra rows the submit button sits only 0.55 of a row below the phone
            // input.
            lgUtil.setViewFLayout((Swidth-itmw)/2, y, itmw, iptH, PhoneText);
            y += iptH;
            lgUtil.setViewFLayout((Swidth-itmw)/2, y, itmw, itmh, PhoneIpt);

            float subw = itmw*0.98f;

            float subh = itmh*0.9f;

            lgUtil.setViewFLayout((Swidth-subw)/2, y+itmh*0.55f, subw, subh, SubmitBtn);

        }


        // Styles the submit button with the title background colour, using half the row height as
        // the last size value.
        lgUtil.setRadius(lgUtil.getColor(this,R.color.TitleBgColor),0,0,itmh/2,SubmitBtn);


        // Indents each label by a tenth of the row height.
        DevidText.setPadding((int)(itmh*0.1f), 0, 0, 0);
        DevNText.setPadding((int)(itmh*0.1f), 0, 0, 0);
        PwdText.setPadding((int)(itmh*0.1f), 0, 0, 0);
        PhoneCodeText.setPadding((int)(itmh*0.1f), 0, 0, 0);
        PhoneText.setPadding((int)(itmh*0.1f), 0, 0, 0);


        // Quarter of the label height, passed as all four values to each field's left-image
        // setter.
        int p = (int)(iptH/4);
        // The device id field only displays the IMEI and takes no input.
        DevidIpt.setType(lgInputView.Type.ONLYSHOW,null,"");
        DevidIpt.setText(imei);

        DevNIpt.setType(lgInputView.Type.TEXT,null,getResources().getString(R.string.ActAddDev_DevNameHint));
        DevNIpt.setText(defaultAlias);


        // The label depends on whether the device already has a password to enter or needs one to
        // be set.
        PwdText.setText(getResources().getString(hasPwd?R.string.ActAddDev_IptPwd:R.string.ActAddDev_SetPwd));

        PwdIpt.setType(lgInputView.Type.TEXT,null,getResources().getString(R.string.ActAddDev_PwdHint));

        PhoneIpt.setType(lgInputView.Type.PHONE,null,getResources().getString(R.string.lu_setting_apn_country_mobile_need));

        PhoneCodeIpt.setType(lgInputView.Type.PHONE,null,getResources().getString(R.string.lu_setting_apn_country_code_need));



        DevidIpt.setLImgSrc(R.mipmap.tab_icon_she_def);
        DevidIpt.setLImg(p,p,p,p);

        DevNIpt.setLimgEnable(true);
        DevNIpt.setLImgSrc(R.mipmap.tab_icon_she_def);
        DevNIpt.setLImg(p,p,p,p);
        DevNIpt.setLimgEnable(true);


        PwdIpt.setLImgSrc(R.mipmap.set_password);
        PwdIpt.setLImg(p,p,p,p);

        PwdIpt.setLimgEnable(true);


        PhoneIpt.setLImgSrc(R.mipmap.set_password);
        PhoneIpt.setLImg(p,p,p,p);

        PhoneIpt.setLimgEnable(true);




        PhoneCodeIpt.setLImgSrc(R.mipmap.set_password);
        PhoneCodeIpt.setLImg(p,p,p,p);

        PhoneCodeIpt.setLimgEnable(true);

        // Prefills the phone and country code from the device's cloud configuration values.
        if(lgUtil.g_current_oem == lgUtil.g_oem_wellebex) {
            String mobile = configModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamMobileDPName);
            String countryCode = configModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamCountryCodeDPName);
            PhoneIpt.setText(mobile);
            PhoneCodeIpt.setText(countryCode);
        }

    }
    /**
     * Handles the submit button; the method is public and takes a View, the shape a layout onClick
     * attribute needs.
     */
    public void OnActAddDevSubmitBtnClick(View view){

        Log.d(TAG, "OnActAddDevSubmitBtnClick: "+DevNIpt.getText());

        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before any dialog or message appears.
        mInputMethodManager.hideSoftInputFromWindow(DevNIpt.getWindowToken(), 0);


        // An empty name falls back to the IMEI.
        String devname = ((DevNIpt.getText().length()==0)?imei:DevNIpt.getText());

        // A non-empty password is passed through MD5Util.MD5D; an empty one is kept as the empty
        // string.
        String pwd = (PwdIpt.getText().length()>0)?MD5Util.MD5D(PwdIpt.getText()):PwdIpt.getText();


        String mobile = PhoneIpt.getText();

        String countryCode = PhoneCodeIpt.getText();


        // No server address means a LAN device: it is added only when the password matches
        // lanRealPwd, no loading dialog is shown, and the method returns without contacting the
        // cloud.
        if(serverAddr==null){
            ///局域网设备禁止随便添加 必须验证
            if(lanRealPwd.equals(pwd)){
                lxIpc ipc = new lxIpc(mCtx,devid,imei,pwd,devname,null,null,false);
                lxManager.getInstance().AddDev(mCtx,ipc);
                AddIpc2List(ipc);
            }else{
                lgUtil.lgShowMsg(mCtx,getResources().getString(R.string.ShowMsg_IptPwdErr));
            }

            return;
        }

        ///支持云端 提示等待
        mDialog.showLoad(this,null,0,18000L,null);

        String alias = devname;

        // The cloud request runs off the UI thread, and every UI change in its callback goes back
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                lxIpc.Cloud.getCloudPasswordByIMEI(imei, serverAddr, new HttpRequest.RequestCbk() {
                    @Override
                    public void onHttpRequestCbk(Object sender, String json) {

                        // An empty reply closes the dialog and reports a network error instead of
                        // trying to parse it.
                        if(TextUtils.isEmpty(json)){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.close();
                                    lgUtil.lgShowMsg(mCtx,getResources().getString(R.string.lu_net_error));
                                }
                            });
                            return;
                        }
                        Log.d(TAG, "onHttpRequestCbk");
                        try {
                            JSONObject jobj = new JSONObject(json);
                            // getInt and getString throw when a key is missing or of the wrong
                            // type, which lands in the catch below and shows the network error.
                            int retcode = jobj.getInt("retCode");
                            jobj.getString("message");
                            String cmdpwd = jobj.getString("data");
                            // Success needs both retCode 0 and a returned data string equal to the
                            // hashed password; anything else closes the dialog and reports a wrong
                            // password.
                            if(retcode==0&&cmdpwd.equals(pwd)){
                                // The name update and config push run on this callback's thread
                                // before the device is added on the UI thread.
                                lxIpc.Cloud.setDevicename(alias,devid,serverAddr);
                                if(lgUtil.g_current_oem == lgUtil.g_oem_wellebex) {
                                    //如果是自家的 需要自动下发查询处理
                                    configModel.updateValueForDPName(mobile,lxIpc.lxCloudConfigModel.SuntekCamMobileDPName);
                                    configModel.updateValueForDPName(countryCode,lxIpc.lxCloudConfigModel.SuntekCamCountryCodeDPName);
                                    // The updated phone and country-code values are written into
                                    // configModel first, so the string built here includes them.
                                    String newConfig = configModel.configStringWithPwd(pwd);
                                    lxIpc.Cloud.updateConfigParam(devid,pwd,newConfig,mobile,countryCode,serverAddr);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // AddIpc2List closes the loading dialog on this path, so
                                        // no separate close is needed.
                                        lxIpc ipc = new lxIpc(mCtx,devid,imei,pwd,alias,null,null,false);
                                        lxManager.getInstance().AddDev(mCtx,ipc);
                                        AddIpc2List(ipc);
                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDialog.close();
                                        lgUtil.lgShowMsg(mCtx,getResources().getString(R.string.ShowMsg_IptPwdErr));
                                    }
                                });

                            }

                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.close();
                                    lgUtil.lgShowMsg(mCtx,getResources().getString(R.string.lu_net_error));
                                }
                            });
                        }

                    }
                });
            }
        }).start();

    }
    @Override
    public void onBackPressed(){
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The top bar gets this activity as its Interface only between resume and pause, so
        // OnlxTopViewBtnClick is reached only while the screen is in the foreground.
        TopView.Interface = this;
        Log.w(TAG, "界面 onResume");
    }
    @Override
    protected void onPause() {
        TopView.Interface = null;
        super.onPause();
        Log.w(TAG, "界面 onPause");
    }
    @Override
    protected void onStop() {
        Log.w(TAG, "界面 onStop");
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        Log.w(TAG, "界面 onDestroy");
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }




    private void lgSetLayout(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean flag = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Both orientations end in lgSetLayoutLand, since the portrait variant calls it directly.
        if(flag){
            lgSetLayoutPort(dm);
        }else{
            lgSetLayoutLand(dm);
        }

    }

    ///竖屏
    private void lgSetLayoutPort(DisplayMetrics dm){

        int Swidth = dm.widthPixels;
        int Sheight = dm.heightPixels;

        lgSetLayoutLand(dm);
    }
    ///横屏
    private void lgSetLayoutLand(DisplayMetrics dm){
        int Swidth = dm.widthPixels;
        int Sheight = dm.heightPixels;


        // Row height is 49/667 of the screen height, capped at 150 px.
        float ItemCellH = Math.min(Sheight*49f/667f,150f);

        float notchHeight = lgUtil.getBarHeight(this);

    }
    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type type){
        // Only the left button is handled; it closes the screen.
        if(type==lxTopView.Type.Left){
            finish();
        }
    }

    private void AddIpc2List(lxIpc ipc){
        // Flags ActivityHome that a device was added and records this device id as the last one
        // operated on, before closing the dialog and opening the home screen.
        ActivityHome.g_isAddedDev = true;

        lxManager.getInstance().lgSetLastOperateDID(mCtx,ipc.getDid());

        mDialog.close();
        lgUtil.lgShowMsg(this,getResources().getString(R.string.ShowMsg_AddDevSuccess));
        lgUtil.GotoActivity(this, ActivityHome.class,null);

    }

    @Override
    public void onlxDialogCommit(int nId) {

    }

    @Override
    public void onlxDialogCancel(int nId) {

    }

    @Override
    public void onlxDialogTimeOut(int nId) {
        // Only the timeout of the dialog with id eDialogMsgTimeOut closes the dialog and shows the
        // connection-timeout message.
        if(nId == eDialogMsgTimeOut){
            mDialog.close();
            lgUtil.lgShowMsg(this,getResources().getString(R.string.ShowMsg_CntTimeOut));
        }
    }

    @Override
    public void onlxDialotChose(int nId, Map.Entry<String, Integer> entry) {

    }

    @Override
    public void onlxDialogDismiss(int nId) {
        Log.d(TAG, "onlxDialogDismiss 消失: "+nId);
    }
}
