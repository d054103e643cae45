/*
 * Shows a device's cloud files in a sectioned grid, with pull-to-refresh paging, an edit mode for
 * picking files, and delete and download actions that are confirmed through lxDialog. A load runs
 * onLoadCloudFileList, then onCloudQuryFileList, which fetches the cloud password by IMEI and
 * compares it with the stored one before querying a page; results reach GridAdp on the UI thread
 * through UpDataAllDlList. Downloads run one at a time: onDownloadSel builds willDownloadFidList,
 * and each finished transfer calls doDownload again for the next id while a progress overlay is
 * shown. State shared with other classes includes the static ActivityHome.CurIpc, the static
 * gRemovedList (consumed in onResume) and the m_isLoadingCloud flag, which blocks overlapping
 * loads. Sizes are computed in pixels from display metrics, so onCreateView runs initViews before
 * layoutSubviews.
 */
package com.ralrira;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.activity.ActivityHome;
import com.activity.ActivityLcPlay;
import com.activity.lgApplication;
import com.activity.setAct.ActAPNConfig;
import com.wellebex.mykj.R;
import com.king.view.superswiperefreshlayout.SuperSwipeRefreshLayout;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.LgFile;
import com.lgUtil.MD5Util;
import com.lgUtil.lgUtil;
import com.torsavik.ActPhoto;
import com.garriDor.lxGridLib.sghGridView;
import com.garriDor.lxGridView.NativeImageLoader;
import com.garriDor.lxGridView.lgGridApt;
import com.garriDor.lxGridView.lgGridItem;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxEmptyView;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxTopView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the callback target for the host activity, the top bar, the grid adapter, the bottom
 * buttons and the shared dialog, so most user actions come back into this class through the
 * interface methods below.
 */
public class FrgmMainCloud extends LuBasicFragment implements AlbumEvenCbk, lxDialog.Callback, lxHTextBtn.OnClick, ActivityHome.onBackCbk, lxTopView.Callback,
        lgGridApt.SectionBtnCbk, sghGridView.OnHeaderClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "FrgmMainCloud";
    private ActivityHome mAct = null;
    private FrameLayout MainView = null;
    private lxTopView TopView = null;
    private FrameLayout TitleView = null;
    private TextView mSwitchDevBtn = null;
    private ImageView mSwitchPtImg = null;
    private FrameLayout BotyView = null;
    /**
     * Receives onLoadComplete(this) from onReLoad when it is set.
     */
    public AlbumEvenCbk EvenCbk = null;

    private lxEmptyView EmptyView = null;
    public sghGridView mGridView = null;
    private lgGridApt GridAdp = null;

    // 删除按钮
    private static final int eDelBtn = 1;
    // 下载按钮
    private static final int eDlBtn = 2;
    /**
     * The bottom bar holds the delete and download buttons. setListEdit shows it only for eDelBtn,
     * and it is hidden again when a delete, download or cancel finishes.
     */
    private FrameLayout BtmView = null;
    private View TLine = null;
    private lxHTextBtn LBtn = null;
    private lxHTextBtn RBtn = null;

    private SuperSwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * Holds the swipe layout's enabled state while the fragment is hidden, so onHiddenChanged can
     * restore it instead of always re-enabling refresh.
     */
    private boolean mNeedEnableRefresh = false;

    /**
     * The cloud page number to query. onLoadCloudFileList resets it to 1, and a bottom pull adds 1
     * before querying.
     */
    public int _curCloudPage = 0;

    /**
     * Static set of file ids, as decimal strings, removed outside this fragment. onResume drops
     * matching items from the list, then clears the set.
     */
    public static List<String> gRemovedList = new ArrayList<>();
    /**
     * Height in pixels of the body area below the title bar, set in layoutSubviews as
     * ActivityHome.FrgmViewH minus the title bar's bottom edge.
     */
    public static float VPagerH = 0f;
    private FrameLayout UpgradeMainView = null;
    private FrameLayout UpgradeView = null;
    private ProgressBar UpgradeProBar = null;
    private TextView UpgradeText = null;
    private final HttpRequest downloadRequest = new HttpRequest();

    /**
     * Fractions of screen height: a 2000 px screen gives a 220 px top view (0.11) and a 50 px
     * spacing unit (0.025).
     */
    public static final float TVHSl = 0.11f;
    public static final float IndSl = 0.025f;

    /**
     * Number of files asked for per page in queryFileAtHtml.
     */
    public static final int cloudPageSize = 100;
    /**
     * Request code used to open ActPhoto. onActivityResult reloads the adapter only when this code
     * comes back.
     */
    public static final int eRequestCode = 0x100;

    /**
     * On the first onResume that finds an empty grid, the fragment asks the activity to switch
     * device through changedCurrentIPC instead of loading directly. After that it loads directly.
     */
    public boolean isFirstAppear = true;
    /**
     * Set true when a load starts in onLoadCloudFileList and set false on every end path: no
     * device, no query needed, password mismatch, parse or network exception, and after the page
     * result is handled.
     */
    public boolean m_isLoadingCloud = false;

    /**
     * Bottom bar size stored in layoutSubviews and passed to setBtmViewType at the end of each
     * load.
     */
    private float BtyViewW = 0;
    private float BtyViewH = 0;

    /**
     * Only the switch-device button is handled: it opens the activity's device picker anchored to
     * that button.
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
     * Title-bar height, title width and indicator icon size in pixels, set by layoutSubviews. They
     * stay 0 until then, which setSwitchDevBtnText depends on for placing the indicator.
     */
    private float mTbH = 0;
    private float mTbW = 0;
    private float mTiH = 0;

    /**
     * Mirrors the top bar's mode as last set by setTopViewBtnType and decides what the top buttons
     * do. isEditing() asks the adapter instead.
     */
    boolean isEditing = false;

    /**
     * Used to hide MainView 210 ms after the fragment is hidden. The pending message is removed if
     * the fragment is shown again first.
     */
    private MyHandler mHandler = new MyHandler(this);
    private MyThread mThread = null;

    /**
     * Holds the fragment through a WeakReference, so a queued message does not keep the fragment
     * strongly reachable.
     */
    public static class MyHandler extends Handler{
        public static final int elgHiddenView = 3;
        private static final String BundleBufKey = "lxBuf[]";

        private WeakReference<FrgmMainCloud> FrgmObj = null;
        private MyHandler(FrgmMainCloud aFrgmObj){
            FrgmObj = new WeakReference<FrgmMainCloud>(aFrgmObj);
        }
        /**
         * Packs two ints and an object into a Message. A non-empty buf goes into the Bundle under
         * BundleBufKey; a null or empty buf gets an empty Bundle.
         */
        public void lxSendMessage(int eMsg, int p1, int pid, Object obj, byte[] buf){
            Message msg = new Message();
            msg.what = eMsg;
            msg.arg1 = p1;
            msg.arg2 = pid;
            msg.obj = obj;
            if(buf != null && buf.length > 0){
                Bundle bundle = new Bundle();
                bundle.putByteArray(BundleBufKey, buf);
                msg.setData(bundle);
            }else{
                msg.setData(new Bundle());
            }
            this.sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FrgmMainCloud Frgm = FrgmObj.get();
            Log.d(TAG, "handleMessage: 是否主线程:"+(Looper.myLooper() == Looper.getMainLooper() ? 1 : 0)+ "   msg.what:" + msg.what);
            Bundle bundle = msg.getData();
            byte[] buf = null;
            if(bundle != null){
                buf = bundle.getByteArray(BundleBufKey);
            }

            if(msg.what == elgHiddenView){
                Frgm.MainView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loops, sleeping TimeOutMs per pass, until IsExit is set or the thread is interrupted. The
     * loop body does nothing else.
     */
    private  class MyThread extends Thread{
        private static final long TIME_OUT_MS = 1500;
        public boolean IsExit = false;
        private long TimeOutMs = TIME_OUT_MS;
        public MyThread(){}
        /**
         * A negative timeout is ignored, so the thread keeps the 1500 ms default. Zero is
         * accepted.
         */
        public MyThread(long timeoutMs){
            if(timeoutMs >= 0){
                TimeOutMs = timeoutMs;
            }
        }
        @Override
        public void run() {
            while (!IsExit){
                try{
                    sleep(TimeOutMs);
                }catch (InterruptedException e){
                    break;
                }
            }
        }
    }

    /**
     * Single shared dialog instance. The id passed to each show call routes Commit back to
     * onlxDialogCommit.
     */
    private lxDialog mDialog = lxDialog.getInstance();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = (ActivityHome)getActivity();
        if(mAct != null){
            mAct.Interfadce = this;
        }
    }

    /**
     * The left button is delete and the right is download. Each gets normal and pressed icons and
     * text colors, and reports clicks to lxHTextBtnOnClick.
     */
    private void InitBtmView(View view){
        BtmView = view.findViewById(R.id.FrgmAlbumBtmView);
        TLine = view.findViewById(R.id.FrgmAlbumBtmTLine);
        LBtn = view.findViewById(R.id.FrgmAlbumBtmLBtn);
        RBtn = view.findViewById(R.id.FrgmAlbumBtmRBtn);

        int c = lgUtil.getColor(mAct, R.color.TextColor3);
        int s = lgUtil.getColor(mAct, R.color.TextColorSel);
        LBtn.Set(R.mipmap.yun_icon_delete_def, R.mipmap.yun_icon_delete_pressed, getString(R.string.lxFrgmBotmView_Del), c, s);
        RBtn.Set(R.mipmap.yun_icon_enjoy_def, R.mipmap.yun_icon_enjoy_pressed, getString(R.string.lxFrgmBotmView_Dl), c, s);

        LBtn.Interface = this;
        RBtn.Interface = this;
    }

    /**
     * Sizes the download progress overlay. For a 1080 px wide screen: UpW = min(540, 500) = 500,
     * UpH = 250, PBw = 400, PBh = 125, PBh2 ≈ 41.7. The bar sits at x = 50, y ≈ 70.8, and the text
     * fills the lower 125 px. The overlay starts hidden and is shown by onDownloadSel.
     */
    private void lgFindUpgrade(View view){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        UpgradeMainView = view.findViewById(R.id.ActMainUpgradeBgView);
        UpgradeView = view.findViewById(R.id.ActMainUpgradeView);
        UpgradeProBar = view.findViewById(R.id.ActMainUpgradeProBar);
        UpgradeText = view.findViewById(R.id.ActMainUpgradeText);

        float UpW = Math.min(0.5f * metrics.widthPixels, 500);
        float UpH = UpW / 2f;
        float PBw = UpW * 0.8f;
        float PBh = UpH / 2f;
        float PBh2 = PBh / 3f;
        lgUtil.setViewFLayout(0, 0, metrics.widthPixels, metrics.heightPixels, UpgradeMainView);
        lgUtil.setViewFLayout((metrics.widthPixels - UpW) / 2, (metrics.heightPixels - UpH) / 2,
                UpW, UpH, UpgradeView);

        lgUtil.setViewFLayout((UpW - PBw) / 2, PBh - PBh2 - (0.1f * PBh), PBw, PBh2, UpgradeProBar);
        lgUtil.setViewFLayout(0, PBh, UpW, PBh, UpgradeText);

        lgUtil.setRadius(Color.BLACK, 0, 0, PBh / 6f, UpgradeView);
        UpgradeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, PBh2);
        UpgradeText.setPadding(5, (int) (0.1f * PBh), 5, 0);

        UpgradeMainView.setVisibility(View.GONE);
    }

    /**
     * Looks up the views, then sets up the grid and its adapter. The grid uses 4 columns when
     * lgUtil.isPad is true and 3 otherwise, with horizontal spacing of half the IndSl unit (25 px
     * on a 2000 px screen).
     */
    public void initViews(View view){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        boolean isFullScreen = lgUtil.isNotchScreen(mAct);
        float bH = lgUtil.getBarHeight(mAct);
        float ViewW = metrics.widthPixels;
        // On a notch screen the bar height is added, so the sizes match the full-screen layout
        // that layoutSubviews also uses.
        float ViewH = metrics.heightPixels + (isFullScreen ? bH : 0);
        float ViewSzSp = ViewH * IndSl;
        float ViewH2 = ActivityHome.FrgmViewH;

        mSwipeRefreshLayout = view.findViewById(R.id.refreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        InitBtmView(view);

        MainView = view.findViewById(R.id.FrgmMainView);

        TopView = view.findViewById(R.id.FrgmAlbumTopView);
        TopView.Interface = this;
        TopView.setTitle(null);

        mSwitchDevBtn = view.findViewById(R.id.FrgmAlbumSwitchDevBtn);
        mSwitchDevBtn.setOnClickListener(topBtnClickListener);

        TitleView = view.findViewById(R.id.FrgmMsgTitleView);
        mSwitchPtImg = view.findViewById(R.id.FrgmMsgSwitchDevPtImg);

        BotyView = view.findViewById(R.id.FrgmAlbumBotyView);

        EmptyView = view.findViewById(R.id.FrgmAlbumPicEmptyView);
        EmptyView.set(R.mipmap.blank_photo_bg, getString(R.string.HMsg_EmptyImgText));

        mGridView = view.findViewById(R.id.FrgmAlbumGridView);
        mGridView.setNumColumns(lgUtil.isPad(mAct) ? 4 : 3);
        mGridView.setHorizontalSpacing((int)(ViewSzSp / 2));
        mGridView.setVerticalSpacing(0);

        GridAdp = new lgGridApt(mAct, mGridView);
        GridAdp.Interface = this;
        // Marks the adapter as holding cloud files; selection ids and path arrays are later read
        // from it with the getCloud… and getPic… methods.
        GridAdp.isCloudFile = true;
        mGridView.setAdapter(GridAdp);
        mGridView.setOnHeaderClickListener(this);
        mGridView.setOnItemClickListener(this);

    }

    /**
     * A null device shows the generic cloud title. The indicator image is visible only when
     * lxManager lists more than one device, and it is placed just right of the centred text: with
     * mTbW = 600 and text width 200, x = 600/2 + 200/2 - 10 = 390.
     */
    private void setSwitchDevBtnText(lxIpc ipc) {
        if (mSwitchDevBtn == null)
            return;

        String txt;
        if (ipc==null){
            txt = getString(R.string.lu_cloud_file_title);
        }else{
            txt = ipc.getName();
        }

        mSwitchDevBtn.setText(txt);

        mSwitchPtImg.setVisibility(lxManager.getInstance().IpcList.size() > 1 ? View.VISIBLE : View.GONE);

        float tw = lgUtil.RefitText(mSwitchDevBtn);
        float x = mTbW / 2 + tw / 2 - 10;
        lgUtil.setViewFLayout(x, (mTbH - mTiH) / 2, mTiH, mTiH, mSwitchPtImg);
    }
    /**
     * A top pull reloads from page 1 through onLoadCloudFileList. A bottom pull moves
     * _curCloudPage forward and queries only that page. Both use ActivityHome.CurIpc at the time
     * of the pull.
     */
    public void addListeners() {
        //添加下拉刷新监听器
        mSwipeRefreshLayout.setOnRefreshListener(new SuperSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SuperSwipeRefreshLayout.Direction direction) {
                if (direction == SuperSwipeRefreshLayout.Direction.TOP) {
                    // 刷新事件
                    onLoadCloudFileList(ActivityHome.CurIpc);
                } else if(direction == SuperSwipeRefreshLayout.Direction.BOTTOM) {
                    // 上拉加载更多
                    _curCloudPage += 1;
                    onCloudQuryFileList(ActivityHome.CurIpc, _curCloudPage);
                }
            }
        });
    }

    /**
     * Places every view in pixels. For heightPixels 2000 on a notch screen with an 80 px bar:
     * ViewH = 2080, Tvh = 228.8, mTbH = 148.8, mTiH = 74.4, and the title spans ViewW - 446.4 px,
     * starting mTbH from the left, below the status bar.
     */
    public void layoutSubviews(){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        boolean isFullScreen = lgUtil.isNotchScreen(mAct);
        float bH = lgUtil.getBarHeight(mAct);
        float ViewW = metrics.widthPixels;
        float ViewH = metrics.heightPixels + (isFullScreen ? bH : 0);
        float Tvh = ViewH * TVHSl;
        float ViewSzSp = ViewH * IndSl;

        mTbH = Tvh - bH;
        mTbW = ViewW - mTbH * 3.0f;
        mTiH = 0.5f * mTbH;

        lgUtil.setViewFLayout(0, 0, ViewW, Tvh, TopView);
        Log.i(TAG, "TopView: minY = " + 0.0f + " Tvh = "+Tvh);
        // Publishes this fragment's title-bar height, position and text size through
        // FrgmMainLiveview's static fields.
        FrgmMainLiveview.titleViewHeight = Tvh;
        FrgmMainLiveview.titleViewMinY = 0;
        lgUtil.setViewFLayout(mTbH, bH, mTbW, mTbH, TitleView);
        TopView.setTopPadding(bH);
        Log.i(TAG, "TitleView: minY = " + bH + " mTbH = "+mTbH);
        lgUtil.setViewFLayout(mTbW - mTiH, (mTbH - mTiH) / 2, mTiH, mTiH, mSwitchPtImg);
        lgUtil.setViewFLayout(0, 0, mTbW, mTbH, mSwitchDevBtn);
        setSwitchDevBtnText(ActivityHome.CurIpc);
        mSwitchDevBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTbH / 3.0f);
        FrgmMainLiveview.titleViewTextSize = mTbH / 3.0f;
        TopView.setTitleTextSize(FrgmMainLiveview.titleViewTextSize);
        mSwitchDevBtn.setPadding(0, 0, (int)mTiH, 0);

        // The body starts below both the status bar and the title bar, and takes the rest of
        // ActivityHome.FrgmViewH.
        float ViewY = bH + mTbH;
        VPagerH = ActivityHome.FrgmViewH - ViewY;
        lgUtil.setViewFLayout(0, ViewY, ViewW, VPagerH, BotyView);
        lgUtil.setViewFLayout(0, 0, ViewW, VPagerH, EmptyView);
        lgUtil.setViewFLayout(ViewSzSp / 2, 0, ViewW - ViewSzSp, VPagerH, mGridView);

        // Registers the refresh listener here, so it is in place once the views are laid out.
        addListeners();

        BtyViewW = ViewW;
        BtyViewH = ActivityHome.BotmViewH;

        // Moving ViewY by VPagerH puts the bottom bar directly under the body. Its one-pixel top
        // line and the two half-width buttons are placed inside it.
        ViewY += VPagerH;
        lgUtil.setViewFLayout(0, ViewY, ViewW, BtyViewH, BtmView);

        lgUtil.setViewFLayout(0, 0, ViewW, 1, TLine);
        lgUtil.setViewFLayout(0, 0, ViewW /2, BtyViewH, LBtn);
        lgUtil.setViewFLayout(ViewW /2, 0, ViewW /2, BtyViewH, RBtn);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: initViews finds the views that layoutSubviews sizes, and the top bar
        // starts in normal mode.
        View v = inflater.inflate(R.layout.frgm_main_cloud, container, false);
        initViews(v);
        layoutSubviews();
        lgFindUpgrade(v);

        setTopViewBtnType(false);
        startMThread(100);

        return v;
    }

    /**
     * Edit mode puts Cancel and Select-all text on the top bar; normal mode shows the add-device
     * and edit icons. Either way the isEditing field follows isEdit.
     */
    private void setTopViewBtnType(boolean isEdit) {
        isEditing = isEdit;
        if (isEdit) {
            TopView.setLeftText(getString(R.string.lgDBtn_Cancel));
            TopView.setRightText(getString(R.string.Album_Section_SelAll));
        }else {
            TopView.setLeftImage(R.mipmap.home_add);
            TopView.setRightImage(R.mipmap.playback_edit);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Stops the helper thread and trims the shared image cache before the fragment is torn
        // down.
        stopMThread();
        NativeImageLoader.getInstance().trimMemCache();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        TopView.Interface = hidden ? null : this;
        if(mAct != null) mAct.Interfadce = hidden ? null : this;
        if(hidden){
            mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView, 210);
        }else{
            mHandler.removeMessages(MyHandler.elgHiddenView);
            MainView.setVisibility(View.VISIBLE);
        }

        if (hidden){
            mNeedEnableRefresh = mSwipeRefreshLayout.isEnabled();
            mSwipeRefreshLayout.setEnabled(false);
        }else{
            mSwipeRefreshLayout.setEnabled(mNeedEnableRefresh);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (willDownloadFidList != null){
            mDialog.showPrompt(mAct, this, eDialogMsgDownloadCancel, getString(R.string.lgDPrompt_MakeSureCancelDownload));
            return false;
        }

        return setListEdit(0);
    }

    /**
     * Reads the adapter's edit state, which can differ from the isEditing field that only follows
     * the top bar.
     */
    private boolean isEditing() {
        return GridAdp != null && GridAdp.isEdit();
    }

    // 0取消, 1删除, 2下载
    private boolean setListEdit(int aCase){
        boolean eb = GridAdp == null || !GridAdp.isEdit();
        boolean redit = GridAdp != null && GridAdp.setEdit(aCase);
        setTopViewBtnType(redit);
        setListEditEnable(!redit);
        BtmView.setVisibility(aCase == eDelBtn ? View.VISIBLE : View.GONE);
        Log.i(TAG, "setListEdit: " + eb);
        return eb;
    }

    @Override
    public void lxHTextBtnOnClick(lxHTextBtn hTextBtn) {
        if (hTextBtn == null)
            return;

        if (hTextBtn == LBtn){
            mDialog.showPrompt(mAct, this, eDialogMsgDel, getString(R.string.lgDPrompt_MakeSureDelFile));
        } else if (hTextBtn == RBtn) {
            List<String> selFidList = GridAdp.getCloudSelItemId();
            List<lxIpc.lxFItem> mList = ActivityHome.CurIpc.getlxFList(5).mList;
            boolean isExist = false; // 是否存在
            for (lxIpc.lxFItem item: mList) {
                if (LgFile.IsExists(item.getSavePath())) {
                    item.setDlSate(lxIpc.lxFItem.DlSt.Ed);
                }else {
                    item.setDlSate(lxIpc.lxFItem.DlSt.Null);
                }

                if (selFidList.contains(String.format(Locale.ENGLISH,"%d",item.getFid())) && item.getDlSate() != lxIpc.lxFItem.DlSt.Ed) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                lgUtil.lgShowMsg(mAct, getString(R.string.lu_cloud_file_did_exist));
                return;
            }

            mDialog.showPrompt(mAct, this, eDialogMsgDownload, getString(R.string.lu_download_confirm));
        }
    }

    /**
     * Sends the adapter's joined selection to delFileAtHtml. The reply is parsed on the callback
     * thread, and the views are changed only inside runOnUiThread. On retCode 0 the matching items
     * are removed from the device's list and edit mode ends; any other code shows a failure and
     * keeps the selection. A null selection string sends nothing.
     */
    private void onDeleteSel(){
        StringBuffer fidString = GridAdp.getCloudSelItems();
        final List<String> fidlist = GridAdp.getCloudSelItemId();
        if (fidString != null) {
            lxIpc.Cloud.delFileAtHtml(ActivityHome.CurIpc, fidString.toString(), new HttpRequest.RequestCbk() {
                @Override
                public void onHttpRequestCbk(Object owner, String aRetData) {
                    final lxIpc.Cloud.HttpRet ret = new lxIpc.Cloud.HttpRet();
                    ret.init(aRetData);

                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ret.retCode != 0) {
                                lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Fail));
                            } else {
                                lxIpc.lxFList deletelist = ActivityHome.CurIpc.getlxFList(5);
                                List<lxIpc.lxFItem> removelist = new ArrayList<>();
                                for (lxIpc.lxFItem item :
                                        deletelist.mList) {
                                    boolean remove = fidlist.contains(String.format(Locale.ENGLISH,"%d",item.getFid()));
                                    if (remove) {
                                        removelist.add(item);
                                    }
                                }

                                deletelist.mList.removeAll(removelist);
                                GridAdp.setList(deletelist);
                                GridAdp.setEdit(false);
                                onSetListEditEnable(true);
                                BtmView.setVisibility(View.GONE);

                                lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Success));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The pending download ids. The list is non-null only while a download batch runs, and it
     * doubles as the lock shared with the download callback and doCancelDownload.
     * g_curDownloadIndex is the position being fetched.
     */
    List<String> willDownloadFidList = null;
    int g_curDownloadIndex = 0;

    /**
     * A null or unknown id means the current file is done: the index moves on, and the next id is
     * fetched. With 3 ids, finishing index 0 leads to doDownload(null), index 1, then doDownload
     * of the second id. After the last one the queue is dropped, and the overlay and edit mode are
     * closed on the UI thread.
     */
    private void doDownload(String fid){
        lxIpc.lxFItem willDownloadItem = null;
       if (fid != null)
       for (lxIpc.lxFItem item: ActivityHome.CurIpc.getlxFList(5).mList) {
           if (fid.equals(String.format(Locale.ENGLISH, "%d", item.getFid()))) {
               willDownloadItem = item;
               break;
           }
       }

        // A cancel sets the queue to null, which ends the chain here.
        if (willDownloadFidList == null)
            return;


        if (willDownloadItem == null){
            g_curDownloadIndex += 1;
            if (g_curDownloadIndex < willDownloadFidList.size()) {
                UpgradeText.setText(getString(R.string.DLItemApt_DlIng)+String.format(Locale.ENGLISH,"%d/%d", g_curDownloadIndex + 1, willDownloadFidList.size()));
                doDownload(willDownloadFidList.get(g_curDownloadIndex));
            } else {
                willDownloadFidList.clear();
                willDownloadFidList = null;

                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpgradeMainView.setVisibility(View.GONE);

                        setListEdit(0);

                        lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Success));
                    }
                });
            }
        } else {
            UpgradeText.setText(getString(R.string.DLItemApt_DlIng)+String.format(Locale.ENGLISH,"%d/%d", g_curDownloadIndex + 1, willDownloadFidList.size()));
            // The file's remote path and name are downloaded to its save path. The item itself is
            // passed as owner so the callback can update it.
            willDownloadItem.setDlSate(lxIpc.lxFItem.DlSt.Ing);
            UpgradeProBar.setProgress(0);
            downloadRequest.Download(
                    willDownloadItem.fPath + willDownloadItem.fName,
                    willDownloadItem.getSavePath(),
                    willDownloadItem,
                    new HttpRequest.DownloadCbk() {
                        @Override
                        public void onHttpDownloadCbk(Object owner, int aRetStatus, double aRetPercent) {
                            // Status 0 is progress with a fraction: 0.25 of a 4000-byte file sets
                            // RecvLen 1000 and the bar to 25. Any other status ends the file,
                            // marking it Ed for 1 and Null otherwise, then starts the next.
                            if (owner instanceof lxIpc.lxFItem) {
                                if (willDownloadFidList == null)
                                    return;

                                synchronized (willDownloadFidList) {
                                    lxIpc.lxFItem item = (lxIpc.lxFItem) owner;
                                    if (aRetStatus == 0) {
                                        item.setDlSate(lxIpc.lxFItem.DlSt.Ing);
                                        item.RecvLen = (int) (item.fSize * aRetPercent);
                                        UpgradeProBar.setProgress((int) (100 * aRetPercent));
                                        Log.i(TAG, String.format(Locale.ENGLISH, "下载:%4.1f  %s", aRetPercent, item.toString()));
                                    } else {
                                        if (aRetStatus == 1) {
                                            item.setDlSate(lxIpc.lxFItem.DlSt.Ed);
                                        }else
                                            item.setDlSate(lxIpc.lxFItem.DlSt.Null);

                                        if (willDownloadFidList != null)
                                        doDownload(null);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The adapter's selected ids become the queue. Ids whose files already exist are marked Ed and
     * removed, then the overlay shows "1/n" and the first download starts.
     */
    private void onDownloadSel(){
        willDownloadFidList = GridAdp.getCloudSelItemId();
        List<lxIpc.lxFItem> mList = ActivityHome.CurIpc.getlxFList(5).mList;

        for (lxIpc.lxFItem item: mList) {
            String fileId = String.format(Locale.ENGLISH, "%d", item.getFid());
            if (willDownloadFidList.contains(fileId)) {
                if (LgFile.IsExists(item.getSavePath())) {
                    item.setDlSate(lxIpc.lxFItem.DlSt.Ed);
                    willDownloadFidList.remove(fileId);
                }
            }
        }

        if (willDownloadFidList != null) {
            g_curDownloadIndex = 0;
            UpgradeProBar.setProgress(0);
            UpgradeText.setText(getString(R.string.DLItemApt_DlIng)+String.format(Locale.ENGLISH,"%d/%d", g_curDownloadIndex + 1, willDownloadFidList.size()));
            UpgradeMainView.setVisibility(View.VISIBLE);

            doDownload(willDownloadFidList.get(g_curDownloadIndex));
        }
    }

    /**
     * Holds the queue lock so a download callback cannot start the next file while the request is
     * cancelled and the queue is dropped. Then it closes the overlay and leaves edit mode.
     */
    private void doCancelDownload(){
        if (willDownloadFidList == null) {
            return;
        }

        synchronized (willDownloadFidList) {
            downloadRequest.DownloadCancel();
            willDownloadFidList.clear();
            willDownloadFidList = null;

            g_curDownloadIndex = 0;

            UpgradeMainView.setVisibility(View.GONE);

            GridAdp.setEdit(false);
            onSetListEditEnable(true);
            BtmView.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the paths of the selected items, opens the share chooser with them, then leaves
     * edit mode. It does nothing when the grid is empty.
     */
    private void onShearSel(Fragment frgm){
        if (GridAdp == null || GridAdp.getCount() < 1)
            return;
        ArrayList<String> ShearList = new ArrayList<String>();
        for (lgGridItem item: GridAdp.getList()) {
            if (item == null)
                continue;
            if (item.IsSel) {
                ShearList.add(item.path);
            }
        }

        lgUtil.ShareImages(mAct, ShearList,  getString(R.string.AlbumChooserTitle_Share));
        if (GridAdp != null)
            GridAdp.setEdit(false);
        onSetListEditEnable(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ActivityHome.CurIpc != null) {
            lxIpc.lxFList deletelist = ActivityHome.CurIpc.getlxFList(5);
            List<lxIpc.lxFItem> removelist = new ArrayList<>();
            for (lxIpc.lxFItem item :
                    deletelist.mList) {
                boolean remove = gRemovedList.contains(String.format(Locale.ENGLISH,"%d",item.getFid()));
                if (remove) {
                    removelist.add(item);
                }
            }

            deletelist.mList.removeAll(removelist);
            GridAdp.setList(deletelist);
        }else{
            GridAdp.setList(null);
            mSwipeRefreshLayout.setEnabled(false);
        }
        gRemovedList.clear();

        if(getItemCount() == 0){
            if (ActivityHome.CurIpc != null){
                if (isFirstAppear) {
                    isFirstAppear = false;
                    //首次进入获取(延时修改密码等异常数据)
                    mAct.showProgressDialog(R.string.ShowMsg_Loading);
                    Log.d(TAG, "4444223 will show error pwd...");
                    mAct.changedCurrentIPC();
                }else if (mAct.isCloudFileFrgm()) {
                    mAct.showProgressDialog(R.string.ShowMsg_Loading);
                    onLoadCloudFileList(ActivityHome.CurIpc);
                }
            }else {
                onLoadCloudFileList(null);
             }
        }

        Log.i(TAG, "Main visible: " + MainView.getVisibility());
    }

    /**
     * Puts the device name, or the generic title when there is no device, on the switch button,
     * redraws the grid and notifies EvenCbk. It returns early without an adapter.
     */
    public void onReLoad(){
        String devName = "";
        if (ActivityHome.CurIpc == null){
            devName = lgApplication.getInstance().getApplicationContext().getString(R.string.lu_cloud_file_title);
        }else {
            devName = ActivityHome.CurIpc.getName();
        }

        if(mSwitchDevBtn != null){
            mSwitchDevBtn.setText(devName);
        }

        if(GridAdp == null) return;
        GridAdp.notifyDataSetChanged();
        if(EvenCbk != null) EvenCbk.onLoadComplete(this);

        lxManager.IpcList.size();
        mSwitchDevBtn.setVisibility(View.VISIBLE);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int w = metrics.widthPixels, h = metrics.heightPixels;
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView aTopView, lxTopView.Type aType) {
        if (!isEditing) {
            if (aType == lxTopView.Type.Right) {
                setListEdit(eDelBtn);
            } else if (aType == lxTopView.Type.Left) {
                mAct.addDeviceAction();
            }
        } else {
            if (aType == lxTopView.Type.Right) {
                setListSelAllCtrl();
            } else if (aType == lxTopView.Type.Left) {
                setListEdit(0);
            }
        }
    }

    // 返回是否全选
    private boolean setAllSelState(){
        if (!isEditing()){
            return false;
        }

        boolean IsAll = GridAdp != null && GridAdp.hasNotSel();
        TopView.setRightText(getString(IsAll ? R.string.Album_Section_SelAll : R.string.Album_Section_NorAll));
        return IsAll;
    }

    private void setListSelAllCtrl() {
        // Bottom buttons are enabled according to what the adapter's setAllSel(3) returns.
        boolean b = GridAdp != null && GridAdp.setAllSel(3);
        setBtmViewEnable(b);
    }

    /**
     * Has a side effect: the empty view is shown when the adapter has no items and hidden
     * otherwise.
     */
    public int getItemCount(){
        int size = GridAdp != null ? GridAdp.getCount() : 0;
        int vs = size > 0 ? View.GONE : View.VISIBLE;
        if(EmptyView != null){
            EmptyView.setVisibility(vs);
        }
        return size;
    }

    public void setEditBtnState(){
        TopView.setRightEnable(getItemCount() > 0);
    }

    /**
     * aEt true means editing is off: the activity's bottom bar shows and the top bar returns to
     * normal. The delete and download buttons always start disabled, and the edit button works
     * only when there are items.
     */
    public void setListEditEnable(boolean aEt){
        if(mAct instanceof ActivityHome){
            mAct.setBotmViewVsb(aEt);
        }
        lxManager.IpcList.size();
        mSwitchDevBtn.setVisibility(View.VISIBLE);
        setTopViewBtnType(!aEt);
        setBtmViewEnable(false);
        setEditBtnState();
    }

    /**
     * Also refreshes the select-all label, because the button state changes whenever the selection
     * changes.
     */
    private void setBtmViewEnable(boolean aEt){
        if(LBtn!=null) LBtn.setEnableTouch(aEt);
        if(RBtn!=null) RBtn.setEnableTouch(aEt);
        setAllSelState();
    }

    @Override
    public void onSetBtmViewEnable(boolean aEt) {
        setBtmViewEnable(aEt);
    }

    @Override
    public void onSetListEditEnable(boolean isEnable) {
        setListEditEnable(isEnable);
    }

    @Override
    public boolean onDeleteCloudFile(StringBuffer fidString) {
        return true;
    }

    public void syncCloudFiles() {

    }

    /**
     * force is not read. A null device only logs; either way the edit button is enabled only if
     * there are items.
     */
    public void UpDataAllDlList(lxIpc aIpc, final boolean force) {
        if (aIpc == null) {
            Log.e(TAG, "UpDataAllDlList: ipc == NULL;");
        }else {
            lxIpc.lxFList mList = aIpc.getlxFList(5);
            Log.d(TAG, "did update list size " + mList.size());
            GridAdp.setList(mList);
        }
        setEditBtnState();
    }


    @Override
    public void onLoadComplete(Fragment frgm) {

    }

    @Override
    public void onHeaderClick(AdapterView<?> parent, View V, long flags) {

    }



    @Override
    public void onlgGridAptSectionBtnCbk(lgGridApt adt, lgGridApt.HvHolder aHolder) {
        if(GridAdp != null && GridAdp.isEdit() && aHolder != null){
            GridAdp.setSectionSel(aHolder.Section, !GridAdp.sectionIsAllSel(aHolder.Section) ? 1 : 0);
            GridAdp.notifyDataSetChanged();
            onSetBtmViewEnable(GridAdp.hasSel());
        }
    }

    @Override
    public void onlxDialogDismiss(int id) {

    }

    @Override
    public void onlxDialogTimeOut(int id) {

    }

    @Override
    public void onlxDialotChose(int aId, Map.Entry<String, Integer> kv) {

    }

    /**
     * Clearing the flag lets the password error dialog be shown again on the next mismatch.
     */
    @Override
    public void onlxDialogCancel(int id) {
        ActivityHome.g_isShowErrorPwd = false;
    }

    @Override
    public void onlxDialogCommit(int id) {
        switch (id){
            case eDialogMsgDel:
                onDeleteSel();
                mDialog.close();
                break;
            case eDialogMsgDownload:
                onDownloadSel();
                mDialog.close();
                break;

            case eDialogModifyMobileOK:
                lgUtil.GotoActivity(getContext(), ActAPNConfig.class, null);
                break;
            case eDialogCloudPwdError: {
                if (ActivityHome.CurIpc != null) {
                    List<String> _psw = mDialog.getIptStrs();
                    String pswTxt = _psw != null && _psw.size() >= 1 ? _psw.get(0) : null;
                    ActivityHome.CurIpc.setPwd(MD5Util.MD5D(pswTxt));
                    onCloudQuryFileList(ActivityHome.CurIpc, _curCloudPage);  // 修改密码后，强制刷新
                    ActivityHome.g_isShowErrorPwd = false;
                }
                break;
            }

            case eDialogMsgDownloadCancel:
                doCancelDownload();
                mDialog.close();
                break;
        }
        mDialog.close();
    }

    /**
     * Dialog ids passed to showPrompt and showIpt, and matched in onlxDialogCommit.
     */
    private static final int eDialogMsgDel = 101;
    private static final int eDialogMsgDownload = 102;
    private static final int eDialogModifyMobileOK = 255;
    private static final int eDialogCloudPwdError = 257;
    private static final int eDialogMsgDownloadCancel = 258;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (GridAdp == null)
            return;

        Log.w(TAG, "onItemClick V: " + ((lgGridApt.VHolder) view.getTag()).toString());
        lgGridItem item = (lgGridItem) GridAdp.getItem(position);
        if (item == null) {
            Log.e(TAG, "onItemClick: " + position + "越界, " + GridAdp.getCount());
            return;
        }
        if (GridAdp.isEdit()){
            item.IsSel = !item.IsSel;
            GridAdp.notifyDataSetChanged();
            onSetBtmViewEnable(GridAdp.hasSel());
        }else {
            if (lgUtil.checkFType(item.path, "mov", "mp4", "avi", "ts")){
                Log.d(TAG, "savepath = " + item.savePath);
                // 本地播放

                if (LgFile.IsExists(item.savePath)) {
                    Bundle __bundle = new Bundle();
                    __bundle.putString("eVideoPathKey", item.savePath);
                    lgUtil.GotoActivity(mAct, ActivityLcPlay.class, __bundle);
                } else {
                    // 第三方 其他应用
                    String url = item.path;

                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), mimeType);
                    startActivity(intent);
                }
            }else {
                Bundle _bundle = null;
                try {
                    _bundle = new Bundle();// 要传递的参数
                    _bundle.putBoolean("eHasBtmBtnKey", true);
                    _bundle.putString("eCurSelItem", item.path);
                    _bundle.putSerializable("ePathListKey", GridAdp.getPicPathArray());
                    _bundle.putBoolean("eIsCloudFileKey", true);
                    _bundle.putSerializable("eCloudFileIdsKey", GridAdp.getPicFileIdsArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent newPage = new Intent(mAct, ActPhoto.class);
                // CLEAR_TOP with SINGLE_TOP reuses an ActPhoto already on top of the task instead
                // of stacking a second one.
                newPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (_bundle != null) newPage.putExtras(_bundle);
                startActivityForResult(newPage, eRequestCode);
            }
        }
    }

    private void onListDlSel(Fragment frgm){

    }

    /**
     * 返回时，重新刷新数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode==eRequestCode && GridAdp!=null)
            GridAdp.Updata();

        Log.w(TAG, String.format(Locale.ENGLISH,"图片浏览 返回: 0x%x", requestCode));
    }


    /**
     * Stops any running helper first, so at most one exists.
     */
    private void startMThread(long aTimeOutMs){
        stopMThread();
        if(mThread == null){
            mThread = new MyThread(aTimeOutMs);
            mThread.start();
        }
    }

    private void stopMThread() {
        if (mThread != null) {
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
    }

    public void willChangeCurrentIPC() {

    }

    /**
     * Returns false only when both the adapter and the activity are missing. With an adapter it
     * clears the grid and reloads for the new current device; without one it just hides the
     * activity's progress dialog.
     */
    public boolean changedCurrentIPC() {
        if (GridAdp == null && mAct == null){
            return  false;
        }
        if (GridAdp != null) {
            setSwitchDevBtnText(ActivityHome.CurIpc);
            GridAdp.setList(null);
            Log.d(TAG, "11122----23 will show error pwd...");
            onLoadCloudFileList(ActivityHome.CurIpc);
        }else if(mAct != null){
            mAct.hideProgressDialog();
        }
        return true;
    }

    /**
     * Does nothing for a null device or a negative page. Otherwise it re-enables refresh, ends any
     * spinner, shows progress and records the page before the HTTP calls start.
     */
    private void  onCloudQuryFileList(final lxIpc cloudIpc, final int page){
        if (cloudIpc != null) {
            Log.d(TAG, "onPageSelected: 云下载： pg:" + page + " ("+cloudIpc.mCloud.mQrFileInFo.mPage.curPage + "/"+ cloudIpc.mCloud.mQrFileInFo.mPage.totalPage+")");
        }
        if (cloudIpc != null && page >= 0) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setEnabled(true);
                mSwipeRefreshLayout.setRefreshing(false);
            }

            mAct.showProgressDialog(R.string.ShowMsg_Loading); // 显示进度条
            setEditBtnState();

            _curCloudPage = page;

            // Both requests read ActivityHome.CurIpc; cloudIpc only decides whether they start and
            // what is logged. Any exception, such as a bad JSON reply, ends in the network error
            // message.
            lxIpc.Cloud.getCloudPasswordByIMEI(ActivityHome.CurIpc.getIMEI(), ActivityHome.CurIpc.getServerAddr(), new HttpRequest.RequestCbk() {
                        @Override
                        public void onHttpRequestCbk(Object owner, String aRetData) {
                            try {
                                JSONObject json = new JSONObject(aRetData);
                                int code = json.getInt("retCode");
                                String data = json.getString("data");

                                // The page is queried only when retCode is 0 and the returned data
                                // equals the stored password. Any other reply shows the password
                                // input dialog at most once, guarded by g_isShowErrorPwd.
                                if (code == 0 && data.equals(ActivityHome.CurIpc.getPwd())) {

                                    // On the first page, the device name is also fetched and saved
                                    // to the device list, and the button text is updated on the UI
                                    // thread.
                                    if (_curCloudPage == 1) {
                                        final String devName = lxIpc.Cloud.getDeviceName(ActivityHome.CurIpc.getDid(), ActivityHome.CurIpc.getServerAddr());
                                        if (devName != null) {
                                            ActivityHome.CurIpc.Name = devName;
                                            lxManager.getInstance().lgSaveDevList(mAct);
                                            mAct.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mSwitchDevBtn != null)
                                                        mSwitchDevBtn.setText(devName);
                                                }
                                            });
                                        }
                                    }

                                    lxIpc.Cloud.queryFileAtHtml(ActivityHome.CurIpc, _curCloudPage, cloudPageSize, new HttpRequest.RequestCbk() {
                                        @Override
                                        public void onHttpRequestCbk(Object owner, String aRetData) {
                                            // The reply is parsed into mQrFileInFo. Only retCode 0
                                            // moves the results into the device through Swap, but
                                            // the grid is refreshed and the server message shown
                                            // in either case.
                                            if (owner instanceof lxIpc){
                                                Log.e(TAG, "333onHttpRequestCbk: 111");
                                                final lxIpc ipc = (lxIpc) owner;
                                                ipc.mCloud.mQrFileInFo.init(aRetData);
                                                int retCode = ipc.mCloud.mQrFileInFo.retCode;
                                                if (retCode== 0)
                                                    ipc.mCloud.mQrFileInFo.dataAry.length();
                                                if (retCode == 0) { // 才保存
                                                    ipc.mCloud.mQrFileInFo.Swap(ipc);
                                                }

                                                Log.e(TAG, "444onHttpRequestCbk: 111");
                                                mAct.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Log.e(TAG, "111onHttpRequestCbk: 111");
                                                        UpDataAllDlList(ipc, true);
                                                        Log.e(TAG, "222onHttpRequestCbk: 111");
                                                        lgUtil.lgShowMsg(mAct, ipc.mCloud.mQrFileInFo.message);
                                                        Log.e(TAG, "onHttpRequestCbk: " + ipc.mCloud.mQrFileInFo.message);

                                                        try {
                                                            Thread.sleep(500);
                                                        } catch (Exception e) {

                                                        }

                                                        mAct.hideProgressDialog(); // 隐藏进度条
                                                    }
                                                });
                                                m_isLoadingCloud = false;
                                            }
                                        }
                                    });

                                }else {
                                    m_isLoadingCloud = false;

                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, "1111 will show error pwd...");
                                            mAct.hideProgressDialog();
                                            if (!ActivityHome.g_isShowErrorPwd) {
                                                ActivityHome.g_isShowErrorPwd = true;
                                                List<lxDialog.IptInFo> _ipt = new ArrayList<>();
                                                _ipt.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_PlsReIptPwd)));
                                                mDialog.showIpt(mAct, FrgmMainCloud.this, eDialogCloudPwdError, getString(R.string.lgDTitle_LoginPwdError), false, _ipt);
                                            }
                                        }
                                    });
                                }
                            }catch (Exception e) {
                                Log.d(TAG, "network error");
                                m_isLoadingCloud = false;

                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAct.hideProgressDialog();
                                        lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                                    }
                                });
                            }
                        }
            });
        }

    }

    /**
     * Bit 1 shows the left button and bit 2 the right. With both, each takes half: aType 3 and
     * width 1080 gives two 540 px buttons, the right one at x = 540. y = 1 leaves room for the top
     * line.
     */
    private void setBtmViewType(int aType, float aBtnW, float aBtnH){
        boolean c1 = ((aType & 1) == 1);
        boolean c2 = ((aType & 2) == 2);

        LBtn.setVisibility((c1) ? View.VISIBLE : View.GONE);
        RBtn.setVisibility((c2) ? View.VISIBLE : View.GONE);

        float x2 = (c1 && c2) ? (aBtnW / 2) : 0;
        aBtnW = (c1 && c2) ? (aBtnW / 2) : aBtnW;

        lgUtil.setViewFLayout(0, 1, aBtnW, aBtnH, LBtn);
        lgUtil.setViewFLayout(x2, 1, aBtnW, aBtnH, RBtn);
    }

    /**
     * Returns at once while a load is running. A null device clears the grid and shows the empty
     * view. Otherwise paging restarts at page 1, and the query runs only when checkEmpty returns
     * true; if it returns false, the flag is cleared.
     */
    private void onLoadCloudFileList(lxIpc cloudIpc) {
        Log.d(TAG, "1111---11 will show error pwd..." + m_isLoadingCloud);
        if (m_isLoadingCloud) {
            return;
        }
        m_isLoadingCloud = true;
        if (cloudIpc == null) {
            GridAdp.setList(null);
            getItemCount();
            m_isLoadingCloud = false;
            return;
        }

        // 初始化当前query
        cloudIpc.mCloud.mQrFileInFo.mPage.reset();
        _curCloudPage = 1;
        if (cloudIpc != null && cloudIpc.mCloud.mQrFileInFo.mPage.checkEmpty()){  // 判断是否为空
            Log.d(TAG, "1111---22 will show error pwd...");
            onCloudQuryFileList(cloudIpc, _curCloudPage);
        }else{
            m_isLoadingCloud = false;
        }

        setBtmViewType(3, BtyViewW, BtyViewH);
    }
}
