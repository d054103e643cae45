package com.ralrira;

import static com.activity.ActivityHome.CurIpc;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.activity.ActivityDL;
import com.activity.ActivityHome;
import com.activity.ActivitySetting;
import com.activity.moreAct.ActivityLocalPhotos;
import com.activity.setAct.ActQRCorde;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxIpc.lxCloudConfigModel;
import com.ixviVan.lxManager;
import com.lgUtil.ConstraintUtil;
import com.lgUtil.HttpRequest;
import com.lgUtil.LgFile;
import com.lgUtil.MD5Util;
import com.lgUtil.lgUtil;
import com.lxGlView.lxGlView;
import com.elveNia.lgInputView;
import com.elveNia.lxBtn;
import com.elveNia.lxDialog;
import com.elveNia.lxTopView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the callback target for its GL view, the host activity's back handling, the
 * shared dialog, the current camera and the top bar. It binds itself to these in onResume and
 * onHiddenChanged, and to the camera again when a password check succeeds, so events reach it only
 * while those assignments stand.
 */
public class FrgmMainLiveview extends LuBasicFragment
        implements
        lxGlView.onCallback,
        ActivityHome.onBackCbk,
        lxDialog.Callback,
        lxIpc.Callback,
        View.OnClickListener, lxTopView.Callback {
    private static final String TAG = "FrgmMainLiveview";
    public static class StpVTag {
        public static final int eNil = -1;
        public static final int eStPlayV1 = 0;
        public static final int eStPlayV2 = 1;
    }

    public static final float IndSl = 0.025f;
    public static final float TVHSl = 0.11f;

    public static class BarItemTag {
        public static final int eNil = -1;
        public static final int DevInFo = 0;
        public static final int CarPath = 1;
    }

    /**
     * Polling loop that does no UI work itself. It turns elapsed wall-clock time into handler
     * messages and UI-thread runnables, so every view change it causes happens on the main thread.
     */
    private class MyThread extends Thread {
        /**
         * stopMThread sets this flag and also interrupts the thread. The interrupt breaks the 2 ms
         * sleep, so the loop ends on its next pass instead of running one more round of timers.
         */
        public boolean IsExit = false;
        /**
         * Start of the auto-hide countdown, or -1 when the countdown is off. It starts at
         * construction, so the landscape controls hide about 4 seconds after the thread starts
         * unless setHidTime changes it first.
         */
        public long hidViewTimeMs = System.currentTimeMillis();
        /**
         * The three last-fire timestamps begin at 0, so each periodic message fires on the first
         * loop pass and then at its own interval.
         */
        private long oldTime250Ms = 0;
        private long imgTime500Ms = 0;
        private long updataCntVst = 0;

        /**
         * setHidTime(true) restarts the 4 second countdown from now. setHidTime(false) turns it
         * off, so shown controls stay on screen until the user hides them.
         */
        public void setHidTime(boolean isstart){
            hidViewTimeMs = isstart ? System.currentTimeMillis() : -1;
        }
        @Override
        public void run() {
            while (!IsExit) {
                try {
                    // The short sleep keeps the loop from spinning. The intervals below are lower
                    // bounds, so with 2 ms steps the 500 ms message fires roughly every 502 ms.
                    Thread.sleep(2);

                } catch (InterruptedException e) {
                    Log.e(TAG, "run: 退出线程");
                    // An interrupt from stopMThread lands here and ends the thread at once, even
                    // if IsExit has not been seen yet.
                    break;
                }
                long curTimeMs = System.currentTimeMillis();

                // Every 500 ms the handler refreshes the bitrate line and toggles the recording
                // dot. That gives a blink with one second per on-off cycle.
                if ((curTimeMs - imgTime500Ms) > 500){
                    imgTime500Ms = curTimeMs;
                    mHandler.sendEmptyMessage(MyHandler.elgUdRecImg);
                }

                // Every 250 ms the handler refreshes the recording clock text.
                if ((curTimeMs - oldTime250Ms) > 250) {
                    oldTime250Ms = curTimeMs;
                    mHandler.sendEmptyMessage(MyHandler.elgUdRecText);
                }
                // Setting -1 before posting makes the hide fire only once. The countdown starts
                // again only when setHidTime(true) is called, from a touch, a click or
                // setHiddenView(false).
                if (hidViewTimeMs > 0 && curTimeMs-hidViewTimeMs > 4000){
                    hidViewTimeMs = -1;
                    mHandler.sendEmptyMessage(MyHandler.elgHiddenToolView);
                }

                // Every 100 ms, on the UI thread, the connecting overlay is forced visible
                // whenever the camera is not in the live state. The loop never hides it; only
                // onlxStreamCbk does that when frames arrive.
                if ((curTimeMs - updataCntVst) > 100) {
                    updataCntVst = curTimeMs;
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // connected (state 3) and logged in (result 0)
                            boolean RunLiveView =
                                    (CurIpc == null || CurIpc.CntState() != 3 || CurIpc.mLogin.result != 0) ? false : true;
                            if (!RunLiveView) {
                                CntView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs the UI updates posted by MyThread, by the password lookup and by onHiddenChanged. It
     * uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * builds the fragment.
     */
    public class MyHandler extends Handler {
        /**
         * Message codes. The range starting at 256 keeps them apart from the small integers used
         * elsewhere in the class.
         */
        private static final int elgUdRecText    = 256;
        private static final int elgUdRecImg    = 257;
        private static final int elgHiddenToolView    = 258;
        private static final int elgHiddenView    = 259;
        private static final int elgCheckPwdResult = 260;
        /**
         * Key of the optional byte payload that lxSendMessage stores and handleMessage reads back.
         */
        private static final String BundleBufKey = "lxBuf[]";
        /**
         * The fragment is held weakly, so a queued message does not keep it alive. handleMessage
         * drops messages once the fragment has been collected.
         */
        private WeakReference<FrgmMainLiveview> FrgmObj = null;
        private MyHandler(FrgmMainLiveview Obj) {
            this.FrgmObj = new WeakReference<FrgmMainLiveview>(Obj);
        }
        /**
         * Packs the arguments into a Message. When there are no bytes it stores an empty Bundle,
         * so getData on the receiving side always finds a bundle.
         */
        public void lxSendMessage(int what, int p1, int p2, Object obj, byte[] buf) {
            Message m = new Message();
            m.what = what;
            m.arg1 = p1;
            m.arg2 = p2;
            m.obj = obj;
            if (buf != null && buf.length > 0){
                Bundle data = new Bundle();
                data.putByteArray(BundleBufKey, buf);
                m.setData(data);
            }else {
                m.setData(new Bundle());
            }
            sendMessage(m);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            FrgmMainLiveview Obj = FrgmObj.get();
            // Messages that arrive after the fragment is gone are ignored.
            if (Obj == null || msg == null){
                return;
            }
            Bundle data = msg.getData();
            byte[] buf = data != null ? data.getByteArray(BundleBufKey) : null;
            // This local shadows the static import and reads the current camera once per message,
            // so all cases see the same instance even if the selection changes.
            lxIpc CurIpc = ActivityHome.CurIpc;
            switch (msg.what) {
                // Posted by doManulePlayAction with keys result, realpwd and NVTMode. The connect
                // path runs only when the lookup returned 0 and the password matches the one
                // stored on the camera.
                case elgCheckPwdResult:{
                    Bundle bundle = msg.getData();
                    int result = bundle.getInt("result");
                    String realpwd = bundle.getString("realpwd");
                    boolean NVTMode = bundle.getBoolean("NVTMode");
                    if ( result == 0 && realpwd.equals(CurIpc.getPwd())){
                        // This return leaves handleMessage entirely, so the stream UI below is not
                        // touched for a device that cannot be viewed.
                        if (!CurIpc.isValidDID()){
                            mDialog.showPromptOk(mAct,null,0,getString(R.string.lu_live_not_support_viewer));
                            return;
                        }
                        KBPSText.setVisibility(View.VISIBLE);
                        ReconnectBtn.setVisibility(View.GONE);
                        LoadProgress.setVisibility(View.VISIBLE);
                        CntTipText.setText(getString(R.string.ShowMsg_WakeupIng));
                        // Binding the camera callback here and clearing isDisconnect together lets
                        // stream frames through onlxStreamCbk and lets onStart resume the stream
                        // later.
                        CurIpc.Interface = FrgmObj.get();
                        isDisconnect = false;
                        // When the password came from the device on the local network, it connects
                        // with the local-mode arguments and skips every cloud wake-up step.
                        if (NVTMode){
                            CurIpc.Connect(1, 1);
                        }else {
                            String producer = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDProductorDPName);
                            // For producers in the MQTT series, command 999 is sent both to the
                            // server and over MQTT before connecting. The online state is then
                            // queried on a separate thread, because the connect call below does
                            // not wait for it.
                            if (lxIpc.isMQTTSeries(producer)){
                                lxIpc.Cloud.sendServerCmd(999, CurIpc.getIMEI(), CurIpc.getServerAddr());
                                lxIpc.Cloud.sendMQTTSMSParam(mAct.getApplicationContext(),999, CurIpc, new lxIpc.Cloud.LuMqttCallback() {
                                    @Override
                                    public void onResult(int result) {

                                    }
                                });
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lxIpc.Cloud.getMQTTOnlineState(ActivityHome.CurIpc, new HttpRequest.RequestCbk() {
                                            public void onHttpRequestCbk(Object tag, String result) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    // If the response cannot be parsed, mqttState keeps
                                                    // its previous value. The elgUdRecImg dot color and
                                                    // the retry logic in onlxCntStateCbk both read this
                                                    // flag later.
                                                    ActivityHome.CurIpc.mqttState = jsonObject.getBoolean("data");
                                                } catch (Exception e) {

                                                }
                                                if (ActivityHome.CurIpc.mqttState) {

                                                } else {
                                                    // Fallback check. The flag is set to true only when
                                                    // the server answers retCode 0 with non-null data;
                                                    // any other answer leaves it false.
                                                    lxIpc.Cloud.getServerOnlineState(ActivityHome.CurIpc.getIMEI(), ActivityHome.CurIpc.getServerAddr(), new HttpRequest.RequestCbk() {
                                                        public void onHttpRequestCbk(Object tag, String result) {
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(result);
                                                                if (jsonObject.has("retCode")) {
                                                                    int retCode = jsonObject.getInt("retCode");
                                                                    if (retCode == 0 && !jsonObject.isNull("data")){
                                                                        ActivityHome.CurIpc.mqttState = true;
                                                                    }
                                                                }
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            }
                            // The normal path connects with its own arguments. For MQTT producers
                            // this runs right after the wake-up messages, while the online-state
                            // query is still in progress.
                            CurIpc.Connect(0, -1);
                        }
                    }else {
                        // A wrong password or a failed lookup opens a one-field password dialog
                        // tagged eDialogCloudPwdError. On commit, onlxDialogCommit stores a hash
                        // of the entry and runs the lookup again.
                        List<lxDialog.IptInFo> iptList = new ArrayList<lxDialog.IptInFo>();
                        lgInputView.Type Type = lgInputView.Type.PASW;
                        String Hit = getString(R.string.lgDIptHint_PlsReIptPwd);
                        iptList.add(new lxDialog.IptInFo(Type, Hit));
                        mDialog.showIpt(mAct,FrgmObj.get(),eDialogCloudPwdError,getString(R.string.lgDTitle_LoginPwdError),false,iptList);
                    }
                } break ;
                case elgHiddenToolView: {
                    // Comes from the 4 second countdown. setHiddenView does nothing in portrait,
                    // so this only affects landscape controls.
                    FrgmObj.get().setHiddenView(true);
                    break;
                }
                case elgHiddenView :{
                    // Posted 210 ms after the fragment is hidden. onHiddenChanged removes it if
                    // the fragment is shown again first.
                    MainView.setVisibility(View.GONE);
                    break;
                }
                case elgUdRecImg : {
                    if (CurIpc == null){
                        break;
                    }
                    // The size stays 0x0 until the first frame is stored in mFInFo by
                    // onlxStreamCbk.
                    int imgW = 0;
                    int imgH = 0;
                    if (FrgmObj.get().mFInFo != null){
                        imgW = FrgmObj.get().mFInFo.W;
                        imgH = FrgmObj.get().mFInFo.H;
                    }
                    // Diagnostic line that is only logged. A 1920x1080 stream at 25 fps shows as
                    // "1920x1080  V:25/25 ..." followed by the queue counters.
                    String VST1_FpsStr = String.format(Locale.ENGLISH,"%4dx%-4d  V:%2d/%-2d  VR/L:%2d/%-2d   AL:%-2d",
                            imgW,imgH,CurIpc.VideoPlayFps(),CurIpc.VideoRecvFps(),
                            CurIpc.VStListCount(),CurIpc.ListCount,CurIpc.AStListCount());
                    Log.d(TAG, "elgUdRecImg: " + VST1_FpsStr);
                    // The receive rate is shown in kB/s with two decimals, followed by the
                    // heartbeat count. For example, StRecvBps 51200 shows as "50.00kB/s".
                    String VST1_ResStr = String.format(Locale.ENGLISH,"%.2fkB/s  %s:%d",
                            (float)(CurIpc.StRecvBps())/1024.0f,getString(R.string.HAddDev_OnLine),CurIpc.mHeart.CntNum);
                    boolean isRec = CurIpc.mFrameInFo != null && CurIpc.mFrameInFo.RecTimes > 0;
                    // Before video opens, or while the device reports recording time, the line
                    // gets a leading dot rendered as HTML: green when mqttState is true, red
                    // otherwise. During plain live view the dot is left out.
                    if (!isOpenedVideo || isRec) {
                        String StartColor = CurIpc.mqttState ? "<font color='#00ff00'>● </font>" : "<font color='#ff0000'>● </font>";
                        String EndColor = "<font color='#ffffff'>"+VST1_ResStr+"</font>";
                        if (KBPSText != null) {
                            KBPSText.setText(Html.fromHtml(StartColor + EndColor));
                        }
                    } else {
                        if (KBPSText != null){
                            KBPSText.setText(VST1_ResStr);
                        }
                    }
                    // While recording, each 500 ms pass flips the dot between GONE and VISIBLE.
                    if (LcRecImg != null && CurIpc != null && CurIpc.RecState() != 0) {
                        if (FrgmObj.get().LcRecImg.getVisibility() != View.GONE) {
                            FrgmObj.get().LcRecImg.setVisibility(View.GONE);
                        }else {
                            FrgmObj.get().LcRecImg.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
                case elgUdRecText : {
                    if (LcRecText != null && CurIpc != null && CurIpc.RecState() != 0) {
                        // RecTimes() is divided by 1000 and then split by 3600 and 60. For
                        // example, 3725000 becomes 3725, which is shown as "01:02:05".
                        long ms = CurIpc.RecTimes() / 1000;
                        long hour = ms / 3600;
                        ms = ms % 3600;
                        long min = ms / 60;
                        ms %= 60;
                        String RecTime = String.format(Locale.ENGLISH,"%02d:%02d:%02d",hour,min,ms);
                        LcRecText.setText(RecTime);
                    }
                } break;
                default:
                    break;
            }
        }
    }

    /**
     * These values set the top bar height and title text size in lgSetLayout. This class only
     * reads them.
     */
    public static float titleViewHeight;
    public static float titleViewMinY;
    public static float titleViewTextSize;

    static private SimpleDateFormat fnFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);    //设置日期格式
    /**
     * getFileName uses these two formats: a day folder and a millisecond-resolution file name,
     * both taken from the same Date.
     */
    static public  SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMdd" , Locale.ENGLISH);    //设置日期格式
    static public  SimpleDateFormat nameFormat = new SimpleDateFormat("HHmmssSSS" , Locale.ENGLISH);    //设置日期格式
    /**
     * Request codes that onRequestPermissionsResult matches to decide which flag to set.
     */
    private static final int CODE_FOR_WRITE_PERMISSION_ID = 2;
    private static final int CODE_FOR_CALL_PHONE_ID = 3;

    /**
     * Set in onCreate by casting the host. Almost every method uses it, so the fragment only works
     * inside ActivityHome.
     */
    private ActivityHome mAct = null;
    /**
     * True between onPause and onResume. While it is set, onlxCntStateCbk skips its retry and
     * reset handling.
     */
    private boolean isDisappeared = false;
    /**
     * Starts true and turns false only after a successful password check. resetLiveViewVideo(true)
     * sets it back. While it is true, frames are dropped, onStart does not resume the stream, and
     * any connect failure resets the view.
     */
    private boolean isDisconnect = true;
    /**
     * Set by the first stream frame and cleared by resetLiveViewVideo. The file and settings
     * buttons require it, and it selects the plain or dotted bitrate text.
     */
    private boolean isOpenedVideo = false;

    private ConstraintLayout MainView = null;

    private lxTopView TopView = null;
    private RelativeLayout TitleView = null;
    //顶部 View
    private TextView mSwitchDevBtn = null;
    private ImageView mSwitchPtImg = null;

    //中间画面 View
    private lxGlView GlView = null;
    private TextView KBPSText = null;
    private RelativeLayout CntView = null;
    private ProgressBar LoadProgress = null;
    private TextView CntTipText = null;
    private LinearLayout LcRecView = null;
    private ImageView LcRecImg = null;
    private TextView LcRecText = null;
    public lxBtn HRecBtn = null;
    public lxBtn HPicBtn = null;
    public lxBtn ReconnectBtn = null;
    private LinearLayout ll_record_btn = null;
    private LinearLayout ll_snap_btn = null;
    private LinearLayout ll_files_btn = null;

    private TextView chargeText = null;
    private TextView flowInfoText = null;
    LinearLayout ll_right_tool;
    RelativeLayout rl_land_top;
    ConstraintUtil constraintUtil;
    /**
     * Lets the first onResume show the loading dialog and ask the activity to load the current
     * device. Later resumes only rebind callbacks.
     */
    public boolean isFirstAppear = true;
    //底部 View
    private RelativeLayout BotyView = null;

    /**
     * Set when the user grants the permission, so callPhone stops asking.
     */
    private boolean WRiteExternalEnable = false;
    private boolean CallPhoneEnable = false;
    /**
     * Created with the fragment. It is registered in onCreateView and unregistered in
     * onDestroyView, so those two calls must stay paired.
     */
    public LuCustomReceiver mCustomReceiver = new LuCustomReceiver();
    private float mTbH = 0;
    private float mTbW = 0;
    private float mTiH = 0;
    /**
     * Recomputed in onCreateView and onConfigurationChanged. It decides which layout and controls
     * lgSetLayout and setHiddenView apply.
     */
    private boolean isPortrait = true;// 是否竖屏

    static public float VPagerH = 0;
    /**
     * Path of the last local recording. onStopRec makes a thumbnail from it only when it is set.
     */
    private String  RecSavePath = null;
    /**
     * Last frame header from onlxStreamCbk, read only for the image size on the diagnostic line.
     */
    private lxIpc.lxFrameInFo mFInFo = null;
    private String flowInfo = null;
    /**
     * Gates whether setFlowInfo shows the flow text. updateConfigParam sets it before calling
     * setFlowInfo, so the check sees the current value.
     */
    private boolean enableChange = false;

    public boolean RequestPower(String PermissionName,int RequestCode,boolean DoReq) {
        // Returns true only when the permission is already granted. Otherwise it can start the
        // system request and still returns false; the outcome arrives later in
        // onRequestPermissionsResult.
        int permissionState = ContextCompat.checkSelfPermission(mAct, PermissionName);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            if (DoReq) {
                requestPermissions(new String[]{ PermissionName },RequestCode);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResult);
        boolean ThisEnable = false;
        // Any single granted entry counts as granted for the whole request.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResult[i] == PackageManager.PERMISSION_GRANTED) {
                ThisEnable = true;
                break;
            }
        }
        if (ThisEnable) {
            if (requestCode == CODE_FOR_WRITE_PERMISSION_ID) {
                WRiteExternalEnable = true;
            }else if (requestCode == CODE_FOR_CALL_PHONE_ID){
                // When the call permission is granted, the mobile number from the cloud model is
                // dialled right away, completing the call that callPhone could not place.
                CallPhoneEnable = true;
                String phoneNumber = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamMobileDPName);
                callPhone(phoneNumber);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the new configuration and the whole layout is rebuilt for
        // it.
        isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG, "onConfigurationChanged: " + isPortrait);
        lgSetLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is cast once here; onCreateView and every later method depend on this
        // assignment.
        mAct = (ActivityHome) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        Log.e(TAG, "onCreateView: ");
        View v = inflater.inflate(R.layout.frgm_main_liveview, container, false);
        // Keeps the screen on while live view is shown and lets the window turn the screen on and
        // show over the lock screen.
        mAct.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mAct.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        MainView = (ConstraintLayout) v.findViewById(R.id.FrgmMainView);
		// For one OEM build the charge row is removed from the layout.
		if (lgUtil.g_current_oem == lgUtil.g_oem_wellebex){
            v.findViewById(R.id.ll_charge).setVisibility(View.GONE);
        }
        TopView = (lxTopView) v.findViewById(R.id.ActStPlayTopView);
        TopView.setTitle(null);
        TopView.setLeftImage(R.mipmap.home_add);
        TopView.setRightImage(R.mipmap.equipment_zoom_def);
        TopView.showRightImgBtn(false);
        mSwitchDevBtn = (TextView) v.findViewById(R.id.FrgmAlbumSwitchDevBtn);
        mSwitchDevBtn.setOnClickListener(topBtnClickListener);

        TitleView = (RelativeLayout) v.findViewById(R.id.FrgmMsgTitleView);
        mSwitchPtImg = (ImageView) v.findViewById(R.id.FrgmMsgSwitchDevPtImg);

        GlView = (lxGlView) v.findViewById(R.id.ActStPlayGlView);
        CntView = (RelativeLayout) v.findViewById(R.id.ActStPlayCntView);
        LoadProgress = (ProgressBar) v.findViewById(R.id.ActStPlayLoadProgress);
        CntTipText = (TextView) v.findViewById(R.id.ActStPlayCntTipText);
        LcRecView = (LinearLayout) v.findViewById(R.id.ActStPlayLcRecView);
        LcRecImg = (ImageView) v.findViewById(R.id.ActStPlayLcRecImg);
        LcRecText = (TextView) v.findViewById(R.id.ActStPlayLcRecText);
        KBPSText = (TextView) v.findViewById(R.id.ActStPlayKBPSText);
        // The bitrate text stays hidden until a password check succeeds. resetLiveViewVideo hides
        // it again.
        KBPSText.setVisibility(View.GONE);

        v.findViewById(R.id.tv_cloud_charge).setOnClickListener(this);
        v.findViewById(R.id.tv_flow_charge).setOnClickListener(this);

        chargeText = (TextView) v.findViewById(R.id.FrgmStPlayV1ChargeText);
        chargeText.setOnClickListener(this);
        flowInfoText = (TextView) v.findViewById(R.id.FrgmStPlayV1FlowinfoText);
        HRecBtn = (lxBtn) v.findViewById(R.id.ActStPlayHRecBtn);
        HRecBtn.Init(false, R.mipmap.equipment_all_video_def, R.mipmap.equipment_all_video_pressed);
        HRecBtn.setOnClickListener(this);
        HPicBtn = (lxBtn) v.findViewById(R.id.ActStPlayHPicBtn);
        HPicBtn.Init(false, R.mipmap.equipment_all_photo_def, R.mipmap.equipment_all_photo_pressed);
        HPicBtn.setOnClickListener(this);
        ReconnectBtn = (lxBtn) v.findViewById(R.id.ActStPlayReconnect);
        ReconnectBtn.Init(false, R.mipmap.home_list_icon_play, R.mipmap.home_list_icon_play);
        ReconnectBtn.setOnClickListener(this);

        rl_land_top = v.findViewById(R.id.rl_land_top);
        v.findViewById(R.id.btn_land_back).setOnClickListener(this);
        ll_snap_btn = v.findViewById(R.id.ll_snap_btn);
        ll_snap_btn.setOnClickListener(this);
        ll_record_btn = v.findViewById(R.id.ll_record_btn);
        ll_record_btn.setOnClickListener(this);
        ll_files_btn = v.findViewById(R.id.ll_files_btn);
        ll_files_btn.setOnClickListener(this);
        BotyView = (RelativeLayout) v.findViewById(R.id.ActStPlayBotyView);

        ll_right_tool = v.findViewById(R.id.ll_right_tool);

        // The first layout pass uses the orientation the fragment starts in. After that,
        // onConfigurationChanged keeps it current.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        lgSetLayout();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActivitySetting.LuIntentDisconnectByUpdateFirmware);
        // API_VERSION >= 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The flagged overload exists from API 26. The receiver is marked not exported, so
            // only broadcasts from inside the app reach it.
            mAct.registerReceiver(mCustomReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mAct.registerReceiver(mCustomReceiver, filter);
        }
        return v;
    }

    @Override
    public void onStart(){
        super.onStart();
        // A new polling thread is created on every start; startMThread first stops any thread left
        // running.
        startMThread();
        // Only a session that passed the password check is resumed. If the stream is stopped
        // (state 0), playback restarts on channel 0.
        if (!isDisconnect) {
            int st = -1;
            if (CurIpc != null) {
                st = CurIpc.VStState();
                if (st == 0) {
                    CurIpc.VStPlay(0);
                }
            }else{
                lgUtil.lgShowMsg(mAct,getString(R.string.ShowMsg_NoDev));
            }
            Log.d(TAG, "onStart:" + st);

        }
    }

    @Override
    public void onResume(){
        super.onResume();
        isDisappeared = false;

        // Callbacks are rebound on every resume. Clearing mFrameInFo makes the file button and the
        // bitrate dot wait for fresh device frame info.
        TopView.Interface = this;
        GlView.Interface = this;
        if (CurIpc != null){
            CurIpc.Interface = this;
            CurIpc.mFrameInFo = null;
            // The loading dialog is shown on the first resume only, and the activity is asked to
            // apply the current camera.
            if (isFirstAppear) {
                isFirstAppear = false;
                mAct.showProgressDialog(R.string.ShowMsg_Loading);
                mAct.changedCurrentIPC();
            }

        }
        updateConfigParam();
    }

    @Override
    public void onPause(){
        Log.d(TAG, "onPause:");
        isDisappeared = true;
        super.onPause();
    }

    @Override
    public void onStop(){
        Log.d(TAG, "onStop:");
        // Stopping the thread here means no tick messages are posted while the fragment is not
        // visible.
        stopMThread();
        super.onStop();
    }

    @Override
    public void onDestroyView(){
        // Must match the registration in onCreateView; unregistering a receiver that was never
        // registered throws.
        mAct.unregisterReceiver(mCustomReceiver);
        super.onDestroyView();
    }

    public void onReLoad(){
        updateConfigParam();
    }

    /**
     * Full reset that also disconnects the camera.
     */
    public void resetLiveViewVideo(){this.resetLiveViewVideo(true);}

    /**
     * Counts connect failures for onlxCntStateCbk. It is cleared by a manual play, by any reset
     * and by every received frame.
     */
    private int mConnectTimes = 0;
    /**
     * Always stops recording and a playing stream. With IsDisConnect true it also disconnects,
     * marks the session disconnected and shows the reconnect overlay. With false the connection
     * stays up, which is what the file and settings screens need.
     */
    public void resetLiveViewVideo(boolean IsDisConnect) {
        mConnectTimes = 0;
        // A null button means the views have not been created yet, so nothing is reset, including
        // the counter's effects on the UI.
        if (ReconnectBtn == null){
            return;
        }
        if (CurIpc != null) {
            onStopRec(CurIpc);
            if (CurIpc.VStState() == 1) {
                CurIpc.VStStop();
            }
            if (IsDisConnect) {
                isDisconnect = true;
                CurIpc.DisConnect();
            }
        }
        if (IsDisConnect) {
            ReconnectBtn.setVisibility(View.VISIBLE);
            LoadProgress.setVisibility(View.GONE);
            CntView.setVisibility(View.VISIBLE);
        }

        KBPSText.setVisibility(View.GONE);
        TopView.showRightImgBtn(false);
        isOpenedVideo = false;
    }

    /**
     * Opens the device picker, anchored to the title button.
     */
    private View.OnClickListener topBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.FrgmAlbumSwitchDevBtn) {
                mAct.showSwitchDev(mSwitchDevBtn);
            }
        }
    };

    /**
     * Shows the device name, or the settings title when there is no camera. The drop-down arrow is
     * shown only when the manager holds more than one camera.
     */
    private void setSwitchDevBtnText(lxIpc Ipc){
        if (mSwitchDevBtn == null){
            return;
        }
        String TitleText;
        if (Ipc == null){
            TitleText = getString(R.string.ActMain_BarSetting);
        }else {
            TitleText = Ipc.getName();
        }
        TopView.setTitle(TitleText);
        mSwitchDevBtn.setText(TitleText);
        mSwitchPtImg.setVisibility(lxManager.getInstance().IpcList.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the constraints for the current orientation. Each ConstraintUtil group is cleared,
     * given its constraints and committed before the next group starts.
     */
    private void lgSetLayout() {
        mSwitchDevBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleViewTextSize);
        setSwitchDevBtnText(CurIpc);


        // Portrait forces non-fullscreen and landscape forces fullscreen. The opposite flag is
        // cleared first so the two never both apply.
        if (isPortrait) {
            mAct.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mAct. getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            mAct.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mAct.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        constraintUtil = new ConstraintUtil(MainView);
        ConstraintUtil.ConstraintBegin begin = constraintUtil.begin();

        begin.clear(R.id.ActStPlayTopView);
        begin.Top_toTopOf(R.id.ActStPlayTopView,R.id.FrgmMainView);
        begin.setWidth(R.id.ActStPlayTopView,ConstraintLayout.LayoutParams.MATCH_PARENT);
        begin.setHeight(R.id.ActStPlayTopView,(int)titleViewHeight);
        begin.commit();

        begin.clear(R.id.FrgmMsgTitleView);
        begin.Top_toTopOf(R.id.FrgmMsgTitleView,R.id.ActStPlayTopView);
        begin.Start_toStartOf(R.id.FrgmMsgTitleView, R.id.ActStPlayTopView);
        begin.End_toEndOf(R.id.FrgmMsgTitleView, R.id.ActStPlayTopView);
        begin.Bottom_toBottomOf(R.id.FrgmMsgTitleView, R.id.ActStPlayTopView);
        begin.setMarginLeft(R.id.FrgmMsgTitleView, (int) mAct.getResources().getDimension(R.dimen.general_margin_60));
        begin.setMarginRight(R.id.FrgmMsgTitleView, (int) mAct.getResources().getDimension(R.dimen.general_margin_60));
        // The title is pushed down by the status bar height so it sits below the system bar.
        begin.setMarginTop(R.id.FrgmMsgTitleView, (int)lgUtil.getBarHeight(mAct));
        begin.commit();

        begin.clear(R.id.ActStPlayGlView);
        if (isPortrait){
            begin.Top_toBottomOf(R.id.ActStPlayGlView,R.id.ActStPlayTopView);
            begin.Left_toLeftOf(R.id.ActStPlayGlView,R.id.FrgmMainView);
            begin.Right_toRightOf(R.id.ActStPlayGlView,R.id.FrgmMainView);
            // In portrait the video fills the width and takes its height from a 16:10 ratio. For
            // example, a width of 1080 px gives a height of 675 px.
            begin.setDimensionRatio(R.id.ActStPlayGlView,"h,16:10");
        }else {
            // In landscape the video is pinned to all four edges of the root layout.
            begin.Top_toTopOf(R.id.ActStPlayGlView,R.id.FrgmMainView);
            begin.Bottom_toBottomOf(R.id.ActStPlayGlView,R.id.FrgmMainView);
            begin.Left_toLeftOf(R.id.ActStPlayGlView,R.id.FrgmMainView);
            begin.Right_toRightOf(R.id.ActStPlayGlView,R.id.FrgmMainView);
        }
        begin.commit();

        // Portrait shows the bottom bar, title and top bar. Landscape shows the right tool column
        // and the landscape top strip instead.
        BotyView.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        ll_right_tool.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
        TitleView.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        TopView.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        rl_land_top.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
        mAct.enterFullscreen(!isPortrait);
        // Gives the recording badge a translucent black background with a corner radius of half of
        // general_margin_30.
        lgUtil.setRadius(0x50000000,0,0,mAct.getResources().getDimension(R.dimen.general_margin_30) / 2,LcRecView);
    }

    @Override
    public void lxGlViewScaleChangeCbk(lxGlView glView){

    }
    @Override
    public void lxGlViewTouchEvenCbk(lxGlView glView,int s){
        Log.d(TAG, "lxGlViewTouchEvenCbk: " + s);
        if (s == 1){
            boolean curhid = TopView.getVisibility() == View.VISIBLE;
            setHiddenView(curhid);
        }
    }
    /**
     * Portrait returns at once because its controls always stay visible. In landscape, hiding
     * stops the countdown and showing restarts it.
     */
    private void setHiddenView(boolean b){
        if (isPortrait){
            return;
        }
        ll_right_tool.setVisibility(b ? View.GONE : View.VISIBLE);
        rl_land_top.setVisibility(b ? View.GONE : View.VISIBLE);
        TopView.setVisibility(b ? View.GONE : View.VISIBLE);
        if (mThread != null){
            mThread.setHidTime(!b);
        }

    }
    @Override
    public void OnlxTopViewBtnClick(lxTopView topView, lxTopView.Type type){
        Log.i(TAG, "OnlxTopViewBtnClick: " + type);
        if (type == lxTopView.Type.Left){
            mAct.addDeviceAction();
        }else if (type == lxTopView.Type.Right){
            mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Creates the day folder first, then returns path + day + "/" + time + suffix. Both parts come
     * from one Date, so the file always lands in the folder of its own day.
     */
    private String getFileName(String path, String nameSuffix) {
        Date curDate = new Date();
        String folderName = folderFormat.format(curDate);
        String mFileName = nameFormat.format(curDate);
        LgFile.createDir(path+ folderName+"/");
        return path + folderName+"/" + mFileName + nameSuffix;
    }

    /**
     * Records locally only for a device of type "cardv" with a valid DID, and only when it is
     * connected (state 3) and streaming. Every other device is sent a cloud record request
     * instead.
     */
    public void onStartRec(lxIpc ipc){
        if (ipc == null){
            return;
        }
        String deviceType = ipc.getDevtype();
        boolean isValidDID = ipc.isValidDID();
        if(deviceType.equals("cardv") && isValidDID){
            if (ipc.CntState() != 3 || ipc.VStState() == 0) {
                lgUtil.lgShowMsg(mAct,getString(R.string.SetUpWiFi_DisConnect));
                return;
            }
            // Local recordings are written as .mov files under the camera's local recording path.
            RecSavePath = getFileName(lxIpc.LcRecPath,".mov");
            int ret = ipc.RecStart(false,RecSavePath);
            if (ret < 0) {
                lgUtil.lgShowMsg(mAct,getString(R.string.ShowMsg_Fail));
            }
            // The button and badge follow the real RecState, not ret, so a failed start leaves
            // them in the idle look.
            HRecBtn.setSel(CurIpc.RecState() != 0);
            LcRecText.setText("00:00:00");
            LcRecImg.setVisibility(View.VISIBLE);
            LcRecView.setVisibility(CurIpc.RecState() != 0 ? View.VISIBLE : View.GONE);
            return;
        }
        doCloudRecordAction();
    }

    public boolean onStopRec(lxIpc ipc){
        if (ipc == null) {
            return false;
        }
        // Counts as saved only when RecStop returns 0 and a path was recorded. Only then is a
        // thumbnail made.
        int StopRet = CurIpc.RecStop();
        boolean IsSre = (StopRet != 0 || RecSavePath == null) ? false : true;
        if (IsSre){
            lgUtil.createVideoThumb(RecSavePath);
        }
        HRecBtn.setSel(CurIpc.RecState() != 0);
        LcRecView.setVisibility(CurIpc.RecState() != 0 ? View.VISIBLE : View.GONE);
        return IsSre;
    }

    //视频录制
    public Boolean onRecordeBtn() {
        // Toggles local recording from RecState and shows a saved or failed message on stop. It
        // returns the button's selection after the toggle.
        Log.i(TAG, "onRecordeBtn 录像:" + HRecBtn.getSel());
        if (CurIpc == null){
            return false;
        }
        if (CurIpc.RecState() == 0){
            onStartRec(CurIpc);
        }else {
            boolean IsSre = onStopRec(CurIpc);
            lgUtil.lgShowMsg(mAct,getString(IsSre ? R.string.ShowMsg_SaveSuccess : R.string.ShowMsg_SaveFail));
        }
        return HRecBtn.getSel();
    }

    public void sendSMSCmd(lxIpc ipc,int cmd,String okMsg) {
        // Stores the command as user data and sends it to the device's server. Then it delivers it
        // over one channel chosen by producer. Every branch closes the shared dialog and shows a
        // message on the UI thread, because the result callbacks may run on another thread.
        lxIpc.Cloud.setSMSUserdata(Integer.valueOf(cmd).toString(), CurIpc.getDid(), CurIpc.getServerAddr());
        String producer = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName);
        String iccid = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDDPName);
        String mobile = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamMobileDPName);
        String countryCode = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamCountryCodeDPName);

        lxIpc.Cloud.sendServerCmd(cmd, ipc.getIMEI(), ipc.getServerAddr());
        // One SMS provider is used when an ICCID is set. Its reply counts as success when the
        // integer "code" is 0.
        if( producer.equals("liuxin") && iccid.length() > 0){
            lxIpc.Cloud.sendLiuxinSMSParam(CurIpc, cmd, iccid, new HttpRequest.RequestCbk( ) {
                public void onHttpRequestCbk(Object tag, String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int retCode = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        // The reply handler waits 200 ms on the callback thread before it posts
                        // the result to the UI thread.
                        Thread.sleep(200);
                        if (retCode == 0) {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.close();
                                    lgUtil.lgShowMsg(getContext(),okMsg);
                                }
                            });
                        }
                        if(retCode != 0) {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, ".............11");
                                    mDialog.close();
                                    lgUtil.lgShowMsg(getContext(), getString(R.string.ShowMsg_Fail));
                                }
                            });
                        }
                    } catch (Exception e) {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.close();
                                lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                            }
                        });
                    }
                }
            });
        } else if(producer.equals("lingke") && iccid.length() > 0) {
            lxIpc.Cloud.sendLingkeSMSParam(CurIpc, cmd, iccid, new HttpRequest.RequestCbk( ) {
                public void onHttpRequestCbk(Object tag, String result) {
                    try {
                            JSONObject jsonObject = new JSONObject(result);
                            String retCode = jsonObject.getString("code");
                            String msg = jsonObject.getString("message");
                            Thread.sleep(200);
                            if (retCode.equals("0000")) {
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDialog.close();
                                        lgUtil.lgShowMsg(getContext(),okMsg);
                                    }
                                });
                            }
                            else {
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, ".............11");
                                        mDialog.close();
                                        lgUtil.lgShowMsg(getContext(), getString(R.string.ShowMsg_Fail));
                                    }
                                });
                            }
                    } catch (Exception e) {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.close();
                                lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                            }
                        });
                    }
                }
            });
        } else if(lxIpc.isMQTTSeries(producer)) {
            lxIpc.Cloud.sendMQTTSMSParam(mAct.getApplicationContext(), cmd, ActivityHome.CurIpc, new lxIpc.Cloud.LuMqttCallback() {
                @Override
                public void onResult(int result) {
                    if(result == 0) {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.close();
                                lgUtil.lgShowMsg(getContext(),okMsg);
                            }
                        });
                    }

                    else {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, ".............11");
                                mDialog.close();
                                lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                            }
                        });
                    }
                }
            });
        } else {
            // With neither a mobile number nor a country code, the user is told to add a mobile.
            // If either one is present, the SMS request goes out on its own thread.
            if (mobile.length() <= 0 && countryCode.length() <= 0) {
                mDialog.showPromptOk(getContext(), FrgmMainLiveview.this, eDialogModifyMobileOK, getString(R.string.lu_setting_need_mobile_tip));
            }else{
                String apnHost = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamAPNHostDPName);
                String apnUser = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamAPNUserDPName);
                String apnPassword = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamAPNPasswordDPName);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        lxIpc.Cloud.sendSMSWithCmd(CurIpc, mobile, countryCode, apnHost, apnUser, apnPassword, cmd, new HttpRequest.RequestCbk() {
                            public void onHttpRequestCbk(Object tag, String result) {
                                Log.d(TAG, "onHttpRequestCbk: " + result);

                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int retCode = jsonObject.getInt("retCode");
                                    String msg = jsonObject.getString("message");
                                    Thread.sleep(200);
                                    if (retCode == 0) {
                                        mAct.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mDialog.close();
                                                lgUtil.lgShowMsg(getContext(), okMsg);
                                            }
                                        });
                                    }
                                    if (retCode != 0) {
                                        mAct.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d(TAG, ".............11");
                                                mDialog.close();
                                                lgUtil.lgShowMsg(getContext(), getString(R.string.ShowMsg_Fail));
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDialog.close();
                                            lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                                        }
                                    });
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    private void doCloudRecordAction(){
        // The loading dialog is shown before the request and closes itself after 15000 ms if no
        // branch closes it sooner. For two MQTT producers the online state is checked before
        // command 500 goes out; all others use sendSMSCmd directly.
        mDialog.showLoad(mAct,null,0,15000,null);
        String producer = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDProductorDPName);
        if (producer.equals("mqvkm") || producer.equals("mqdigi")) {
            lxIpc.Cloud.getMQTTOnlineState(ActivityHome.CurIpc, new HttpRequest.RequestCbk() {
                public void onHttpRequestCbk(Object tag, String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        ActivityHome.CurIpc.mqttState = jsonObject.getBoolean("data");
                    } catch (Exception e) {

                    }
                    if (ActivityHome.CurIpc.mqttState) {
                        doCloudRecord();
                    } else {
                        lxIpc.Cloud.getServerOnlineState(ActivityHome.CurIpc.getIMEI(), ActivityHome.CurIpc.getServerAddr(), new HttpRequest.RequestCbk() {
                            public void onHttpRequestCbk(Object tag, String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.has("retCode")) {
                                        int retCode = jsonObject.getInt("retCode");
                                        // A successful server answer with data marks the device
                                        // online. doCloudRecord then runs whatever the result, so
                                        // a failed check still sends the request along the offline
                                        // path.
                                        if (retCode == 0 && !jsonObject.isNull("data")){
                                            ActivityHome.CurIpc.mqttState = true;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                doCloudRecord();
                            }
                        });
                    }
                }
            });
        } else {
            sendSMSCmd(CurIpc,500,getString(R.string.lu_live_did_send_record));
        }
    }

    /**
     * Online devices get command 500 through sendSMSCmd. Offline devices get it through the
     * server, user data and MQTT, and then either a prompt to wake the device by phone for one
     * OEM, or a closed dialog and a sent message.
     */
    void doCloudRecord(){
        if (ActivityHome.CurIpc.mqttState) {
            sendSMSCmd(CurIpc,500,getString(R.string.lu_live_did_send_record));
        } else {
            lxIpc.Cloud.sendServerCmd(500, CurIpc.getIMEI(), CurIpc.getServerAddr());
            lxIpc.Cloud.setSMSUserdata(Integer.valueOf(500).toString(), CurIpc.getDid(), CurIpc.getServerAddr());
            lxIpc.Cloud.sendMQTTSMSParam(mAct.getApplicationContext(),500, ActivityHome.CurIpc, new lxIpc.Cloud.LuMqttCallback() {
                @Override
                public void onResult(int result) {

                }
            });
            if (lgUtil.g_current_oem == lgUtil.g_oem_wellebex){
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.showPrompt(mAct,FrgmMainLiveview.this,eDialogMsgPhone,getString(R.string.ShowMsg_PhoneWakeupTip));
                    }
                });
            }else {
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        lgUtil.lgShowMsg(getContext(),getString(R.string.lu_live_did_send_record));
                    }
                });
            }
        }
    }

    private void wakeupDeviceByUrl(String producer) {
        // Sends wake-up command 999 over the channel that fits the producer. If the needed mobile,
        // country code or ICCID is missing, it only logs and returns. Several MQTT producers are
        // left alone on purpose, and any other producer gets the phone wake-up prompt for one OEM.
        String mobile = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamMobileDPName);
        String countryCode = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamCountryCodeDPName);
        String apnHost = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamAPNHostDPName);
        String apnUser = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamAPNUserDPName);
        String apnPassword = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamAPNPasswordDPName);
        String iccid = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDDPName);

        if ((producer.equals("vk") || producer.equals("mqvking"))) {
            if (mobile.length() == 0 || countryCode.length() == 0) {
                Log.d(TAG, "show no mobile....");
                return;
            }else {
                // No callback is given, so the result of this wake-up SMS is not checked.
                lxIpc.Cloud.sendSMSWithCmd(ActivityHome.CurIpc, mobile, countryCode,
                        apnHost, apnUser, apnPassword, 999, null);
            }
        } else if ((producer.equals("lingke") || producer.equals("mqlingke"))) {
            if (iccid == null || iccid.length() == 0) {
                Log.d(TAG, "show no iccid....");
                return;
            }else {
                lxIpc.Cloud.sendLingkeSMSParam(ActivityHome.CurIpc, 999, iccid, new HttpRequest.RequestCbk() {
                    public void onHttpRequestCbk(Object tag, String response) {
                        Log.d(TAG, "lingke result " + response);
                    }
                });
            }
        } else if ((producer.equals("liuxin") || producer.equals("mqliuxin"))) {
            if (iccid == null || iccid.length() == 0) {
                Log.d(TAG, "show no iccid....");
                return;
            }else {
                lxIpc.Cloud.sendLiuxinSMSParam(ActivityHome.CurIpc, 999, iccid, new HttpRequest.RequestCbk() {
                    public void onHttpRequestCbk(Object tag, String response) {
                        Log.d(TAG, "liuxin result " + response);
                    }
                });
            }
        }
        else if ((
                producer.equals("mqlk") || producer.equals("mqlx") || producer.equals("mqvk") || producer.equals("mqzy")
        )) {
            // do nothing
        }
        else {
            if (lgUtil.g_current_oem == lgUtil.g_oem_wellebex){
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.showPrompt(mAct,FrgmMainLiveview.this,eDialogMsgPhone,getString(R.string.ShowMsg_PhoneWakeupTip));
                    }
                });
            }
        }
    }

    private void doCloudPhotoAction(){
        // Follows doCloudRecordAction step for step but sends command 505 and uses the snapshot
        // message text.
        mDialog.showLoad(mAct,null,0,15000,null);
        String producer = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDProductorDPName);
        if (producer.equals("mqvkm") || producer.equals("mqdigi")) {
            lxIpc.Cloud.getMQTTOnlineState(ActivityHome.CurIpc, new HttpRequest.RequestCbk() {
                public void onHttpRequestCbk(Object tag, String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        ActivityHome.CurIpc.mqttState = jsonObject.getBoolean("data");
                    } catch (Exception e) {

                    }
                    if (ActivityHome.CurIpc.mqttState) {
                        doCloudPhoto();
                    } else {
                        lxIpc.Cloud.getServerOnlineState(ActivityHome.CurIpc.getIMEI(), ActivityHome.CurIpc.getServerAddr(), new HttpRequest.RequestCbk() {
                            public void onHttpRequestCbk(Object tag, String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.has("retCode")) {
                                        int retCode = jsonObject.getInt("retCode");
                                        if (retCode == 0 && !jsonObject.isNull("data")){
                                            ActivityHome.CurIpc.mqttState = true;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                doCloudPhoto();
                            }
                        });
                    }
                }
            });
        } else {
            sendSMSCmd(CurIpc,505,getString(R.string.lu_live_did_send_snap));
        }
    }

    void doCloudPhoto(){
        // Same delivery choice as doCloudRecord, with command 505 and the snapshot message.
        if (ActivityHome.CurIpc.mqttState) {
            sendSMSCmd(CurIpc,505,getString(R.string.lu_live_did_send_snap));
        } else {
            lxIpc.Cloud.sendServerCmd(505, CurIpc.getIMEI(), CurIpc.getServerAddr());
            lxIpc.Cloud.setSMSUserdata(Integer.valueOf(505).toString(), CurIpc.getDid(), CurIpc.getServerAddr());
            lxIpc.Cloud.sendMQTTSMSParam(mAct.getApplicationContext(),505, ActivityHome.CurIpc, new lxIpc.Cloud.LuMqttCallback() {
                @Override
                public void onResult(int result) {

                }
            });
            if (lgUtil.g_current_oem == lgUtil.g_oem_wellebex){
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.showPrompt(mAct,FrgmMainLiveview.this,eDialogMsgPhone,getString(R.string.ShowMsg_PhoneWakeupTip));
                    }
                });
            }else {
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close();
                        lgUtil.lgShowMsg(getContext(),getString(R.string.lu_live_did_send_snap));
                    }
                });
            }
        }
    }

    public void onPhotoBtn(){
        // Local capture applies only to a valid "cardv" device that is streaming (VStState 1) and
        // connected (CntState 3). Other devices get a cloud photo request.
        Log.i(TAG, "onPhotoBtn 拍照: ");
        if (CurIpc == null){
            return;
        }
        if (CurIpc.getDevtype().equals("cardv") && CurIpc.isValidDID()){
            int ret = -1;
            if (CurIpc != null && CurIpc.VStState() == 1 && CurIpc.CntState() == 3) {
                String path = getFileName(lxIpc.LcPicPath,".jpg");
                // DecodeType 0 captures through the camera and DecodeType 1 snapshots the GL view.
                // For any other decode type, or when not streaming, ret stays -1 and the
                // disconnected message is shown.
                if (CurIpc.DecodeType == 0) {
                    ret = CurIpc.Capture(0, 0, path);
                } else if (CurIpc.DecodeType == 1) {
                    if (GlView != null) {
                        ret = GlView.lxSnapshot(0, 0, path);
                    }
                }
            }
            Log.d(TAG, String.format(Locale.ENGLISH,"onPhotoBtn: %d", ret));
            lgUtil.lgShowMsg(mAct,getString(ret >=0 ? R.string.ShowMsg_CapturePhotoSuccess : R.string.SetUpWiFi_DisConnect));
        } else {
            doCloudPhotoAction();
        }
    }

    public void onRecFileBtn(){
        // Opens the device file list only for a valid, connected camera with video already open,
        // and only when frame info reports a non-negative RecTimes. A missing frame info reads as
        // -1, which shows the SD card offline message.
        Log.i(TAG, "onRecFileBtn 记录仪文件: ");
        if (CurIpc != null && !CurIpc.isValidDID()){
            mDialog.showPromptOk(mAct,null,0,getString(R.string.lu_live_not_support));
            return;
        }
        if (CurIpc == null || CurIpc.CntState() != 3 || isOpenedVideo == false){
            lgUtil.lgShowMsg(mAct,getString(R.string.SetUpWiFi_DisConnect));
            return;
        }
        int RecTimes = CurIpc.mFrameInFo == null ? -1 : CurIpc.mFrameInFo.RecTimes;
        if (RecTimes < 0){
            lgUtil.lgShowMsg(mAct,getString(R.string.SetUpSdCar_OffLine));
            return;
        }
        // The stream stops but the connection stays up, and the extra tells the next screen not to
        // disconnect either.
        resetLiveViewVideo(false);
        Bundle bd = new Bundle();
        bd.putBoolean("eIsDisCntIpcKey",false);
        lgUtil.GotoActivity(mAct, ActivityDL.class, bd);

    }
    public void onRecInFoBtn() {
        Log.i(TAG, "onRecInFoBtn 记录仪设置: ");
        if (CurIpc != null && !CurIpc.isValidDID()){
            mDialog.showPromptOk(mAct,null,0,getString(R.string.lu_live_not_support));
            return;
        }
        // Same checks as the file button except RecTimes, then the settings screen opens with the
        // connection kept.
        if (CurIpc == null || CurIpc.CntState() != 3 || isOpenedVideo == false){
            lgUtil.lgShowMsg(mAct,getString(R.string.SetUpWiFi_DisConnect));
            return;
        }
        resetLiveViewVideo(false);
        Bundle bd = new Bundle();
        bd.putBoolean("eIsDisCntIpcKey",false);
        lgUtil.GotoActivity(mAct, ActivitySetting.class, bd);
    }
    public void onAlbumFileBtn(){
        // The local album needs no device, so the camera is disconnected fully before it opens.
        resetLiveViewVideo(true);
        lgUtil.GotoActivity(mAct, ActivityLocalPhotos.class,null);
    }
    public class LuCustomReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A firmware update started from settings ends the live session, and the tip is reset
            // to its connect prompt.
            if (intent.getAction().equals(ActivitySetting.LuIntentDisconnectByUpdateFirmware)) {
                resetLiveViewVideo();
                CntTipText.setText(getString(R.string.lu_live_connect_device));
            }
        }
    }

    //云录充值
    public void cloudChargeAction(){
        // Builds a page path under the device's server address from its IMEI and opens it with a
        // VIEW intent. Nothing happens when there is no camera.
        if (CurIpc == null){
            return;
        }
        String url = String.format(Locale.ENGLISH,"%s/meal/api/page/%s",CurIpc.getServerAddr(),CurIpc.getIMEI());
        Intent intent = new Intent();
        intent.setAction( "android.intent.action.VIEW" );
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
    //流量卡充值
    public void onChargeAction(){
        // Works only when an ICCID exists and the producer supports card charging. Specific
        // producers open a renewal page keyed by mobile or ICCID. Every other supported producer
        // opens ActQRCorde in charge mode, with its chargeUrl set only for one producer family.
        String producer = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDProductorDPName);
        String mobile = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamMobileDPName);
        String iccid = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDDPName);

        if (iccid.length() == 0 || !lxIpc.isSupport4GCardCharge(producer)){
            Toast.makeText(getContext(), R.string.lu_setting_charge_not_support, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mobile != null && mobile.length() > 0 && producer.equals("mqzy")) {
            String  url = String.format(Locale.ENGLISH,"https://m-c.yi-ll.com/renew/%s",mobile);
            Intent intent= new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } else if(iccid != null && iccid.length() > 0 && lxIpc.isSupport4GCardCharge(producer)){
            if (producer.equals("lingke") || producer.equals("mqlk") || producer.equals("mqlingke")){
                String url = String.format(Locale.ENGLISH,"https://wx.linksfield.net/?partnerCode=YOUR_PARTNER_CODE&deviceCode=%s",iccid);
                Intent intent= new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else if (producer.equals("mqdigi")) {
                String url = String.format(Locale.ENGLISH,"https://sim.eiotclub.com/1/%s",iccid);
                Intent intent= new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } else {
                ActQRCorde.isChargeQRCode = true;
                if (producer.equals("liuxin") || producer.equals("mqlx") || producer.equals("mqliuxin")) {
                    ActQRCorde.chargeUrl = String.format(Locale.ENGLISH, "http://emp.cmpyun.com/equipment/search_details.html?num=%s&operatorMark=2",iccid);
                }
                lgUtil.GotoActivity(getContext(),ActQRCorde.class,null);
            }
        }
    }

    private void doManulePlayAction(){
        // Clears the retry count and shows loading. The password lookup then runs on a worker
        // thread, because both the device query and the cloud request are blocking or
        // callback-driven.
        mConnectTimes = 0;
        if (CurIpc == null){
            return;
        }
        if (!CurIpc.isValidDID()){
            mDialog.showPromptOk(mAct,null,0,getString(R.string.lu_live_not_support_viewer));
            return;
        }
        mAct.showProgressDialog(R.string.ShowMsg_Loading);

        String ipaddr = lgUtil.getLocalIPAddress(mAct);


        new Thread(new Runnable() {
            @Override
            public void run() {
                // On that local subnet the device is asked directly for its info. If its IMEI
                // matches the current camera, its password is used with NVTMode true and the cloud
                // lookup is skipped.
                if (ipaddr.startsWith("192.168.1.")){
                    JSONObject jsonObject = lxIpc.Cloud.getNVTDevidInfo(2);
                    if (jsonObject != null && jsonObject.has("imei")){
                        try {
                            String jimei = jsonObject.getString("imei");
                            if (jimei.equals(CurIpc.getIMEI())){
                                Message message = new Message();
                                message.what = MyHandler.elgCheckPwdResult;
                                Bundle bundle = new Bundle();
                                bundle.putString("realpwd",jsonObject.getString("pwd"));
                                bundle.putInt("result",0);
                                bundle.putBoolean("NVTMode",true);
                                message.setData(bundle);
                                // The result is handed to mHandler, so the elgCheckPwdResult
                                // branch runs its view changes on the handler's thread rather than
                                // on this worker.
                                mHandler.sendMessage(message);
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAct.hideProgressDialog();
                                    }
                                });
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d(TAG, "get nvt info failed, will check password from cloud");
                // Otherwise the password comes from the cloud by IMEI. retCode and data are passed
                // through unchanged, and the handler treats a nonzero code as a wrong password.
                lxIpc.Cloud.getCloudPasswordByIMEI(CurIpc.getIMEI(), CurIpc.getServerAddr(), new HttpRequest.RequestCbk() {
                    public void onHttpRequestCbk(Object tag, String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int retCode = jsonObject.getInt("retCode");
                            String realpwd = jsonObject.getString("data");
                            Message message = new Message();
                            message.what = MyHandler.elgCheckPwdResult;
                            Bundle bundle = new Bundle();
                            bundle.putString("realpwd",realpwd);
                            bundle.putInt("result",retCode);
                            bundle.putBoolean("NVTMode",false);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAct.hideProgressDialog();
                                }
                            });
                        } catch (Exception e) {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAct.hideProgressDialog();
                                    lgUtil.lgShowMsg(mAct,getString(R.string.lu_net_error));
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v){
        if (v == null){
            return;
        }
        switch (v.getId()){
            case R.id.ll_snap_btn:
            case R.id.ActStPlayHPicBtn : onPhotoBtn(); break;
            case R.id.ll_record_btn:
            case R.id.ActStPlayHRecBtn : onRecordeBtn(); break;
            case R.id.ll_files_btn:
                onRecFileBtn();
                break;
            case R.id.tv_flow_charge:
            case R.id.FrgmStPlayV1ChargeText:
                onChargeAction();
                break;
            case R.id.ActStPlayReconnect:
                doManulePlayAction(); break;
            case R.id.tv_cloud_charge:
                cloudChargeAction();
                break;
            case R.id.btn_land_back:
                mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:{
                if (mThread != null) {
                    if (!isPortrait) {
                        mThread.setHidTime(true);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onlxCntStateCbk(lxIpc ipc,int s){
        Log.d(TAG, "onlxCntStateCbk state = " + s);
        switch (s){
            case 0: CntTipText.setText(getString(R.string.lu_live_connect_device)); break;
            case 1: CntTipText.setText(getString(R.string.ShowMsg_WakeupIng)); break;
            case 2: CntTipText.setText(getString(R.string.lu_live_connect_device_failed)); break;
            case 3: CntTipText.setText(getString(R.string.ShowMsg_Connecting)); break;
        }
        if (s < 0 && isDisappeared == false) {
            //等待超时
            if (isDisconnect){
                Log.d(TAG, "onlxCntStateCbk isDisconnect, so reset it." + isDisconnect);
                resetLiveViewVideo();
                return;
            }
            mConnectTimes ++;
            Log.d(TAG, "onlxCntStateCbk connect count " + mConnectTimes);
            // ERR_NO_ANSWER gets wake-up mode 0 and any other error gets mode 1. For non-MQTT
            // producers the wake-up request goes out on the first failure in mode 0 and on the
            // second in mode 1.
            int wakeupMode = s != lxIpc.ERR_NO_ANSWER ? 1: 0;
            String  producer = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDProductorDPName);
            boolean isMQTT = lxIpc.isMQTTSeries(producer);
            if ( wakeupMode == 0 && mConnectTimes == 1 || (wakeupMode != 0 &&  mConnectTimes == 2 )) {
                Log.d(TAG, "onlxCntStateCbk will show wakeup");
                if (!isMQTT){
                    wakeupDeviceByUrl(producer);
                }
            }
            // The eighth consecutive failure gives up and resets to the reconnect button. A
            // received frame clears the count.
            if (mConnectTimes >= 8){
                Log.d(TAG, "onlxCntStateCbk will reset liveview");
                resetLiveViewVideo();
            } else if (isMQTT) {
                // For MQTT producers: on the first failure of two producers while offline, one OEM
                // shows the phone wake-up prompt. On the third failure of listed producers, an SMS
                // wake-up is sent. Otherwise command 999 is sent again through the server and
                // MQTT.
                if (ActivityHome.CurIpc.mqttState == false && mConnectTimes == 1 && (producer.equals("mqvkm") || producer.equals("mqdigi"))) {
                    if (lgUtil.g_current_oem == lgUtil.g_oem_wellebex){
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDialog.showPrompt(mAct,FrgmMainLiveview.this,eDialogMsgPhone,getString(R.string.ShowMsg_PhoneWakeupTip));
                            }
                        });
                    }
                } else if(mConnectTimes == 3 && ( producer.equals("mqlingke") || producer.equals("mqliuxin") ||  producer.equals("mqvking") || producer.equals("mqvkm") || producer.equals("mqdigi"))){
                    wakeupDeviceByUrl(producer);
                } else {
                    lxIpc.Cloud.sendServerCmd(999, CurIpc.getIMEI(), CurIpc.getServerAddr());
                    lxIpc.Cloud.sendMQTTSMSParam(mAct.getApplicationContext(),999, ActivityHome.CurIpc, new lxIpc.Cloud.LuMqttCallback() {
                        @Override
                        public void onResult(int result) {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void onlxStreamCbk(lxIpc Ipc,lxIpc.lxFrameInFo FrameInFo){
        mConnectTimes = 0;
        if (isDisconnect){
            return;
        }
        if (CntView.getVisibility() != View.GONE) {
            CntView.setVisibility(View.GONE);
        }
        TopView.showRightImgBtn(true);
        mFInFo = FrameInFo;
        // FrameType 0 is H.264 for the hardware decoder. Type 1 is an encoded image decoded by
        // BitmapFactory. Type 2 is a raw buffer drawn with its width and height.
        if (FrameInFo.FrameType == 0){
            if (GlView != null) {
                GlView.lgHwDecoderH264(FrameInFo.FrameBuf, FrameInFo.W, FrameInFo.H, FrameInFo.Pts);
            }
        }else if (FrameInFo.FrameType == 1){
            Bitmap bimg = BitmapFactory.decodeByteArray(FrameInFo.FrameBuf, 0, FrameInFo.FrameBuf.length);
            if (GlView != null) {
                GlView.onDrawd(bimg);
            }
        }else if (FrameInFo.FrameType == 2){
            if (GlView != null){
                GlView.onDrawd(FrameInFo.FrameBuf,FrameInFo.W,FrameInFo.H);
            }
        }
        // The first frame marks video as open, which enables the file and settings buttons and the
        // plain bitrate text.
        if (!isOpenedVideo){
            isOpenedVideo = true;
        }

    }

    @Override
    public void onlxCmdCbk(lxIpc ipc,int r,lxIpc.Cmd.Cid c){
        // Login results go to onLoginCbk. A successful SetPwd starts the stream if it is stopped
        // and closes the dialog.
        switch (c){
            case Login: {
                onLoginCbk(ipc,r);
            }break;
            case SetPwd: {
                if (r == 0) {
                    if (CurIpc.VStState() == 0) {
                        CurIpc.VStPlay(0);
                    }
                    Log.w(TAG, "onLoginCbk 1: 打开流：" + CurIpc.VStState());
                    mDialog.close();
                }
            }break;
            default:
                break;
        }
    }

    @Override
    public void onlxDlStateCbk(lxIpc Ipc,int state,lxIpc.lxDlState s){

    }

    @Override
    public void onJsonCmdCallback(lxIpc ipc,JSONObject obj){
        Log.d(TAG, "onJsonCmdCallback: " + obj);
        // Only messages with a "cmd" key are handled. Power-off and the live view time limit both
        // end the session with a disconnect, show a prompt and return to portrait.
        if (obj == null || !obj.has("cmd")){
            return;
        }
        try {
            String type = obj.getString("cmd");
            if (type.equals("UploadPowerOff")){
                resetLiveViewVideo(true);
                mDialog.showPromptOk(mAct,this,0,getString(R.string.lu_device_live_poweroff));
                if (!isPortrait){
                    Log.i(TAG, "返回Main 竖屏 界面");
                    mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }else if (type.equals("CloseLiveview")){
                resetLiveViewVideo(true);
                mDialog.showPromptOk(mAct,this,0, getString(R.string.lu_liveview_max_timercount));
                if (!isPortrait){
                    Log.i(TAG, "返回Main 竖屏 界面");
                    mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Called before the current camera changes, so the old device's recording, stream and
     * connection are stopped.
     */
    public void willChangeCurrentIPC(){
        if (CurIpc != null){
            resetLiveViewVideo();
        }
    }

    public void changedCurrentIPC(){
        setSwitchDevBtnText(CurIpc);
    }

    public void updateConfigParam(){
        // Does nothing until both the host and a camera exist. When latitude and longitude are
        // both present they are parsed as doubles and passed to convert2GoogleGPS.
        if (mAct == null){
            return;
        }
        if (CurIpc == null){
            return;
        }
        String latitude = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamLatitudeDPName);
        String longitude = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamLongitudeDPName);
        if (!latitude.isEmpty() && !longitude.isEmpty()){
            lxIpc.convert2GoogleGPS(Double.parseDouble(latitude), Double.parseDouble(longitude));
        }
        // Sets the charge flag first, because setFlowInfo reads it to decide whether the flow text
        // is visible.
        setEnableCharge(lxIpc.isSupport4GCardCharge(ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamICCIDProductorDPName)));
        if (lxCloudConfigModel.flowInfo == null){
            setFlowInfo(null);
        }else {
            setFlowInfo(String.format(Locale.ENGLISH,"%s: %s",getString(R.string.lu_setting_flowinfo),lxCloudConfigModel.flowInfo));
        }
    }

    public void setEnableCharge(boolean enableChange){
        this.enableChange = enableChange;
    }

    public void setFlowInfo(String flowInfo){
        // The text is stored even before the view exists. A null text hides the view; otherwise
        // visibility follows enableChange.
        this.flowInfo = flowInfo;
        if (flowInfoText != null){
            if (flowInfo != null){
                flowInfoText.setVisibility(enableChange ? View.VISIBLE : View.GONE);
                flowInfoText.setText(flowInfo);
            }else {
                flowInfoText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onBackPressed(){
        return false;
    }

    private void onLoginCbk(lxIpc Ipc,int r){
        // Callbacks from any camera other than the current one are ignored.
        if (Ipc == null || Ipc != CurIpc){
            return;
        }
        switch (r){
            case 0: {
                if (CurIpc.VStState() == 0) {
                    CurIpc.VStPlay(0);
                }
                Log.w(TAG, "onLoginCbk 0: 打开流：" + CurIpc.VStState());
                mDialog.close();
            }break;
            // -2 means the device has no free connection slots. The camera is disconnected and a
            // prompt tagged eDialogMsgCntFull is shown, whose commit does nothing more.
            case -2:{
                CurIpc.DisConnect();
                mDialog.showPromptOk(mAct,this,eDialogMsgCntFull,getString(R.string.ShowMsg_CntIsFull));
            }break;
        }
    }
    /**
     * Owned by startMThread and stopMThread; null whenever no polling thread runs.
     */
    private MyThread mThread = null;
    /**
     * Built at construction, so it is ready before any lifecycle callback posts to it.
     */
    private final MyHandler mHandler = new MyHandler(FrgmMainLiveview.this);
    /**
     * Shared dialog instance. Its close and show calls here replace whatever dialog is open,
     * including ones opened by other screens.
     */
    private lxDialog mDialog = lxDialog.getInstance();
    /**
     * Dialog tags passed as CbkTag. onlxDialogCommit and onlxDialogTimeOut branch on them.
     */
    private static final int eDialogMsgTimeOut = 100;
    private static final int eDialogMsgLoginPwd = 101;
    private static final int eDialogMsgSetPwd = 102;
    private static final int eDialogMsgPhone = 103;
    private static final int eDialogMsgCntFull = 104;
    private static final int eDialogModifyMobileOK= 105;
    private static final int eDialogCloudPwdError= 106;

    private void startMThread(){
        // Stopping first means at most one polling thread exists, even if onStart runs twice
        // without onStop.
        stopMThread();
        if (mThread == null){
            mThread = new MyThread();
            mThread.start();
        }
    }
    private void stopMThread(){
        // Only the flag and the interrupt stop the thread. The field is cleared without waiting,
        // so the old thread may post one more message.
        if (mThread != null){
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
    }

    @Override
    public void onlxDialogDismiss(int CbkTag){
        Log.d(TAG, "onlxDialogDismiss 消失: "+CbkTag);
    }
    @Override
    public void onlxDialogTimeOut(int CbkTag){
        // Only the login and set-password wait dialogs use this tag, so only they show the timeout
        // message on expiry.
        if (CbkTag == eDialogMsgTimeOut){
            lgUtil.lgShowMsg(mAct,getString(R.string.ShowMsg_CntTimeOut));
            mDialog.close();
        }
    }
    @Override
    public void onlxDialogCancel(int CbkTag){

    }
    @Override
    public void onlxDialotChose(int CbkTag,Map.Entry<String,Integer> item){

    }
    @Override
    public void onlxDialogCommit(int CbkTag){
        // The soft keyboard is hidden first, because most tags below come from input dialogs.
        InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(TopView.getWindowToken(), 0);
        switch (CbkTag){
            case eDialogMsgLoginPwd:{
                List<String> Infos = mDialog.getIptStrs();
                String pwd = Infos != null && Infos.size() >= 1 ? Infos.get(0) : null;
                // A positive return means the login request was sent. The wait dialog then stays
                // up for 15000 ms or until onLoginCbk closes it.
                if (CurIpc.Login(pwd) > 0){
                    mDialog.showLoad(mAct,this,eDialogMsgTimeOut,15000,getString(R.string.ShowMsg_Logining));
                }else {
                    mDialog.close();
                    lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_DisConnect));
                }
            }
            break;
            case eDialogMsgCntFull:
            break;
            case eDialogMsgSetPwd:{
                List<String> Infos = mDialog.getIptStrs();
                String pwd = Infos != null && Infos.size() >= 1 ? Infos.get(0) : null;
                String rePwd = Infos != null && Infos.size() >= 1 ? Infos.get(1) : null;
                // The new password must have at least 4 characters and match the second entry
                // before SetPwd is sent.
                if (pwd != null && pwd.length() >= 4) {
                    if (!pwd.equals(rePwd)) {
                        lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_IptMismatch));
                        return;
                    }else {
                        int Ret = CurIpc.SetPwd(null, pwd);
                        if (Ret > 0){
                            mDialog.showLoad(mAct,this,eDialogMsgTimeOut,15000,getString(R.string.ShowMsg_Setting));
                        }else {
                            mDialog.close();
                            lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_DisConnect));
                        }
                    }
                }else {
                    lgUtil.lgShowMsg(mAct,getString(R.string.ShowMsg_Iptlt4Word));
                    return;
                }
            }
            break;
            case eDialogMsgPhone: {
                // Dials the configured mobile if one is set; otherwise it asks the user to add
                // one.
                String phoneNumber = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamMobileDPName);
                if (!TextUtils.isEmpty(phoneNumber)){
                    callPhone(phoneNumber);
                    mDialog.close();
                }else {
                    mDialog.showPromptOk(getContext(),this,eDialogModifyMobileOK,getString(R.string.lu_setting_need_mobile_tip));
                }
            }
            break;
            case eDialogModifyMobileOK: {
                mDialog.close();
            }
            break;
            case eDialogCloudPwdError: {
                // The entered password is hashed with MD5D and stored on the camera. The lookup
                // then runs again and compares against the new value.
                List<String> Infos = mDialog.getIptStrs();
                String pwd = Infos != null && Infos.size() >= 1 ? Infos.get(0) : null;
                CurIpc.setPwd(MD5Util.MD5D(pwd));
                doManulePlayAction();
                mDialog.close();
            }
            break;
            default:{
                mDialog.close();
            }
            break;
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TopView.Interface = hidden ? null : this;
        if (mAct != null){
            mAct.Interfadce = hidden ? null : this;
        }
        if (hidden){
            mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView,210);
        }else {
            mHandler.removeMessages(MyHandler.elgHiddenView);
            MainView.setVisibility(View.VISIBLE);
        }
    }
    //拨打电话（直接拨打）
    public void callPhone(String phoneNum) {
        // Without the permission, the system request is started and the method returns.
        // onRequestPermissionsResult places the call once the permission is granted.
        if (!CallPhoneEnable) {
            CallPhoneEnable = RequestPower(Manifest.permission.CALL_PHONE, CODE_FOR_CALL_PHONE_ID, true);
            if (!CallPhoneEnable) {
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
        startActivity(intent);
        Log.w(TAG, "正在拨号:" + phoneNum);
    }
}
