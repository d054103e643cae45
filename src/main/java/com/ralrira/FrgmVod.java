/*
 * Runs a video-on-demand player screen as a Fragment. It inflates a layout, places a decoding
 * surface and overlay controls from the display metrics, and drives an lgAVPlayer. The play button
 * moves the player through its states: Stop opens mVodInFo.Path, Start pauses and Pause continues.
 * Player callbacks draw frames into lgXxhView and keep the button icon in step with the player.
 * While the fragment is resumed, MyThread posts to mHandler to refresh the time text and seek bar
 * and to hide the controls after 4 s without a click; onPause stops the thread and detaches every
 * listener.
 */
package com.ralrira;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellebex.mykj.R;
import com.ixviVan.lgAVPlayer;
import com.lgUtil.lgUtil;
import com.lxGlView.lgXxhView;
import com.elveNia.lgTouchView;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * lgVideo 点播类
 */
public class FrgmVod extends Fragment implements lgAVPlayer.AVPlayerInterface, View.OnClickListener, lgTouchView.lgTouchViewInterface, lgXxhView.onCallback {
    private static final String TAG = "FrgmVod";
    /**
     * Fraction of the shorter screen side used as the side inset of the seek bar; a 1080 px short
     * side gives Idn = 27 px, so the bar starts 13.5 px in and is ScrWidth - 27 px wide.
     */
    private static final float IndSl = 0.025f;   //缩进比例
    private static final float TVHSl = 0.11f;   //TopViewHeight比例
    /**
     * What-codes that MyThread posts to mHandler; the handler acts on MSG_GONE_TIMEOUT and
     * MSG_UpPlyTIme.
     */
    private static final int MSG_GONE_TIMEOUT = 1;
    private static final int MSG_Exit = 2;
    private static final int MSG_UpPlyTIme = 3;

    public static SimpleDateFormat folderFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat nameFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);

    /**
     * Lets the host turn its page scrolling off while the seek bar is dragged and back on when the
     * drag ends.
     */
    public interface onScrollCbk {
        void onEnableScrollCbk(boolean enable);
    }

    public onScrollCbk mScrollCbk = null;

    /**
     * Path is handed to StartPlay when the play button is pressed while stopped; Title is copied
     * into the top bar only in onCreateView, so it must be set before the view is created.
     */
    public static class VodInFo {
        public String Path = null;
        public String Title = null;

        public VodInFo() {
        }

        public VodInFo(String path, String title) {
            Path = path;
            Title = title;
        }

        /**
         * Copies both fields, so a caller can change the final mVodInFo's contents without
         * replacing the reference.
         */
        public void set(VodInFo info) {
            this.Path = info.Path;
            this.Title = info.Title;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "Vod Path:%s", Path);
        }
    }

    //外部订阅数据
    public final VodInFo mVodInFo = new VodInFo();

    /**
     * True only while the last reported state is playing; onResume resumes playback only when it
     * is true, and a seek drag restores playback from it.
     */
    private boolean PlyPlayBtnFlag = true;//当前播放状态
    private DisplayMetrics dmSize = null;
    private Activity mAct = null;   //当前Activity
    private final lgAVPlayer mAVPlayer = new lgAVPlayer();   //播放器
    private MyThread mThread = null; //主轮询线程


    private FrameLayout MainView = null;            //主界面
    private lgXxhView mXxhView = null;                    //解码显示平面
    private ProgressBar LoadProgressBar = null;   //加载进度条
    private FrameLayout PlyTbrView = null;      //播放上工具栏控件
    private Button PlyBreakBtn = null;               //返回按钮
    private TextView PlyTitle = null;                //播放标题
    private Button PlyHVBtn = null;                  //切换横竖按钮
    private FrameLayout PlyStateView = null;    //播放底状态栏
    private Button PlyPlayBtn = null;                //暂停 播放按钮
    private lgTouchView PlyTouchView = null;  //拖动进度条
    private TextView PlyTimeText = null;            //时间戳
    private ProgressBar PlyProgressBar = null; //底边进度条

    /**
     * Pixel sizes that lgSetLayout recomputes from the display metrics on every layout pass.
     */
    float Idn = 0, TvH = 0, BtnH = 0, BtnW = 0;     //缩进,TopView高度,Btn高 ,Btn宽

    private boolean OldPlayState = false;             //临时记录拖动前状态
    /**
     * Built with the looper of the thread that creates the fragment, so the messages MyThread
     * sends touch the views on that thread and not on the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GONE_TIMEOUT:
                    setPlayGoneView(View.GONE);
                    break;
                case MSG_UpPlyTIme:
                    // Refreshes only while playing; a drag pauses the player, so these ticks never
                    // overwrite the position the user is dragging.
                    if (mAVPlayer.PlayState() == lgAVPlayer.Ste.Start) {
                        SetTimeText(mAVPlayer.GetCurTimeMs(), mAVPlayer.GetDurTimeMs());
                    }
                    break;
            }
        }
    };

    // 初始化
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here; onReturn and onPlyHVBtn do nothing when it is null.
        this.mAct = this.getActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the sizes and positions from the new metrics so the controls follow the
        // rotated screen.
        lgSetLayout();
        super.onConfigurationChanged(newConfig);
        Log.w(TAG, "onConfigurationChanged: ");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be found before lgSetLayout, because the layout methods size those fields
        // directly.
        View view = inflater.inflate(R.layout.frgm_lg_vod, container, false);
        lgFindPlyView(view);
        lgSetLayout();
        PlyTitle.setText(mVodInFo.Title);
        PlyTimeText.setText("00:00/00:00");
        PlyProgressBar.setProgress(0);
        PlyTouchView.Value = 0;
        // Starts with the flag false, so the first onResume does not call ContinuePlay before
        // anything has been opened.
        SetPlayBtnState(false);

        Log.d(TAG, "onCreateView: " );
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Callbacks are attached only while the fragment is resumed; onPause clears them again.
        PlyTouchView.Interface = this;
        mXxhView.Interface = this;
        mAVPlayer.Interface = this;

        // Resumes only if playback was running when the fragment was last paused.
        if (PlyPlayBtnFlag) {
            mAVPlayer.ContinuePlay();
        }
        startMThread();
    }

    @Override
    public void onPause() {
        // The worker thread is stopped first, so no more ticks are posted while the listeners are
        // torn down.
        stopMThread();

        PlyTouchView.Interface = null;
        mXxhView.Interface = null;
        mAVPlayer.PausePlay();
        mAVPlayer.Interface = null;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mAVPlayer != null) {
            // Interface is cleared before StopPlay, so any Stop state callback doesn't reach this
            // fragment while it is being destroyed; the player's resources are released
            // afterwards.
            mAVPlayer.Interface = null;
            mAVPlayer.StopPlay();
            mAVPlayer.lgAvRelease();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //---------------------------------------Layout---------------------------------------------------------------------
    private void lgFindPlyView(View view) {
        // Every later cast assumes the inflated layout holds these ids with these view types.
        if (view == null) return;

        MainView = (FrameLayout) view.findViewById(R.id.lgPlayerMainView);
        mXxhView = (lgXxhView) view.findViewById(R.id.lgPlayerXxhView);
        LoadProgressBar = (ProgressBar) view.findViewById(R.id.lgPlayerLoadProgress);
        PlyTbrView = (FrameLayout) view.findViewById(R.id.lgPlayerTobBar);
        PlyBreakBtn = (Button) view.findViewById(R.id.lgPlayerBreakBtn);
        PlyTitle = (TextView) view.findViewById(R.id.lgPlayerTitle);
        PlyHVBtn = (Button) view.findViewById(R.id.lgPlayerHVBtn);
        PlyStateView = (FrameLayout) view.findViewById(R.id.lgPlayerStateView);
        PlyPlayBtn = (Button) view.findViewById(R.id.lgPlayerPlayBtn);
        PlyTouchView = (lgTouchView) view.findViewById(R.id.lgPlayerTouchView);
        PlyTimeText = (TextView) view.findViewById(R.id.lgPlayerTimeText);
        PlyProgressBar = (ProgressBar) view.findViewById(R.id.lgPlayerTimeProgress);


        MainView.setOnClickListener(this);
        PlyBreakBtn.setOnClickListener(this);
        PlyHVBtn.setOnClickListener(this);
        PlyPlayBtn.setOnClickListener(this);

        // The seek bar and the progress bar start on a 0..1000 scale; SetTimeText later replaces
        // the maximum with the duration in ms.
        PlyTouchView.MaxValue = 1000;
        PlyTouchView.MinValue = 0;
        PlyTouchView.Value = 0;

        PlyProgressBar.setMax(1000);
        PlyProgressBar.setProgress(0);
    }

    private void lgSetLayout() {
        dmSize = getResources().getDisplayMetrics();
        int Max = Math.max(dmSize.widthPixels, dmSize.heightPixels);
        int Min = Math.min(dmSize.widthPixels, dmSize.heightPixels);
        Idn = IndSl * Min;
        // One eighth of the shorter side, capped at 180 px; a 1080 px side gives 135 px and a 1600
        // px side gives 180 px. The buttons are squares of this size.
        TvH = Math.min(Min / 8.0f, 180);
        BtnH = TvH; //控件的高
        BtnW = BtnH;  //Title控件的左右间距
        boolean IsProtrait;

        // The current orientation selects one of the two layouts; both use the sizes computed
        // above.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            IsProtrait = true;
            lgSetLayoutPort(dmSize);
        } else {
            IsProtrait = false;
            lgSetLayoutLand(dmSize);
        }

        Log.i(TAG, "lgSetLayout  IsProtrait:" + IsProtrait);
    }

    private void lgSetLayoutPort(DisplayMetrics dm) {
        float ScrWidth = dm.widthPixels;
        float ScrHeight = dm.heightPixels;
        // In portrait the surface keeps a 4:3 ratio at full width and is centered vertically;
        // 1080x1920 gives a height of 810 and a top of 555.
        float XxhHeight = 480.0f * ScrWidth / 640.0f;  //按宽自适应；
        float XxhTop = (ScrHeight - XxhHeight) / 2.0f;

        lgUtil.setViewFLayout(0, XxhTop, ScrWidth, XxhHeight, mXxhView);
        lgUtil.setViewFLayout((ScrWidth - TvH) / 2, (ScrHeight - TvH) / 2, TvH, TvH, LoadProgressBar);
        // The bars are placed at the edges of the video rectangle, not of the screen; with the
        // numbers above and TvH 135, the state bar's top is 555 + 810 - 135 = 1230.
        lgUtil.setViewFLayout(0, XxhTop, ScrWidth, TvH, PlyTbrView);   //顶部工具栏
        lgUtil.setViewFLayout(0, 0, BtnW, BtnH, PlyBreakBtn);
        lgUtil.setViewFLayout(BtnW, 0, ScrWidth - BtnW * 2, TvH, PlyTitle);
        lgUtil.setViewFLayout(ScrWidth - BtnW, 0, BtnW, BtnH, PlyHVBtn);
        lgUtil.setViewFLayout((ScrWidth - BtnW) / 2, (ScrHeight - BtnH) / 2, BtnW, BtnH, PlyPlayBtn);  //中央播放按钮
        lgUtil.setViewFLayout(0, XxhTop + XxhHeight - TvH, ScrWidth, TvH, PlyStateView); //底部状态条
        // The progress bar is TvH/8 high with its top at (TvH - TvH/8)/2, so it sits centered in a
        // TvH-high band; TvH 135 gives a 16.875 px bar at 59.06. The touch view covers the full
        // band, and the time text takes its lower half.
        lgUtil.setViewFLayout(Idn / 2, (TvH - TvH / 8) / 2, ScrWidth - Idn, TvH / 8, PlyProgressBar);
        lgUtil.setViewFLayout(Idn / 2, 0, ScrWidth - Idn, TvH, PlyTouchView); //左右缩进半个图标位
        lgUtil.setViewFLayout(0, TvH / 2, ScrWidth, TvH / 2, PlyTimeText);

        // Text sizes are set in raw pixels: the title at 40% of TvH, the time at 30% of TvH.
        PlyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TvH * 0.4f);
        PlyTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TvH / 2.0f * 0.6f);
    }

    private void lgSetLayoutLand(DisplayMetrics dm) {
        float ScrWidth = dm.widthPixels;
        float ScrHeight = dm.heightPixels;

        // In landscape the surface fills the whole screen without aspect fitting, and the bars are
        // pinned to the screen's top and bottom.
        lgUtil.setViewFLayout(0, 0, ScrWidth, ScrHeight, mXxhView);
        lgUtil.setViewFLayout((ScrWidth - TvH) / 2, (ScrHeight - TvH) / 2, TvH, TvH, LoadProgressBar);
        lgUtil.setViewFLayout(0, 0, ScrWidth, TvH, PlyTbrView);   //顶部工具栏
        lgUtil.setViewFLayout(0, 0, BtnW, BtnH, PlyBreakBtn);
        lgUtil.setViewFLayout(BtnW, 0, ScrWidth - BtnW * 2, TvH, PlyTitle);
        lgUtil.setViewFLayout(ScrWidth - BtnW, 0, BtnW, BtnH, PlyHVBtn);
        lgUtil.setViewFLayout((ScrWidth - BtnW) / 2, (ScrHeight - BtnH) / 2, BtnW, BtnH, PlyPlayBtn);  //中央播放按钮
        lgUtil.setViewFLayout(0, ScrHeight - TvH, ScrWidth, TvH, PlyStateView); //底部状态条
        lgUtil.setViewFLayout(Idn / 2, (TvH - TvH / 8) / 2, ScrWidth - Idn, TvH / 8, PlyProgressBar);
        lgUtil.setViewFLayout(Idn / 2, 0, ScrWidth - Idn, TvH, PlyTouchView); //左右缩进半个图标位
        lgUtil.setViewFLayout(0, TvH / 2, ScrWidth, TvH / 2, PlyTimeText);

        PlyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TvH * 0.4f);
        PlyTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TvH / 2.0f * 0.6f);
    }

    //----------------------------------------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A click on the main view toggles the whole control group; the other cases run single
            // actions.
            case R.id.lgPlayerMainView:  //点击主界面，切换工具界面显示不显示
                setPlayGoneView(PlyTbrView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            case R.id.lgPlayerBreakBtn:
                onReturn(); //返回
                break;
            case R.id.lgPlayerHVBtn:
                onPlyHVBtn(); //HV切换
                break;
            case R.id.lgPlayerPlayBtn:
                onPlayBtn();  //暂停播放
                break;

            default:
                break;
        }

        // Every click restarts the idle countdown that MyThread checks, even after setPlayGoneView
        // has just disarmed it.
        if (mThread != null) mThread.mTimeOut = System.currentTimeMillis();
    }

    /**
     * Stops playback and finishes the host activity; it reports the event as handled even when no
     * activity is cached.
     */
    private boolean onReturn() {
        if (mAct == null) return true;

        onStopPlay();
        mAct.finish();
        Log.d(TAG, "onReturn: 点击返回");
        return true;
    }

    /**
     * Also called from the Stop state callback: it hides the loading spinner and shows the paused
     * icon.
     */
    private void onStopPlay() {
        LoadProgressBar.setVisibility(View.GONE);
        mAVPlayer.StopPlay();
        Log.d(TAG, "onStopVodPlay: 停止播放");
        SetPlayBtnState(false);
    }

    private void onPlyHVBtn() {
        Log.i(TAG, "Main 全屏切换");
        if (mAct == null) return;
        // Requests the opposite orientation; the resulting configuration change reaches
        // onConfigurationChanged, which lays the views out again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);//强制为竖屏
        } else {
            mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);//强制为横屏
        }
    }

    /**
     * Toggles by the player's current state; other states leave the player untouched, and the last
     * line always syncs the icon with the resulting state.
     */
    public void onPlayBtn() {
        switch (mAVPlayer.PlayState()) {
            case Pause:
                mAVPlayer.ContinuePlay();
                break;
            case Start:
                mAVPlayer.PausePlay();
                break;
            case Stop:
                int Err = mAVPlayer.StartPlay(1, mVodInFo.Path);
                // A negative return means the open failed and a message is shown; otherwise the
                // spinner stays visible until the first valid frame arrives in the stream
                // callback.
                if (Err < 0) {
                    lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_OpenFail));
                } else {
                    LoadProgressBar.setVisibility(View.VISIBLE);
                }
                Log.i(TAG, "onPlayBtn: " + Err + "  " + ((Err >= 0) ? "打开成功" : "打开失败") + "  Url:" + mVodInFo.Path);
                break;
        }
        SetPlayBtnState(mAVPlayer.PlayState() == lgAVPlayer.Ste.Start);
    }

    private void SetPlayBtnState(boolean PlyBtnFlag) {
        PlyPlayBtnFlag = PlyBtnFlag;
        PlyPlayBtn.setBackgroundResource(PlyPlayBtnFlag ? R.mipmap.horizontal_play : R.mipmap.horizontal_stop); //设置暂停播放图标
    }

    //---------------------------------------播放器回调------------------------------------------------------------------
    @Override
    public void lgAVPlayerStreamCallback(lgAVPlayer player, long Ts, byte[] data, int Type, int vWidth, int vHeight) {
        // Frames with null data or a zero size are skipped; the first valid frame hides the
        // loading spinner.
        if (mXxhView != null && data != null && vWidth >= 1 && vHeight >= 1) {
            if (this.LoadProgressBar.getVisibility() == View.VISIBLE) {
                this.LoadProgressBar.setVisibility(View.GONE);
            }

            Log.d(TAG, "lgAVPlayerStreamCallback: " + Type + " " + vWidth + " " + vHeight+"  pst:"+player.GetCurTimeMs()+"/"+player.GetDurTimeMs());

            mXxhView.onDrawFrame(data, vWidth, vHeight);
        }
    }

    @Override
    public void lgAVPlayerSateCallback(lgAVPlayer player, lgAVPlayer.Ste state) {
        Log.d(TAG, "lgAVPlayerSateCallbac: " + state);
        // Start and Pause only sync the icon; Stop resets the controls and then shows the final
        // position; Error only shows the open-failure message.
        switch (state) {
            case Start:
                SetPlayBtnState(true);
                break;
            case Pause:
                SetPlayBtnState(false);
                break;
            case Stop:
                onStopPlay();
                SetTimeText(player.GetCurTimeMs(),player.GetDurTimeMs());
                break;
            case Error:
                lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_OpenFail));
                break;
        }
    }

    //---------------------------------TouchBar--------------------------------------------------------------
    @Override
    public void lgTouchViewCallback(float value, int action) {

        // Drags are ignored while nothing is open.
        if (mAVPlayer.PlayState() == lgAVPlayer.Ste.Stop) return;

        // Action 1 begins a drag, 2 reports movement and 3 ends it.
        switch (action) {
            case 1:  //开始拖动
                //禁止翻页
                if(mScrollCbk != null){
                    mScrollCbk.onEnableScrollCbk(false);
                }
                // The play state is remembered so it can be restored after the seek. The -1
                // timeout keeps the controls visible for the whole drag.
                OldPlayState = PlyPlayBtnFlag;
                mThread.mTimeOut = -1;
                mAVPlayer.PausePlay();  //暂停解码
                break;
            case 2:  //拖动中
                PlyProgressBar.setProgress((int) value);
                // Value and MaxValue are in ms here, because SetTimeText set the range to the
                // duration.
                SetTimeText((long) (PlyTouchView.Value), (long) (PlyTouchView.MaxValue));
                break;
            case 3:  //拖动结束
                // A drag to the very end seeks one second before it; a 60000 ms duration seeks to
                // 59000, while a duration of 1000 ms or less seeks to MaxValue itself.
                if (PlyTouchView.Value >= PlyTouchView.MaxValue) {
                    PlyTouchView.Value = PlyTouchView.MaxValue > 1000 ? PlyTouchView.MaxValue - 1000 : PlyTouchView.MaxValue;
                }
                mAVPlayer.SeekTimeMs((long) (PlyTouchView.Value));
                if (OldPlayState) {
                    mAVPlayer.ContinuePlay();
                }
                // Restarts the 4 s hide countdown once the drag ends.
                mThread.mTimeOut = System.currentTimeMillis();
                //允许翻页
                if(mScrollCbk != null){
                    mScrollCbk.onEnableScrollCbk(true);
                }
                break;
        }
    }

    /**
     * Both arguments are in milliseconds. Minutes are not wrapped into hours: 3725000 ms shows as
     * 62:05.
     */
    private void SetTimeText(long AccTime, long AllTime) {
        //播放时间
        long Sec = (AccTime / 1000);
        long SecOfMin = Sec % 60;
        long Min = Sec / 60;
        //播放总时间
        Sec = AllTime / 1000;
        long SecOfMin1 = Sec % 60;
        long Min1 = Sec / 60;

        PlyTimeText.setText(String.format(Locale.ENGLISH, "%02d:%02d/%02d:%02d", Min, SecOfMin, Min1, SecOfMin1));
        // Also re-bases the seek bar's range to 0..duration in ms, so the next drag reports
        // positions in ms.
        PlyTouchView.Enable = true;
        PlyTouchView.MaxValue = AllTime;
        PlyTouchView.MinValue = 0;
        PlyTouchView.Value = AccTime;
        PlyProgressBar.setMax((int) AllTime);
        PlyProgressBar.setProgress((int) AccTime);
    }

    /**
     * At most one worker thread exists at a time; onResume starts it.
     */
    private void startMThread() {
        if (mThread == null) {
            mThread = new MyThread();
            mThread.start();
        }
    }

    private void stopMThread() {
        if (mThread != null) {
            // The flag ends the loop, and the interrupt cuts the 50 ms sleep short; clearing the
            // reference lets the next onResume create a fresh thread.
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * Wakes every 50 ms to post time-refresh ticks and to check the idle timeout of the controls.
     */
    private class MyThread extends Thread {
        /**
         * Start of the idle countdown in ms, or -1 when it is disarmed; it is written from clicks
         * and drags and read by this loop.
         */
        public long mTimeOut = System.currentTimeMillis();
        public boolean IsExit = false;
        public long upTimems = 0;

        @Override
        public void run() {
            while (!IsExit) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }

                //时间更新
                long cMs = System.currentTimeMillis();
                // Since upTimems starts at 0, the first tick is sent at once; after that, 50 ms
                // sleeps and the strict > 200 test give roughly one tick every 250 ms.
                if (cMs - upTimems > 200) {
                    upTimems = cMs;
                    mHandler.sendEmptyMessage(MSG_UpPlyTIme);
                }
                //GONE
                if (mTimeOut > 0) {
                    // If the clock moved back past the start mark, the countdown restarts from now
                    // instead of stalling.
                    if (cMs < mTimeOut) mTimeOut = cMs;

                    // After more than 4000 ms with no reset, the controls are hidden once and the
                    // countdown is disarmed.
                    if (cMs - mTimeOut > 4000) {
                        mTimeOut = -1;
                        mHandler.sendEmptyMessage(MSG_GONE_TIMEOUT);
                    }
                }
            }

        }
    }

    /**
     * The top bar, the state bar and the center play button are always shown or hidden together.
     */
    public void setPlayGoneView(int visibility) {
        if (PlyTbrView != null) PlyTbrView.setVisibility(visibility);
        if (PlyStateView != null) PlyStateView.setVisibility(visibility);
        if (PlyPlayBtn != null) PlyPlayBtn.setVisibility(visibility);
        if (mThread != null) {
            // Showing the controls starts the hide countdown; hiding them stops it.
            mThread.mTimeOut = (visibility == View.VISIBLE) ? System.currentTimeMillis() : -1;
        }
    }

    //-------------------------------------------OnTouchView------------------------------------------------------------------
    @Override
    public void lgXxhViewTouchEvenCbk(lgXxhView lgXxhView, int ActionType) {
        // A tap released on the decoding surface toggles the controls, just as a click on the main
        // view does.
        if (ActionType == MotionEvent.ACTION_UP) {  //在平面点击
            if (this.mXxhView == lgXxhView) {  //播放器
                setPlayGoneView(PlyTbrView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);  //显示/隐藏 控件组
            }
        }
    }
    @Override
    public void lgXxhViewScaleChangeCbk(lgXxhView lgXxhView) {

    }



    /**
     * For the host activity to forward the back key; it stops playback, finishes the activity and
     * returns true.
     */
    public boolean onBackPressed() {
        return onReturn();
    }
}
