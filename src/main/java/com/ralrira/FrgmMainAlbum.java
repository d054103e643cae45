/*
 * Shows the album screen as four pages in a swipeable pager, for local pictures, local recordings,
 * camera-local pictures and camera-local recordings, each a FrgmAlbumPic, kept in step with a
 * selection bar above them. The top bar switches between browsing and edit mode. In edit mode the
 * bottom delete/share bar appears, paging and the selection bar are locked, and the right top
 * button selects all. Sizes come from the screen metrics and from heights in ActivityLocalPhotos,
 * and are published in static fields for the pages to read. Pages report back through
 * AlbumEvenCbk, and the host activity must be an ActivityLocalPhotos, because onCreate registers
 * this fragment with it.
 */
package com.ralrira;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.activity.moreAct.ActivityLocalPhotos;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.lgUtil;
import com.garriDor.lxGridView.NativeImageLoader;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxSelBarView;
import com.elveNia.lxTopView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//主页“我的相册”
public class FrgmMainAlbum extends Fragment
        implements AlbumEvenCbk,
        lxDialog.Callback,
        lxHTextBtn.OnClick,
        ActivityLocalPhotos.onBackCbk,
        lxSelBarView.OnClick,
        lxTopView.Callback,
        ViewPager.OnPageChangeListener {
    ///////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG = "FrgmMainAlbum";
    ///////////////////变量///////////////////////////////////////////////////////////////
    AlbumFrgmBackCallBack callBack;
    /**
     * Body size, recomputed in layoutSubviews; BotyViewH is first set to the space under the top
     * bar and then shrunk by the bottom bar height.
     */
    private float BotyViewW = 0;
    private float BotyViewH = 0;
    private float TopBtnH = 0;
    /**
     * Fraction of screen height used for the top bar, e.g. a 2000 px screen gives a 220 px top
     * bar.
     */
    public static final float TVHSl = 0.11F;//顶部按钮高度(比例)
    /**
     * Static, so pages can read it; it is overwritten on every layoutSubviews call with 0.7 of the
     * top bar height.
     */
    public static float SbarH = 0;//顶部选择栏高度
    public static final float IndSl = 0.025F;//指示颜色块高度(比例)
    private Activity mAct = null;
    /**
     * Hidden by the handler's elgHiddenView message.
     */
    private FrameLayout MainView = null;//全屏的View常规情况下不显示
    private lxTopView TopView = null;//顶部的View
    private FrameLayout BotyView = null;
    private lxSelBarView SbarView = null;//上方的选择栏，用于选择对应的分类
    /**
     * Order must match the pager's page order, because the bar index and the page index are used
     * interchangeably in onPageSelected and lxSelBarViewClick.
     */
    private final List<lxSelBarView.lxSelBar> AlbumBars = new ArrayList<>();
    private lgViewPager AlbumPager = null;
    private FrgmPagerAdp AlbumAdp = null;
    private FrameLayout BtmView = null;
    private View TLine = null;
    private lxHTextBtn LBtn = null;
    private lxHTextBtn RBtn = null;
    public static float ListtitleH = 0;//topbar下面的名称高度
    public static float VPagerH = 0;//ViewPager的高度
    public static float CPagerH = 0; //当前内容视图的高度
    /**
     * Mirrors the top bar's button mode as set by setTopViewBtnType; the isEditing() method asks
     * the current page instead, and the two can differ briefly.
     */
    boolean isEditing = false;
    private MyHandler mHandler = new MyHandler(this);
    ///////////////////接口///////////////////////////////////////////////////////////////
    public void setAlbumFrgmBackCallBack(AlbumFrgmBackCallBack callBack) {
        // Must be set before the left top button is pressed outside edit mode, since
        // OnlxTopViewBtnClick calls it without a null check.
        this.callBack = callBack;
    }
    ///////////////////方法///////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws if the host is any other activity; the registration lets the activity
        // route back presses here.
        mAct = getActivity();
        if (null != mAct) {
            ((ActivityLocalPhotos) mAct).Interfadce = this;
        }
    }

    private void InitBtmView(View V) {
        //底部的删除分享控件
        BtmView = (FrameLayout) V.findViewById(R.id.FrgmAlbumBtmView);
        TLine = V.findViewById(R.id.FrgmAlbumBtmTLine);
        LBtn = (lxHTextBtn) V.findViewById(R.id.FrgmAlbumBtmLBtn);
        RBtn = (lxHTextBtn) V.findViewById(R.id.FrgmAlbumBtmRBtn);
        // Both colours are passed to each button together with its default and pressed icons.
        int SCol = lgUtil.getColor(mAct, R.color.TextColor3);
        int DCol = lgUtil.getColor(mAct, R.color.TextColorSel);
        LBtn.Set(R.mipmap.icon_delete_def, R.mipmap.yun_icon_delete_pressed
                , getString(R.string.lxFrgmBotmView_Del), SCol, DCol);
        RBtn.Set(R.mipmap.icon_enjoy_def, R.mipmap.icon_enjoy_press
                , getString(R.string.lxFrgmBotmView_Shear), SCol, DCol);
        LBtn.Interface = this;
        RBtn.Interface = this;
    }

    private void layoutSubviews() {
        // On notch screens the status bar height is added, so the layout height exceeds the
        // reported heightPixels.
        DisplayMetrics D = getResources().getDisplayMetrics();
        boolean IsNotch = lgUtil.isNotchScreen(mAct);
        float statusBarHeight = lgUtil.getBarHeight(mAct);
        float W = D.widthPixels;
        float H = D.heightPixels + (IsNotch ? statusBarHeight : 0);
        float topH = H * TVHSl;
        BotyViewW = W;
        BotyViewH = ActivityLocalPhotos.FrgmViewH - topH;

        // Bottom bar height is zero outside edit mode, so the bar collapses and the body keeps the
        // full height.
        float BtH = isEditing() ? ActivityLocalPhotos.BotmViewH : 0;
        // Pins the bottom bar to the screen bottom: with H=2000 and BtH=150 it starts at y=1850.
        lgUtil.setViewFLayout(0, H - BtH, W, BtH, BtmView);
        //分割线显示的高度
        float TLineH = 1;
        lgUtil.setViewFLayout(0, 0, W, TLineH, TLine);
        // The buttons start at y=1, just below the 1 px divider, and each takes half the width.
        lgUtil.setViewFLayout(0, 1, W / 2, BtH, LBtn);
        lgUtil.setViewFLayout(W / 2, 1, W / 2, BtH, RBtn);

        lgUtil.setViewFLayout(0, 0, W, topH, TopView);
        TopBtnH = 0.7F * (topH - statusBarHeight);
        SbarH = 0.7F * topH;
        // The assignment inside the call shrinks BotyViewH by BtH before the pager uses it.
        // Example: FrgmViewH=1800, topH=220, BtH=150 gives BotyViewH=1430, SbarH=154,
        // VPagerH=1276, ListtitleH≈102.7 and CPagerH≈1173.3.
        lgUtil.setViewFLayout(0, topH, W, BotyViewH = BotyViewH - BtH, BotyView);
        lgUtil.setViewFLayout(0, 0, W, SbarH, SbarView);
        lgUtil.setViewFLayout(0, SbarH, W, VPagerH = BotyViewH - SbarH, AlbumPager);
        ListtitleH = SbarH*2/3;
        CPagerH = VPagerH - ListtitleH;
        ///////////////////////////////////////////////////////////////////////////////////////////////////
        Fragment F = getCurFragment(getViewPager());
        if (null != F) {
            ((FrgmAlbumPic) F).layoutSubviews();
        }
    }

    private void setListTitle(lxIpc Ipc) {
        //顶部的设备名暂不显示
        if (null != Ipc) {
            String IpcName = Ipc.getName();
            String IpcDID = Ipc.getDid();
        }
    }

    private lgViewPager getViewPager() {
        return AlbumPager;
    }

    /**
     * Identifies each page and its selection bar item; the same value is passed to the bar and
     * stored in the page's mAFTag.
     */
    public static enum eFTag {
        eNil,
        eLcPic,//本地图片
        eLcRec,//本地录像
        eLcLoc,//摄像机本地图片
        eLcPat,//摄像机本地录像
        eClPic//云图片
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(
            LayoutInflater inflater
            , ViewGroup container
            , Bundle savedInstanceState
    ) {
        View V = inflater.inflate(R.layout.frgm_main_album, container, false);
        InitBtmView(V);
        MainView = (FrameLayout) V.findViewById(R.id.FrgmMainView);
        TopView = (lxTopView) V.findViewById(R.id.FrgmAlbumTopView);
        BotyView = (FrameLayout) V.findViewById(R.id.FrgmAlbumBotyView);
        SbarView = (lxSelBarView) V.findViewById(R.id.FrgmAlbumSelBarView);
        AlbumPager = (lgViewPager) V.findViewById(R.id.FrgmAlbumViewAPager);
        // Cleared first so that a recreated view does not append a second set of bars.
        synchronized (AlbumBars) {
            AlbumBars.clear();
            AlbumBars.add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Pic), eFTag.eLcPic));
            AlbumBars.add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Rec), eFTag.eLcRec));
            AlbumBars.add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Loc), eFTag.eLcLoc));
            AlbumBars.add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Pat), eFTag.eLcPat));
        }
        SbarView.setList(AlbumBars);

        int cWhiteColor = lgUtil.getColor(mAct, R.color.colorWhite);
        SbarView.setSelColor(cWhiteColor, cWhiteColor);
        SbarView.Interface = this;
        ///本地图片第一个项目放在上面
        SbarView.setSelect(eFTag.eLcPic);
        layoutSubviews();
        FragmentManager FM = getChildFragmentManager();
        // Child manager, so the pages' lifecycle follows this fragment.
        AlbumAdp = new FrgmPagerAdp(FM);
        //本地图片
        FrgmAlbumPic F1 = new FrgmAlbumPic();
        F1.EvenCbk = this;
        F1.mAFTag = eFTag.eLcPic;
        //本地录像
        FrgmAlbumPic F2 = new FrgmAlbumPic();
        F2.EvenCbk = this;
        F2.mAFTag = eFTag.eLcRec;
        //摄像机本地图片
        FrgmAlbumPic F3 = new FrgmAlbumPic();
        F3.EvenCbk = this;
        F3.mAFTag = eFTag.eLcLoc;
        //摄像机本地录像
        FrgmAlbumPic F4 = new FrgmAlbumPic();
        F4.EvenCbk = this;
        F4.mAFTag = eFTag.eLcPat;
        AlbumAdp.Clean();
        AlbumAdp.Add(F1);
        AlbumAdp.Add(F2);
        AlbumAdp.Add(F3);
        AlbumAdp.Add(F4);
        // Pages are added in the same order as AlbumBars.
        AlbumPager.setAdapter(AlbumAdp);
        AlbumPager.setCurrentItem(0);
        // Registered after the initial setCurrentItem, so that first selection does not go through
        // onPageSelected.
        AlbumPager.addOnPageChangeListener(this);
        //预加载数量
        AlbumPager.setOffscreenPageLimit(3);

        TopView.Interface = this;
        TopView.setTitle(getString(R.string.ActMain_TitleAlbum));
        // Starts in browsing mode with image buttons.
        setTopViewBtnType(false);

        startMThread(100);
        return V;
    }

    /**
     * Also updates the isEditing field that OnlxTopViewBtnClick and setAllSelState branch on.
     */
    private void setTopViewBtnType(boolean IsEditing) {
        //编辑按钮和取消按钮
        this.isEditing = IsEditing;
        if (IsEditing) {
            TopView.setLeftText(getString(R.string.lgDBtn_Cancel));
            TopView.setRightText(getString(R.string.Album_Section_SelAll));
        } else {
            TopView.setLeftImage(R.mipmap.equipment_nav_jian);
            TopView.setRightImage(R.mipmap.playback_edit);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Stops the worker before trimming the shared image memory cache.
        stopMThread();
        NativeImageLoader.getInstance().trimMemCache();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // While hidden, bar and top bar clicks have no receiver, so they are ignored.
        SbarView.Interface = hidden ? null : this;
        TopView.Interface = !hidden ? this : null;
    }

    /**
     * Asks the pager's adapter for the item at the current index; returns null when the pager or
     * its adapter is missing.
     */
    public Fragment getCurFragment(ViewPager VP) {
        //### 返回当前的Fragment
        if (null == VP) {
            return null;
        }
        FrgmPagerAdp PagerAdp = (FrgmPagerAdp) VP.getAdapter();
        return null != PagerAdp ? PagerAdp.getItem(VP.getCurrentItem()) : null;
    }

    @Override
    public boolean onBackPressed() {
        // Leaves edit mode and returns true only when the current page was not editing before the
        // call, false when this press ended editing.
        return setListEdit(0);
    }

    private boolean isEditing() {
        //当前列表是否处于编辑命令
        Fragment F = getCurFragment(getViewPager());
        // A page that reports IsContiue() as false counts as editing; with no page, it is not
        // editing.
        return null != F ? !((FrgmAlbumPic) F).IsContiue() : false;
    }

    /**
     * IsEdit is 1 to enter edit mode and 0 to leave; the return value is the negated editing state
     * read before the change.
     */
    private boolean setListEdit(int IsEdit) {
        //设置相册列表的编辑状态
        boolean IsEdi = !isEditing();
        Fragment F = getCurFragment(getViewPager());
        if (null == F) {
            return IsEdi;
        }
        // The page reports whether it is now editing, and that result drives the top buttons and
        // the paging lock.
        boolean IsSetEdit = ((FrgmAlbumPic) F).setEdit(IsEdit);
        setTopViewBtnType(IsSetEdit);
        ///为编辑状态，列表不能切换页面
        setListEditEnable(!IsSetEdit);
        // Visibility follows the requested mode, not the page's result.
        BtmView.setVisibility(1 == IsEdit ? View.VISIBLE : View.GONE);
        Log.i(TAG, "setListEdit: " + IsEdi);
        return IsEdi;
    }

    @Override
    public void lxHTextBtnOnClick(lxHTextBtn But) {
        lgViewPager VPager = getViewPager();
        if (null == But || null == VPager) {
            return;
        }
        Log.i(TAG, "lxHTextBtnOnClick: " + VPager.getCurrentItem() + "  " + But.GetText());
        // Each button acts on the current page only.
        if (But == LBtn) {
            onDeleteSel(getCurFragment(VPager));
        }
        if (But == RBtn) {
            onShearSel(getCurFragment(VPager));
        }
    }

    private void onDeleteSel(Fragment F) {
        //删除选择的列表
        ((FrgmAlbumPic) F).onDelete();
    }

    private void onShearSel(Fragment F) {
        //分享选择的列表
        ((FrgmAlbumPic) F).onShear();
    }

    public void onReLoad() {
        //重新加到列表
        if (null == AlbumAdp) {
            return;
        }
        int IpcCnt = lxManager.IpcList.size();
        DisplayMetrics D = getResources().getDisplayMetrics();
        int W = D.widthPixels;
        int H = D.heightPixels;

        List<Fragment> FList = AlbumAdp.getList();
        for (Fragment F : FList) {
            ((FrgmAlbumPic) F).onReLoad();
        }
    }

    /**
     * Static nested class with only a weak reference to the fragment, so a queued message does not
     * keep the fragment reachable.
     */
    private static class MyHandler extends Handler {
        private static final int elgHiddenView = 3;
        private static final String BundleBufKey = "lxBuf[]";//用来存放buf的键值
        private WeakReference<FrgmMainAlbum> FrgmObj = null;

        private MyHandler(FrgmMainAlbum obj) {
            FrgmObj = new WeakReference<FrgmMainAlbum>(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ////////////////////////////////////////////////////////
            FrgmMainAlbum frgm = this.FrgmObj.get();
            // Drops the message once the fragment has been collected.
            if (null == frgm || null == msg) {
                return;
            }
            //不要在这花时间，会阻塞接收数据。
            Log.d(TAG, "handleMessage: 是否主线程:" + (Looper.myLooper() == Looper.getMainLooper() ? 1 : 0) + "   msg.what:" + msg.what);
            Bundle Data = msg.getData();
            byte[] RecvBuf = null;
            if (null != Data) {
                RecvBuf = Data.getByteArray(BundleBufKey);
            }
            switch (msg.what) {
                // Hides the full-screen view.
                case elgHiddenView: {
                    frgm.MainView.setVisibility(View.GONE);
                    break;
                }
            }
        }

        public void lxSendMessage(int What, int WParam, int LParam, Object Obj, byte[] Buf) {
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void OnlxTopViewBtnClick(lxTopView topView, lxTopView.Type tp) {
        // Branches on the field set by setTopViewBtnType, not on the page's own state.
        if (!isEditing) {
            //在非编辑状态
            if (lxTopView.Type.Right == tp) {
                setListEdit(1);
                layoutSubviews(); //重新布局
            } else if (tp == lxTopView.Type.Left) {
                // Outside edit mode the left button leaves the album through the host callback.
                callBack.onFrgmBackPressed();
            }
        } else {
            //在编辑状态
            if (lxTopView.Type.Right == tp) {
                //点击全选按钮
                setListSelAllCtrl();
            } else if (tp == lxTopView.Type.Left) {
                //点击取消编辑按钮
                setListEdit(0);
                layoutSubviews(); //重新布局
            }
        }

    }

    /**
     * While editing, shows "select all" if any item is unselected and the alternate label
     * otherwise, and returns whether any item is unselected; outside edit mode or with no page it
     * returns false.
     */
    private boolean setAllSelState() {
        //设置全选的热键状态
        if (!isEditing) {
            return false;
        }
        Fragment F = getCurFragment(getViewPager());
        if (null == F) {
            return false;
        }
        boolean IsHasNSel = ((FrgmAlbumPic) F).hasNotSel();
        TopView.setRightText(getString(IsHasNSel ? R.string.Album_Section_SelAll : R.string.Album_Section_NorAll));
        return IsHasNSel;
    }

    private void setListSelAllCtrl() {
        Fragment F = getCurFragment(getViewPager());
        if (null == F) {
            return;
        }
        // Command value handed to the page's setAllSel; the page's boolean result enables or
        // disables delete and share.
        final int Cmd = 3;
        boolean IsSel = ((FrgmAlbumPic) F).setAllSel(Cmd);
        setBtmViewEnable(IsSel);
    }

    /**
     * The edit button is enabled only when the current page has at least one item, e.g. 0 items
     * disables it.
     */
    public void setEditBtnState() {
        //设置编辑按钮的使能状态
        Fragment F = getCurFragment(getViewPager());
        if (null == F) {
            return;
        }
        int ListCnt = ((FrgmAlbumPic) F).getItemCount();
        boolean IsEn = ListCnt > 0;
        TopView.setRightEnable(IsEn);
    }

    /**
     * IsEn true means browsing: paging and bar touches on, image buttons. False means editing:
     * both locked, text buttons, delete/share disabled. Both cases end with a relayout.
     */
    public void setListEditEnable(boolean IsEn) {
        //设置编辑按钮相关控件的状态
        lgViewPager VPager = getViewPager();
        if (null == VPager) {
            return;
        }
        VPager.setScroll(IsEn);
        SbarView.setEnableTouch(IsEn);
        int ListCnt = lxManager.IpcList.size();
        setTopViewBtnType(!IsEn);
        // Delete and share stay disabled until the page reports a selection through
        // onSetBtmViewEnable.
        setBtmViewEnable(false);
        setEditBtnState();
        layoutSubviews();
    }

    private void setBtmViewEnable(boolean IsEn) {
        if (null != LBtn) {
            LBtn.setEnableTouch(IsEn);
        }
        if (null != RBtn) {
            RBtn.setEnableTouch(IsEn);
        }
        // Each change of the buttons also refreshes the select-all label.
        setAllSelState();
    }

    @Override
    public void onSetBtmViewEnable(boolean IsEn) {
        setBtmViewEnable(IsEn);
    }

    @Override
    public void onSetListEditEnable(boolean IsEn) {
        setListEditEnable(IsEn);
    }

    /**
     * Preloaded pages also finish loading, so only the visible page may update the edit button.
     */
    @Override
    public void onLoadComplete(Fragment F) {
        //图片加载完成
        Fragment FCur = getCurFragment(getViewPager());
        if (null != F && F == FCur) {
            setEditBtnState();
            Log.d(TAG, "onLoadComplete: " + FCur);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void lxSelBarViewClick(lxSelBarView selBarView, lxSelBarView.lxSelBar It) {
        lgViewPager VPager = getViewPager();
        // The bar's selected index is used as the page index, which relies on AlbumBars and the
        // adapter sharing the same order.
        if (null == It || null == It.Uid || null == VPager || null == selBarView) {
            return;
        }
        int Idx = selBarView.getSelIdx();
        VPager.setCurrentItem(Idx);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Maps the page index back to its bar item so that swiping moves the bar highlight.
        lxSelBarView.lxSelBar It = SbarView.getItem(i);
        if (null == It) {
            return;
        }
        SbarView.setSelect(It.Uid);
        setEditBtnState();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    private void setBtmViewType(int Type, float W, float H) {
        /////////////////////////////////////////////////////////////
        final int TLBtn = 1;
        final int TRBtn = 2;
        boolean IsSetL = (Type & TLBtn) == TLBtn;
        boolean IsSetR = (Type & TRBtn) == TRBtn;
        LBtn.setVisibility(IsSetL ? View.VISIBLE : View.GONE);
        RBtn.setVisibility(IsSetR ? View.VISIBLE : View.GONE);
        float L = IsSetR && IsSetL ? W / 2 : 0;
        //两个按钮都显示时各占一半宽度
        float BtnW = IsSetR && IsSetL ? W / 2 : W;
        lgUtil.setViewFLayout(0, 1, BtnW, H, LBtn);
        lgUtil.setViewFLayout(L, 1, BtnW, H, RBtn);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    private static final long TIME_OUT_MS = 1500;
    private MyThread mThread = null;

    /**
     * Loops sleeping until IsExit is set or the thread is interrupted; the loop body does no other
     * work.
     */
    private class MyThread extends Thread {
        public boolean IsExit = false;
        private long TimeOutMs = TIME_OUT_MS;

        public MyThread() {
            super();
        }

        public MyThread(long TimeOutMs) {
            super();
            // A negative period falls back to TIME_OUT_MS, e.g. -5 gives 1500 ms; zero is kept.
            this.TimeOutMs = 0 > TimeOutMs ? this.TimeOutMs : TimeOutMs;
        }

        @Override
        public void run() {
            while (!IsExit) {
                try {
                    Thread.sleep(TimeOutMs);
                } catch (InterruptedException e) {
                    // An interrupt during sleep ends the loop at once instead of waiting out the
                    // period.
                    break;
                }
            }
        }
    }

    private void startMThread(long TimeOutMs) {
    }

    /**
     * Setting the flag alone would leave the thread asleep until the period ends, so it is also
     * interrupted; clearing the field drops the reference.
     */
    private void stopMThread() {
        if (null != mThread) {
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onlxDialogCommit(int Tag) {
        // Closes the shared instance returned by lxDialog.getInstance.
        mDialog.close();
    }

    @Override
    public void onlxDialogCancel(int Tag) {
    }

    @Override
    public void onlxDialogDismiss(int Tag) {

    }

    @Override
    public void onlxDialogTimeOut(int Tag) {

    }

    @Override
    public void onlxDialotChose(int Tag, Map.Entry<String, Integer> chose) {

    }

    private final static int eDialogCloudPwdError = 257;/////设置云存储密码错误
    private lxDialog mDialog = lxDialog.getInstance();
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    private static final int eDelBtn = 1;
    private static final int eDlBtn = 2;

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public interface AlbumFrgmBackCallBack {
        //通知Activity退出FrgmmainAlbum的时候回调该函数
        void onFrgmBackPressed();
    }
}
