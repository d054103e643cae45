/*
 * Shows a device's file lists in four swipeable tabs and drives their downloads one at a time.
 * onCreate builds one FrgmDl per selection-bar entry, tags it with that entry's Uid, and makes
 * this activity its update and event callback. The ViewPager and the selection bar are kept in
 * step through onPageSelected and lxSelBarViewClick. The shared lxManager's mIpc supplies the
 * data: a tab whose list has no page loaded triggers GetSdDir and a loading dialog, and the
 * FileList reply in onlxCmdCbk refreshes every tab. A worker thread started at the end of onCreate
 * starts a waiting download whenever the device reports TfState 1 and no tab is downloading, and
 * onDestroy stops it and may disconnect the device.
 */
package com.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.wellebex.mykj.R;
import com.ralrira.AlbumEvenCbk;
import com.ralrira.FrgmDl;
import com.ralrira.FrgmPagerAdp;
import com.ralrira.lgViewPager;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxSelBarView;
import com.elveNia.lxTopView;

import java.util.Map;

import org.json.JSONObject;

public class ActivityDL extends lgBaseActivity implements AlbumEvenCbk , lxIpc.Callback
                                                        , FrgmDl.UpDataCbk , lxDialog.Callback
                                                        , lxTopView.Callback , lxSelBarView.OnClick
                                                        , ViewPager.OnPageChangeListener {
    private static final String TAG = "ActivityDL";

    /**
     * Fraction of the screen height used for the top bar; e.g. a 2000 px height gives a 220 px top
     * bar, a 154 px selection bar (70%), a 1780 px body and a 1626 px pager.
     */
    public static final float TVHSl = 0.11f;
    public static final float IndSl = 0.025f;
    /**
     * Static, so every instance shares it and it holds the pager height computed by the most
     * recent onCreate.
     */
    public static         float VPagerH;

    public static final String eIsDisCntIpcKey  = "eIsDisCntIpcKey";
    /**
     * Stays true when the intent has no extras; when extras exist but lack eIsDisCntIpcKey,
     * Bundle.getBoolean returns false, so the device stays connected after this screen closes.
     */
    private          boolean IsDisCntIpc        = true;

    private DisplayMetrics dmSize;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the orientation is logged; lgSetLayout runs before the superclass handles the new
        // configuration.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG, "onConfigurationChanged: " + isPortrait);
        lgSetLayout();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shared singleton; mIpc is read again at each use because onDestroy can set it to null.
     */
    private lxManager mManager = lxManager.getInstance();
    private lxTopView TopView = null;
    private FrameLayout BotyView = null;
    private lxSelBarView SbarView = null;
    private lgViewPager mVPager = null;
    private FrgmPagerAdp FrgmAdp   = null;
    /**
     * Mirrors the top bar's mode and is written only by setTopViewBtnType; OnlxTopViewBtnClick and
     * setAllSelState branch on it.
     */
    boolean isEditing =false;


    private lxDialog mDialog = lxDialog.getInstance();

    /**
     * Tags passed to lxDialog and handed back through the lxDialog.Callback methods to tell the
     * loading dialog from the stop-download prompt.
     */
    private static final int DialogMsgGetFList = 256;
    private static final int DialogMsgStopDl = 257;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and lets the window turn the screen on and show over the lock screen
        // while this activity is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                ,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_dl);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);

        Intent mIntent = getIntent();
        Bundle mBundle = (mIntent == null ? null : mIntent.getExtras());
        if(mBundle != null){
            IsDisCntIpc = mBundle.getBoolean(eIsDisCntIpcKey);
        }

        dmSize = getResources().getDisplayMetrics();
        boolean isNotch = lgUtil.isNotchScreen(this);
        float barHeight = lgUtil.getBarHeight(this);
        // On notch screens the status bar height is added to the usable height, e.g. 1920 px plus
        // an 80 px bar gives 2000 px for the layout ratios below.
        float NotchHeightPx = (isNotch ? barHeight:0);

        float sWidth  = dmSize.widthPixels;
        float sHeight = dmSize.heightPixels + NotchHeightPx;

        float TopViewH = sHeight * TVHSl;
        float BarVIewH = TopViewH * 0.70f;
        float BotyViewH = sHeight - TopViewH;
        TopView = findViewById(R.id.ActDLTopView);
        {
            TopView.setTitle(getString(R.string.ActDL_Title));
            // Starts in normal mode, which also sets isEditing to false before any tab exists.
            setTopViewBtnType(false);
            TopView.setLeftImage(R.mipmap.equipment_nav_jian);
            TopView.setRightImage(R.mipmap.playback_edit);
            TopView.Interface = this;
        }

        BotyView = findViewById(R.id.ActDLBotyView);
        SbarView = findViewById(R.id.ActDLSelBarView);
        mVPager = findViewById(R.id.ActDLViewPager);
        // Entries are added in this order, so list position is the page index and the second
        // argument becomes each fragment's mAFTag; the entry with Uid 4 is page 0.
        SbarView.Add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Pic) , 4));
        SbarView.Add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Rec) , 1));
        SbarView.Add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Loc) , 2));
        SbarView.Add(new lxSelBarView.lxSelBar(getString(R.string.Album_SelBar_Pat) , 3));

        SbarView.setSelColor(lgUtil.getColor(this, R.color.colorWhite)
                , lgUtil.getColor(this, R.color.colorWhite));
        SbarView.Interface = this;

        //初始为抓图文件夹
        SbarView.setSelect(4);

        {
            FragmentManager  mFMgr  = getSupportFragmentManager();
            FrgmAdp   = new FrgmPagerAdp(mFMgr);
            /**
             * 在for循环中预先加载所有Fragment ，并放入adapter中
             */
            FrgmAdp.Clean();
            for(lxSelBarView.lxSelBar item : SbarView.getList()){
                if(item == null) continue;
                FrgmDl  mFrgm = new FrgmDl();
                // mAFTag is the key later passed to getlxFList and compared in onDlStateCbk.
                mFrgm.mAFTag = (int)item.Uid;
                mFrgm.mUpDataCbk = this;
                mFrgm.EvenCbk = this;
                mFrgm.mIpc = mManager.mIpc;
                FrgmAdp.Add(mFrgm);
                Log.i(TAG, "onCreate: "+mFrgm.mAFTag);
            }
            //创建Adapter
            mVPager.setAdapter(FrgmAdp);
            mVPager.setCurrentItem(0);
            mVPager.addOnPageChangeListener(this);
            // With four pages, an offscreen limit of 3 keeps every page alive next to the current
            // one.
            mVPager.setOffscreenPageLimit(3);
        }

        VPagerH = BotyViewH - BarVIewH;

        // The top bar and body use screen offsets; the bar and pager start at 0 and at the bar
        // height, using the values traced above.
        lgUtil.setViewFLayout(0, 0, sWidth, TopViewH, TopView);
        lgUtil.setViewFLayout(0 , TopViewH, sWidth, BotyViewH, BotyView);
        lgUtil.setViewFLayout(0, 0, sWidth, BarVIewH, SbarView);
        lgUtil.setViewFLayout(0, BarVIewH, sWidth, VPagerH, mVPager);

        //进来初始化时，判断，刷新当前列表，如果是空数据
        if(mManager.mIpc != null){
            mManager.mIpc.Interface = this;
            lxIpc.lxFList mList = mManager.mIpc.getlxFList((int)SbarView.getSelItem().Uid);
            if(mList != null && mList.curPage <= 0){
                if(mManager.mIpc.GetSdDir(mList.getType() , 1 , 50) > 0){
                    mDialog.showLoad(this, this, DialogMsgGetFList, 10000L, getString(R.string.ShowMsg_GetFineListIng));
                }else{
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
                }
            }
        }
        // The edit button is enabled only when the current tab already has items.
        setEditBtnState();


        //开始后台线程，更新数据
        startMThread(300L);
    }

    private void setTopViewBtnType(boolean isEdit){
        isEditing=isEdit;
        if(isEdit==false){
            //初始化TopView的按钮引导图标
            TopView.setLeftImage(R.mipmap.equipment_nav_jian);
            TopView.setRightImage(R.mipmap.playback_edit);
        }else{
            // In edit mode the images are replaced by Cancel on the left and Select All on the
            // right.
            TopView.setLeftText(getString(R.string.lgDBtn_Cancel));
            TopView.setRightText(getString(R.string.Album_Section_SelAll));
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through onReturn, so it first leaves edit mode and asks before quitting a
        // running download.
        onReturn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears the top bar callback, so it is restored here together with the ipc
        // callback.
        TopView.Interface = this;
        if (mManager.mIpc != null) {
            mManager.mIpc.Interface = this;
        }
        Log.w(TAG, "界面"+" onResume");
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        Log.w(TAG, "界面"+" onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.w(TAG, "界面"+" onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.w(TAG, "界面"+" onDestroy");
        // The worker is stopped before the fragments' download state is reset, so it cannot start
        // a new item after the reset.
        lgUtil.lgMsgCancel();
        mDialog.close();
        stopMThread();
        //重置各列表的下载状态
        for(Fragment fm : FrgmAdp.getList()){
            if(fm instanceof FrgmDl){
                ((FrgmDl) fm).resetDlState();
            }
        }
        // Disconnects and clears the shared connection only when the intent did not turn this off.
        if(IsDisCntIpc && mManager.mIpc != null){
            mManager.mIpc.DisConnect();
            mManager.mIpc = null;
        }
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    private void lgSetLayout(){
        // Picks the portrait or landscape routine from the current configuration.
        Configuration mNewConf = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isPortrait = mNewConf.orientation == Configuration.ORIENTATION_PORTRAIT;
        if(isPortrait){
            lgSetLayoutPort(dm);
        }else{
            lgSetLayoutLand(dm);
        }
    }
    private void lgSetLayoutPort(DisplayMetrics dm){
        int widthPIX = dm.widthPixels;
        int heightPX = dm.heightPixels;

        lgSetLayoutLand(dm);
    }

    private void lgSetLayoutLand(DisplayMetrics dm){
        int widthPIX = dm.widthPixels;
        int heightPX = dm.heightPixels;

        //底部按钮
        float btm = 49f;
        float mxBtmPx = 150f;
        // Scales a 49 px button against a 667 px reference height and caps it at 150 px; e.g. 1334
        // px gives 98 px, and 2200 px gives 161.6, capped to 150.
        float BtmPx = (btm * heightPX) / 667f;
        BtmPx = (BtmPx > mxBtmPx ? mxBtmPx : BtmPx);
        float Notch = lgUtil.getBarHeight(this);
    }

    /**
     * Leaves edit mode if the current tab is editing; otherwise, when SdDlState is 1, it shows a
     * prompt whose commit finishes the activity, and in any other case it finishes at once.
     */
    private void onReturn(){
        FrgmDl  mCur = (FrgmDl)getCurFragment(mVPager);
        if(mCur != null && mCur.isEdit()){
            onSetListEdit(false);
        }else{
            if(mManager.mIpc != null) {
                if(mManager.mIpc.SdDlState() == 1) {
                    mDialog.showPrompt(this, this, DialogMsgStopDl, getString(R.string.SetUpBtn_TipStopDling));
                    return;
                }
            }
            finish();
        }
    }

    /**
     * Locks both swipe paging and tab taps, so the tab cannot change while a list is being edited.
     */
    public void setScrollEnable(boolean isEnable){
        mVPager.setScroll(isEnable);
        SbarView.setEnableTouch(isEnable);
    }

    public void onSetListEdit(boolean isEdit){
        setTopViewBtnType(isEdit);
        setScrollEnable(!isEdit);
        FrgmDl mCur = (FrgmDl)getCurFragment(mVPager);
        if(mCur != null){
            mCur.setListEdit(isEdit);
        }
    }

    /**
     * Returns the adapter's fragment at the pager's current index, or null without a pager or
     * adapter; the cast fails if the pager holds another adapter type.
     */
    public Fragment getCurFragment(ViewPager pager){
        if(pager == null){
            return null;
        }
        Fragment CurFrgm = null;
        FrgmPagerAdp  pagerAdp = (FrgmPagerAdp)pager.getAdapter();
        if(pagerAdp == null){
            return CurFrgm;
        }
        CurFrgm  = pagerAdp.getItem(pager.getCurrentItem());
        return CurFrgm;
    }

    @Override
    public void onFrgmDlUpDataAllDlList(lxIpc ipc , Fragment mFragment) {
        onUpDataWithFrgm(ipc, mFragment, false);

    }

    @Override
    public void onSetBtmViewEnable(boolean isEnblie) {

    }

    @Override
    public int onFrgmGetNextPageList(lxIpc ipc , Fragment mFrg) {
        return 0;
    }

    @Override
    public void onFrgmOnSelItem(lxIpc ipc, boolean isDown) {
        // Each selection change refreshes the Select All or None label.
        setAllSelState();
    }

    @Override
    public void onLoadComplete(Fragment fg) {

    }

    @Override
    public void onSetListEditEnable(boolean isEdit) {
        onSetListEdit(!isEdit);
    }

    /**
     * 更新，当前列表数据
     */
    public void onUpDataWithFrgm(lxIpc ipc ,Fragment mFrgm , boolean isRefrish){
        // Reloads the fragment from the ipc list keyed by its mAFTag and, when isRefrish is set,
        // also calls onCbkFinshRefresh; the edit button is updated even when ipc is null.
        if(ipc != null && mFrgm instanceof FrgmDl){
            FrgmDl mDl = (FrgmDl)mFrgm;
            mDl.setList(ipc.getlxFList(mDl.mAFTag));
            if(isRefrish){
                mDl.onCbkFinshRefresh();
            }
        }
        setEditBtnState();
    }

    /**
     * Applies onUpDataWithFrgm to every fragment in adapter order and does nothing when ipc is
     * null.
     */
    public void onUpDataAllDlList(lxIpc ipc , boolean isRefrish){
        if(ipc == null){
            Log.e(TAG, "UpDataAllDlList: ipc == NULL;");
            return;
        }
        for(Fragment mF : FrgmAdp.getList()){
            onUpDataWithFrgm(ipc, mF, isRefrish);
        }
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type TpViewType) {
        // The right button enters edit mode or toggles select-all; the left button leaves the
        // screen or cancels editing, depending on isEditing.
        if(isEditing==false){
            if(TpViewType==lxTopView.Type.Right){
                setListEdit(1);
            }else if(TpViewType==lxTopView.Type.Left){
                onReturn();
            }
        }else {
            if (TpViewType == lxTopView.Type.Right) {
                setListSelAllCtrl();
            } else if (TpViewType == lxTopView.Type.Left) {
                setListEdit(0);
            }
        }
    }


    private boolean setListEdit(int edit){
        // The fragment's setEdit result decides the mode actually used: if setListEdit(1) returns
        // false, onSetListEdit(false) runs. The return value is IsContiue read before the change,
        // or true when there is no current tab.
        FrgmDl mDlFrg = (mVPager == null ? null :(FrgmDl)getCurFragment(mVPager));
        if(mDlFrg != null){
            boolean isCreate = mDlFrg.IsContiue();
            edit = (mDlFrg.setEdit(edit) ? 1 : 0);
            onSetListEdit((edit == 1 ? true : false));
            return isCreate;
        }
        return true;
    }

    /**
     * 设置全选按钮
     */
    private boolean setAllSelState(){
        if(!isEditing)
            return false;
        Fragment  curFrgment = getCurFragment(mVPager);
        if(curFrgment == null){
            return false;
        }
        // hasNotSel true means something is still unselected, so the label offers Select All; a
        // fragment that isn't a FrgmDl also gets that label.
        boolean isAllSel = (!(curFrgment instanceof FrgmDl) || ((FrgmDl) curFrgment).hasNotSel());
        TopView.setRightText(isAllSel ? getString(R.string.Album_Section_SelAll):getString(R.string.Album_Section_NorAll));
        return isAllSel;
    }
    /**
     * 设置列表选择全选控制
     */
    private void setListSelAllCtrl(){
        Fragment  curFrgment = getCurFragment(mVPager);
        if(curFrgment == null){
            return;
        }
        if(curFrgment instanceof FrgmDl){
            FrgmDl  mDlFrg = (FrgmDl)curFrgment;
            // The result of setAllSel decides whether the tab's bottom view is enabled.
            mDlFrg.onSetBtmViewEnable(mDlFrg.setAllSel(3));
        }
    }

    @Override
    public void lxSelBarViewClick(lxSelBarView barView, lxSelBarView.lxSelBar value) {
        if( barView != null && value != null && value.Uid != null){
            if(mVPager != null) {
                // getIndx maps the entry's Uid to its page index, and onPageSelected then
                // completes the sync.
                mVPager.setCurrentItem(barView.getIndx(value.Uid));
            }
        }
    }

    /**
     * 显示或隐藏编辑按钮
     */
    private void setEditBtnState(){
        Fragment mFrag = getCurFragment(mVPager);
        if(mFrag == null){
            return;
        }
        // True only for a FrgmDl holding at least one item.
        boolean  isRetv = mFrag instanceof FrgmDl && ((FrgmDl) mFrag).getItemCount() > 0 ? true:false;
        TopView.setRightEnable(isRetv);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Syncs the bar to the new page, then either requests the tab's first listing, as in
        // onCreate, or reloads the tab from the ipc's cached list.
        setEditBtnState();
        lxSelBarView.lxSelBar mSelItem = SbarView.getItem(position);
        if(mSelItem == null){
            return;
        }
        SbarView.setSelect(mSelItem.Uid);

        if(mManager.mIpc != null){
            lxIpc.lxFList mList = mManager.mIpc.getlxFList((int)mSelItem.Uid);
            if(mList != null && mList.curPage <= 0){
                if(mManager.mIpc.GetSdDir(mList.getType() , 1 , 50) > 0){
                    mDialog.showLoad(this, this, DialogMsgGetFList, 10000L, getString(R.string.ShowMsg_GetFineListIng));
                }else{
                    lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
                }
            }else{
                FrgmDl  mFrgm = (mVPager == null ? null : (FrgmDl)getCurFragment(mVPager));
                if(mList != null && mFrgm != null ){
                    Log.d(TAG, "onPageSelected: "+mList.mList.size() +" / "+ mFrgm.getItemCount());
                    onUpDataWithFrgm(mManager.mIpc, mFrgm, false);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onJsonCmdCallback(lxIpc ipc, JSONObject arrgs) {

    }

    @Override
    public void onlxCmdCbk(lxIpc ipc, int Status, lxIpc.Cmd.Cid mCid) {
        // Replies from any connection other than the current shared one are ignored.
        if(!(mManager.mIpc != null && mManager.mIpc == ipc)){
            return;
        }
        switch (mCid){          //指令回调
            case FileList:      //获取文件列表
            {
                onFileListCbk(ipc , Status);
            }break;
            default:{
                //不需要操作的回调
            }break;
        }
    }

    @Override
    public void onlxDlStateCbk(lxIpc ipc, int state, lxIpc.lxDlState mState) {
        if(FrgmAdp == null || FrgmAdp.getList() == null){
            return;
        }
        // Each fragment gets the state together with the current tab's mAFTag, or -1 when there is
        // none.
        FrgmDl  mSelFrgm = (mVPager == null ? null : (FrgmDl)getCurFragment(mVPager));
        for(Fragment mF : FrgmAdp.getList()){
            if(mF instanceof FrgmDl){
                ((FrgmDl) mF).onDlStateCbk(ipc, state, mState , (mSelFrgm == null ?-1:mSelFrgm.mAFTag));
            }
        }
    }

    @Override
    public void onlxDialotChose(int Msgtag, Map.Entry<String, Integer> item) {

    }

    @Override
    public void onlxDialogCancel(int Msgtag) {

    }

    @Override
    public void onlxDialogCommit(int Msgtag) {
        // Only the stop-download prompt acts on commit: finishing leads to onDestroy, which stops
        // the worker and resets download state.
        switch (Msgtag){
            case DialogMsgStopDl:
            {
                finish();
            }break;
            default:
                break;
        }
    }

    @Override
    public void onlxDialogTimeOut(int Msgtag) {
        switch (Msgtag){
            case DialogMsgGetFList:
            {
                // The loading dialog is closed and a timeout message replaces the missing reply.
                mDialog.close();
                lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_CntTimeOut));
            }break;
            default:
                break;
        }
    }

    @Override
    public void onlxDialogDismiss(int Msgtag) {

    }

    @Override
    public void onlxCntStateCbk(lxIpc ipc, int state) {

    }


    /**
     * 文件列表回调：刷新所有列表并提示结果
     */
    private void onFileListCbk(lxIpc ipc, int status){
        // All tabs are refreshed with the refresh flag before the status is reported: -2, -1 and
        // -3 each have their own message, 0 is silent, any other value shows a failure, and the
        // dialog is closed in every case.
        onUpDataAllDlList(mManager.mIpc, true);
        switch (status){
            case -2:
            {
                lgUtil.lgShowMsg(this, getString(R.string.SetUpSdCar_OffLine));
            }break;
            case -1:
            {
                lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_DirEmpty));
            }break;
            case -3:
            {
                lgUtil.lgShowMsg(this, getString(R.string.SetUpSdCar_Error));
            }break;
            case 0: break;
            default:
            {
                lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
            }break;
        }
        //关闭对话框
        mDialog.close();
    }

    @Override
    public void onlxStreamCbk(lxIpc ipc, lxIpc.lxFrameInFo mFrame) {

    }

    private MyThread mThread = null;

    /**
     * Worker that wakes every TimeOutMs and, while the device reports TfState 1, posts a step to
     * the UI thread that starts a download.
     */
    private class MyThread extends Thread {
        private static final long TIME_OUT_MS = 1500;
        /**
         * Set from the UI thread by stopMThread, which also interrupts the sleep so the loop ends
         * without waiting a full interval.
         */
        public  boolean IsExit = false;
        private boolean SdCarIsOnLine = false;
        private long   TimeOutMs = TIME_OUT_MS;

        public MyThread(){

        }

        public MyThread(long timeout){
            // A negative timeout keeps the 1500 ms default; 0 makes the loop run without pausing.
            if(timeout >= 0){
                TimeOutMs = timeout;
            }
        }

        @Override
        public void run() {
            while(!IsExit){
                try {
                    //当前时间片
                    Thread.sleep(TimeOutMs);
                    //判断SD卡在线，在线更新
                    SdCarIsOnLine = (mManager.mIpc != null &&
                            mManager.mIpc.mHeart.TfState == 1)
                            ? true : false;
                    if(FrgmAdp != null) {
                        if (SdCarIsOnLine) {
                            // Runs on the UI thread because it touches fragments. The first pass
                            // checks whether any tab is downloading; if none is, the second pass
                            // asks tabs in adapter order to start a waiting item and stops at the
                            // first that does, so one tick starts at most one download.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isDling = false;
                                    for (Fragment mF : FrgmAdp.getList()) {
                                        if (mF instanceof FrgmDl) {
                                            if (((FrgmDl) mF).hasDling()) {
                                                isDling = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!isDling) {
                                        //开始下载的一个文件，但是前提是在允许的情况下
                                        for (Fragment mF : FrgmAdp.getList()) {
                                            if (mF instanceof FrgmDl) {
                                                if (((FrgmDl) mF).onDlWaitItem()) {
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                }
                            });

                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt during sleep ends the loop.
                    break;
                }
            }
            Log.w(TAG, "结束下载线程");
        }
    }

    /**
     * 开启后台更新线程
     */
    private void startMThread(long t){
        // Any running worker is stopped first, so at most one worker is running.
        stopMThread();
        if (mThread == null) {
            mThread = new MyThread(t);
            mThread.start();
            Log.w(TAG, "startMThread: 开始下载线程");
        }
    }

    /**
     * 停止后台更新线程
     */
    private void stopMThread(){
        if(mThread != null) {
            mThread.IsExit = true;
            mThread.interrupt();
            // Clearing the reference lets startMThread create a new worker.
            mThread = null;
            Log.w(TAG, "stopMThread: 停止下载线程");
        }
    }
}
