/*
 * Plays one local video file whose path arrives as an intent extra, using a player kernel (system
 * or ijk) that is remembered in preferences between launches. onCreate reads the path, sets up the
 * player with the saved kernel, wires the buttons and applies the portrait layout. onResume
 * attaches the view callbacks and starts or resumes playback, and onPause detaches them and
 * pauses. willEnterFullscreen and onReturn flip the requested orientation, and
 * onConfigurationChanged re-runs lgSetLayout for the new one, sizing every view from the screen's
 * long edge. Landscape shows two icon buttons over the video and portrait shows a bottom bar of
 * text buttons; both pairs either save a JPEG frame or share the file.
 */
package com.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.lgUtil.LgFile;
import com.lgUtil.lgUtil;
import com.elveNia.CustomMedia.JZMediaIjk;
import com.elveNia.MyJzvdStd;
import com.elveNia.lxBtn;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxTopView;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Listens to its own icon buttons, the top bar, the portrait text buttons and the player's
 * progress and full-screen events, so every UI event of this screen ends up in one of this class's
 * handlers.
 */
public class ActivityLcPlay extends lgBaseActivity implements  lxHTextBtn.OnClick,
        View.OnClickListener, lxTopView.Callback , MyJzvdStd.Callback{
    private static final String TAG = "ActivityLcPlay";

    private static final int MSG_GONE_TIMEOUT = 1;
    private static final int MSG_UpDraw = 2;
    private static final int MSG_Exit = 3;
    private static final int MSG_UpPlyTIme = 4 ;

    /**
     * Spacing and top-bar height as fractions of the screen's long edge; with a 1920 px long edge
     * they give 48 px and 211.2 px.
     */
    public static final float IndSl = 0.025F;
    public static final float TVHSl = 0.11F;

    private Context mContext = null;
    /**
     * Stays null when the intent carries no extras; it is passed unchanged to the player, Glide
     * and the share call.
     */
    private String VideoPath = null;
    private final lxIpc.lxGpsInFo mGpsInFo = new lxIpc.lxGpsInFo();

    public static final String eVideoPathKey = "eVideoPathKey";
    public static final String eTypeKey = "eTypeKey";
    public static final int eTypeLock = 1;
    public static final int eTypeShear = 2;

    private lxTopView TopView = null ;
    public lxBtn PicBtn = null ;
    public lxBtn MyBtn = null ;
    private FrameLayout BotyView = null ;
    private lxHTextBtn PicBtn2 = null ;
    private lxHTextBtn MyBtn2 = null ;

    /**
     * Folder and file-name patterns for captured frames; getFileName formats a single Date with
     * both, so each file lands in the folder for its own day.
     */
    public static SimpleDateFormat folderFormat =   new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat nameFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);

    private boolean isMapInited = false ;//地图是否已经初始化
    MyJzvdStd jzvdStd = null;

    //视频播放内核
    public static String JZMediaType_system = "JZMediaSystem" ;
    public static String JZMediaType_ijk = "JZMediaIjk" ;

    /**
     * True until the first onResume, which starts playback from the beginning; every later resume
     * goes through the player's static resume call instead.
     */
    private boolean _isFirstAppear= true;// 是否第一次出现(第一次出现开始播放视频)

    private String m_curMediaType = JZMediaType_system ;

    private final Handler handler = new Handler();

    /**
     * Last whole second seen by onProgress; starting at -1 lets the first callback, even at 0 s,
     * pass the equality check.
     */
    private int currentPosition = -1 ;//当前位置


    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        Resources resources = getResources();
        // Pushes the new configuration into this activity's resources, using the application's
        // display metrics, before lgSetLayout reads the metrics again.
        resources.updateConfiguration(newConfig, lgApplication.getInstance().getResources().getDisplayMetrics());

        // Any orientation other than portrait, including undefined, gets the landscape layout.
        lgSetLayout(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Set by lgSetLayout; on a notched screen the status-bar height BarH is added back to the
     * measured screen height in the size calculations.
     */
    private boolean isNS = false;

    private float Idn = 0 ;//间距
    private float Tvh = 0 ;//topView高度
    private float BarH = 0.f ;//状态栏高度
    private float btnH = 0.f ;
    /**
     * Title height, 0.75 of btnH; the landscape icon buttons are squares 0.7 of this.
     */
    private float Tth = 0.f ;

    private float Ttw = -2;

    private String jsStr = "[{lng:114.057487,lat:22.787405},{lng:114.057487,lat:22.787405},{lng:114.057457,lat:22.787406},{lng:114.057457,lat:22.787406},{lng:114.057457,lat:22.787406},{lng:114.057457,lat:22.787406},{lng:114.057457,lat:22.787406},{lng:114.057457,lat:22.787394},{lng:114.057457,lat:22.787394},{lng:114.057457,lat:22.787381},{lng:114.057457,lat:22.787381},{lng:114.057457,lat:22.787356},{lng:114.057434,lat:22.787356},{lng:114.057434,lat:22.787356},{lng:114.057434,lat:22.787381},{lng:114.057380,lat:22.787381},{lng:114.057380,lat:22.787395},{lng:114.057380,lat:22.787395},{lng:114.057380,lat:22.787381},{lng:114.057380,lat:22.787381},{lng:114.057357,lat:22.787381},{lng:114.057357,lat:22.787357},{lng:114.057334,lat:22.787357},{lng:114.057303,lat:22.787344},{lng:114.057258,lat:22.787344},{lng:114.057227,lat:22.787344},{lng:114.057204,lat:22.787344},{lng:114.057127,lat:22.787358},{lng:114.057074,lat:22.787383},{lng:114.056997,lat:22.787346},{lng:114.056898,lat:22.787346},{lng:114.056798,lat:22.787333},{lng:114.056722,lat:22.787347},{lng:114.056614,lat:22.787348},{lng:114.056538,lat:22.787362},{lng:114.056438,lat:22.787363},{lng:114.056339,lat:22.787363},{lng:114.056209,lat:22.787364},{lng:114.056109,lat:22.787365},{lng:114.056033,lat:22.787365},{lng:114.055925,lat:22.787366},{lng:114.055803,lat:22.787367},{lng:114.055696,lat:22.787368},{lng:114.055619,lat:22.787368},{lng:114.055520,lat:22.787369},{lng:114.055466,lat:22.787356},{lng:114.055389,lat:22.787370},{lng:114.055366,lat:22.787370},{lng:114.055343,lat:22.787370},{lng:114.055343,lat:22.787395},{lng:114.055343,lat:22.787395},{lng:114.055290,lat:22.787396},{lng:114.055290,lat:22.787396},{lng:114.055267,lat:22.787396},{lng:114.055267,lat:22.787396},{lng:114.055236,lat:22.787396},{lng:114.055213,lat:22.787410},{lng:114.055213,lat:22.787410},{lng:114.055160,lat:22.787410},{lng:114.055160,lat:22.787422},{lng:114.055137,lat:22.787460},{lng:114.055137,lat:22.787487},{lng:114.055137,lat:22.787525},{lng:114.055114,lat:22.787588},{lng:114.055114,lat:22.787651},{lng:114.055114,lat:22.787716},{lng:114.055114,lat:22.787779},{lng:114.055114,lat:22.787868},{lng:114.055114,lat:22.787970},{lng:114.055114,lat:22.788059},{lng:114.055114,lat:22.788174},{lng:114.055114,lat:22.788275},{lng:114.055114,lat:22.788389},{lng:114.055115,lat:22.788490},{lng:114.055115,lat:22.788594},{lng:114.055115,lat:22.788681},{lng:114.055115,lat:22.788784},{lng:114.055115,lat:22.788872},{lng:114.055115,lat:22.788962},{lng:114.055084,lat:22.789025},{lng:114.055084,lat:22.789077},{lng:114.055084,lat:22.789115},{lng:114.055038,lat:22.789153},{lng:114.055008,lat:22.789192},{lng:114.054985,lat:22.789205},{lng:114.054931,lat:22.789230},{lng:114.054885,lat:22.789256},{lng:114.054809,lat:22.789270},{lng:114.054755,lat:22.789283},{lng:114.054679,lat:22.789284},{lng:114.054579,lat:22.789271},{lng:114.054525,lat:22.789272},{lng:114.054426,lat:22.789273},{lng:114.054319,lat:22.789274},{lng:114.054219,lat:22.789274},{lng:114.054119,lat:22.789262},{lng:114.053989,lat:22.789276},{lng:114.053890,lat:22.789277},{lng:114.053736,lat:22.789279},{lng:114.053606,lat:22.789266},{lng:114.053476,lat:22.789281},{lng:114.053300,lat:22.789282},{lng:114.053170,lat:22.789297},{lng:114.053070,lat:22.789298},{lng:114.052940,lat:22.789299},{lng:114.052840,lat:22.789300},{lng:114.052787,lat:22.789325},{lng:114.052710,lat:22.789326},{lng:114.052664,lat:22.789327},{lng:114.052633,lat:22.789302},{lng:114.052587,lat:22.789251},{lng:114.052557,lat:22.789213},{lng:114.052534,lat:22.789162},{lng:114.052534,lat:22.789112},{lng:114.052480,lat:22.789048},{lng:114.052457,lat:22.788960},{lng:114.052457,lat:22.788884},{lng:114.052434,lat:22.788819},{lng:114.052434,lat:22.788718},{lng:114.052434,lat:22.788642},{lng:114.052434,lat:22.788552},{lng:114.052403,lat:22.788465},{lng:114.052403,lat:22.788362},{lng:114.052403,lat:22.788247},{lng:114.052403,lat:22.788146},{lng:114.052357,lat:22.788057},{lng:114.052357,lat:22.787956},{lng:114.052326,lat:22.787855},{lng:114.052326,lat:22.787778},{lng:114.052326,lat:22.787675},{lng:114.052326,lat:22.787599},{lng:114.052326,lat:22.787511},{lng:114.052326,lat:22.787446},{lng:114.052303,lat:22.787384},{lng:114.052302,lat:22.787321},{lng:114.052302,lat:22.787256},{lng:114.052325,lat:22.787193},{lng:114.052356,lat:22.787141},{lng:114.052433,lat:22.787090},{lng:114.052456,lat:22.787039},{lng:114.052478,lat:22.786987},{lng:114.052532,lat:22.786948},{lng:114.052586,lat:22.786898},{lng:114.052632,lat:22.786859},{lng:114.052662,lat:22.786832},{lng:114.052662,lat:22.786794},{lng:114.052685,lat:22.786783},{lng:114.052685,lat:22.786769},{lng:114.052708,lat:22.786731},{lng:114.052708,lat:22.786718},{lng:114.052762,lat:22.786679},{lng:114.052762,lat:22.786667},{lng:114.052785,lat:22.786629},{lng:114.052838,lat:22.786615},{lng:114.052892,lat:22.786577},{lng:114.052938,lat:22.786538},{lng:114.052915,lat:22.786448},{lng:114.052938,lat:22.786372},{lng:114.052991,lat:22.786333},{lng:114.053045,lat:22.786308},{lng:114.053145,lat:22.786332},{lng:114.053168,lat:22.786320},{lng:114.053221,lat:22.786306},{lng:114.053275,lat:22.786281},{lng:114.053351,lat:22.786267},{lng:114.053397,lat:22.786253},{lng:114.053505,lat:22.786252},{lng:114.053581,lat:22.786265},{lng:114.053658,lat:22.786302},{lng:114.053757,lat:22.786315},{lng:114.053834,lat:22.786314},{lng:114.053934,lat:22.786352},{lng:114.054041,lat:22.786351},{lng:114.054117,lat:22.786350},{lng:114.054194,lat:22.786361},{lng:114.054294,lat:22.786360},{lng:114.054347,lat:22.786359},{lng:114.054424,lat:22.786359},{lng:114.054470,lat:22.786358},{lng:114.054523,lat:22.786358}], '#5298ff'";

    @Override
    protected void onCreate(Bundle savedInstanceState) {//初始化窗口
        super.onCreate(savedInstanceState);
        // Keeps the screen on during playback and lets this screen appear over the lock screen and
        // wake the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView (R.layout.activity_lcplay);

        lgApplication.getInstance().addActivity(this);

        mContext = this ;
        Intent intent = getIntent();
        // A missing intent or missing extras leaves VideoPath null.
        Bundle args = intent == null ? null : intent.getExtras();
        if (args != null){
            VideoPath = args.getString(eVideoPathKey);
        }

        //初始化顶部View
        TopView = findViewById(R.id.ActLcPlayTopView);
        TopView.setTitle(getString(R.string.lu_local_file_title));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);
        // The right text button opens the kernel-switch dialog through OnlxTopViewBtnClick;
        // willEnterFullscreen hides it in landscape and onReturn shows it again.
        TopView.setRightText( getString(R.string.About_LText_help));


        //初始化视频播放器
        jzvdStd = findViewById(R.id.jz_video);
        //读取用户上次用的那个播放内核。
        m_curMediaType = lgUtil.getValueFromPrefrence(mContext, lgUtil.lastMediaTypePrefence);
        // Only the exact string JZMediaType_ijk selects the ijk kernel; a missing, empty or any
        // other stored value falls back to the system kernel.
        if(m_curMediaType == null || m_curMediaType.equals("")) {
            m_curMediaType = JZMediaType_system;
        }
        if(m_curMediaType.equals(JZMediaType_ijk)) {
            jzvdStd.setUp(VideoPath, null, Jzvd.SCREEN_NORMAL, JZMediaIjk.class);
        }else {
            jzvdStd.setUp(VideoPath, null, Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
        }
        Log.d(TAG, "player kernel is " + m_curMediaType);
        // Glide loads the video path into the player's thumbnail view as the still image shown
        // before playback begins.
        Glide.with(this).load(VideoPath).into(jzvdStd.thumbImageView);
        // Routes progress, completion and full-screen events from the player back to this
        // activity.
        jzvdStd.Interface = this ;

        PicBtn = findViewById(R.id.ActLcPlayPhotoBtn);
        PicBtn.Init(false, R.mipmap.icon_photo_default, R.mipmap.icon_photo_pressed);
        PicBtn.setOnClickListener(this);
        MyBtn = findViewById(R.id.ActLcPlayMyBtn);
        MyBtn.Init(false, R.mipmap.icon_enjoy_nor, R.mipmap.icon_enjoy_press);
        MyBtn.setOnClickListener(this);
        BotyView = findViewById(R.id.ActLcPlayBotyView);
        PicBtn2 = findViewById(R.id.ActLcPlayPhotoBtn2);
        MyBtn2 = findViewById(R.id.ActLcPlayMyBtn2);

        // Normal and selected text colors for the two portrait text buttons.
        int tcl1 = lgUtil.getColor( this,R.color.TextColor3);
        int tcl2 = lgUtil.getColor(this,R.color.TextColorSel);

        PicBtn2.Set(R.mipmap.icon_photo_nor, R.mipmap.icon_photo_pressed, getString(R.string.ActSP_V1PicBtn), tcl1, tcl2);
        MyBtn2.Set(R.mipmap.icon_enjoy_def, R.mipmap.icon_enjoy_press, getString(R.string.lxFrgmBotmView_Shear), tcl1, tcl2);

        PicBtn2.setTextScl(0.8f);
        MyBtn2.setTextScl(0.8f);

        // The first layout is always the portrait one, whatever the device orientation is at
        // launch.
        lgSetLayout(true);

        // A missing file only skips the log line below; the player has already been set up with
        // that path.
        if (!LgFile.IsExists (VideoPath)){
            return ;
        }

        Log.i(TAG, "onCreate:  VideoPath:"+VideoPath);
    }

    @Override
    protected void onStart() {//Activity 设置成可见的.
        super.onStart();
        Log.d(TAG, "onStart:");
    }

    @Override
    protected void onResume() {//Activity 进入“Resume”状态（它会显示在屏幕的最前端）
        super.onResume();

        Log.d(TAG, "onResume:");

        // Callbacks are attached only while resumed and cleared again in onPause, so taps that
        // reach these views while paused call nothing here.
        TopView.Interface = this;
        PicBtn2.Interface = this;
        MyBtn2.Interface  = this;

        // The first resume starts the video from the beginning; later ones, such as after
        // returning from the share chooser, resume where the static pause left off.
        if(_isFirstAppear) {//第一次出现开始播放视频，目前进入细节页面就播放
            _isFirstAppear = false;
            jzvdStd.startVideo();//播放视频
        }else {
            MyJzvdStd.goOnPlayOnResume();
        }
    }

    @Override
    protected void onPause() {//Activity 准备好去启动或者恢复另一个Activity 退下去,停下来
        Log.d(TAG, "onPause:");

        TopView.Interface = null ;
        PicBtn2.Interface = null ;
        MyBtn2.Interface = null ;
        // Any exception from the player's pause is swallowed so that super.onPause still runs.
        try {
            MyJzvdStd.goOnPlayOnPause();
        }catch (Exception e) {

        }

        super.onPause();
    }

    @Override
    protected void onStop() {//Activity 完全不可见的时候.
        super.onStop();
        Log.d(TAG, "onStop: ");
    }


    @Override
    protected void onDestroy() {//在 onStop 之后对系统资源，尤其是线程池，数据连接等需要关闭的资源进行释放
        Log.d(TAG, "onDestroy: 销毁");
        // Releases every player instance; a failure is swallowed so that the activity is still
        // removed from the application list and super.onDestroy still runs.
        try {
            Jzvd.releaseAllVideos();
        }catch (Exception e) {

        }
        // Removes this activity from the application's list it joined in onCreate.
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }


    @Override
    public void onBackPressed(){
        // Back goes through onReturn, so from landscape the first press only returns to portrait
        // and a second press closes the screen.
        onReturn();
    }

    //更新时间
    @Override
    public void onProgress(int progress, long position, long duration) {
        // Position is in milliseconds and is cut to whole seconds: 2500 ms and 2900 ms both give
        // 2, so the second call returns early, while 3000 ms gives 3 and is logged.
        int playTime = (int) (position / 1000);
        if(currentPosition == playTime ) { //之前的位置相同，则不更新
            return;
        }
        currentPosition = playTime ;
        Log.d(TAG, "11progress = "+progress+" position = "+position + " duration = "+ duration);
    }

    //播放完成，重置回到初始状态
    @Override
    public void onStateAutoComplete() {
        // Resets the player once playback reaches the end, returning it to its starting state.
        jzvdStd.reset();
        Log.d(TAG, "onStateAutoComplete");
    }

    //进入全屏前. 屏幕旋转
    @Override
    public void willEnterFullscreen() {
        Resources resources = getResources();
        Configuration configuration= resources.getConfiguration();

        // Toggles orientation rather than entering a separate full-screen mode: landscape goes
        // back to portrait with the kernel button shown, and portrait goes to sensor landscape
        // with it hidden.
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            TopView.showRightTextBtn(true);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            TopView.showRightTextBtn(false);
        }
    }

    private void lgSetLayout(boolean _isPort){
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        isNS = lgUtil.isNotchScreen(this);
        BarH = lgUtil.getBarHeight(this);

        // Takes the long edge whatever the orientation, so sizes stay the same after rotation; for
        // 1080x1920 without a notch dmh is 1920, giving Idn 48 and Tvh 211.2.
        float dmh = Math.max(dm.widthPixels, dm.heightPixels + (isNS ? BarH : 0.f));

        Idn = dmh * IndSl ;
        Tvh = dmh * TVHSl ;

        // Scales a 49 px button from a 667 px reference height: 1920 gives about 141.05, while
        // 2560 gives about 188.06 and is capped at 150.
        btnH = dmh * 49.f / 667.f;
        btnH = Math.min(btnH, 150.f);

        Tth = btnH * 0.75f;

        // Landscape shows only the two icon buttons over the video; portrait shows only the bottom
        // bar with the two text buttons.
        int vis = _isPort ? View.GONE : View.VISIBLE ;
        PicBtn.setVisibility(vis);
        MyBtn.setVisibility(vis);

        vis = _isPort ? View.VISIBLE : View.GONE ;
        BotyView.setVisibility(vis);

        // Portrait uses the theme's button color for the top bar; landscape uses a
        // semi-transparent ARGB color so the video stays visible beneath it.
        int cl = _isPort ?  lgUtil.getColor(this, R.color.BtnSelColor) : 0x80333333 ;
        TopView.setBackgroundColor(cl);

        if (_isPort){//竖屏
            lgSetLayoutPort(dm);
        }else {
            lgSetLayoutLand(dm);
        }
    }

    private void lgSetLayoutPort(DisplayMetrics dm){
        lgUtil.setAttributes(this, true);

        float dmw = dm.widthPixels;
        float dmh = dm.heightPixels + (isNS ? BarH : 0.f);

        // Height of the bottom bar, and of the top bar minus the status bar. With Tvh 211.2 and a
        // BarH of 60, tvh is 151.2 and a 1080 px wide player is 810 tall at 4:3.
        float tvh = Tvh - BarH ;
        float h = dmw * 3 / 4 ;

        lgUtil.setViewFLayout(0.f, 0.f, dmw, Tvh, TopView);
        // Centers the player in the space between the two bars: (1920 - 211.2 - 151.2 - 810) / 2 =
        // 373.8, so the player starts at y 585.
        float top = (dmh - Tvh - tvh - h) / 2.f ;
        lgUtil.setViewFLayout(0.f, Tvh + top, dmw, h, jzvdStd);

        lgUtil.setViewFLayout(0.f, dmh - tvh, dmw, tvh, BotyView);

        float _w = dmw / 2.f ;
        // The two text buttons split the bottom bar into equal halves, each 540 px wide at a width
        // of 1080.
        lgUtil.setViewFLayout(0.f, 0.f, _w, tvh, PicBtn2);
        lgUtil.setViewFLayout(_w, 0.f, _w, tvh, MyBtn2);
    }

    private void lgSetLayoutLand(DisplayMetrics dm){
        lgUtil.setAttributes(this, false);

        float dmw = dm.widthPixels ;
        float dmh = dm.heightPixels ;
        float fvh = ActivityHome.FrgmViewH ;

        // The top bar is shifted up by BarH, so only Tvh - BarH of it lies below the top edge; the
        // icon buttons are centered in that visible part.
        lgUtil.setViewFLayout(0.f, 0.f - BarH, dmw, Tvh, TopView);
        lgUtil.setViewFLayout(0.f, 0.f, dmw, dmh, jzvdStd);

        // Right-aligns MyBtn one spacing from the edge, with PicBtn one spacing to its left. For
        // 1920 wide, Tth 105.79 and Idn 48: w is 74.05, MyBtn x is 1797.95 and PicBtn x is 1675.9;
        // with a BarH of 60, y is 38.6.
        float x = dmw - (Idn + Tth * 0.7f);
        float w = Tth * 0.7f;
        float y = (Tvh - BarH - w) / 2.f ;

        lgUtil.setViewFLayout(x , y, w, w, MyBtn);
        lgUtil.setViewFLayout(x - Idn - w, y, w, w, PicBtn);
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView v, lxTopView.Type ty) {
        Log.i(TAG, "OnlxTopViewBtnClick: " + ty);

        // Left returns, which is the same path as the back key; Right offers the kernel switch.
        if (ty == lxTopView.Type.Left){//返回
            this.onReturn();
        }else if(ty == lxTopView.Type.Right) { //切换内核
            willChangePlayKernel();
        }
    }

    //打开选择切换内核
    public void willChangePlayKernel() {
        new AlertDialog.Builder(mContext)
                .setMessage(mContext.getResources().getString(R.string.playback_will_change_player_tip))
                .setPositiveButton(mContext.getResources().getString(R.string.DLItemApt_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) { //取消按钮事件
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.playback_will_change_player_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Stops the running player before setUp attaches the other kernel to the
                        // same view.
                        Jzvd.releaseAllVideos(); //杀掉视频播放
                        if(m_curMediaType.equals(JZMediaType_ijk)) {//保存设置
                            m_curMediaType = JZMediaType_system ;
                        }else {
                            m_curMediaType = JZMediaType_ijk ;
                        }
                        //持久化设置
                        lgUtil.setValueToPrefrence(mContext, lgUtil.lastMediaTypePrefence, m_curMediaType);
                        if(m_curMediaType.equals(JZMediaType_ijk)) {
                            jzvdStd.setUp(VideoPath, null, Jzvd.SCREEN_NORMAL, JZMediaIjk.class);
                        }else {
                            jzvdStd.setUp(VideoPath, null, Jzvd.SCREEN_NORMAL, JZMediaSystem.class);
                        }
                        jzvdStd.startVideo();//播放视频
                        Log.d(TAG, "player kernel is changed to " + m_curMediaType);
                        // The confirmation message names the kernel now in use.
                        String okStr = String.format(Locale.ENGLISH, "%s: %s",mContext.getResources().getString(R.string.playback_will_change_player_succeed), m_curMediaType);
                        lgUtil.lgShowMsg(mContext, okStr);
                    }
                })
                .show();
    }

    private void onReturn() {
        Resources resources = getResources();
        Configuration configuration= resources.getConfiguration();

        // In landscape, back only restores portrait and shows the kernel button again; in portrait
        // the activity finishes.
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏返回
            Log.i(TAG, "返回Main 竖屏 界面");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            TopView.showRightTextBtn(true);
        }else { //竖屏直接返回上级页面
            finish();
        }
    }
    //点击了拍照按钮
    public void onPhotoBtn(){
        Log.i(TAG, "onPhotoBtn 拍照: ");
        try {
            // A null frame does nothing and shows no message.
            Bitmap bitmap = jzvdStd.getBitmap();
            if (bitmap != null) {//如果图片不为空,则将图片保存在本地
                // Builds a path of the form LcPicPath + day folder + "/" + time-to-millisecond
                // name + ".jpg".
                String fullName = getFileName(lxIpc.LcPicPath, ".jpg");
                //将图片存在本地
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(fullName);
                    // Writes the frame as JPEG at quality 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_CapturePhotoSuccess));
                } catch (Exception e) {
                    e.printStackTrace();
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_SaveFail));
                }

            }
        }catch (Exception e) {
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_SaveFail));
        }
    }

    //点击了分享按钮
    public void onMyBtn(){
        Log.i(TAG, "onMyBtn: ");
        // Hands the video file to the shared share helper with a chooser title.
        lgUtil.ShareVideos(this, VideoPath, getString(R.string.AlbumChooserTitle_Share));
    }

    private String getFileName(String path,String f){
        Date date = new Date();
        String folderName = folderFormat.format(date);
        String name = nameFormat.format(date);
        // Creates the day folder before the path is returned, because FileOutputStream cannot
        // create missing directories.
        LgFile.createDir(path + folderName +"/");
        return path + folderName + "/" + name + f;
    }

    @Override
    public void onClick(View v) {
        // Only the two landscape icon buttons register this listener, so their ids are the only
        // cases handled.
        if(v == null) {
            return ;
        }
        switch (v.getId()){
            case R.id.ActLcPlayPhotoBtn:
                onPhotoBtn();
                break;

            case R.id.ActLcPlayMyBtn:
                onMyBtn();
                break;
        }
    }
    @Override
    public void lxHTextBtnOnClick(lxHTextBtn v) {
        // Matched by reference against the portrait text buttons, which route to the same handlers
        // as the landscape icons.
        if (v == PicBtn2){
            this.onPhotoBtn();
        }else if (v == MyBtn2){
            this.onMyBtn();
        }
    }

    /**
     * JavaScript bridge whose annotated methods are called off the UI thread, so each posts its
     * Toast to handler, which is bound to the main looper because the activity is created there.
     */
    private class AndroidBridge {

        @JavascriptInterface
        public void callAndroid(final String arg) {  // 必须要加注解，否则无法调用
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityLcPlay.this, "calAndroid(" + arg + ")", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void callAndroid222(final String arg, final String a222) {  // 必须要加注解，否则无法调用
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ActivityLcPlay.this, "callAndroid222(" + arg + "," + a222 + ")", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
