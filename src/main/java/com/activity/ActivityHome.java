/*
 * Runs the app's home screen: a bottom bar of five lxVTextBtn tabs, each tied to a fragment that
 * is shown in ActMainFrgmLayout when its tab is tapped. The selected camera lives in the static
 * CurIpc. It is chosen by checkSelectedDevice, by the device-switch popup and again in onResume.
 * Around every switch, willChangeCurrentIPC and changedCurrentIPC pass the news to each tab
 * fragment. changedCurrentIPC then starts loadCloudSettingInfo, a chain of callbacks: it checks
 * the cloud password, fills the static cloudModel, reads data-flow info and ends in
 * updateConfigParam for the visible fragment. The screen also handles the first-run privacy
 * dialog, the storage permission and a one-time move of media folders, password dialogs reported
 * back through lxDialog callbacks, a double back press to exit, and adding a device over the local
 * network.
 */
package com.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.activity.moreAct.ActivityPrivacyWebview;
import com.wellebex.mykj.R;
import com.ralrira.FrgmMainAlbum;
import com.ralrira.FrgmMainCloud;
import com.ralrira.FrgmMainCloudSetting;
import com.ralrira.FrgmMainCloudStatus;
import com.ralrira.FrgmMainLiveview;
import com.ralrira.FrgmMainMsg;
import com.ralrira.FrgmMainMy;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.MD5Util;
import com.lgUtil.MyFirebaseMessagingService;
import com.lgUtil.lgUtil;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxVTextBtn;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements lxDialog.Callback so that dialogs opened with this activity report commit and cancel
 * by dialog ID, and lxVTextBtn.OnClick so that tab taps arrive in lxVTextBtnOnClick.
 */
public class ActivityHome extends lgBaseActivity
        implements lxDialog.Callback, lxVTextBtn.OnClick {

    private final static String TAG = "ActivityHome";

    /**
     * Dialog IDs passed to lxDialog and matched again in onlxDialogCommit and onlxDialogCancel, so
     * each must be distinct.
     */
    private final static int eDialogMsgDlCancel = 0x0102;
    private final static int eDialogCloudPwdError = 0x0103;
    private final static int eDialogTipModifyPwd = 0x0104;
    private final static int eDialogModifyPwd = 0x0105;

    /**
     * Read and cleared only in MyThread.run.
     */
    private boolean isFirshInit = true;

    public Context mCtx = null;

    private lxManager mManager = lxManager.getInstance();

    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * Set to the newest instance in onCreate, so other classes can reach the running home screen.
     */
    public static ActivityHome homeActivity = null;

    /**
     * The fragment on screen now. SwitchFragment hides it before showing the next one, and
     * isCloudFileFrgm and updateConfigParam branch on its type.
     */
    private Fragment CurFrgm = null;
    private FrameLayout FrgmLayout = null;
    private FrameLayout BotmView = null;
    private View BarTopLine = null;
    /**
     * Order in this list is the left-to-right order of the tabs in lgSetLayoutLand, and onCreate
     * picks the starting tab by its index here.
     */
    private ArrayList<lxVpInFo> mVpInFos = new ArrayList<>();

    /**
     * Created the first time showProgressDialog runs and reused for every later spinner.
     */
    private ProgressDialog hudDialog;


    /**
     * One bottom-bar tab: the button's view ID, its normal and selected image and text colour, its
     * label, and the fragment it shows. tBtn stays null until onCreate finds the view after
     * setContentView.
     */
    private class lxVpInFo {
        int VRid, norImg, selImg, norTcol, selTcol;
        String Text;
        lxVTextBtn tBtn = null;
        Fragment frgm;

        /**
         * Takes every tab setting except tBtn, which onCreate binds later from VRid.
         */
        public lxVpInFo(int vRid, int norImg, int selImg,
                        int norTcol, int selTcol,
                        String text, Fragment frgm) {
            VRid = vRid;
            this.norImg = norImg;
            this.selImg = selImg;
            this.norTcol = norTcol;
            this.selTcol = selTcol;
            Text = text;
            this.frgm = frgm;
        }
    }

    /**
     * Lets a screen step in on back presses. In portrait, onBackPressed asks it first. Returning
     * true lets the double-press exit go ahead, and returning false uses up the press.
     */
    public interface onBackCbk {
        public boolean onBackPressed();
    }

    /**
     * Public and set from outside this class. While it is null, every portrait back press goes
     * straight to lgExitApp.
     */
    public onBackCbk Interfadce = null;

    /**
     * Request code for the storage permission. onRequestPermissionsResult only sets ExternalEnable
     * when this code comes back granted.
     */
    private static final int eExternal_PermissionId = 0x01;
    /**
     * Caches a storage grant so checkExternalEnable stops asking once permission is held.
     */
    private boolean ExternalEnable = false;

    /**
     * Device ID carried by a launching intent's "DID" extra. It is read in onCreate and read again
     * in onNewIntent.
     */
    private NotifInFo mNotifInFo = null;

    /**
     * Attaches or detaches the click listener on every tab button. onResume passes this activity
     * and onPause passes null, so taps between pause and resume reach no handler. Needs tBtn to be
     * bound already.
     */
    private void setVpInFosInterface(lxVTextBtn.OnClick Interface) {
        if (mVpInFos == null) return;
        for (lxVpInFo vpInFo : mVpInFos) {
            if (vpInFo == null) continue;
            vpInFo.tBtn.Interface = Interface;
        }
    }

    /**
     * Removes every tab fragment in one transaction, detaches the button listeners and empties the
     * list. In onCreate the list of a new instance is still empty, so that call commits an empty
     * transaction. Before exit it drops all the tabs.
     */
    private void cleanVpInFos() {
        if (mVpInFos == null) return;
        FragmentTransaction tlx = getSupportFragmentManager().beginTransaction();
        for (lxVpInFo vpInFo : mVpInFos) {
            if (vpInFo == null) continue;
            vpInFo.tBtn.Interface = null;
            if (vpInFo.frgm == null) continue;
            tlx.remove(vpInFo.frgm);
        }
        tlx.commit();
        mVpInFos.clear();
    }

    /**
     * Returns true only when the permission is held already. Otherwise it returns false and, when
     * isRequest is set, asks the system; the user's answer arrives later in
     * onRequestPermissionsResult with the same requestCode.
     */
    public boolean RequestPower(String what, int requestCode, boolean isRequest) {
        boolean ret = true;
        int flg = ContextCompat.checkSelfPermission(this, what);
        if (flg != PackageManager.PERMISSION_GRANTED) {
            ret = false;
            if (isRequest)
                ActivityCompat.requestPermissions(this, new String[]{what}, requestCode);
        }
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denied stays true only when no entry in grantResults is granted. So one grant among
        // several permissions counts as success: results {DENIED, GRANTED} set Denied to false.
        boolean Denied = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                Denied = false;
                break;
            }
        }
        if (!Denied) {
            switch (requestCode) {
                case eExternal_PermissionId:
                    ExternalEnable = true;
                    break;
            }
        } else {
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_AppNotPower));
            Log.e(TAG, "onRequestPermissionsResult: Fail");
        }
        // Runs after every answer, granted or not. The preference flag inside copyCacheFiles keeps
        // the move to a single attempt.
        copyCacheFiles();
    }

    /**
     * While no grant is cached, each call checks again and can bring up the system prompt again.
     * The return value reflects only the state at the moment of the call.
     */
    public boolean checkExternalEnable() {
        if (!ExternalEnable) {
            ExternalEnable = RequestPower(Manifest.permission.WRITE_EXTERNAL_STORAGE, eExternal_PermissionId, true);
        }
        return ExternalEnable;
    }
    
    /**
     * Moves media files once from the old folders under external storage/lxIpc.SForder into the
     * folders named by the lxIpc path constants. The done flag is written and committed before any
     * file is touched, so a move that fails part way is not tried again.
     */
    private void copyCacheFiles() {
        Log.d(TAG, "copyCacheFiles");
        SharedPreferences sp = mCtx.getSharedPreferences("20211016", MODE_PRIVATE);
        if (sp.getBoolean("20211016", false)) {
            return;
        }
        SharedPreferences.Editor mEditor = sp.edit();
        mEditor.putBoolean("20211016", true);
        mEditor.commit();

        try {
            // storePath ends in a slash and each old folder adds another one; java.io.File folds
            // the doubled separator when the path is built.
            String storePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + lxIpc.SForder + "/";
            // Two parallel lists: entry i of mOld_paths moves into entry i of mNew_paths, so
            // entries must always be added in pairs.
            List<String> mOld_paths = new ArrayList<>();
            List<String> mNew_paths = new ArrayList<>();

            mOld_paths.add(storePath + "/LcPic/");
            mNew_paths.add(lxIpc.LcPicPath);

            mOld_paths.add(storePath + "/LcRec/");
            mNew_paths.add(lxIpc.LcRecPath);

            mOld_paths.add(storePath + "/SdPic/");
            mNew_paths.add(lxIpc.SdPicPath);

            mOld_paths.add(storePath + "/SdRec/");
            mNew_paths.add(lxIpc.SdRecPath);

            mOld_paths.add(storePath + "/SdLok/");
            mNew_paths.add(lxIpc.SdLokPath);

            mOld_paths.add(storePath + "/SdCar/");
            mNew_paths.add(lxIpc.SdCarPath);

            mOld_paths.add(storePath + "/CuPic/");
            mNew_paths.add(lxIpc.CuPicPath);

            mOld_paths.add(storePath + "/CuRec/");
            mNew_paths.add(lxIpc.CuRecPath);

            mOld_paths.add(storePath + "/CuCar/");
            mNew_paths.add(lxIpc.CuCarPath);
            for (int i = 0; i < mOld_paths.size(); i ++) {
                String oldDirPath = mOld_paths.get(i);
                String newDirPath = mNew_paths.get(i);
                Log.d("files", "oldDirPath = " + oldDirPath);
                Log.d("files", "newDirPath = " + newDirPath);
                // A missing old folder is skipped. listFiles returns null when the path cannot be
                // listed, and then nothing in it is moved.
                if (new File(oldDirPath).exists()) {
                    File[] oldFiles = new File(oldDirPath).listFiles();
                    if (oldFiles != null) {
                        for (File file : oldFiles) {
                            Log.d("files", "file = " + file.getAbsolutePath());
                            // Files are moved by rename, keeping their names, into the matching
                            // new folder.
                            file.renameTo(new File(newDirPath + "/" + file.getName()));
                        }
                        // File.delete removes only empty directories, so an old folder still
                        // holding a file that could not be renamed stays where it is.
                        new File(oldDirPath).delete();
                    }
                }
            }
            // The shared root folder goes away only if every subfolder and any other content is
            // already gone.
            new File(storePath).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Applies the new configuration to this activity's resources, using the application's display
     * metrics, then lays out the fragment area and bottom bar again for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final Resources res = getResources();
        res.updateConfiguration(newConfig, lgApplication.getInstance().getResources().getDisplayMetrics());
        boolean isPort = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG, "onConfigurationChanged: " + isPort);
        lgSetLayout(isPort);
    }

    /**
     * Replaces the stored intent first, so that getNotifInFo reads the new intent's extras and not
     * those of the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            setIntent(intent);
            mNotifInFo = getNotifInFo(0);
        }
        Log.i(TAG, "推送处理 0: " + (mNotifInFo == null ? "null" : mNotifInFo.toString()));
    }

    /**
     * Builds a NotifInFo from the current intent's "DID" extra. Returns null when there is no
     * intent or the extra is missing or empty.
     */
    private NotifInFo getNotifInFo(int x) {
        String DID = null;
        Intent intent = getIntent();
        NotifInFo notifInFo = null;

        if (intent != null) DID = intent.getStringExtra("DID");
        Log.d(TAG, "getNotifInFo: DID:" + DID);
        if (TextUtils.isEmpty(DID)) return null;
        notifInFo = new NotifInFo(DID);
        return notifInFo;
    }

    /**
     * Holds a device ID and an optional file name. The one-argument constructor always leaves FILE
     * null.
     */
    private class NotifInFo {
        public String DevID = null;
        public String FILE = null;

        public NotifInFo(String devID) {
            this.FILE = null;
            this.DevID = devID;
        }

        public NotifInFo(String devID, String FILE) {
            this.DevID = devID;
            this.FILE = FILE;
        }

        @Override
        public String toString() {
            // Pads DevID to 18 and FILE to 15 left-aligned characters for log lines; a null field
            // prints as "null".
            return String.format(Locale.ENGLISH, "DevID:%-18s, FILE:%-15s", DevID, FILE);
        }
    }

    /**
     * Selected camera, shared through static access. It is kept equal to lxManager.mIpc by
     * checkSelectedDevice, changedCurrentIPC and onResume.
     */
    public static lxIpc CurIpc = null;
    /**
     * When true, the next onResume runs checkSelectedDevice again to pick up a newly added device,
     * then clears it.
     */
    public static boolean g_isAddedDev = false;
    /**
     * Allows only one wrong-password dialog at a time. It is set when that dialog is shown and
     * cleared on any dialog commit for it or any cancel.
     */
    public static boolean g_isShowErrorPwd = false;
    /**
     * Cloud configuration of the selected camera. It is reset in onCreate and on each camera
     * switch, and filled by loadCloudSettingInfo.
     */
    public static lxIpc.lxCloudConfigModel cloudModel = new lxIpc.lxCloudConfigModel();

    public static final int FrgmSwitchTime = 210;

    /**
     * Order matters: the device list must be loaded before checkSelectedDevice looks up the
     * last-used ID in it. Tabs are built after that, so the fragment loops in willChangeCurrentIPC
     * and changedCurrentIPC find an empty list during this first selection.
     */
    @SuppressLint({"WrongViewCast", "RestrictedApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCtx = this;
        homeActivity = this;

        cloudModel.resetConfig(this);
        // Keeps the screen on while this window is visible, turns the screen on, and shows over
        // the lock screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_home);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(ActivityHome.this, true);

        // Fills lxManager.IpcList, which checkSelectedDevice and showSwitchDev read.
        lxManager.getInstance().lgLoadDevList(this);

        mNotifInFo = getNotifInFo(1);

        ZXingLibrary.initDisplayOpinion(this);
        
        // Runs before any tab exists. Its fragment notifications reach nothing, but it can still
        // start the cloud-settings load and show the loading spinner.
        checkSelectedDevice();

        // Both text colours are shared by every tab. Each tab varies only in its images, label and
        // fragment.
        int norTcol = lgUtil.getColor(ActivityHome.this, R.color.BtnNorColor);
        int selTcol = lgUtil.getColor(ActivityHome.this, R.color.BtnSelColor);

        cleanVpInFos();
        // The cloud tab is always first, index 0.
        mVpInFos.add(new lxVpInFo(R.id.ActMainBarCloudBtn,
                R.mipmap.tab_yun_def, R.mipmap.tab_yun_pressed,
                norTcol, selTcol,
                getString(R.string.Album_Type_Cloud), new FrgmMainCloud()));

         //若为EyeCar 则进入页面显示实时预览页面
        if(lgUtil.g_current_oem == lgUtil.g_oem_eyecar){
            // With lgUtil.g_oem_eyecar the order is cloud, messages, live view, settings, my page.
            // The messages tab reuses the ActMainBarCloudStatusBtn view.
            mVpInFos.add(new lxVpInFo(R.id.ActMainBarCloudStatusBtn,
                    R.mipmap.tab_icon_message_def, R.mipmap.tab_icon_message_pressed,
                    norTcol, selTcol,
                    getString(R.string.ActMain_BarMsg), new FrgmMainMsg()));
            mVpInFos.add(new lxVpInFo(R.id.ActMainBarDevBtn,
                    R.mipmap.tab_shi_def, R.mipmap.tab_shi_pressed,
                    norTcol, selTcol,
                    getString(R.string.ActMain_BarLive), new FrgmMainLiveview()));
        }else{
            // For every other OEM value the order is cloud, live view, cloud status, settings, my
            // page. Every build has exactly five tabs.
            mVpInFos.add(new lxVpInFo(R.id.ActMainBarDevBtn,
                    R.mipmap.tab_shi_def, R.mipmap.tab_shi_pressed,
                    norTcol, selTcol,
                    getString(R.string.ActMain_BarLive), new FrgmMainLiveview()));
            mVpInFos.add(new lxVpInFo(R.id.ActMainBarCloudStatusBtn,
                    R.mipmap.tab_zhuang_def, R.mipmap.tab_zhuang_pressed,
                    norTcol, selTcol,
                    getString(R.string.ActMain_BarStatus), new FrgmMainCloudStatus()));
        }


        // Settings and the my page are always the last two tabs, indices 3 and 4.
        mVpInFos.add(new lxVpInFo(R.id.ActMainBarCloudSettingBtn,
                R.mipmap.tab_set_def, R.mipmap.tab_set_pressed,
                norTcol, selTcol,
                getString(R.string.ActMain_BarSetting), new FrgmMainCloudSetting()));


        mVpInFos.add(new lxVpInFo(R.id.ActMainBarMyBtn,
                R.mipmap.tab_more_def, R.mipmap.tab_more_pressed,
                norTcol, selTcol,
                getString(R.string.ActMain_BarMy), new FrgmMainMy()));

        FrgmLayout = findViewById(R.id.ActMainFrgmLayout);
        BotmView = findViewById(R.id.ActMainBotmView);
        BarTopLine = findViewById(R.id.ActMainBarTopLine);
        // Views can only be found after setContentView. Each button is bound to its entry and
        // given its images, label and colours here, before any layout or selection uses tBtn.
        for (lxVpInFo vpInFo : mVpInFos) {
            if (vpInFo == null) continue;
            vpInFo.tBtn = findViewById(vpInFo.VRid);
            vpInFo.tBtn.Set(vpInFo.norImg, vpInFo.selImg, vpInFo.Text, vpInFo.norTcol, vpInFo.selTcol);
            vpInFo.tBtn.setClickTimeOut(300);
        }
        // Lays out for portrait at first, whatever the current orientation; onConfigurationChanged
        // corrects it on a later change.
        lgSetLayout(true);

        // Opens the first tab by calling the click handler directly, which works before onResume
        // attaches the listener. Index 2 is the live view in the lgUtil.g_oem_eyecar order, and
        // index 0 is the cloud tab otherwise.
        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            lxVTextBtnOnClick(mVpInFos.get(2).tBtn);
        } else {
            lxVTextBtnOnClick(mVpInFos.get(0).tBtn);
        }

         // Runs last, so the privacy dialog appears over a screen that is already built.
         checkPrivacyAccepted();
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. Accept stores isAcceptPrivacyKey
     * as true, so checkPrivacyAccepted never shows it again. Reject ends the whole app through
     * lgApplication.exit.
     */
    private void showPriDialog() {
        // 使用自定义view
        View view = initDialogView();
        AlertDialog alert = new AlertDialog.Builder(this).setCancelable(false)
                .setTitle(getString(R.string.lu_privacy_dialog_title))
                .setView(view)
                .setPositiveButton(getString(R.string.lu_privacy_dialog_accept),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences preferences = mCtx.getSharedPreferences(isAcceptPrivacyKey, MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean(isAcceptPrivacyKey, true);
                                // commit writes synchronously, so the acceptance is on disk before
                                // the dialog closes.
                                editor.commit();
                            }
                        })
                .setNegativeButton(getString(R.string.lu_privacy_dialog_reject),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                lgApplication.getInstance().exit();
                            }
                        }).create();
        // The dialog's buttons only exist once it is shown, so the negative button is greyed from
        // the show listener and not before show().
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                negButton.setTextColor(Color.GRAY);
            }
        });
        Log.d(TAG, "start show privacy alert");
        alert.show();
    }

    /**
     * Inflates the agreement view and sets its scroll area to half the screen height, so a 1920 px
     * screen gives 960 px. The text is tip2 followed by a clickable tip3 that opens
     * ActivityPrivacyWebview.
     */
    private View initDialogView() {
        // 获取屏幕尺寸
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        // 解析自定义view内容
        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.pri_dialog, null);
        View view = viewGroup.findViewById(R.id.scrollView);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = (int) (height * 0.5f);
        view.requestLayout();
        String tip2 = getString(R.string.lu_privacy_dialog_tip2);
        // tip3 wraps the app name and the tip text in book-title brackets; this whole piece
        // becomes the link.
        String tip3 = "《" + getString(info.hannes.logcat.R.string.app_name) + getString(R.string.lu_privacy_dialog_tip3) + "》";
        SpannableString spannableString = new SpannableString(tip2 + tip3);
        // The URLSpan's URL is empty, and onClick is overridden, so a tap starts the privacy page
        // activity and opens no URL.
        URLSpan urlSpan = new URLSpan("") {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ActivityHome.this, ActivityPrivacyWebview.class);
                startActivity(intent);
            }
        };
        // The span starts right after tip2 and covers all of tip3. If tip2 has 10 characters and
        // tip3 has 8, characters 10 to 17 are clickable.
        spannableString.setSpan(urlSpan, tip2.length(), tip2.length() + tip3.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView textView = (TextView) viewGroup.findViewById(R.id.agreeTv);
        textView.setText(spannableString);
        textView.setPadding(25, 15, 25, 10);
        // Span clicks only reach onClick when the TextView has LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return  viewGroup;
    }

    /**
     * The preference file and its key share the name isAcceptPrivacyKey; a missing value reads as
     * false and brings up the dialog.
     */
    public void checkPrivacyAccepted(){
        // 先检查是否同意授权
        // 参数 MODE_PRIVATE 为默认操作模式，代表该文件是私有数据，只能被应用本身访问
        SharedPreferences preferences = mCtx.getSharedPreferences(isAcceptPrivacyKey, MODE_PRIVATE);
        // 取出数据
        boolean hasAccepted = preferences.getBoolean(isAcceptPrivacyKey, false);
        Log.d(TAG, "hasAlerted " + hasAccepted);
        // 若之前未同意隐私协议，则弹出隐私协议对话框
        if (!hasAccepted) {
            showPriDialog();
        }
    }

    // 当前显示页面的序号
    private int FrgmTag = 0;

    /**
     * Returns a transaction that the caller must commit. A null fragment gives an empty
     * transaction and leaves CurFrgm as it was. A fragment not yet added is added with its class
     * name as tag, after hiding the current one. An added fragment is swapped in by hide and show.
     * The current fragment itself needs no change.
     */
    private FragmentTransaction SwitchFragment(Fragment fragment, int fvisbleTag) {
        FragmentTransaction tlx = getSupportFragmentManager().beginTransaction();
        if (fragment == null) return tlx;
        // Leaving the live view always resets its video first, so playback does not go on behind a
        // hidden fragment.
        if (CurFrgm instanceof FrgmMainLiveview) {
            ((FrgmMainLiveview) CurFrgm).resetLiveViewVideo();
        }

        if (!fragment.isAdded()) {
            if (CurFrgm != null) tlx.hide(CurFrgm);
            tlx.add(R.id.ActMainFrgmLayout, fragment, fragment.getClass().getName());
        } else {
            if (CurFrgm != fragment) {
                tlx.hide(CurFrgm).show(fragment);
            }
        }
        // CurFrgm is updated before the caller commits, so it already names the incoming fragment.
        CurFrgm = fragment;
        return tlx;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Time of the last exit prompt. A second portrait back press within 2000 ms of it exits the
     * app.
     */
    private long ExitTimeOut = 0;

    /**
     * In landscape a back press only forces portrait. In portrait, a set Interfadce can use up the
     * press, and otherwise lgExitApp runs.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "lgApplication.getInstance().getResources().getConfiguration().orientation = " + lgApplication.getInstance().getResources().getConfiguration().orientation);
        Log.d(TAG, "this.getResources().getConfiguration().orientation = " + this.getResources().getConfiguration().orientation);
        // 横屏时先返回竖屏
        if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            Log.i(TAG, "返回Main 竖屏 界面");
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (Interfadce == null || Interfadce.onBackPressed()) {
                lgExitApp();
            }
        }
    }

    /**
     * The first press, with ExitTimeOut 0, shows the prompt and stores the time, say 10,000 ms. A
     * press at 11,500 is 1,500 ms later and exits; a press at 12,500 is 2,500 ms later, shows the
     * prompt again and restarts the window.
     */
    private void lgExitApp() {
        boolean flg = System.currentTimeMillis() - ExitTimeOut > 2000;
        Log.d(TAG, "lgExitApp: " + flg);
        if (flg) {
            ExitTimeOut = System.currentTimeMillis();
            lgUtil.lgShowMsg(ActivityHome.this, getString(R.string.ShowMsg_DClickExit));
        } else {
            // Tab fragments are removed and pending toasts cancelled before the application exits.
            cleanVpInFos();
            lgUtil.lgMsgCancel();
            lgApplication.getInstance().exit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.w(TAG, "界面 onStart");
    }

    /**
     * Attaches the tab listeners again and enables notification handling. After a device was added
     * it selects a camera again. Otherwise it points lxManager.mIpc back at CurIpc, undoing
     * addDeviceAction, which clears it before leaving this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setVpInFosInterface(this);
        startMThread();
        lgApplication.g_enableProcNotification = true;
        Log.w(TAG, "界面 onResume");

        if (g_isAddedDev) {
            checkSelectedDevice();
        } else {
            mManager.mIpc = CurIpc;
        }
        g_isAddedDev = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.w(TAG, "onPostResume");
    }

    /**
     * Detaches the tab listeners before the activity pauses and turns notification handling off,
     * so neither runs while another screen is on top.
     */
    @Override
    protected void onPause() {
        stopMThread();
        setVpInFosInterface(null);
        super.onPause();
        lgApplication.g_enableProcNotification = false;
        Log.w(TAG, "界面 onPause");
    }

    @Override
    protected void onStop() {
        Log.w(TAG, "界面 onStop");
        super.onStop();
    }

    /**
     * Removes this activity from the application's list and hands it to lxManager.lgDestroyLsit
     * before the base class tears it down.
     */
    @Override
    protected void onDestroy() {
        lgApplication.getInstance().finishActivity(this);
        lxManager.getInstance().lgDestroyLsit(this);
        Log.w(TAG, "界面 onDestroy  ");
        super.onDestroy();
    }

    /**
     * Both orientations go through lgSetLayoutLand; portrait passes false so that a notch's bar
     * height is added to the height, not the width.
     */
    private void lgSetLayout(boolean isPort) {
        final DisplayMetrics DM = getResources().getDisplayMetrics();
        if (isPort) lgSetLayoutPort(DM);
        else lgSetLayoutLand(true, DM);
    }

    private void lgSetLayoutPort(DisplayMetrics DM) {
        float Sreen_H = DM.widthPixels, Sreen_V = DM.heightPixels;

        lgSetLayoutLand(false, DM);
    }

    public static float FrgmViewH = 0;
    public static float BotmViewH = 0;

    /**
     * Sizes from the display metrics. On a 1080×1920 portrait screen without a notch: bar height
     * 1920×49/667 is about 141.05 (below the 150 cap). Each of five tabs gets 1080/5 = 216 px. The
     * vertical gap is 141.05/15, about 9.40. BotmViewH is 141.05 + 2×9.40, about 159.86, and
     * FrgmViewH is 1920 − 159.86, about 1760.14.
     */
    private void lgSetLayoutLand(boolean isLandReal, DisplayMetrics DM) {
        float Sreen_H = DM.widthPixels, Sreen_V = DM.heightPixels;

        boolean isNotchScreen = lgUtil.isNotchScreen(this);
        float barH = lgUtil.getBarHeight(this);
        // With a notch, the bar height is added to the width in landscape and to the height in
        // portrait.
        if (isNotchScreen && isLandReal) Sreen_H += barH;
        else if (isNotchScreen) Sreen_V += barH;

        // Scales the bar with screen height at 49/667 and caps it at 150 px on tall screens.
        float RotopH = Sreen_V * 49f / 667f;
        RotopH = Math.min(RotopH, 150);
        float RbarH = RotopH;

        // Every tab gets an equal share of the width, so this needs a built tab list.
        float WspaceX = Sreen_H / mVpInFos.size();
        float WspaceY = RotopH / 15f;

        // Published in static fields, so other classes can size their content to the area above
        // the bar.
        BotmViewH = RbarH + WspaceY * 2;
        FrgmViewH = Sreen_V - BotmViewH;
        // The fragment area spans the full screen. The bottom bar is placed at FrgmViewH over its
        // lower edge, with a one-pixel line along the bar's top.
        lgUtil.setViewFLayout(0, 0, Sreen_H, Sreen_V, FrgmLayout);
        lgUtil.setViewFLayout(0, FrgmViewH, Sreen_H, BotmViewH, BotmView);
        lgUtil.setViewFLayout(0, 0, Sreen_H, 1, BarTopLine);
        float left = 0;
        // Places buttons side by side from the left, each offset down by the vertical gap.
        for (lxVpInFo vpInFo : mVpInFos) {
            if (vpInFo == null) continue;
            lgUtil.setViewFLayout(left, WspaceY, WspaceX, RbarH, vpInFo.tBtn);
            left += WspaceX;
        }
        Log.d(TAG, "lgSetLayoutLand");
    }

    /**
     * GONE removes the bar from layout. Before onCreate finds the view, the call does nothing.
     */
    public void setBotmViewVsb(boolean isBotmV) {
        if (BotmView == null) return;
        BotmView.setVisibility(isBotmV ? View.VISIBLE : View.GONE);
    }

    /**
     * Full screen only hides the bottom bar here.
     */
    public void enterFullscreen(boolean fullscreen) {
        setBotmViewVsb(!fullscreen);
    }

    /**
     * Selects only the tapped button and clears click counts on all of them. For the newly
     * selected tab whose fragment is not showing, it reloads that fragment, then switches to it
     * and commits. Tapping the tab that is already open changes nothing else. A null button is
     * ignored.
     */
    @Override
    public void lxVTextBtnOnClick(lxVTextBtn lVTextBtn) {
        int index = 0;
        if (lVTextBtn == null) return;
        int vID = lVTextBtn.getId();
        for (lxVpInFo vpInFo : mVpInFos) {
            if (vpInFo == null) continue;
            vpInFo.tBtn.resetCikTimes();
            vpInFo.tBtn.Select(lVTextBtn == vpInFo.tBtn);
            if (vpInFo.tBtn.isSelect() && (CurFrgm != vpInFo.frgm)) {
                Log.d(TAG, "切换: " + FrgmTag + "  " + (vpInFo.frgm instanceof FrgmMainAlbum));
                // Fragments in none of these types, such as FrgmMainMy, are switched without a
                // reload.
                if (vpInFo.frgm instanceof FrgmMainAlbum) {
                    ((FrgmMainAlbum) vpInFo.frgm).onReLoad();
                } else if (vpInFo.frgm instanceof FrgmMainCloud) {
                    ((FrgmMainCloud) vpInFo.frgm).onReLoad();
                } else if (vpInFo.frgm instanceof FrgmMainCloudSetting) {
                    ((FrgmMainCloudSetting) vpInFo.frgm).onReLoad();
                } else if (vpInFo.frgm instanceof FrgmMainCloudStatus) {
                    ((FrgmMainCloudStatus) vpInFo.frgm).onReLoad();
                } else if (vpInFo.frgm instanceof FrgmMainMsg) {
                    ((FrgmMainMsg) vpInFo.frgm).onReLoad();
                } else if (vpInFo.frgm instanceof FrgmMainLiveview) {
                    ((FrgmMainLiveview) vpInFo.frgm).onReLoad();
                }

                // FrgmTag keeps the index of the tab now shown.
                SwitchFragment(vpInFo.frgm, index - FrgmTag).commit();
                FrgmTag = index;
            }
            index++;
        }
    }

    @Override
    public void onlxDialotChose(int DialogID, Map.Entry<String, Integer> StrInt) {
    }

    /**
     * Any cancel clears the wrong-password guard. Cancelling the change-password prompt still
     * records the camera's ID as prompted, just as accepting it does, so that camera is not asked
     * about again.
     */
    @Override
    public void onlxDialogCancel(int DialogID) {
        g_isShowErrorPwd = false;

        if (DialogID == eDialogTipModifyPwd) {
            Log.d(TAG, "devtype " + DialogID);
            Set<String> tipedDevids = lxIpc.Cloud.getTipedDevids(mCtx);
            tipedDevids.add(CurIpc.getDid());
            lxIpc.Cloud.updateTipedDevids(mCtx, tipedDevids);
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onlxDialogCommit(int DialogID) {
        switch (DialogID) {
            // Closes the dialog and does nothing else.
            case eDialogMsgDlCancel:
                mDialog.close();
                break;
            // Stores the MD5Util.MD5D hash of the first field as the camera's password, then runs
            // the settings load again, which checks it against the cloud once more. Without a
            // selected camera it returns before reading the fields and leaves the dialog open.
            case eDialogCloudPwdError:
                g_isShowErrorPwd = false;
                if (CurIpc == null) {
                    return;
                }
                String newPwd = null;

                List<String> iListPwd = mDialog.getIptStrs();
                if (iListPwd != null && iListPwd.size() >= 1) {
                    newPwd = iListPwd.get(0);
                }
                CurIpc.setPwd(MD5Util.MD5D(newPwd));
                loadCloudSettingInfo();
                mDialog.close();
                break;
            // Records the camera as prompted, then opens the three-field change-password dialog.
            case eDialogTipModifyPwd:
                Set<String> tipedDevids = lxIpc.Cloud.getTipedDevids(mCtx);
                tipedDevids.add(CurIpc.getDid());
                lxIpc.Cloud.updateTipedDevids(mCtx, tipedDevids);
                this.modifyPassword();
                break;
            // The fields come in the order that modifyPassword built them: old, new, confirm;
            // nulls become empty. New and confirm must match, and new needs at least 4 characters,
            // so "abc"/"abc" is rejected. Each failed check returns before close, leaving the
            // dialog open. The old password is hashed before sending and the new one goes on as
            // typed.
            case eDialogModifyPwd:

                List<String> iListPwdNew = mDialog.getIptStrs();
                if (iListPwdNew == null || iListPwdNew.size() != 3) {
                    return;
                }
                String oldPwd = iListPwdNew.get(0) == null ? "" : iListPwdNew.get(0);
                String newPasswod = iListPwdNew.get(1) == null ? "" : iListPwdNew.get(1);
                String newPasswordAgain = iListPwdNew.get(2) == null ? "" : iListPwdNew.get(2);
                if (!newPasswod.equals(newPasswordAgain)) {
                    lgUtil.lgShowMsg(mCtx, getString(R.string.ShowMsg_IptMismatch));
                    return;
                }
                if (newPasswod.length() < 4) {
                    lgUtil.lgShowMsg(mCtx, getString(R.string.ShowMsg_Iptlt4Word));
                    return;
                }
                Log.d(TAG, "onlxDialogCommit: modify password");

                doModifyPwd(MD5Util.MD5D(oldPwd), newPasswod);
                mDialog.close();
                break;

        }
    }

    @Override
    public void onlxDialogTimeOut(int DialogID) {

    }

    @Override
    public void onlxDialogDismiss(int DialogID) {

    }

    /**
     * The three inputs must stay in this order, because onlxDialogCommit reads them by position
     * for eDialogModifyPwd.
     */
    public void modifyPassword() {
        List<lxDialog.IptInFo> iptInFoList = new ArrayList<>();
        iptInFoList.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_IptOldPwd)));
        iptInFoList.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_IptNewPwd)));
        iptInFoList.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_ReIptNewPwd)));
        mDialog.showIpt(mCtx, this, eDialogModifyPwd, getString(R.string.lgDTitle_ChangePwd), iptInFoList);

    }

    /**
     * Runs off the UI thread behind a spinner. It fetches the cloud password by IMEI and calls the
     * change only when retCode is 0 and the cloud value equals oldPwd. On success it stores the
     * hash of the new password locally. Each outcome hides the spinner on the UI thread.
     */
    private void doModifyPwd(final String oldPwd, final String pwdStr) {
        showProgressDialog(R.string.ShowMsg_Loading);
        new Thread(new Runnable() {
            @Override
            public void run() {
                lxIpc.Cloud.getCloudPasswordByIMEI(CurIpc.getIMEI(), CurIpc.getServerAddr(), new HttpRequest.RequestCbk() {
                    @Override
                    public void onHttpRequestCbk(Object o, String result) {
                        try {
                            JSONObject mJson = new JSONObject(result);
                            int retCode = mJson.getInt("retCode");
                            String pwd = mJson.getString("data");
                            // oldPwd arrives already hashed, so the comparison only matches when
                            // the cloud value is in that same hashed form.
                            if (retCode != 0 || !pwd.equals(oldPwd)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgressDialog();
                                        lgUtil.lgShowMsg(mCtx, getString(R.string.ShowMsg_IptOldPwdErr));
                                    }
                                });
                            } else {
                                // The change request sends the hashed old password and the new one
                                // as typed; this reply is then read by its own retCode and
                                // message.
                                lxIpc.Cloud.modifyPassword(CurIpc, oldPwd, pwdStr, new HttpRequest.RequestCbk() {
                                    @Override
                                    public void onHttpRequestCbk(Object o, String result) {
                                        if (!TextUtils.isEmpty(result)) {
                                            Log.d(TAG, "onHttpRequestCbk: " + result);
                                            try {
                                                JSONObject json = new JSONObject(result);
                                                int retCode = json.getInt("retCode");
                                                final String retMsg = json.getString("message");
                                                Thread.sleep(200);
                                                // Success stores the hash of the new password on the
                                                // camera. Failure shows the server's message.
                                                if (retCode == 0) {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            hideProgressDialog();
                                                            CurIpc.setPwd(MD5Util.MD5D(pwdStr));
                                                            lgUtil.lgShowMsg(mCtx, getString(R.string.ShowMsg_Success));
                                                        }
                                                    });

                                                }
                                                if (retCode != 0) {
                                                    ActivityHome.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Log.d(TAG, ".............11");
                                                            hideProgressDialog();
                                                            lgUtil.lgShowMsg(mCtx, retMsg);
                                                        }
                                                    });
                                                }
                                                // Both outcomes have been shown, so returning keeps
                                                // the network-error message below for empty or
                                                // unreadable replies.
                                                return;
                                            } catch (Exception e) {
                                            }
                                        }
                                        // No answer, or one that can't be read: a network error, as for the password lookup.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgressDialog();
                                                lgUtil.lgShowMsg(mCtx, getString(R.string.lu_net_error));
                                            }
                                        });
                                    }
                                });

                            }
                        } catch (Exception e) {
                            // A null, unreadable or incomplete lookup reply is reported as a
                            // network error.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgressDialog();
                                    lgUtil.lgShowMsg(mCtx, getString(R.string.lu_net_error));
                                }
                            });
                            return;
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + resultCode + "   requestCode:" + requestCode);

    }

    /**
     * Lets only one settings load run at a time. Each branch of the chain clears it when it ends.
     */
    private boolean isLoadingSetting = false;

    /**
     * Without a selected camera it only resets cloudModel. Otherwise it checks the cloud password
     * against the local one; a mismatch brings up the wrong-password dialog. On a match it fetches
     * the configuration into cloudModel, refreshes the camera name, and reads data-flow info when
     * possible. It ends by calling updateConfigParam on the UI thread.
     */
    public void loadCloudSettingInfo() {
        if (CurIpc == null) {
            cloudModel.resetConfig(this.mCtx);
            return;
        }
        if (isLoadingSetting == true) {
            return;
        }
        isLoadingSetting = true;
        lxIpc.Cloud.getCloudPasswordByIMEI(CurIpc.getIMEI(), CurIpc.getServerAddr(), new HttpRequest.RequestCbk() {
            @Override
            public void onHttpRequestCbk(Object o, String result) {
                try {
                    JSONObject mJson = new JSONObject(result);
                    int retCode = mJson.getInt("retCode");
                    String pwd = mJson.getString("data");
                    // A failed lookup or a different password shows the input dialog once, guarded
                    // by g_isShowErrorPwd. The loading guard is cleared inside that UI runnable,
                    // not at the return.
                    if (retCode != 0 || !pwd.equals(CurIpc.getPwd())) {
                        ActivityHome.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "4444 will show error pwd...");
                                if (false == g_isShowErrorPwd) {
                                    g_isShowErrorPwd = true;

                                    List<lxDialog.IptInFo> iptList = new ArrayList<>();
                                    iptList.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_PlsReIptPwd)));
                                    mDialog.showIpt(mCtx, ActivityHome.this, eDialogCloudPwdError, getString(R.string.lgDTitle_LoginPwdError), false, iptList);
                                }
                                isLoadingSetting = false;
                            }
                        });
                        return;
                    }
                    Log.d(TAG, "cloud pwd matches local pwd");
                    lxIpc.Cloud.getConfigByIMEI(CurIpc.getIMEI(),
                            CurIpc.getPwd(),
                            CurIpc.getServerAddr(),
                            new HttpRequest.RequestCbk() {
                                @Override
                                public void onHttpRequestCbk(Object o, String result) {
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        final String retMsg = json.getString("message");
                                        int retCode = json.getInt("retCode");
                                        if (retCode != 0) {
                                            ActivityHome.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lgUtil.lgShowMsg(mCtx, retMsg);
                                                }
                                            });
                                        } else {
                                            JSONObject data = json.getJSONObject("data");
                                            String config = data.getString("config");

                                            // The "config" string from data replaces the model's
                                            // contents before the fragments are asked to refresh.
                                            cloudModel.updateConfig(config);

                                            String deviceName = lxIpc.Cloud.getDeviceName(CurIpc.getDid(), CurIpc.getServerAddr());
                                            // A name from the server replaces the local one, and
                                            // the device list is saved so the new name persists.
                                            if (deviceName != null) {
                                                CurIpc.Name = deviceName;
                                                // 更新在设备列表中
                                                lxManager.getInstance().lgSaveDevList(mCtx);
                                            }

                                            final String iccidProductor = cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName);
                                            final String iccidValue = cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDDPName);
                                            // Flow info is only looked up when an ICCID is present
                                            // and the provider value is one of three accepted
                                            // strings. In any other case flowInfo is cleared and
                                            // the fragments refresh at once.
                                            if (iccidValue == null
                                                    || !(iccidProductor.equals("lingke") || iccidProductor.equals("mqlk") || iccidProductor.equals("mqlingke"))) {
                                                lxIpc.lxCloudConfigModel.flowInfo = null;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateConfigParam();
                                                    }
                                                });
                                            } else {
                                                lxIpc.Cloud.searchLingkeDeviceInfoWithIccid(iccidValue, new HttpRequest.RequestCbk() {
                                                    @Override
                                                    public void onHttpRequestCbk(Object o, String result) {
                                                        try {
                                                            JSONObject json = new JSONObject(result);
                                                            String code = json.getString("code");
                                                            // Any code other than "0000" leaves flowInfo as it
                                                            // was before this reply.
                                                            if (code.equals("0000")) {
                                                                JSONObject data = json.getJSONObject("data");
                                                                JSONObject package_order = data.getJSONObject("package_order");
                                                                if (package_order != null) {
                                                                    // The package "flow" is scaled by 1024 but the used
                                                                    // amount is not. With flow 2 and usedFlow 512: (2048
                                                                    // − 512) × 100 / 2048 gives "75.00%". A total of 0
                                                                    // gives "0.00%". The used amount is read from
                                                                    // "usedFlow", or from "used_flow" when that field is
                                                                    // missing.
                                                                    float totalFlow = package_order.getInt("flow") * 1024.0f;
                                                                    int usedFlow = 0;
                                                                    if (package_order.has("usedFlow")) {
                                                                        usedFlow = package_order.getInt("usedFlow");
                                                                    } else {
                                                                        usedFlow = package_order.getInt("used_flow");
                                                                    }
                                                                    float percent = 0.0f;
                                                                    if (totalFlow != 0) {
                                                                        percent = (totalFlow - usedFlow) * 100.0f / totalFlow;
                                                                    }
                                                                    lxIpc.lxCloudConfigModel.flowInfo = String.format(Locale.ENGLISH ,"%.2f", percent) + "%";
                                                                    Log.d(TAG,"flowinfo: " + lxIpc.lxCloudConfigModel.flowInfo);
                                                                } else {
                                                                    lxIpc.lxCloudConfigModel.flowInfo = null;
                                                                }
                                                            }

                                                        } catch (Exception e) {
                                                            // Any parse failure clears flowInfo; the fragments
                                                            // still refresh below.
                                                            lxIpc.lxCloudConfigModel.flowInfo = null;
                                                        }
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                updateConfigParam();
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    } catch (Exception e) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideProgressDialog();
                                                lgUtil.lgShowMsg(mCtx, getString(R.string.lu_net_error));
                                            }
                                        });
                                    }
                                    // Cleared once the config reply is handled, whether or not the
                                    // flow lookup started from it has finished.
                                    isLoadingSetting = false;
                                }
                            });
                } catch (Exception e) {
                    // A failed password reply hides the spinner, shows a network error, and frees
                    // the guard for the next load.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            lgUtil.lgShowMsg(mCtx, getString(R.string.lu_net_error));
                        }
                    });
                    isLoadingSetting = false;
                }
            }
        });
    }

    /**
     * The device-switch popup. An item pick dismisses it.
     */
    public PopupWindow mPWindow = null;

    /**
     * Lists device names for the switch popup. The device passed in as current is drawn in red
     * when it is the same object or has the same DID, and the rest in dark grey.
     */
    public static class SwitchDevApt extends BaseAdapter {
        private static class ViewHolde {
            private TextView mText;
        }

        private Context Ctx = null;
        private LayoutInflater inflater = null;
        private List<lxIpc> mList = new ArrayList<>();
        private lxIpc mIpc = null;
        /**
         * Row height in pixels. Text size is a 2.5th of it, so 100 px rows get 40 px text.
         */
        private int ItemH = 60;

        public SwitchDevApt(Context ctx, List<lxIpc> list, lxIpc ipc, int ItemH) {
            this.Ctx = ctx;
            this.inflater = LayoutInflater.from(ctx);
            this.mList = list;
            this.mIpc = ipc;
            this.ItemH = ItemH;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions or a null list give null, and getView then leaves the row
            // text unchanged.
            return mList == null || position < 0 || position >= mList.size() ? null : this.mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports ID 0; the click listener works by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The parent's width is read on every call but only sizes rows that are newly
            // inflated; recycled rows keep their first size.
            float Wparent = parent.getWidth();
            ViewHolde holde = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.menu_list_item, null);
                holde = new ViewHolde();
                holde.mText = convertView.findViewById(R.id.MenuListItemText);
                convertView.setTag(holde);
                lgUtil.setViewALLayout(0, 0, Wparent, ItemH, convertView);
                holde.mText.setTextSize(Dimension.PX, ItemH / 2.5f);
            } else {
                holde = (ViewHolde) convertView.getTag();
            }
            Object obj = getItem(position);
            if (obj instanceof lxIpc) {
                lxIpc ipcItem = (lxIpc) obj;
                holde.mText.setText(ipcItem.getName());
                String did = mIpc != null ? mIpc.getDid() : null;
                holde.mText.setTextColor(mIpc == ipcItem || (did != null && did.equals(ipcItem.getDid())) ? Color.rgb(255, 51, 51) : Color.rgb(51, 51, 51));
            }
            return convertView;
        }
    }

    public SwitchDevApt MenuApt = null;

    /**
     * Does nothing with one device or none. On a 1920 px high screen with a 60 px bar: ItemH =
     * (211.2 − 60) × 0.85 gives 128. The popup is 640 wide and the pointer image 38.4 high and
     * about 65.5 wide. Three devices give 3 × 129 + 1 = 388 px of list, so the window is 426 px
     * high. The list stops growing at five rows.
     */
    public void showSwitchDev(View parent) {
        if (lxManager.IpcList.size() <= 1) return;
        DisplayMetrics DM = getResources().getDisplayMetrics();
        int Wsreen = DM.widthPixels, Hsreen = DM.heightPixels;
        float fGap = Hsreen * 0.025f;
        int ItemH = (int) ((Hsreen * 0.11f - lgUtil.getBarHeight(this)) * 0.85f);
        int PopW = ItemH * 5;
        float imgSrcH = ItemH * 0.3f;
        float imgPtW = 29f * imgSrcH / 17f;
        float PopH = Math.min(lxManager.IpcList.size(), 5) * (ItemH + 1) + 1;
        View inflate = getLayoutInflater().inflate(R.layout.menu_switchdev, null);
        ImageView MenuPImg = inflate.findViewById(R.id.MenuSwitchDevPtImg);
        FrameLayout MenuZView = inflate.findViewById(R.id.MenuSwitchDevZView);
        ListView MenuList = inflate.findViewById(R.id.MenuSwitchDevListView);
        lgUtil.setViewFLayout(imgPtW + 16, 0, imgPtW, imgSrcH, MenuPImg);
        lgUtil.setViewFLayout(0, imgSrcH, PopW, PopH, MenuZView);
        lgUtil.setViewFLayout(1, 0, PopW - 2, PopH - 1, MenuList);

        lgUtil.setRadius(0xff333333, 0, 0xffe5e5e5, 15f, MenuZView);
        lgUtil.setRadius(0xffffffff, 0, 0xffe5e5e5, 15f, MenuList);

        // The adapter is kept in MenuApt so the click listener can look up the tapped device.
        MenuList.setAdapter(MenuApt = new SwitchDevApt(this, lxManager.IpcList, CurIpc, ItemH));
        MenuList.setDividerHeight(1);

        final Context mContex = this;
        MenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (MenuApt == null) return;
                Object obj = MenuApt.getItem(position);
                if (obj instanceof lxIpc) {
                    // Picking the camera already selected only closes the popup. Otherwise
                    // fragments are warned, CurIpc and the saved last-used ID change, and the
                    // switch is announced.
                    if (CurIpc != obj) {
                        // 切换摄像机之前
                        ActivityHome.this.willChangeCurrentIPC();
                        CurIpc = (lxIpc) obj;
                        lxManager.getInstance().lgSetLastOperateDID(mContex, CurIpc.getDid());
                        Log.d(TAG, "1110 will show error pwd...");
                        //切换摄像机
                        ActivityHome.this.changedCurrentIPC();
                    }
                    mPWindow.dismiss();
                }
            }
        });

        mPWindow = new PopupWindow(inflate, PopW, (int) (PopH + imgSrcH));
        // A transparent background drawable, together with focusable and outside-touchable, lets a
        // touch outside the popup close it.
        mPWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mPWindow.setFocusable(true);
        mPWindow.setOutsideTouchable(true);
        mPWindow.update();
        // Drops the popup below the anchor, shifted right by half of 2.5% of the screen height.
        mPWindow.showAsDropDown(parent, (int) (fGap / 2f), 0);
    }

    /**
     * Selects a camera with no IMEI or server passed to the push-token upload.
     */
    public void checkSelectedDevice() {
        this.checkSelectedDevice(null, null);
    }

    /**
     * Picks CurIpc from the saved last-used ID. If that fails it falls back to the first device in
     * the list and saves its ID, or stays null when the list is empty. A switch is announced when
     * a device was just added, when the saved ID differs from the current camera, or when the
     * lookup failed. Every call also uploads the push token on a new background thread.
     */
    public void checkSelectedDevice(String forbidIMEI, String forbidServer) {
        boolean setcted = ActivityHome.g_isAddedDev;
        String DID = lxManager.getInstance().lgGetLastOperateDID(ActivityHome.this);
        String CurDev = CurIpc != null ? CurIpc.getDid() : "";
        // With no current camera, any saved ID counts as a change, so fragments are warned before
        // CurIpc is replaced.
        if (DID != null && !DID.equals(CurDev)) {
            // 刚初始化CurrentIPC，在关闭预览，或者停止轮询
            this.willChangeCurrentIPC();
            setcted = true;
        }
        CurIpc = lxManager.getInstance().getItem(DID);
        if (CurIpc == null) {
            if (lxManager.IpcList.size() > 0) {
                CurIpc = lxManager.IpcList.get(0);
                lxManager.getInstance().lgSetLastOperateDID(this, CurIpc.getDid());
            }
            setcted = true;
        }
        // The manager's device is set even when nothing changed, keeping it equal to CurIpc.
        lxManager.getInstance().mIpc = CurIpc;
        if (setcted) {
            Log.d(TAG, "1112223 will show error pwd...");
            // 在界面切换摄像机之后
            this.changedCurrentIPC();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyFirebaseMessagingService.uploadFCMPushToken(ActivityHome.this.mCtx, forbidIMEI, forbidServer);
            }
        }).start();
    }

    /**
     * Tells each tab fragment that the camera is about to change, so it can stop work tied to the
     * old one. The my-page fragment is in none of these types and is not told.
     */
    public void willChangeCurrentIPC() {
        for (lxVpInFo vpInFo : mVpInFos) {
            if (vpInFo == null) continue;
            if (vpInFo.frgm instanceof FrgmMainCloud) {
                ((FrgmMainCloud) vpInFo.frgm).willChangeCurrentIPC();
            } else if (vpInFo.frgm instanceof FrgmMainCloudSetting) {
                ((FrgmMainCloudSetting) vpInFo.frgm).willChangeCurrentIPC();
            } else if (vpInFo.frgm instanceof FrgmMainMsg) {
                ((FrgmMainMsg) vpInFo.frgm).willChangeCurrentIPC();
            } else if (vpInFo.frgm instanceof FrgmMainCloudStatus) {
                ((FrgmMainCloudStatus) vpInFo.frgm).willChangeCurrentIPC();
            } else if (vpInFo.frgm instanceof FrgmMainLiveview) {
                ((FrgmMainLiveview)vpInFo.frgm).willChangeCurrentIPC();
            }
        }
    }

    /**
     * Syncs the manager, resets the camera's cloud file paging and clears cloudModel. It starts
     * the settings load behind a spinner unless one is already running, then tells each tab
     * fragment. With lgUtil.g_oem_eyecar it can prompt for a password change.
     */
    public void changedCurrentIPC() {
        Log.d(TAG, "8899-----11 will show error pwd...");
        lxManager.getInstance().mIpc = CurIpc;
        if (CurIpc != null) {
            CurIpc.mCloud.mQrFileInFo.mPage.reset();
        }

        // 重置切换前的cloudModel
        cloudModel.resetConfig(this.mCtx);

        // 异步加载云存储设置信息；若已经加载，则不再加载
        if (CurIpc != null && isLoadingSetting == false) {
            showProgressDialog(R.string.ShowMsg_Loading);
            Log.d(TAG, "8899 will show error pwd...");
            loadCloudSettingInfo();
        }

        for (lxVpInFo vpInFo : mVpInFos) {
            if (vpInFo == null) continue;
            if (vpInFo.frgm instanceof FrgmMainCloud) {
                if (!((FrgmMainCloud) vpInFo.frgm).changedCurrentIPC()) {
                    // A false return from the cloud fragment hides the loading spinner at once.
                    hideProgressDialog();
                }
            } else if (vpInFo.frgm instanceof FrgmMainCloudSetting) {
                ((FrgmMainCloudSetting) vpInFo.frgm).changedCurrentIPC();
            } else if (vpInFo.frgm instanceof FrgmMainMsg) {
                ((FrgmMainMsg) vpInFo.frgm).changedCurrentIPC();
            } else if (vpInFo.frgm instanceof FrgmMainCloudStatus) {
                ((FrgmMainCloudStatus) vpInFo.frgm).changedCurrentIPC();
            } else if (vpInFo.frgm instanceof FrgmMainLiveview) {
                ((FrgmMainLiveview)vpInFo.frgm).changedCurrentIPC();
            }
        }

        /**
         * 若为EyeCar，且当前设备尚未提示过，则提示修改摄像头密码
         */
        if (CurIpc != null && lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            // The prompt appears only for a camera whose ID is not yet in the stored set; commit
            // and cancel both add it.
            Set<String> devids = lxIpc.Cloud.getTipedDevids(this.mCtx);
            if(!devids.contains(CurIpc.getDid())) {
                lxDialog.getInstance().showPrompt(this.mCtx, this , eDialogTipModifyPwd,
                        getString(R.string.lgDTitle_Prompt),
                        getString(R.string.lu_default_pwd_alert),
                        getString(R.string.lu_default_pwd_alert_cancel),
                        getString(R.string.lu_default_pwd_alert_ok)
                );
            }
        }
        Log.d(TAG, "8899-----22 will show error pwd...");
    }

    /**
     * True only while the cloud tab's fragment is the one shown.
     */
    public boolean isCloudFileFrgm() {
        if (CurFrgm == null) return false;
        return (CurFrgm instanceof FrgmMainCloud);
    }

    /**
     * Only the settings, status and live-view fragments take new configuration; while any other
     * tab is shown the call changes nothing.
     */
    public void updateConfigParam() {
        // A load that ends after Home has closed has no page left to show it on.
        if (isDestroyed()) return;
        if (CurFrgm instanceof FrgmMainCloudSetting) {
            ((FrgmMainCloudSetting)CurFrgm).updateConfigParam();
        } else if (CurFrgm instanceof FrgmMainCloudStatus) {
            ((FrgmMainCloudStatus)CurFrgm).updateConfigParam();
        } else if (CurFrgm instanceof FrgmMainLiveview) {
            ((FrgmMainLiveview)CurFrgm).updateConfigParam();
        }
    }

    /**
     * While the spinner is showing, a new message is ignored and the current one stays.
     */
    public void showProgressDialog(int stringId) {
        if (hudDialog == null) {
            hudDialog = new ProgressDialog(this);
            hudDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (!hudDialog.isShowing()) {
            hudDialog.setMessage(getString(stringId));
            hudDialog.setCancelable(false);
            hudDialog.show();
        }
    }

    /**
     * Exceptions from dismiss are swallowed, so a spinner that can no longer be dismissed does not
     * crash the caller.
     */
    public void hideProgressDialog() {
        Log.d(TAG, ".............22");
        if (hudDialog != null && hudDialog.isShowing()) {
            Log.d(TAG, ".............33");
            try {
                hudDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Used as both the preference file name and the key inside it.
     */
    public final String isAcceptPrivacyKey = "isAcceptPrivacy";
    public void addDeviceAction() {
        mManager.mIpc = null;
        for (lxVpInFo vpInFo : mVpInFos) {
            if (vpInFo == null) continue;
            if (vpInFo.frgm instanceof FrgmMainLiveview) {
                ((FrgmMainLiveview) vpInFo.frgm).resetLiveViewVideo();
            }
        }

        String ipaddr = lgUtil.getLocalIPAddress(mCtx);
        Log.d(TAG, "ipaddr = " + ipaddr);
        // 处于192.168.1.x网段时，先尝试从局域网获取设备信息
        if (ipaddr.startsWith("192.168.1.")) {
            showProgressDialog(R.string.ShowMsg_Loading);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final org.json.JSONObject jsonObj = lxIpc.Cloud.getNVTDevidInfo(2);
                    ActivityHome.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            // Without a reply or an "imei" field, the flow falls through to manual
                            // entry below.
                            if (jsonObj != null && jsonObj.has("imei")) {
                                try {
                                    String IMEI = jsonObj.getString("imei");
                                    int n = lxManager.getInstance().lgCheckDevExsit(IMEI);
                                    // A check result of 1 sends the user to manual entry instead
                                    // of the add screen.
                                    if (n == 1) {
                                        lgUtil.GotoActivity(ActivityHome.this, ActivityInptDid.class, null);
                                        return;
                                    }

                                    String DevID = jsonObj.getString("did");
                                    String pwd = jsonObj.getString("pwd");
                                    // Each optional user field found in the reply is stored under
                                    // its own key for this IMEI.
                                    if (jsonObj.has("user1")) lxIpc.Cloud.setUserdata(ActivityHome.this, "userdata1", jsonObj.getString("user1"), IMEI);
                                    if (jsonObj.has("user2")) lxIpc.Cloud.setUserdata(ActivityHome.this, "userdata2", jsonObj.getString("user2"), IMEI);
                                    if (jsonObj.has("user3")) lxIpc.Cloud.setUserdata(ActivityHome.this, "userdata3", jsonObj.getString("user3"), IMEI);

                                    // ActivityAddDev reads these static fields, so they must all
                                    // be set before it starts. The LAN password is passed as
                                    // lanRealPwd, the server address is left null, and the config
                                    // model is new.
                                    ActivityAddDev.devid = DevID;
                                    ActivityAddDev.imei = IMEI;
                                    ActivityAddDev.hasPwd = true;
                                    ActivityAddDev.serverAddr = null;
                                    ActivityAddDev.lanRealPwd = pwd;
                                    ActivityAddDev.defaultAlias = "";
                                    ActivityAddDev.configModel = new lxIpc.lxCloudConfigModel();
                                    lgUtil.GotoActivity(mCtx, ActivityAddDev.class, null);
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            lgUtil.GotoActivity(ActivityHome.this, ActivityInptDid.class, null);
                        }
                    });
                }
            }).start();
        } else {
            lgUtil.GotoActivity(this, ActivityInptDid.class, null);
        }
    }

    private MyThread mThread = null;
    private final MyHandler mHandler = new MyHandler(this);

    private void startMThread() {
    }

    private void stopMThread() {
    }

    /**
     * Wakes every 500 ms until IsExit is set or the thread is interrupted.
     */
    private class MyThread extends Thread {
        private long mWipnDpsTimeOut = 0;
        private long checkNewVerson = 0;

        /**
         * Starts at -1, meaning no list size has been recorded yet.
         */
        private int P2PDevListSize = -1;

        public boolean IsExit = false;

        @Override
        public void run() {
            if (isFirshInit) {
                isFirshInit = false;
            }

            while (!IsExit) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                long lNow = new Date().getTime();
            }
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a queued message cannot keep a finished
     * activity in memory.
     */
    private static class MyHandler extends Handler {
        private static final String elxBufKey = "elxBufKey";
        private static final String elxLongKey = "elxLongKey";
        private WeakReference<ActivityHome> ActObj = null;

        private MyHandler(ActivityHome act) {
            this.ActObj = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ActivityHome mAct = this.ActObj.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (mAct == null || msg == null) return;
            Bundle bundle = msg.getData();
            byte[] buf = null;
            if (bundle != null) {
                buf = bundle.getByteArray(elxBufKey);
            }
            switch (msg.what) {

            }
        }

        /**
         * Packs the two ints, the object and an optional byte array into one message. The array is
         * stored under elxBufKey only when it is non-empty, so handleMessage reads null for a null
         * or empty array.
         */
        public void lxSendMessage(int what, int Val, int Val1, Object Obj, byte[] bval) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = Val;
            msg.arg2 = Val1;
            msg.obj = Obj;
            Bundle bundle = new Bundle();
            if (bval != null && bval.length > 0) {
                bundle.putByteArray(elxBufKey, bval);
            }
            msg.setData(bundle);
            this.sendMessage(msg);
        }
    }
}
