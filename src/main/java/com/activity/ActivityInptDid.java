/*
 * Lets the user scan or type a device identifier, checks it, and resolves it through two cloud
 * requests before opening the add-device screen. On creation the views are sized from the display
 * height and the QR scanner opens at once. A scan result in onActivityResult fills the text field
 * and calls onSubmitBtn, just as the submit button does. onSubmitBtn validates the text, shows a
 * loading dialog with a three-minute timeout, fetches server info, picks a server address from
 * userdata2, and then fetches the config. On success it writes the static fields of ActivityAddDev
 * on the UI thread and opens that screen. Click and top-bar listeners are attached in onResume and
 * cleared in onPause, so input only reaches this screen while it is in the foreground.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.MD5Util;
import com.lgUtil.lgUtil;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxTopView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.uuzuche.lib_zxing.activity.ImageUtil;
import com.uuzuche.lib_zxing.view.ViewfinderView;

import java.util.Map;

import org.json.JSONObject;

public class ActivityInptDid extends lgBaseActivity implements lxTopView.Callback , View.OnClickListener, lxDialog.Callback {

    public static final String eDidKey = "eDidKey";
    public static final String eDevTypeKey = "eDevTypeKey";

    private static final  String TAG = "ActivityInptDid";

    /**
     * Dialog ID passed to showLoad; onlxDialogTimeOut matches it to close the loader and report a
     * connection timeout.
     */
    private static final  int DialogMsgCntTimeOut    = 1;

    /**
     * Request code for the scanner launch; onActivityResult branches on it and on REQUEST_IMAGE.
     */
    private static final int REQUEST_CODE  = 100;
    private static final int REQUEST_IMAGE = 200;

    /**
     * Fractions of screen height: TVHSl sets the top bar height and IndSl the vertical gap, e.g.
     * h=2000 gives a 220 px bar and 50 px gaps.
     */
    private static final float TVHSl  = 0.11f;
    private static final float IndSl  = 0.025f;

    /**
     * Kept as a field so the anonymous HTTP callbacks and Runnables can reach the activity
     * context.
     */
    Context mCtx = this;

    private lxManager IpcMange = lxManager.getInstance();

    private lxTopView TopView = null;
    private EditText  DidEditText  = null;
    private ImageView DidEditImg   = null;
    private Button    StartAddBtn  = null;
    private Button    QrCordBtn    = null;

    /**
     * Shared dialog instance; every completion path of the cloud requests, a timeout and onDestroy
     * close it.
     */
    private lxDialog  mDialog = lxDialog.getInstance();


    private boolean CheckDid(String id){
        if (id!=null && !id.startsWith("http"))
            return true;
        return false;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the pixel layout from the new display metrics before passing the change on.
        lgSetLayout();
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged: " + (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_inptdid);
        // Registers with the application's activity list; onDestroy removes it through
        // finishActivity.
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);
        lgFindView();
        lgSetLayout();

        // Scanning is the default entry path; if the scanner returns no data, onActivityResult
        // finishes this screen.
        onQrCodeBtn();

    }

    @Override
    public void onBackPressed() {
        // Back behaves like the left top-bar button and simply finishes.
        onReturnBtn();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The top bar reports clicks through this public field, so it is set here and nulled in
        // onPause to stop callbacks while paused.
        TopView.Interface = this;
        DidEditImg.setOnClickListener(this);
        StartAddBtn.setOnClickListener(this);
        QrCordBtn.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        DidEditImg.setOnClickListener(null);
        StartAddBtn.setOnClickListener(null);
        QrCordBtn.setOnClickListener(null);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Closes the shared loader so it does not outlive this screen.
        mDialog.close();
        Log.d(TAG, "onDestroy: ");
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    private void lgFindView(){
        TopView     = findViewById(R.id.IpcAddTopView);
        TopView.setTitle(getString(R.string.ActAddDev_Title));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);
        TopView.setRightImage(R.mipmap.qr_code_nor);
        DidEditText = findViewById(R.id.IpcAddDidInputEdit);
        DidEditImg  = findViewById(R.id.IpcAddDidInputEditImg);
        StartAddBtn = findViewById(R.id.IpcAddSubmitBtn);
        QrCordBtn   = findViewById(R.id.IpcAddQrCodeBtn);
    }

    /**
     * Picks a layout by orientation, but the portrait path delegates to lgSetLayoutLand, so both
     * orientations get the same proportional layout.
     */
    private void lgSetLayout(){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isPort = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if(isPort){
            lgSetLayoutPort(dm);
        }else{
            lgSetLayoutLand(dm);
        }
    }
    private void lgSetLayoutPort(DisplayMetrics dm){
        float w = dm.widthPixels;
        float h = dm.heightPixels;

        lgSetLayoutLand(dm);
    }
    /**
     * Places every view in absolute pixels. For w=1080 and h=2000 without a notch: bar 220, gap
     * 50, edit height 149.6, button height 132. The submit button then sits at x=100, y=683.6,
     * width 880, and the QR button at y=865.6.
     */
    private void lgSetLayoutLand(DisplayMetrics dm){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        //判断是否有刘海屏
        boolean isNotchScreen = lgUtil.isNotchScreen(this);
        float statusbarH = lgUtil.getBarHeight(this);

        float w = dm.widthPixels;
        // On notched screens the status bar height is added, so all proportions use the taller
        // height.
        float h = dm.heightPixels + ( isNotchScreen ? statusbarH : 0);

        float topViewH = h * TVHSl;
        float itemInterv = h * IndSl;
        lgUtil.setViewFLayout(0, 0, w, topViewH, TopView);

        float idEditH = topViewH * 0.68f;
        float gotoBtH = topViewH * 0.6f;
        lgUtil.setViewFLayout(0, topViewH + itemInterv, w, idEditH, DidEditText);
        // The clear image is a square as tall as the edit field, right-aligned over its end.
        lgUtil.setViewFLayout(w - idEditH, topViewH + itemInterv, idEditH, idEditH, DidEditImg);

        // The submit button is placed two button heights below the edit field and inset two gaps
        // on each side.
        lgUtil.setViewFLayout(itemInterv * 2f, topViewH + idEditH + itemInterv + gotoBtH * 2f, w - ( itemInterv * 4f ), gotoBtH, StartAddBtn);
        // Corner radius is a fifth of the button height, e.g. 26.4 px for a 132 px button.
        lgUtil.setRadius(lgUtil.getColor(this, R.color.TheamColor), 0, 0, gotoBtH / 5f, StartAddBtn);

        lgUtil.setViewFLayout(itemInterv * 2f, topViewH + idEditH + itemInterv + gotoBtH * 2f + gotoBtH + itemInterv, w - ( itemInterv * 4f ), gotoBtH, QrCordBtn);
        lgUtil.setRadius(lgUtil.getColor(this, R.color.TheamColor), 0, 0, gotoBtH / 5f, QrCordBtn);

        // Right padding equals the clear image width so the typed text never runs under the image.
        DidEditText.setPadding((int)(itemInterv * 2) ,0 ,(int)idEditH, 0);
        DidEditText.setTransformationMethod(new lgInputView.lgAutoCase());
    }
    @Override
    public void onClick(View v) {
        // A null view is ignored; IDs other than the three buttons fall through without action.
        if (v == null)
            return;
        switch (v.getId()){
            case R.id.IpcAddQrCodeBtn:{
                onQrCodeBtn();
            }break;
            case R.id.IpcAddDidInputEditImg:{
                onCleanIdIptEdit();
            }break;
            case R.id.IpcAddSubmitBtn:{
                onSubmitBtn();
            }break;
        }
    }

    private void onReturnBtn(){
        finish();
    }

    private void onQrCodeBtn(){
        // These are static fields of the scanner view, set before each launch so the frame uses
        // the theme color and the custom scan line.
        ViewfinderView.innercornercolor = ContextCompat.getColor(this, R.color.TheamColor);
        ViewfinderView.scanLightDefaultRes = R.mipmap.equipment_plus_sweep_line;
        Intent intent = new Intent();
        intent.setClass(this, CaptureActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses a scanner instance already on the task stack instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE);
        // Clears any previous ID so stale text is not submitted alongside a new scan.
        DidEditText.setText(null);
    }

    private void onCleanIdIptEdit() {
        DidEditText.setText("");
    }

    private void onSubmitBtn() {
        if(DidEditText==null)
            return;
        // Hides the keyboard first so the validation messages below are visible.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(DidEditText.getWindowToken(), 0);

        String  did = DidEditText.getText().toString();

        // The empty check must come before CheckDid, which would accept an empty string.
        if ( did.equals("")) {
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_IptDevDid));
            return;
        }

        Log.d(TAG, "onSubmitBtn: " + did);
        if (!CheckDid(did)) {
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_InvalDevDid));
            return;
        }

        // Only a return of 1 means the device is already known; any other value lets the lookup
        // continue.
        if (IpcMange.lgCheckDevExsit(did) == 1) {
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_DevIsExsit));
            return;
        }

        // 根据IMEI和Password获取服务器地址
        String password = MD5Util.MD5D("123456");


        //开始显示UI
        mDialog.showLoad(this, this, DialogMsgCntTimeOut, 1000L * 60 * 3, getString(R.string.ShowMsg_Connecting));

        // The results are handled inside the callback, and every UI step there is posted with
        // runOnUiThread. Any parse failure, such as non-JSON content or a missing retCode or data,
        // falls into the catch and shows the network error.
        lxIpc.Cloud.getServerInfoByIMEI(did, password, new HttpRequest.RequestCbk() {
            @Override
            public void onHttpRequestCbk(final Object user, final String Content) {
                try {
                    JSONObject requestCbkDict = new JSONObject(Content);
                    // retCode 为 0 时成功

                    int iRet = requestCbkDict.getInt("retCode");
                    // A non-zero retCode is turned into a user message by errorFromType, and no
                    // second request is made.
                    if (iRet == 0) {
                        JSONObject data = requestCbkDict.getJSONObject("data");

                        // Each userdataN value is stored against this ID only if present; absent
                        // keys are skipped, not stored as empty.
                        if (data.has("userdata1")) {
                            lxIpc.Cloud.setUserdata(mCtx, "userdata1", data.getString("userdata1"), did);
                        }

                        String deviceType = null;
                        // userdata2 also becomes the device type used to choose the config server;
                        // without it, null is passed to serverAddressByUserData.
                        if (data.has("userdata2")) {
                            deviceType = data.getString("userdata2");
                            lxIpc.Cloud.setUserdata(mCtx, "userdata2", data.getString("userdata2"), did);
                        }

                        if (data.has("userdata3")) {
                            lxIpc.Cloud.setUserdata(mCtx, "userdata3", data.getString("userdata3"), did);
                        }

                        final String serverAddr = lxIpc.serverAddressByUserData(deviceType);
                        final String tmpDid = did;
                        // The second request goes to the address derived above and reuses the same
                        // ID and password.
                        lxIpc.Cloud.getConfigByIMEI(did, password, serverAddr, new HttpRequest.RequestCbk() {
                            @Override
                            public void onHttpRequestCbk(Object user0, String Content0) {

                                Log.d(TAG, "onHttpRequestCbk: " + Content0);
                                try {
                                    JSONObject json = new JSONObject(Content0);
                                    // A missing or non-zero retCode here shows the invalid-ID
                                    // message, while a parse exception shows the network error.
                                    if (json.has("retCode") && json.getInt("retCode") == 0) {
                                        // 获取deviceid,config等内容.

                                        JSONObject data0 = json.getJSONObject("data");
                                        final String devid = data0.getString("deviceid");
                                        final String configStr = data0.getString("config");
                                        // The name lookup runs on the callback's thread before
                                        // switching to the UI thread; a null alias later becomes
                                        // an empty string.
                                        final String alias = lxIpc.Cloud.getDeviceName(devid, serverAddr);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // ActivityAddDev reads these static fields, so all
                                                // of them must be set before GotoActivity starts it.
                                                ActivityAddDev.devid = devid;
                                                ActivityAddDev.defaultAlias = (alias == null) ? "" : alias;
                                                ActivityAddDev.imei = tmpDid;
                                                ActivityAddDev.hasPwd = true;
                                                ActivityAddDev.serverAddr = serverAddr;
                                                ActivityAddDev.configModel = new lxIpc.lxCloudConfigModel();
                                                // The model is reset before updateConfig, so the
                                                // server string is applied on top of the reset
                                                // state, not on a previous device's values.
                                                ActivityAddDev.configModel.resetConfig(mCtx);
                                                ActivityAddDev.configModel.updateConfig(configStr);
                                                lgUtil.GotoActivity(mCtx, ActivityAddDev.class, null);
                                                // Any exception from closing the loader after
                                                // navigation is swallowed.
                                                try {
                                                    mDialog.close();
                                                }catch (Exception e){}
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mDialog.close();
                                                lgUtil.lgShowMsg(mCtx, getString(R.string.ShowMsg_InvalDevDid));
                                            }
                                        });
                                    }
                                }catch (Exception e){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDialog.close();
                                            lgUtil.lgShowMsg(mCtx, getString(R.string.lu_net_error));
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.close();
                                lgUtil.lgShowMsg(mCtx, lxIpc.Cloud.errorFromType(ActivityInptDid.this, iRet));
                            }
                        });
                    }
                }catch (Exception e){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            lgUtil.lgShowMsg(mCtx, getString(R.string.lu_net_error));
                        }
                    });
                }
            }
        });

    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type Type) {

        // Right opens the scanner again, Left finishes the screen, and other types are ignored.
        switch (Type){
            case Right:{
                onQrCodeBtn();
            }break;
            case Left:{
                onReturnBtn();
            }break;
            default:break;
        }

    }

    /**
     * Switches between visible and hidden password input and sets the matching eye icon on the
     * given image.
     */
    private void setEditPwdIsShow(boolean IsShow, EditText mEdit, ImageView v){
        if(IsShow){
            mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            v.setBackgroundResource(R.mipmap.set_eye_open);
        }else {
            mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            v.setBackgroundResource(R.mipmap.set_eye_close);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner reports result_type 1 for a decoded string and 2 for a failure; type 3 leads
        // to no action.
        if (requestCode == REQUEST_CODE) {
            //处理扫描结果（在界面上显示）
            Log.w(TAG, "onActivityResult: 处理扫描结果（在界面上显示）" + (data == null) );
            // No data means the scanner was left without a result, so this screen finishes too; a
            // missing bundle just returns.
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }

                if (bundle.getInt("result_type") == 1) {
                    String resultstr = bundle.getString("result_string");
                    // A rejected result shows the scan-failed message and leaves the field empty.
                    if(!CheckDid(resultstr)){
                        lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_QRCodeFailed));
                        return;
                    }
                    if (DidEditText!=null){
                        DidEditText.setText(resultstr);
                        // A valid scan is submitted straight away, so the cloud lookup starts
                        // without a further tap.
                        onSubmitBtn();
                    }

                } else if (bundle.getInt("result_type") == 2) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_QRCodeFailed));
                }else if (bundle.getInt("result_type") == 3){
                    //图片
                }
            }else{
                onReturnBtn();
            }
        }
        else if (requestCode == REQUEST_IMAGE) {
            //从相册选择二维码图片
            if (data != null) {
                // The picked image URI is turned into a file path and decoded; a decoded text
                // follows the same check-and-submit path as a camera scan.
                Uri uri = data.getData();
                try {
                    CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(this, uri), new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                            if(!CheckDid(result)){
                                lgUtil.lgShowMsg(ActivityInptDid.this, getString(R.string.ShowMsg_QRCodeFailed));
                                return;
                            }

                            if (DidEditText!=null){
                                DidEditText.setText(result);
                                onSubmitBtn();
                            }
                        }

                        @Override
                        public void onAnalyzeFailed() {
                        }
                    });
                } catch (Exception e) {
                    // Exceptions from resolving or decoding the image are only printed, and no
                    // message is shown.
                    e.printStackTrace();
                }
            }
        }
        Log.i(TAG, "返回: " + requestCode);
    }

    /**
     * This screen needs no choice, cancel or commit handling, so these dialog callbacks are left
     * empty.
     */
    @Override
    public void onlxDialotChose(int ID, Map.Entry<String, Integer> entry) {

    }

    @Override
    public void onlxDialogCancel(int ID) {

    }

    @Override
    public void onlxDialogCommit(int ID) {

    }

    @Override
    public void onlxDialogDismiss(int ID) {
        Log.d(TAG, "onlxDialogDismiss 消失: " + ID);
    }

    @Override
    public void onlxDialogTimeOut(int ID) {
        // Only the connection loader's ID is handled: it closes the dialog and tells the user the
        // connection timed out.
        switch (ID){
            case DialogMsgCntTimeOut:{
                mDialog.close();
                lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_CntTimeOut));
            }break;
            default:break;
        }
    }
}
