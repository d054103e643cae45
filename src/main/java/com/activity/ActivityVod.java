/*
 * Shows one FrgmVod page per non-empty path passed in the launching Intent in a swipeable pager,
 * and opens on the page whose path matches the selected-item extra. Each page is given this
 * activity as its scroll callback, so a page can turn pager swiping off and on. Back presses, from
 * the hardware key or the top view's left button, are first offered to the current page, which can
 * keep the activity open. The activity keeps the screen on and shows over the lock screen.
 * Teardown in onDestroy cancels messages, closes the dialog, stops the timer thread and
 * unregisters from the application's activity list.
 */
package com.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.wellebex.mykj.R;
import com.ralrira.FrgmPagerAdp;
import com.ralrira.FrgmVod;
import com.ralrira.lgViewPager;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxTopView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityVod extends lgBaseActivity implements FrgmVod.onScrollCbk, lxDialog.Callback, lxTopView.Callback, ViewPager.OnPageChangeListener {
    public static final float TVHSl = 0.11f;                    // 顶部视图高度所占比例。
    public static final float IndSl = 0.025f;                    // 底部视图高度所占比例。
    /**
     * Intent extra key for the path of the item to show first.
     */
    public static final String eCurSelItem = "eCurSelItem";
    /**
     * Intent extra key for the String array of paths, one page per non-empty entry.
     */
    public static final String ePathListKey = "ePathListKey";

    private static final String TAG = "ActivityVod";
    private String CurSelItem = null;                            // 当前选中的项。

    /**
     * Holds only the non-empty paths, in Intent order, so an index here is the same page index in
     * the adapter.
     */
    private final List<FrgmVod.VodInFo> vList = new ArrayList<>();
    private FrameLayout BotyView = null;
    private lgViewPager mVPager = null;
    private FrgmPagerAdp FrgmAdp = null;

    /**
     * Closed in onDestroy, and closed by the list-fetch timeout.
     */
    private lxDialog mDialog = lxDialog.getInstance();            // 弹出对话框。

    /**
     * Null whenever no timer thread is running; startMThread and stopMThread keep this true.
     */
    private MyThread mThread = null;                            // 子定时线程。
    /**
     * Dialog message number that onlxDialogTimeOut checks to tell a list-fetch timeout from other
     * messages.
     */
    private final static int DialogMsgGetFList = 0x100;         // 对话框消息：获取文件列表。

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reads the orientation from the resources rather than from newConfig.
        Log.d(TAG, "onConfigurationChanged: " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
        // Resizes the views for the new orientation before the call is passed on to super.
        lgSetLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 锁屏时显示并点亮屏幕。
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_vod);
        // Paired with finishActivity in onDestroy, so the application's activity list drops this
        // instance on teardown.
        lgApplication.getInstance().addActivity(this);

        // 初始化。
        Intent it = getIntent();
        // Either extra may be missing; a null path list leaves vList empty, and the pager then has
        // no pages.
        CurSelItem = (it == null) ? null : it.getStringExtra(eCurSelItem);
        String[] pl = (it == null) ? null : it.getStringArrayExtra(ePathListKey);

        vList.clear();
        if (pl != null) {
            int n = 0, total = 0;
            // A first pass counts the non-empty paths so the total is known before any label is
            // built.
            for (String s: pl) if (!TextUtils.isEmpty(s)) total++;
            for (String s: pl) {
                if (TextUtils.isEmpty(s)) continue;
                // Empty paths are counted in neither the number nor the total, so {"a","","b"}
                // labels "1/2" and "2/2".
                vList.add(new FrgmVod.VodInFo(s, (++n) + "/" + total));
            }
        }

        // 初始化视图，及视图关联函数。
        BotyView = findViewById(R.id.ActVodBotyView);

        mVPager = findViewById(R.id.ActVodViewPager);
        FragmentManager FrgmMan = getSupportFragmentManager();
        FrgmAdp = new FrgmPagerAdp(FrgmMan);
        FrgmAdp.Clean();

        for (FrgmVod.VodInFo s : vList) {
            if (s == null) continue;

            FrgmVod fv = new FrgmVod();
            // The page receives the path and its "n/total" label through set.
            fv.mVodInFo.set(s);
            // Lets the page call onEnableScrollCbk to lock or unlock swiping.
            fv.mScrollCbk = this;
            FrgmAdp.Add(fv);
            Log.i(TAG, "onCreate: " + fv.mVodInFo.toString());
        }

        mVPager.setAdapter(FrgmAdp);
        int sel = 0;  // the page of the selected item (eCurSelItem), else the first
        // There is no break, so when paths repeat the last match wins: {"a","b","a"} with "a"
        // selected gives page 2. When nothing matches, page 0 stays.
        for (int i = 0; i < vList.size(); i++) if (vList.get(i).Path.equals(CurSelItem)) sel = i;
        mVPager.setCurrentItem(sel);
        // The listener is added after setCurrentItem, so the initial selection does not reach
        // onPageSelected.
        mVPager.addOnPageChangeListener(this);
        // Up to three pages on each side of the current one are kept alive instead of being
        // rebuilt on swipe.
        mVPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onBackPressed() {
        onReturn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w(TAG, "界面 onResume");
    }

    @Override
    protected void onPause() {
        Log.w(TAG, "界面 onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.w(TAG, "界面 onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.w(TAG, "界面 onDestroy");
        // Pending messages and the dialog are cleared and the thread stopped before unregistering,
        // so nothing outlives the activity.
        lgUtil.lgMsgCancel();
        mDialog.close();
        stopMThread();
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    private void lgSetLayout() {
        DisplayMetrics outMetrics;
        boolean isPort = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        outMetrics = getResources().getDisplayMetrics();
        if (isPort) lgSetLayoutPort(outMetrics);
        else lgSetLayoutLand(outMetrics);
    }
    // 设置竖屏布局。
    private void lgSetLayoutPort(DisplayMetrics outMetrics) {
        float w, h, t;

        lgUtil.setAttributes(this, true);
        // On a notch screen the bar height from lgUtil is added to the metrics height, so the
        // views reach over that bar too.
        boolean isNit = lgUtil.isNotchScreen(this);
        float sbh = lgUtil.getBarHeight(this);

        w = outMetrics.widthPixels;
        h = outMetrics.heightPixels + (isNit ? sbh : 0);

        t = Math.min(49.0f * h / 667.0f, 150.0f);

        // Both views get the same full-window rectangle, so the pager covers the body view.
        lgUtil.setViewFLayout(0, 0, w, h, BotyView);
        lgUtil.setViewFLayout(0, 0, w, h, mVPager);
    }
    // 设置横屏布局。
    private void lgSetLayoutLand(DisplayMetrics outMetrics) {
        float w, h, t;

        lgUtil.setAttributes(this, false);
        w = outMetrics.widthPixels;
        h = outMetrics.heightPixels;

        t = Math.min(49.0f * h / 667.0f, 150.0f);

        lgUtil.setViewFLayout(0, 0, w, h, BotyView);
        lgUtil.setViewFLayout(0, 0, w, h, mVPager);
    }

    private void onReturn() {
        Fragment fment = getCurFragment(mVPager);
        // With no pager, no adapter or a page of another type, the activity finishes at once.
        if (fment != null && fment instanceof FrgmVod) {
            FrgmVod frm = (FrgmVod) fment;
            // A false result from the page means it handled the back press itself, so the activity
            // stays open.
            if (!frm.onBackPressed()) return;
        }

        finish();
    }

    // ---------- 窗口部件消息处理 ----------
    public void setScrollEnable(boolean enable) {
        mVPager.setScroll(enable);
    }
    /**
     * While the list is being edited, swiping is turned off so that drags reach the list instead
     * of changing pages.
     */
    public void onSetListEdit(boolean isEdit) {
        setScrollEnable(!isEdit);
    }

    // 获取 ViewPager 当前项对应的 Fragment 实例。
    public Fragment getCurFragment(ViewPager vp) {
        if (vp == null) return null;
        FrgmPagerAdp fpa;               // ViewPager 适配器。
        Fragment itm = null;            // 根据 ViewPager 的当前项获取的 Fragment 实例。
        // The adapter is cast to FrgmPagerAdp, so the pager passed in must use that adapter type.
        fpa = (FrgmPagerAdp) vp.getAdapter();
        if (fpa != null) {
            itm = fpa.getItem(vp.getCurrentItem());
        }

        return itm;
    }

    /**
     * 设置 ViewPager 是否允许左右滚动。
     * @param EnableScroll ：是否允许左右滚动。
     */
    @Override
    public void onEnableScrollCbk(boolean EnableScroll) {
        if (mVPager != null) {
            mVPager.setScroll(EnableScroll);
        }
    }

    // ---------- 弹出窗 ----------
    /**
     * 点击顶部视图按钮。
     * @param view 顶部视图。
     * @param type 按钮类型。
     */
    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type type) {
        int rType = 0;  // lxTopView has no button types: its left button is back.
        if (rType == 0) {
            if (type == lxTopView.Type.Right) {
            } else if (type == lxTopView.Type.Left) {
                // The left button acts like the back key.
                onReturn();
            }
        } else {
            if (type == lxTopView.Type.Right) {
            } else if (type == lxTopView.Type.Left) {
            }
        }
    }

    @Override
    public void onlxDialogCancel(int num) {}
    @Override
    public void onlxDialogTimeOut(int num) {
        // Only the list-fetch timeout is handled: the dialog closes and a timeout message is
        // shown.
        if (num == DialogMsgGetFList) {
            mDialog.close();
            lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_CntTimeOut));
        }
    }
    @Override
    public void onlxDialogCommit(int num) {}
    @Override
    public void onlxDialotChose(int num, Map.Entry<String, Integer> me) {}
    @Override
    public void onlxDialogDismiss(int dType) {}

    // ---------- 图片滚动 ----------
    @Override
    public void onPageScrollStateChanged(int state) {}      // ViewPager View 滑动改变事件。
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {              // 新的选中。
        // Asks the adapter for the pager's current item after the change.
        Fragment fm = getCurFragment(mVPager);

        if (fm != null && fm instanceof FrgmVod) {
            ((FrgmVod) fm).setPlayGoneView(View.VISIBLE);
        }
    }


    // -------------------- 子定时线程。 --------------------

    /**
     * 启动子定时线程。
     */
    private void startMThread(long sleepTime) {
        // Stopping first sets mThread to null, so the check below always passes and at most one
        // thread runs.
        stopMThread();
        if(mThread == null) {
            // A negative sleepTime uses the default interval of 1500 ms.
            if (sleepTime >= 0)
                mThread = new MyThread(sleepTime);
            else
                mThread = new MyThread();
            mThread.start();
            Log.w(TAG, "startMThread: 开始下载线程");
        }
    }
    private void stopMThread() {
        if(mThread != null) {
            // The flag ends the loop if the thread is between sleeps; the interrupt wakes a thread
            // that is asleep, and the catch then exits.
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
            Log.w(TAG, "stopMThread: 停止下载线程");
        }
    }
    private class MyThread extends Thread {
        private final static long TIME_OUT_MS = 1500; // 毫秒
        public boolean IsExit = false;
        private long TimeOutMs = TIME_OUT_MS;

        public MyThread() { super(); }
        public MyThread(long sleepTime) {
            super();
            // A negative value keeps TIME_OUT_MS.
            if (sleepTime >= 0) TimeOutMs = sleepTime;
        }

        @Override
        public void run() {
            while (!IsExit) {
                try { Thread.sleep(TimeOutMs); } // 休眠指定时长。
                catch ( InterruptedException e ) { break; } // 被中断则退出线程。
                // 适配器未初始化时跳过。
                if(FrgmAdp == null) continue;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            Log.w(TAG, "结束下载线程");
        }
    }
}
