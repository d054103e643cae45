/*
 * Builds a settings screen for a device reached through lxIpc, talking to it in JSON messages. It
 * asks for the device's menu and info, turns each menu item the device reports into an lxSetItem
 * row, and sends a Menu, Info or Device "Set" message when the user confirms a choice in lxDialog.
 * Replies arrive in onJsonCmdCallback, which caches each item's JSON in a field and rebuilds every
 * row on the UI thread through reloadData. The flags isSDFormating, isResetDefault and
 * isModifyWiFiPwd tie a sent request to whichever comes first, its reply or its dialog timeout,
 * and that event clears the flag. A firmware upgrade is watched by a one-second Handler whose
 * counter each progress reply resets.
 */
package com.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own callback for the top bar, the rows, the dialogs and the lxIpc link, so every
 * user action and device reply ends up in one of the methods below.
 */
public class ActivitySetting extends lgBaseActivity implements
        lxTopView.Callback,
        View.OnClickListener, lxDialog.Callback, lxIpc.Callback, lxSetItem.Callback
{

    // ================================定义常量==================================
    private static final String TAG = "ActivitySetting";

    /**
     * Row style marks passed as the third lxSetItem argument; reloadData gives MarksRText to value
     * rows and MarksBNew to the firmware row.
     */
    private static final int MarksRText = 6;
    private static final int MarksNRText = 6;
    private static final int MarksBNew = 14;
    private static final int MarksOnOff = 16;
    private static final int MarksNOnOff = 16;

    // 顶部标题栏高度所占比例
    private static final float topViewHeightRatio = 0.11f;
    // 两个Item之间添加Header的分隔间距
    private static final float itemHeaderSpacingRatio = 0.025f;


    /**
     * Each eUid is a row id, compared with lxSetItem.Uid by getSetItemByid. Each DialogMsg is the
     * Msg code handed to lxDialog and switched on in the dialog callbacks. The values within each
     * group must stay distinct, or two rows or two dialogs would share one case.
     */
    private static final int eUidVideoSize = 1;
    private static final int DialogMsgVideoSize = 272;
    private static final int eUidVideoCycle = 2;
    private static final int DialogMsgVideoCycle = 273;
    private static final int eUidRecordAudio = 3;
    private static final int DialogMsgRecordAudio = 274;

    private static final int eUidGsensor = 4;
    private static final int DialogMsgGsensor = 275;
    private static final int eUidParking = 5;
    private static final int DialogMsgParking = 276;


    private static final int eUidDateMode = 6;
    private static final int DialogMsgDatemode = 277;

    private static final int eUidFirmware = 7;

    private static final int eUidResetFactory = 8;
    private static final int DialogMsgReset = 278;

    private static final int eUidFormatSD = 9;
    private static final int DialogMsgFormat = 279;
    /**
     * Given to showLoad as the timeout code, so onlxDialogTimeOut can tell a format that timed out
     * apart from the other waits.
     */
    private static final int DialogMsgFormatTimeout = 280;

    private static final int eUidModifyWiFiPwd = 10;
    private static final int DialogMsgIptWiFiPwd = 259;
    private static final int DialogMsgSetWiFiPwdTimeout = 281;
    /**
     * Timeout code for the factory reset loading dialog, not for the WiFi change.
     */
    private static final int DialogMsgResetTimeout = 4449;

    private static final int eUidModifyStopUpload = 11;
    private static final int DialogMsgStopUpload = 288;
    private static final int eUidModifyGPSUpload = 12;
    private static final int DialogMsgGPSUpload = 289;

    private static final int eUidModifyTimelapseRec = 13;
    private static final int DialogMsgTimelapseRec = 290;

    private static final int eUidModifyTimelapseTime = 14;
    private static final int DialogMsgTimelapseTime = 291;
    private static final int eUidModifyTimelapseBattery = 15;
    private static final int DialogMsgTimelapseBattery = 292;

    /**
     * The firmware prompts. 293 is the confirm that starts the upgrade, 294 is the OK shown after
     * the download finishes, which broadcasts and closes the screen, and 295 only closes the
     * dialog.
     */
    private static final int DialogMsgUpdateFirmware = 293;
    private static final int DialogMsgUpdateFirmwareOK = 294;
    private static final int DialogMsgUpdateFirmwareFailed = 295;

    /**
     * Action of the broadcast sent when the user acknowledges a finished firmware download. It is
     * public and static, so other classes can refer to the same string.
     */
    public static String LuIntentDisconnectByUpdateFirmware = "LuIntentDisconnectByUpdateFirmware";

    // ================================定义变量==================================
    public static final String eIsDisCntIpcKey = "eIsDisCntIpcKey";
    /**
     * Timeout code that clears lgIpc and shows the connection timeout message.
     */
    private static final int eDialogMsgTimeOut = 254;
    /**
     * Defaults to true, then onCreate overwrites it from the intent extra. When true, onDestroy
     * disconnects the shared lxIpc and clears the manager's reference to it.
     */
    private boolean IsDisCntIpc = true;

    /**
     * Shared lxManager instance. mIpc copies its mIpc here and again in onCreate, so both reads
     * see the manager's current link at that moment.
     */
    private lxManager IpcMange = lxManager.getInstance();
    private lxIpc mIpc = IpcMange.mIpc;//需要操作的对象
    /**
     * Only ever set to null, in the connection timeout case.
     */
    private lxIpc lgIpc = null;//回调时的对象

    private DisplayMetrics dmSize = null;//为了获取屏幕的宽和高
    private lxTopView TopView = null;
    private ScrollView mScrollV = null;
    private FrameLayout ItemView = null;

    /**
     * The rows in display order. reloadData rebuilds it, lgSetLayoutPort walks it to place the
     * views, and getSetItemByid searches it.
     */
    private final List<lxSetItem> ItemList = new ArrayList<lxSetItem>();

    /**
     * The connection progress overlay, sized in lgSetLayoutPort.
     */
    private FrameLayout CntView = null;//连接进度显示的父布局
    private ProgressBar LoadProgress = null;//连接进度显示
    private TextView CntTipText = null;

    /**
     * The upgrade overlay: a full-screen backdrop, a centred box, a progress bar and a status
     * text. lgFindUpgrade sizes it and hides it; it is shown only while a firmware upgrade runs.
     */
    private FrameLayout UpgradeMainView = null;
    private FrameLayout UpgradeView = null;
    private ProgressBar UpgradeProBar = null;
    private TextView UpgradeText = null;

    /**
     * True from the upgrade confirm until the watchdog gives up or a download finish or fail state
     * arrives. While true it blocks leaving the screen and lets UpdateFirmware replies through.
     */
    public boolean isUpdating = false;
    /**
     * Number of watchdog ticks since the last progress reply. Each UpdateFirmware reply with a
     * non-zero FirmwareSize sets it back to 0, and a value above 10 ends the upgrade as failed.
     */
    private int mUpdateTimecount = 0;

    /**
     * Shared lxDialog instance that opens every prompt, choice, input and loading dialog here;
     * onDestroy closes it.
     */
    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * Each flag is set right before its request is sent. The matching reply or timeout clears it,
     * and only the first of the two shows a result message.
     */
    private boolean isSDFormating = false;
    private boolean isResetDefault = false;
    private boolean isModifyWiFiPwd = false;

    /**
     * The last Menu reply. reloadData reads its value array to decide which optional rows to show.
     */
    private JSONObject menuInfo = null;
    /**
     * Item objects taken from the Menu reply's value array. Each holds "item", "value" and a
     * "support" array of key/value pairs; setOptionValue writes the new "value" into them in
     * place.
     */
    private JSONObject movieSizeJson = null;
    private JSONObject movieCycleJson = null;
    private JSONObject movieAudioJson = null;
    private JSONObject GSensorJson = null;
    private JSONObject parkingJson = null;
    private JSONObject dateformatJson = null;
    /**
     * Objects taken from the Info reply. wifiinfoJson supplies the ssid for a password change,
     * sdInfoJson the free space, and devInfoJson the firmware version and FW_NEW.
     */
    private JSONObject wifiinfoJson = null;
    private JSONObject sdInfoJson = null;
    private JSONObject devInfoJson = null;

    private JSONObject stopUploadJson = null;
    private JSONObject gpsUploadJson = null;
    private JSONObject timelapseRecJson = null;
    private JSONObject timelapseTimeJson = null;
    private JSONObject timelapseBatteryJson = null;

    // 屏幕方向监听

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the rows so their sizes follow the new display metrics after a rotation.
        super.onConfigurationChanged(newConfig);
        try {
            reloadData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onConfigurationChanged: " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
    }
    // ================================实现方法==================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity's window is shown, which also covers a long
        // upgrade.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_setting);

        //添加到本地进行管理
        lgApplication.getInstance().addActivity(this);
        // Window attributes set by lgUtil.setAttributes before any view is measured.
        lgUtil.setAttributes(this, true);
        Intent intent = getIntent();
        Bundle extras = null;
        if (intent != null) {
            extras = intent.getExtras();
        }
        if (extras != null) {
            // Bundle.getBoolean returns false for a missing key, so any extras bundle without
            // eIsDisCntIpcKey turns the disconnect on destroy off.
            IsDisCntIpc = extras.getBoolean(eIsDisCntIpcKey);
        }

        // The views must be found first, because reloadData clears ItemView and lays out TopView,
        // the scroll view and the progress overlay.
        lgFindView();
        lgFindUpgrade();
        try {
            // On a new instance menuInfo is still null, so this first pass shows only the fixed
            // WiFi, firmware, reset and format rows.
            reloadData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //链接摄像头

        mIpc = IpcMange.mIpc;
        if (mIpc != null) {

            // In state 0 it starts a connection, and the Login callback then sends the requests.
            // In state 3 it requests the menu and info at once. Any other state does neither here.
            if (mIpc.CntState() == 0) {
                mIpc.Connect(0, 0);
            } else if (mIpc.CntState() == 3) {
                requestMenuAndInfo();
            }
        }

    }

    /** Asks the connected camera for its whole menu, then for its info. */
    private void requestMenuAndInfo() {
        JSONObject jos = new JSONObject();//第一个json
        try {
            jos.put("cmd", "Menu");//默认参数
            jos.put("subcmd", "Get");//默认参数
            jos.put("type", "All");//表示menu配置参数全部获取
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even if a put failed, in which case the message goes out with fewer fields.
        mIpc.SendUserdata(jos);//第一个发送

        //第二个json
        JSONObject jos2 = new JSONObject();
        try {
            jos2.put("cmd", "Info");//默认参数
            jos2.put("subcmd", "Get");//默认参数
            jos2.put("type", "All");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The Menu reply and the Info reply come back separately through onJsonCmdCallback, in
        // either order.
        mIpc.SendUserdata(jos2);//第二个发送
    }

    /**
     * Ignored while isUpdating, so neither the back key nor the top bar's left button can close
     * the screen during an upgrade.
     */
    private void onReturnBtn() {
        if (isUpdating) {
            return;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        onReturnBtn();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback interfaces point back here only between onResume and onPause; onPause sets
        // them to null again.
        TopView.Interface = this;
        if (mIpc != null) {
            mIpc.Interface = this;
        }

        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        if (mIpc != null) {
            mIpc.Interface = null;
        }
        super.onPause();

        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {

        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        // Closes the shared dialog, cancels pending lgUtil messages and drops this activity from
        // the application's list before the link is released.
        mDialog.close();
        lgUtil.lgMsgCancel();
        lgApplication.getInstance().finishActivity(this);
        // Checks the manager's reference, not the local copy, so the link it disconnects and nulls
        // is the one other screens would share.
        if (IsDisCntIpc && IpcMange.mIpc != null) {
            IpcMange.mIpc.DisConnect();
            IpcMange.mIpc = null;
        }
        // Clears the local copy, so no method of this instance reaches the link after destruction.
        mIpc = null;

        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    private void lgFindUpgrade() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();

        UpgradeMainView = (FrameLayout) this.findViewById(R.id.ActSettingUpgradeBgView);
        UpgradeView = (FrameLayout) this.findViewById(R.id.ActSettingUpgradeView);
        UpgradeProBar = (ProgressBar) this.findViewById(R.id.ActSettingUpgradeProBar);
        UpgradeText = (TextView) this.findViewById(R.id.ActSettingUpgradeText);

        // The box is 70% of the screen width, at most 700 px. For example, with a 1080 px width:
        // vWH=min(756,700)=700, vH=350, pWH=560, pH≈58.3 and pMag=17.5. The bar then sits at
        // y≈99.2 and the text fills the lower half, from 175 to 350.
        float vWH = Math.min(dm.widthPixels * 0.7f, 700);
        float vH = vWH / 2;
        float pWH = vWH * 0.8f;
        float pH = vH / 2 / 3;


        // A full-screen backdrop placed behind the centred box.
        lgUtil.setViewFLayout(0, 0, dm.widthPixels, dm.heightPixels, UpgradeMainView);
        lgUtil.setViewFLayout((dm.widthPixels - vWH) / 2, (dm.heightPixels - vH) / 2, vWH, vH, UpgradeView);
        float pMag = vH / 2 * 0.1f;
        lgUtil.setViewFLayout((vWH - pWH) / 2, vH / 2 - pH - pMag, pWH, pH, UpgradeProBar);
        lgUtil.setViewFLayout(0, vH / 2, vWH, vH / 2, UpgradeText);
        // Black box with a corner radius of vH/12, about 29 px in the example above.
        lgUtil.setRadius(0XFF000000, 0, 0, vH / 2 / 6, UpgradeView);
        UpgradeText.setPadding(5, (int) pMag, 5, 0);
        // Hidden until onlxDialogCommit shows it when an upgrade starts.
        UpgradeMainView.setVisibility(View.GONE);
    }

    //通过ID找到所有控件
    private void lgFindView() {
        TopView = findViewById(R.id.ActSettingTopView);
        TopView.setTitle(getString(R.string.SetUpTitle_Set));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);
        mScrollV = findViewById(R.id.SettingItemScrollView);
        ItemView = findViewById(R.id.SettingItemView);
        mScrollV.setVerticalScrollBarEnabled(true);


        CntView = findViewById(R.id.SettingCntView);
        LoadProgress = findViewById(R.id.SettingLoadProgress);
        CntTipText = findViewById(R.id.SettingCntTipText);
    }

    // 根据菜单信息重建设置项列表
    public void reloadData() throws JSONException {
        // The list and the view's children are cleared together. Leaving the old child views would
        // stack stale rows under the new ones.
        ItemList.clear();
        ItemView.removeAllViews();

        // The WiFi password row is always present and always first, with true as its sixth
        // argument.
        ItemList.add(new lxSetItem(this, eUidModifyWiFiPwd, MarksRText, R.mipmap.set_id, getString(R.string.lgDTitle_ChangeWiFiPwd), true, false));


        boolean canShowMovieSize = false;
        boolean canShowCyclicRecording = false;
        boolean canShowRecordAudio = false;
        boolean canShowGsensor = false;
        boolean canShowParking = false;
        boolean canShowDateFormat = false;
        boolean canShowStopUpload = false;
        boolean canShowGPSUpload = false;
        boolean canShowTimelapseRec = false;
        boolean canShowTimelapseTime = false;
        boolean canShowTimelapseBattery = false;

        // With no Menu reply yet, none of the optional rows is added. A reply that lacks "value"
        // throws JSONException to the caller.
        if (menuInfo != null) {
            JSONArray value = menuInfo.getJSONArray("value");
            // Only the listed item names count; any other name is skipped, and a repeated name
            // just sets the same flag again.
            for (int i = 0; i < value.length(); i++) {
                JSONObject object = value.getJSONObject(i);
                String s = object.getString("item");
                if (s.equals("MOVIE_SIZE")) {
                    canShowMovieSize = true;
                } else if (s.equals("MOVIE_CYCLIC_REC")) {
                    canShowCyclicRecording = true;
                } else if (s.equals("RECORD_AUDIO")) {
                    canShowRecordAudio = true;
                } else if (s.equals("GSENSOR")) {
                    canShowGsensor = true;
                } else if (s.equals("PARKING_MOTION")) {
                    canShowParking = true;
                } else if (s.equals("DATE_FORMAT")) {
                    canShowDateFormat = true;
                } else if (s.equals("STOP_UPLOAD")) {
                    canShowStopUpload = true;
                } else if (s.equals("GPS_UPLOAD")) {
                    canShowGPSUpload = true;
                } else if (s.equals("TIME_LAPSE_REC")) {
                    canShowTimelapseRec = true;
                } else if (s.equals("TIME_LAPSE_TIME")) {
                    canShowTimelapseTime = true;
                } else if (s.equals("TIME_LAPSE_BATTERY")) {
                    canShowTimelapseBattery = true;
                }
            }

        }


        // Only the first optional row shown in a group gets true as its sixth argument; every
        // later row in that group gets false.
        boolean isFirst = true;

        if (canShowMovieSize) {
            ItemList.add(new lxSetItem(this, eUidVideoSize, MarksRText, R.mipmap.set_id, getString(R.string.SetSdCar_VRecRes), true, true));
            isFirst = false;
        }
        if (canShowCyclicRecording) {
            ItemList.add(new lxSetItem(this, eUidVideoCycle, MarksRText, R.mipmap.set_id, getString(R.string.lu_setting_video_length), isFirst, true));
            isFirst = false;
        }
        if (canShowRecordAudio) {
            ItemList.add(new lxSetItem(this, eUidRecordAudio, MarksRText, R.mipmap.set_id, getString(R.string.SetSdCar_AudioRec), isFirst, true));
            isFirst = false;
        }
        if (canShowGsensor) {
            ItemList.add(new lxSetItem(this, eUidGsensor, MarksRText, R.mipmap.set_id, getString(R.string.SetAlarm_Gsensor), isFirst, true));
            isFirst = false;
        }
        if (canShowParking) {
            ItemList.add(new lxSetItem(this, eUidParking, MarksRText, R.mipmap.set_id, getString(R.string.SetAlarm_Parking), isFirst, true));
            isFirst = false;
        }
        if (canShowDateFormat) {
            ItemList.add(new lxSetItem(this, eUidDateMode, MarksRText, R.mipmap.set_id, getString(R.string.lu_setting_advanced_dateformat), isFirst, true));
            isFirst = false;
        }
        if (canShowStopUpload) {
            ItemList.add(new lxSetItem(this, eUidModifyStopUpload, MarksRText, R.mipmap.set_id, getString(R.string.lu_setting_stop_upload), isFirst, true));
            isFirst = false;
        }
        if (canShowGPSUpload) {
            ItemList.add(new lxSetItem(this, eUidModifyGPSUpload, MarksRText, R.mipmap.set_id, getString(R.string.lu_setting_gps_upload), isFirst, true));
            isFirst = false;
        }

        // 延时录影相关设置项单独成组
        isFirst = true;
        if (canShowTimelapseRec) {
            ItemList.add(new lxSetItem(this, eUidModifyTimelapseRec, MarksRText, R.mipmap.set_id, getString(R.string.lu_setting_timelapse_rec), true, true));
            isFirst = false;
        }
        if (canShowTimelapseTime) {
            ItemList.add(new lxSetItem(this, eUidModifyTimelapseTime, MarksRText, R.mipmap.set_id, getString(R.string.lu_setting_timelapse_time), isFirst, true));
            isFirst = false;
        }
        if (canShowTimelapseBattery) {
            ItemList.add(new lxSetItem(this, eUidModifyTimelapseBattery, MarksRText, R.mipmap.set_id, getString(R.string.lu_setting_timelapse_battery), isFirst, true));
            isFirst = false;
        }

        // The firmware row always starts the last group, followed by reset and format. Format is
        // the only one of the three with false as its last argument.
        ItemList.add(new lxSetItem(this, eUidFirmware, MarksBNew, R.mipmap.set_id, getString(R.string.SetUpLText_FirmwareVersion), true, true));
        ItemList.add(new lxSetItem(this, eUidResetFactory, MarksRText, R.mipmap.set_id, getString(R.string.SetUpBtn_RestoreSetting), false, true));
        ItemList.add(new lxSetItem(this, eUidFormatSD, MarksRText, R.mipmap.set_id, getString(R.string.SetUpBtn_SdCarFormat), false, false));

        // Layout must come before the values. lgSetLayoutPort writes the Loading text into the
        // value rows, and the updateItemValue calls below then overwrite it with the cached
        // values.
        this.lgSetLayoutPort();

        // A null cache returns early, and a uid with no row is skipped by the null check in
        // updateItemValue, so rows without data keep showing Loading.
        updateItemValue(eUidModifyTimelapseBattery, timelapseBatteryJson);
        updateItemValue(eUidModifyTimelapseTime, timelapseTimeJson);
        updateItemValue(eUidModifyTimelapseRec, timelapseRecJson);
        updateItemValue(eUidModifyGPSUpload, gpsUploadJson);

        updateItemValue(eUidDateMode, dateformatJson);
        updateItemValue(eUidRecordAudio, movieAudioJson);
        updateItemValue(eUidVideoCycle, movieCycleJson);
        updateItemValue(eUidVideoSize, movieSizeJson);
        updateItemValue(eUidGsensor, GSensorJson);
        updateItemValue(eUidParking, parkingJson);
        updateItemValue(eUidModifyStopUpload, stopUploadJson);
        // The firmware and format rows always exist after this rebuild, so these lookups find a
        // row.
        if (devInfoJson != null) {
            showFirmware();
        }
        if (sdInfoJson != null) {
            showSdFree();
        }
    }

    /** The firmware row from the camera's Version info: its version, marked when a newer one is there. */
    private void showFirmware() throws JSONException {
        // The version string goes in the right text, and the row is marked new only when FW_NEW
        // equals 1.
        lxSetItem setItemByid = getSetItemByid(eUidFirmware);
        setItemByid.setRText(devInfoJson.getString("FW"));
        setItemByid.setNew(devInfoJson.getInt("FW_NEW") == 1);
    }

    /** The format row from the camera's TF info: the card's free space. */
    private void showSdFree() throws JSONException {
        // For example, freeSpace 2048 gives "<free label>: 2048MB". Locale.ENGLISH keeps the
        // digits ASCII on every device language.
        getSetItemByid(eUidFormatSD).setRText(String.format(Locale.ENGLISH, "%s: %dMB", getString(R.string.SetUpLText_SdUnUsed), sdInfoJson.getInt("freeSpace")));
    }

    /**
     * A linear search that returns the first row with this Uid, or null when the current list has
     * no such row.
     */
    public lxSetItem getSetItemByid(int eUid) {
        Iterator<lxSetItem> it = ItemList.iterator();
        while (it.hasNext()) {
            lxSetItem ite = it.next();
            if (ite.Uid == eUid) {
                return ite;
            }
        }

        return null;
    }

    private void lgSetLayoutPort() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();

        // On a notch screen the bar height is added to the usable height.
        boolean bIsNotchScreen = lgUtil.isNotchScreen(this);//以下是处理刘海屏----如果有刘海
        float Hbar = lgUtil.getBarHeight(this);
        //  调用处理，最终得到总高度
        float mWidth = dm.widthPixels;
        float mHeight = dm.heightPixels + (bIsNotchScreen ? Hbar : 0);//如果有刘海的，就加上Hbar的高度

        // 两个Item之间添加Header的分隔间距
        float itemHeaderSpacing = itemHeaderSpacingRatio * mHeight;
        // 顶部标题栏高度所占比例
        float topViewHeight = topViewHeightRatio * mHeight;
        // Example for a 1080x2340 screen without a notch: header spacing 58.5, top bar 257.4, row
        // height 154. CW=min(2340*49/667≈171.9, 150)=150, CH=105, and the tip text size is 42 px.
        float CyW = Math.max(mWidth, mHeight);
        float CW = Math.min(CyW * 49 / 667, 150);
        float CH = CW * 0.7f;


        lgUtil.setViewFLayout(0, 0, mWidth, topViewHeight, TopView);
        int itemHeight = (int) (topViewHeight * 0.6f);
        // The scroll view starts below the top bar and fills the rest of the height.
        lgUtil.setViewFLayout(0, topViewHeight, mWidth, mHeight - topViewHeight, mScrollV);

        // The connection overlay covers the whole screen, with the spinner centred and the tip
        // text just below it.
        lgUtil.setViewFLayout(0, 0, mWidth, mHeight, CntView);
        lgUtil.setViewFLayout((mWidth - CW) / 2, (mHeight - CW) / 2, CW, CW, LoadProgress);
        lgUtil.setViewFLayout(0, mHeight / 2 + CW / 2, mWidth, CH, CntTipText);
        CntTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CH / 2.5f);

        // offsetY is an int, so each += of a float value truncates. For example, 0 plus 58.5
        // header spacing gives 58, and a 154 px row then moves it to 212.
        int offsetY = 0;
        Iterator<lxSetItem> it = ItemList.iterator();
        while (it.hasNext()) {
            lxSetItem ite = it.next();
            // Null entries are skipped, so neither a view nor any space is added for them.
            if (ite == null) {
                continue;
            }
            // The row is added to the container and given this activity as its callback target
            // before it is positioned.
            this.ItemView.addView(ite);
            ite.setInterface(this);
            if (ite.bHasHeader) {
                offsetY += itemHeaderSpacing;
            }
            lgUtil.setViewFLayout(0, offsetY, mWidth, itemHeight, ite);
            offsetY += itemHeight;
            // The bottom line is hidden on rows whose bHasBottomLine is false.
            ite.HidBLine(!ite.bHasBottomLine);

            // Rows whose value comes from the device show Loading until updateItemValue,
            // showFirmware or showSdFree replaces it. The WiFi, reset and format rows get no
            // placeholder here.
            switch (ite.getUid()) {
                case eUidVideoSize:
                case eUidVideoCycle:
                case eUidRecordAudio:
                case eUidGsensor:
                case eUidParking:
                case eUidDateMode:
                case eUidFirmware:
                case eUidModifyStopUpload:
                case eUidModifyGPSUpload:
                case eUidModifyTimelapseRec:
                case eUidModifyTimelapseTime:
                case eUidModifyTimelapseBattery:
                    ite.setRText(getString(R.string.ShowMsg_Loading));
                    break;

                default:
                    break;
            }

        }

    }

    @Override
    public void onlxSetItemCallback(lxSetItem Item) {
        // A null row does nothing and is not logged.
        if (Item == null) {
            return;
        }
        switch (Item.getUid()) {
            case eUidDateMode://日期格式
                //判断ipc是否连接
                if (!checkCntste(mIpc)) {
                    return;
                }

                // Opens a choice dialog listing the localized option labels, with the current raw
                // key as the selection. onlxDialotChose receives the picked entry under
                // DialogMsgDatemode.
                mDialog.showChose(this, this, DialogMsgDatemode, null, optionMapByJson(dateformatJson), optionSelectedValueByJson(dateformatJson));
                break;
            case eUidGsensor:
                // Each case follows the same order. Missing cached data shows Loading and breaks,
                // so the log below still runs. A failed connection check returns early, so nothing
                // is logged.
                if (GSensorJson == null) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Loading));
                    break;
                }
                //判断ipc是否连接
                if (!checkCntste(mIpc)) {
                    return;
                }

                mDialog.showChose(this, this, DialogMsgGsensor, null, optionMapByJson(GSensorJson), optionSelectedValueByJson(GSensorJson));
                break;

            case eUidParking:
                if (parkingJson == null) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Loading));
                    break;
                }
                //判断ipc是否连接
                if (!checkCntste(mIpc)) {
                    return;
                }

                mDialog.showChose(this, this, DialogMsgParking, null, optionMapByJson(parkingJson), optionSelectedValueByJson(parkingJson));
                break;
            case eUidVideoSize:
                if (movieSizeJson == null) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Loading));
                    break;
                }
                //判断ipc是否连接
                if (!checkCntste(mIpc)) {
                    return;
                }

                mDialog.showChose(this, this, DialogMsgVideoSize, null, optionMapByJson(movieSizeJson), optionSelectedValueByJson(movieSizeJson));
                break;

            case eUidVideoCycle:
                if (movieCycleJson == null) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Loading));
                    break;
                }
                //判断ipc是否连接
                if (!checkCntste(mIpc)) {
                    return;
                }

                mDialog.showChose(this, this, DialogMsgVideoCycle, null, optionMapByJson(movieCycleJson), optionSelectedValueByJson(movieCycleJson));
                break;

            case eUidRecordAudio:
                if (movieAudioJson == null) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Loading));
                    break;
                }
                //判断ipc是否连接
                if (!checkCntste(mIpc)) {
                    return;
                }

                mDialog.showChose(this, this, DialogMsgRecordAudio, null, optionMapByJson(movieAudioJson), optionSelectedValueByJson(movieAudioJson));
                break;

            // Formatting needs no cached data, only a live connection, and asks for confirmation
            // before anything is sent.
            case eUidFormatSD://格式化
                //判断ipc是否连接
                if (!checkCntste(mIpc)) {
                    return;
                }
                mDialog.showPrompt(this, this, DialogMsgFormat, getString(R.string.lgDPrompt_MakeSureFormatSdCar));

                break;
            case eUidModifyWiFiPwd:
                if (wifiinfoJson == null) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Loading));
                    break;
                }
                //判断ipc是否连接
                if (!checkCntste(mIpc)) {
                    return;
                }

                // Two password fields. onlxDialogCommit reads them back in this order, new
                // password first and repeat second.
                List<lxDialog.IptInFo> InFos = new ArrayList<lxDialog.IptInFo>();
                InFos.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_IptNewPwd)));
                InFos.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_ReIptNewPwd)));

                this.mDialog.showIpt(this, this, DialogMsgIptWiFiPwd, getString(R.string.lgDIptHint_PlsIptWiFiPwd1), InFos);
                break;
            case eUidResetFactory:
                //判断ipc是否连接
                if (!checkCntste(mIpc)) {
                    return;
                }
                mDialog.showPrompt(this, this, DialogMsgReset, getString(R.string.lgDPrompt_MakeSureRestoreSet));
                break;
            // No connection check is made here. FW_NEW alone decides whether the upgrade prompt
            // opens or a no-update message is shown.
            case eUidFirmware://升级
                if (devInfoJson == null) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Loading));
                    break;
                }
                try {
                    if (devInfoJson.getInt("FW_NEW") == 1) {
                        this.mDialog.showPrompt(this, this, DialogMsgUpdateFirmware, getString(R.string.lgDPrompt_HasUpgrade));
                    } else {
                        lgUtil.lgShowMsg(this, getString(R.string.lu_device_update_no_new));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case eUidModifyStopUpload:
                if (stopUploadJson == null) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Loading));
                    break;
                }
                //判断ipc是否连接
                if (!checkCntste(mIpc)) {
                    return;
                }

                mDialog.showChose(this, this, DialogMsgStopUpload, null, optionMapByJson(stopUploadJson), optionSelectedValueByJson(stopUploadJson));
                break;
            case eUidModifyGPSUpload:
                if (gpsUploadJson == null) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Loading));
                    break;
                }
                //判断ipc是否连接
                if (!checkCntste(mIpc)) {
                    return;
                }

                mDialog.showChose(this, this, DialogMsgGPSUpload, null, optionMapByJson(gpsUploadJson), optionSelectedValueByJson(gpsUploadJson));
                break;
            case eUidModifyTimelapseRec:
                if (timelapseRecJson == null) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Loading));
                    break;
                }
                //判断ipc是否连接
                if (!checkCntste(mIpc)) {
                    return;
                }

                mDialog.showChose(this, this, DialogMsgTimelapseRec, null, optionMapByJson(timelapseRecJson), optionSelectedValueByJson(timelapseRecJson));
                break;
            case eUidModifyTimelapseTime:
                if (timelapseTimeJson == null) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Loading));
                    break;
                }
                //判断ipc是否连接
                if (!checkCntste(mIpc)) {
                    return;
                }

                mDialog.showChose(this, this, DialogMsgTimelapseTime, null, optionMapByJson(timelapseTimeJson), optionSelectedValueByJson(timelapseTimeJson));
                break;
            case eUidModifyTimelapseBattery:
                if (timelapseBatteryJson == null) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Loading));
                    break;
                }
                //判断ipc是否连接
                if (!checkCntste(mIpc)) {
                    return;
                }

                mDialog.showChose(this, this, DialogMsgTimelapseBattery, null, optionMapByJson(timelapseBatteryJson), optionSelectedValueByJson(timelapseBatteryJson));
                break;

            default:
                break;
        }

        // Reached only by cases that break, including the Loading paths; the disconnect paths
        // return before it.
        Log.d(TAG, "onlxSetItemCallback: " + Item.toString());
    }

    private boolean checkCntste(lxIpc Ipc) {
        // Only state 3 counts as connected; a null link or any other state shows the disconnect
        // message and returns false.
        boolean IsOk = Ipc != null && Ipc.CntState() == 3;
        if (!IsOk) {
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_DisConnect));
        }

        return IsOk;
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type Type) {
        // Only the left button acts; any other button type is ignored.
        if (Type == lxTopView.Type.Left) {
            this.onReturnBtn();
        }

    }

    // ================================监听方法==================================
    @Override

    public void onClick(View v) {
        // A null view is ignored before the id switch.
        if (v == null) {
            return;
        }
        switch (v.getId()) {


            default:
                break;
        }
    }

    @Override
    public void onlxDialogTimeOut(int Msg) {
        switch (Msg) {
            // Clears lgIpc, closes the dialog and shows a connection timeout message.
            case eDialogMsgTimeOut:
                lgIpc = null;
                this.mDialog.close();
                lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_CntTimeOut));
                break;

            case DialogMsgResetTimeout:
                // If the Device reply already arrived, it has cleared the flag, so the timeout
                // only closes the dialog and shows no failure.
                if (isResetDefault) {
                    isResetDefault = false;
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
                }
                this.mDialog.close();
                break;

            case DialogMsgFormatTimeout:
                if (isSDFormating) {
                    isSDFormating = false;
                    lgUtil.lgShowMsg(this, getString(R.string.lu_setting_format_sorage_failed));
                }
                this.mDialog.close();
                break;

            case DialogMsgSetWiFiPwdTimeout:
                if (isModifyWiFiPwd) {
                    isModifyWiFiPwd = false;
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_SaveFail));
                }
                this.mDialog.close();
                break;

            default:
                break;
        }
    }


    @Override
    public void onlxDialogCommit(int Msg) {
        switch (Msg) {
            // The 10 s loading dialog opens and the flag is set before sending, so a quick reply
            // finds isSDFormating already true.
            case DialogMsgFormat://格式化
                synchronized (this) {
                    mDialog.showLoad(this, this, DialogMsgFormatTimeout, 10000, getString(R.string.ShowMsg_SdCarFormating));

                    isSDFormating = true;
                    JSONObject jos = new JSONObject();
                    try {
                        jos.put("cmd", "Info");//默认参数
                        jos.put("subcmd", "Set");//默认参数
                        jos.put("type", "TF");
                        JSONObject option = new JSONObject();
                        option.put("op", "format");
                        jos.put("option", option);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The result comes back as an Info reply without "value", handled in
                    // onJsonCmdCallback.
                    mIpc.SendUserdata(jos);
                }
                break;
            case DialogMsgIptWiFiPwd:
                // Nothing is validated or sent without a link.
                if (mIpc == null) {
                    return;
                }
                // Entry 0 is the new password and entry 1 the repeat; a null entry counts as an
                // empty string.
                List<String> iptStrs = mDialog.getIptStrs();
                String password = iptStrs.get(0) == null ? "" : iptStrs.get(0);
                String repassword = iptStrs.get(1) == null ? "" : iptStrs.get(1);
                // The length must be 8 to 32 characters inclusive. For example, 7 is rejected and
                // 32 is accepted; an empty entry fails here.
                if (password.length() < 8 || password.length() > 32) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Iptlt8Word));
                    return;
                }
                if (!password.equals(repassword)) {
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_IptMismatch));
                    return;
                }
                Log.d(TAG, "onlxDialogCommit: " + Msg);

                // A 5 s loading dialog with no text; DialogMsgSetWiFiPwdTimeout reports a failure
                // if no reply clears isModifyWiFiPwd first.
                mDialog.showLoad(this, this, DialogMsgSetWiFiPwdTimeout, 5000, null);


                isModifyWiFiPwd = true;
                JSONObject jos = new JSONObject();
                try {
                    jos.put("cmd", "Info");
                    jos.put("subcmd", "Set");
                    jos.put("type", "WiFi");
                    JSONObject option = new JSONObject();
                    option.put("op", "modify");
                    option.put("password", password);
                    // The ssid is copied from the cached WiFi info; the row handler opened this
                    // dialog only when wifiinfoJson was non-null.
                    option.put("ssid", wifiinfoJson.getString("ssid"));
                    jos.put("option", option);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mIpc.SendUserdata(jos);
                break;
            // Sets isResetDefault after opening a 5 s loading dialog, then sends the Device Reset
            // message.
            case DialogMsgReset://回复出产设置
                synchronized (this) {
                    mDialog.showLoad(this, this, DialogMsgResetTimeout, 5 * 1000, getString(R.string.ShowMsg_RestoreSetting));
                    isResetDefault = true;
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("cmd", "Device");//默认参数
                        obj.put("subcmd", "Reset");//默认参数
                        obj.put("oprate", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mIpc.SendUserdata(obj);
                }
                break;

            case DialogMsgUpdateFirmware://升级
                // The counter is reset and the first watchdog tick is posted before Update runs.
                // If no progress reply arrives, the watchdog fails the upgrade about 10 s later.
                isUpdating = true;
                mUpdateTimecount = 0;
                mUpdateHandler.sendEmptyMessage(0);
                mIpc.Update();
                UpgradeMainView.setVisibility(View.VISIBLE);
                mDialog.close();
                break;
            case DialogMsgUpdateFirmwareOK:
                // After a finished download it broadcasts the disconnect action, closes the dialog
                // and finishes the screen. It returns so nothing more runs on this instance.
                Intent intent = new Intent(LuIntentDisconnectByUpdateFirmware);
                sendBroadcast(intent);
                mDialog.close();
                finish();
                return;
            case DialogMsgUpdateFirmwareFailed:
                mDialog.close();
                break;
            default:
                break;
        }
    }

    @Override
    public void onlxDialogCancel(int Msg) {
        switch (Msg) {

            default:
                break;
        }
    }

    @Override
    public void onlxDialogDismiss(int Msg) {
        switch (Msg) {
            default:
                break;
        }
    }

    @Override
    public void onlxDialotChose(int Msg, Map.Entry<String, Integer> Entry) {
        switch (Msg) {
            case DialogMsgVideoSize:
                if (mIpc == null && Entry == null) {
                    break;
                }

                // The entry's value is the integer that optionMapByJson mapped from the localized
                // label. setOptionValue sends it and updates the cached item and the row.
                setOptionValue(eUidVideoSize, Entry.getValue(), movieSizeJson);
                break;

            case DialogMsgVideoCycle:
                if (mIpc == null && Entry == null) {
                    break;
                }

                setOptionValue(eUidVideoCycle, Entry.getValue(), movieCycleJson);
                break;
            case DialogMsgRecordAudio:
                if (mIpc == null && Entry == null) {
                    break;
                }
                setOptionValue(eUidRecordAudio, Entry.getValue(), movieAudioJson);
                break;
            case DialogMsgGsensor:
                if (mIpc == null && Entry == null) {
                    break;
                }
                setOptionValue(eUidGsensor, Entry.getValue(), GSensorJson);

                break;
            case DialogMsgParking:
                if (mIpc == null && Entry == null) {
                    break;
                }
                setOptionValue(eUidParking, Entry.getValue(), parkingJson);
                break;
            case DialogMsgDatemode:
                if (mIpc == null && Entry == null) {
                    break;
                }
                setOptionValue(eUidDateMode, Entry.getValue(), dateformatJson);
                break;
            case DialogMsgStopUpload:
                if (mIpc == null && Entry == null) {
                    break;
                }
                setOptionValue(eUidModifyStopUpload, Entry.getValue(), stopUploadJson);
                break;

            case DialogMsgGPSUpload:
                if (mIpc == null && Entry == null)
                {
                    break;
                }
                setOptionValue(eUidModifyGPSUpload, Entry.getValue(), gpsUploadJson);
                break;

            case DialogMsgTimelapseRec:
                if (mIpc == null && Entry == null)
                {
                    break;
                }
                setOptionValue(eUidModifyTimelapseRec, Entry.getValue(), timelapseRecJson);
                break;

            case DialogMsgTimelapseTime:
                if (mIpc == null && Entry == null)
                {
                    break;
                }
                setOptionValue(eUidModifyTimelapseTime, Entry.getValue(), timelapseTimeJson);
                break;

            case DialogMsgTimelapseBattery:
                if (mIpc == null && Entry == null)
                {
                    break;
                }
                setOptionValue(eUidModifyTimelapseBattery, Entry.getValue(), timelapseBatteryJson);
                break;

            default:
                break;
        }

        // The dialog is closed after every choice, whichever case ran.
        mDialog.close();
    }

    @Override
    public void onlxStreamCbk(lxIpc Ipc, lxIpc.lxFrameInFo Fio) {

    }

    @Override
    public void onlxCntStateCbk(lxIpc Ipc, int IsCnt) {
        // A report of state 0 while the upgrade overlay is visible is shown as an upgrade failure,
        // and the overlay is hidden.
        if ((IsCnt == 0) && UpgradeMainView.getVisibility() != View.GONE) {
            lgUtil.lgShowMsg(this, getString(R.string.ActSetUpdate_UpFaile));
            UpgradeMainView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onlxCmdCbk(lxIpc Ipc, int Err, lxIpc.Cmd.Cid Cmd) {
        // Reset, Reboot and FormatTF go to handlers with empty bodies; only Login triggers work
        // here.
        switch (Cmd) {
            case Reset:
                onResetCbk(Ipc, Err);
                break;
            case Reboot:
                onRebootCbk(Ipc, Err);
                break;
            case FormatTF:
                onFormatTFCbk(Ipc, Err);
                break;
            case Login:
                // Logged in after onCreate's Connect: the menu and info are asked for as onCreate does when connected.
                if (Err == 0) {
                    requestMenuAndInfo();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onlxDlStateCbk(lxIpc Ipc, int eErrNo, lxIpc.lxDlState State) {

    }

    /**
     * Looks up the support entry whose "value" equals the item's current "value" and shows that
     * entry's localized key. For example, value 1 with support [{key A, value 0}, {key B, value
     * 1}] shows the localized B. With no match the row keeps its text, and a missing field throws
     * JSONException.
     */
    public void updateItemValue(int eUid, JSONObject object) throws JSONException {
        if (object == null) {
            return;
        }
        int value = object.getInt("value");
        JSONArray support = object.getJSONArray("support");
        for (int i = 0; i < support.length(); i++) {
            JSONObject jsonObject = support.getJSONObject(i);

            if (value == jsonObject.getInt("value")) {
                lxSetItem setItemByid = getSetItemByid(eUid);
                if (setItemByid != null) {
                    setItemByid.setRText(lxIpc.localizableForString(this, jsonObject.getString("key")));
                }

                break;
            }
        }
    }

    /**
     * Maps each localized label to its integer value. HashMap keeps no order, and two keys with
     * the same localized label leave only the last one. Any JSONException gives an empty map.
     */
    public Map<String, Integer> optionMapByJson(JSONObject jsonObject) {
        try {
            JSONArray support = jsonObject.getJSONArray("support");
            Map<String, Integer> optionMap = new HashMap<>();
            for (int i = 0; i < support.length(); i++) {
                JSONObject object = support.getJSONObject(i);
                optionMap.put(lxIpc.localizableForString(this, object.getString("key")), object.getInt("value"));
            }

            return optionMap;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new HashMap<>();
    }

    /**
     * Returns the raw "key" of the entry matching the current value, not its localized label. An
     * empty string comes back when no entry matches or the JSON is malformed.
     */
    public String optionSelectedValueByJson(JSONObject jsonObject) {
        try {
            int value = jsonObject.getInt("value");
            JSONArray support = jsonObject.getJSONArray("support");
            for (int i = 0; i < support.length(); i++) {
                JSONObject object = support.getJSONObject(i);
                if (value == object.getInt("value")) {
                    return object.getString("key");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return "";
    }


    /**
     * Builds {"cmd":"Menu","subcmd":"Set","type":"All","option":{item:value}}. For example, item
     * GSENSOR with value 2 gives option {"GSENSOR":2}. The row is updated right away from the
     * edited cache and does not wait for a reply.
     */
    public void setOptionValue(int eUid, int value, JSONObject object) {
        JSONObject jos = new JSONObject();
        try {
            jos.put("cmd", "Menu");
            jos.put("subcmd", "Set");
            jos.put("type", "All");
            JSONObject option = new JSONObject();
            option.put(object.getString("item"), value);
            jos.put("option", option);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIpc.SendUserdata(jos);
        try {
            // The object is the same instance held in menuInfo's value array, so later reloadData
            // passes show the new value too.
            object.put("value", value);
            updateItemValue(eUid, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonCmdCallback(lxIpc Ipc, JSONObject jsObj) {
        // Replies from any link other than the current mIpc are ignored.
        if (Ipc != mIpc) {
            return;
        }

        if (jsObj != null && jsObj.has("cmd")) {
            try {
                String cmd = jsObj.getString("cmd");
                if (cmd.equals("Menu")) {

                    // Keeps the whole reply as menuInfo and assigns each known item object to its
                    // field. Items missing from this reply keep the objects from an earlier reply.
                    JSONArray value = jsObj.getJSONArray("value");
                    menuInfo = jsObj;
                    for (int i = 0; i < value.length(); i++) {
                        JSONObject object = value.getJSONObject(i);

                        String s = object.getString("item");
                        if (s.equals("MOVIE_SIZE")) {
                            movieSizeJson = object;
                        } else if (s.equals("MOVIE_CYCLIC_REC")) {
                            movieCycleJson = object;
                        } else if (s.equals("RECORD_AUDIO")) {
                            movieAudioJson = object;
                        } else if (s.equals("GSENSOR")) {
                            GSensorJson = object;
                        } else if (s.equals("PARKING_MOTION")) {
                            parkingJson = object;
                        } else if (s.equals("DATE_FORMAT")) {
                            dateformatJson = object;
                        } else if (s.equals("STOP_UPLOAD")) {
                            stopUploadJson = object;
                        } else if (s.equals("GPS_UPLOAD")) {
                            gpsUploadJson = object;
                        } else if (s.equals("TIME_LAPSE_REC")) {
                            timelapseRecJson = object;
                        } else if (s.equals("TIME_LAPSE_TIME")) {
                            timelapseTimeJson = object;
                        } else if (s.equals("TIME_LAPSE_BATTERY")) {
                            timelapseBatteryJson = object;
                        }
                    }

                    // reloadData replaces and lays out views, so it is posted to the UI thread.
                    ActivitySetting.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                reloadData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (cmd.equals("Info")) {
                    // An Info reply without "value" answers a Set. It closes the loading dialog,
                    // and a result of 0 means success.
                    if (!jsObj.has("value")) {
                        mDialog.close();
                        int result = jsObj.getInt("result");
                        // The format flag is checked first, so when both flags are set a single
                        // reply clears only isSDFormating.
                        if (isSDFormating) {
                            isSDFormating = false;
                            lgUtil.lgShowMsg(this, result == 0 ? getString(R.string.ShowMsg_SdCarFormatSuccess) : getString(R.string.lu_setting_format_sorage_failed));

                            JSONObject jos = new JSONObject();
                            try {
                                jos.put("cmd", "Info");//默认参数
                                jos.put("subcmd", "Get");//默认参数
                                jos.put("type", "All");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Asks for the info again, so the format row's free space is refreshed
                            // after the format.
                            mIpc.SendUserdata(jos);

                        } else if (isModifyWiFiPwd) {
                            isModifyWiFiPwd = false;
                            lgUtil.lgShowMsg(this, result == 0 ? getString(R.string.ShowMsg_SaveSuccess) : getString(R.string.ShowMsg_SaveFail));
                        }
                    } else {
                        // Each element is expected to hold one key. keys().next() takes its first
                        // key and picks Version, TF or WiFi, and other keys are skipped.
                        JSONArray value = jsObj.getJSONArray("value");
                        for (int i = 0; i < value.length(); i++) {
                            JSONObject object = value.getJSONObject(i);
                            String keyName = object.keys().next();
                            if (keyName.equals("Version")) {//软件版本信息
                                devInfoJson = object.getJSONObject("Version");
                                showFirmware();
                            } else if (keyName.equals("TF")) {//TF卡信息
                                sdInfoJson = object.getJSONObject("TF");
                                showSdFree();
                            } else if (keyName.equals("WiFi")) {//wifi信息
                                wifiinfoJson = object.getJSONObject("WiFi");
                            }
                        }
                    }

                } else if (cmd.equals("Device")) {
                    // A Device reply is acted on only while a reset is pending. On result 0 the
                    // menu is requested again, so the rows show the reset values.
                    int result = jsObj.getInt("result");
                    if (isResetDefault) {
                        isResetDefault = false;
                        mDialog.close();
                        lgUtil.lgShowMsg(this, result == 0 ? getString(R.string.ShowMsg_RestoreSetSuccess) : getString(R.string.ShowMsg_Fail));

                        if (result == 0) {
                            JSONObject jos = new JSONObject();
                            try {
                                jos.put("cmd", "Menu");//默认参数
                                jos.put("subcmd", "Get");//默认参数
                                jos.put("type", "All");//表示menu配置参数全部获取
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mIpc.SendUserdata(jos);
                        }

                    }
                } else if (isUpdating && cmd.equals("UpdateFirmware")) {
                    int state = jsObj.getInt("state");//获取固件升级的状态
                    int downloadedSize = jsObj.getInt("DownloadedSize");//获取已下载大小
                    int finiwareSize = jsObj.getInt("FirmwareSize");//获取固件的总大小
                    // A zero FirmwareSize is skipped, which avoids dividing by zero and leaves the
                    // watchdog counter as it is.
                    if (finiwareSize != 0) {
                        // Percentage downloaded. For example, 3,500,000 of 7,000,000 bytes gives
                        // 50.
                        final int i = (int) ((float) downloadedSize / (float) finiwareSize * 100);  //获取下载进度
                        Log.d(TAG, "UpdateFirmware " + downloadedSize + " / " + finiwareSize + " = " + i);
                        // Resetting here means the watchdog gives up only after 11 ticks, about 10
                        // s, with no progress reply.
                        mUpdateTimecount = 0;
                        final int finalState = state;
                        ActivitySetting.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                firmwareUpdateProgress(i, finalState);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The upgrade watchdog. It is created with the no-argument Handler constructor during activity
     * construction, so it runs on that thread's looper.
     */
    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each tick while updating adds one. The first tick runs at once, taking the count to
            // 1, so the count passes 10 on the eleventh tick, about 10 s later, unless progress
            // resets it.
            if (msg.what == 0) {
                Log.d(TAG, "UpdateHandler....." + mUpdateTimecount);
                if (isUpdating) {
                    mUpdateTimecount++;
                    if (mUpdateTimecount > 10) {
                        isUpdating = false;
                        mDialog.showPromptOk(ActivitySetting.this, ActivitySetting.this, DialogMsgUpdateFirmwareFailed, getString(R.string.ActSetUpdate_UpFaile));
                        UpgradeMainView.setVisibility(View.GONE);
                    } else {
                        // Posts the next tick one second later; the chain stops on its own once
                        // isUpdating becomes false.
                        mUpdateHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
        }
    }

    /**
     * State codes compared with the "state" field of UpdateFirmware replies in
     * firmwareUpdateProgress.
     */
    private final int eYJFwUpgradeState_Idle = 0;
    private final int eYJFwUpgradeState_Downloading = 1; // 正在下载
    private final int eYJFwUpgradeState_DownloadFinish = 2; // 下载完成
    private final int eYJFwUpgradeState_DownloadFailed = 3; // 下载失败
    private final int eYJFwUpgradeState_Upgrading = 4; // 正在升级
    private final int eYJFwUpgradeState_UpgradeFailed = 5; // 升级失败
    private final int eYJFwUpgradeState_UpgradeFinish = 6; // 升级完成

    private UpdateHandler mUpdateHandler = new UpdateHandler();

    /**
     * Always called on the UI thread through runOnUiThread. It updates the bar and text while
     * downloading and ends the upgrade on finish or failure.
     */
    public void firmwareUpdateProgress(int progress, int state) {
        switch (state) {
            case eYJFwUpgradeState_Downloading: {
                UpgradeProBar.setProgress(progress);
                UpgradeText.setText(ActivitySetting.this.getString(R.string.ActSetUpdate_DlIng));
            }
            break;
            // DownloadFinish falls through, so it is handled the same as Upgrading.
            case eYJFwUpgradeState_DownloadFinish:

            case eYJFwUpgradeState_Upgrading: {
                // The guard makes the OK prompt appear once even if several finish replies arrive,
                // and setting isUpdating to false also stops the watchdog chain.
                if (isUpdating) {
                    isUpdating = false;
                    UpgradeMainView.setVisibility(View.GONE);
                    mDialog.showPromptOk(ActivitySetting.this, ActivitySetting.this, DialogMsgUpdateFirmwareOK, getString(R.string.ActSetUpdate_DlEd));
                }
            }
            break;
            // Clears isUpdating, which stops the watchdog, hides the overlay and shows a download
            // failure message.
            case eYJFwUpgradeState_DownloadFailed: {
                isUpdating = false;
                UpgradeMainView.setVisibility(View.GONE);
                lgUtil.lgShowMsg(ActivitySetting.this, getString(R.string.ActSetUpdate_DlFaile));
            }
            break;
            // Other states, including 0, 5 and 6, leave the overlay and the flag unchanged here.
            default:
                break;
        }
    }

    /**
     * The format result shown to the user comes from the Info reply in onJsonCmdCallback; this
     * command callback does nothing.
     */
    void onFormatTFCbk(lxIpc Ipc, int Err) {

    }


    void onRebootCbk(lxIpc Ipc, int Err) {

    }

    /**
     * The reset result shown to the user comes from the Device reply in onJsonCmdCallback; this
     * command callback does nothing.
     */
    void onResetCbk(lxIpc Ipc, int Err) {

    }
}
