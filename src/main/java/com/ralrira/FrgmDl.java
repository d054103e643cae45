/*
 * Shows one category of files (chosen by mAFTag) from either the device's SD card or the cloud
 * (IsCloud) as a paged list in which the user can select, delete, lock or unlock, queue for
 * download and open files. The host must set mAFTag, IsCloud, mIpc and the callbacks before the
 * view is created, because onCreateView reads them to pick the empty-view text and bottom buttons
 * and then asks mUpDataCbk to fill the list through setList. Row buttons and the bottom bar change
 * each item's download state or open a confirmation dialog whose commit does the work. The host
 * drives the download queue by calling onDlWaitItem and reports SD card progress through
 * onDlStateCbk, while cloud files go through the single DlRequest. Pull-to-refresh loads the next
 * page and arms a handler timeout that onCbkFinshRefresh cancels when data arrives.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.activity.ActivityCarPath;
import com.activity.ActivityDL;
import com.activity.ActivityHome;
import com.activity.ActivityLcPlay;
import com.adapter.DLItemAdapter;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.lgUtil;
import com.torsavik.ActPhoto;
import com.elveNia.lgRefreshListView;
import com.elveNia.lxDialog;
import com.elveNia.lxEmptyView;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxSetItem;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;

public class FrgmDl extends Fragment implements lgRefreshListView.Callback, lxDialog.Callback, lxSetItem.Callback, DLItemAdapter.Callback, lxHTextBtn.OnClick, AdapterView.OnItemClickListener{
    private static final String TAG = "FrgmDl";
    private Activity mAct = null;

    /**
     * Selects the cloud path over the SD card path for next-page loading, row download buttons and
     * onDlWaitItem.
     */
    public boolean IsCloud = false;
    /**
     * Category tag: it picks the empty-view text, which bottom buttons appear, what a row tap
     * opens and which list getNextPage and onDlStateCbk read. The value -1 falls through every
     * switch, giving the default empty text and no bottom-button setup.
     */
    public int mAFTag = -1;

    public lxIpc mIpc = null;
    public AlbumEvenCbk EvenCbk = null;
    public UpDataCbk mUpDataCbk = null;
    private FrameLayout MainView = null;
    private lxEmptyView EmptyView = null;
    private lgRefreshListView mRfListView = null;
    private DLItemAdapter mAdapter = null;

    private FrameLayout BtmView = null;
    private View TLine = null;
    private lxHTextBtn LBtn = null;
    private lxHTextBtn RBtn = null;

    public final static float TVHSl = 0.11F;//列表TV高度比例
    public final static float IndSl = 0.025F;//列表内边距比例
    private DisplayMetrics dmSize;//屏幕像素参数
    /**
     * One instance serves every cloud download from this fragment, so cancelling it stops whatever
     * cloud transfer is running.
     */
    private final HttpRequest DlRequest = new HttpRequest(); // 用户云文件下载
    //记录尺寸参数
    private float ofx = 0;
    private float lW = 0;
    /**
     * List height for the cloud case. Values below 1 mean it is unset, and onCreateView then takes
     * FrgmMainAlbum.CPagerH.
     */
    private float lH = 0;
    /**
     * Created with the fragment so the delayed hide and refresh-timeout messages can be posted and
     * removed from any lifecycle callback.
     */
    private MyHandler mHandler = new MyHandler(this);
    //MyHandler msg.what
    private static final int elgHiddenView = 0x301;// 隐藏VIEW
    private static final int elgRefreshTimeOut = 0x302;// 刷新超时
    //defined
    private static final int eDialogMsgDelFile = 0x101;
    private static final int eDialogMsgLockFile = 0x102;
    private static final int eDialogMsgULockFile = 0x103;
    //控件ID
    private static final int eDelBtn = 0x01;// 删除
    private static final int eDlBtn = 0x02;// 下载
    private lxDialog mDialog = lxDialog.getInstance();
    /**
     * Set before a delete, lock or unlock prompt opens, so the dialog commit knows which row was
     * tapped.
     */
    lxIpc.lxFItem CurClickitem = null;// 用于操作一个文件后，缓存
    /**
     * Result of the last getNextPage call: above 0 means a page request is pending, 0 means no
     * more pages, below 0 means failure. The refresh timeout picks its message from it.
     */
    int NextPageRet = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = getActivity();
    }

    /**
     * Binds the layout's views and sets up the two bottom buttons. Because it reads mAFTag to
     * choose the empty text, the tag must already be set: 1, 2, 3 and 4/5 each get their own
     * string, and any other value keeps HMsg_EmptyText.
     */
    private void findView(View view){
        if (view == null) return;
        MainView = (FrameLayout)view.findViewById(R.id.FrgmDlMainView);
        EmptyView = (lxEmptyView)view.findViewById(R.id.FrgmDlEmptyView);
        mRfListView = (lgRefreshListView)view.findViewById(R.id.FrgmDlRfListView);
            int EmptyRid = R.string.HMsg_EmptyText;
            switch (mAFTag){
                case 1:
                    EmptyRid = R.string.HMsg_EmptyRecText;
                    break;
                case 2:
                    EmptyRid = R.string.HMsg_EmptyLokText;
                    break;
                case 3:
                    EmptyRid = R.string.HMsg_EmptyPatText;
                    break;
                case 4:
                case 5:
                    EmptyRid = R.string.HMsg_EmptyImgText;
                    break;
            }
        EmptyView.set(R.mipmap.blank_photo_bg, getString(EmptyRid));
        BtmView = (FrameLayout)view.findViewById(R.id.FrgmDlBtmView);
        TLine = (View)view.findViewById(R.id.FrgmDlBtmTLine);
        LBtn = (lxHTextBtn) view.findViewById(R.id.FrgmDlBtmLBtn);
        RBtn = (lxHTextBtn) view.findViewById(R.id.FrgmDlBtmRBtn);

        int TextColor3 = lgUtil.getColor(mAct, R.color.TextColor3);
        int TextColorSel = lgUtil.getColor(mAct, R.color.TextColorSel);
        LBtn.Set(R.mipmap.icon_delete_def, R.mipmap.yun_icon_delete_pressed, getString(R.string.lxFrgmBotmView_Del), TextColor3, TextColorSel);
        RBtn.Set(R.mipmap.file_icon_enjoy_nor, R.mipmap.file_icon_enjoy_press, getString(R.string.lxFrgmBotmView_Dl), TextColor3, TextColorSel);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgm_dl, container, false);
        findView(view);

        // Sizes are fractions of screen height. With vH = 2000, a row height h is 220 and mm is
        // 50, so the list is inset 25 pixels on each side and is vW - 50 wide.
        dmSize = getResources().getDisplayMetrics();//屏幕像素参数
        float vW = dmSize.widthPixels;
        float vH = dmSize.heightPixels;
        float botH = ActivityHome.BotmViewH;
        float upDataListH = 0;
        if (lH < 1){
            lH = FrgmMainAlbum.CPagerH;
        }
        float h = (vH * TVHSl);
        float mm = (vH * IndSl);
        // List height: an ActivityDL host uses its fixed VPagerH. Otherwise, if
        // FrgmMainAlbum.VPagerH is still 0, the list gets vH - h (2000 - 220 = 1780); a cloud list
        // gets lH; any other list gets FrgmMainAlbum.VPagerH.
        if (mAct instanceof ActivityDL){
            upDataListH = ActivityDL.VPagerH; // ActivityDL 中使用全局的固定大小，不使用倍率
        }else{
            upDataListH = FrgmMainAlbum.VPagerH == 0 ? (vH - h) : IsCloud ? lH : FrgmMainAlbum.VPagerH;// 自身
        }
        // SdList
        mAdapter = new DLItemAdapter(mAct, mRfListView);
        mAdapter.Interface = this;
        lgUtil.setViewFLayout(mm/2, 0, vW - mm, upDataListH, EmptyView);
        lgUtil.setViewFLayout(mm/2, 0, vW - mm, upDataListH, mRfListView);
        Log.d(TAG, "upDataListH: kkkkkkkkkkkkk  1");
        ofx = mm/2;
        lW = vW - mm;
        mRfListView.ItemHasClickable = false;
        mRfListView.Interface = this;
        // The divider equals the side inset, so a 25-pixel inset gives 25-pixel gaps between rows.
        mRfListView.setDividerHeight((int)ofx);
        mRfListView.setOnItemClickListener(this);
        mRfListView.setAdapter(mAdapter);
        // BtmBtn
        lgUtil.setViewFLayout(0, upDataListH - botH, vW, botH, BtmView);
        lgUtil.setViewFLayout(0, 0, vW, 1, TLine);
        lgUtil.setViewFLayout(0,1,vW/2,botH, LBtn);
        lgUtil.setViewFLayout(vW/2, 1, vW/2,botH, RBtn);
        LBtn.Interface = this;
        RBtn.Interface = this;
        // Tags 1, 2, 4 and 5 get both Delete and Download, tag 3 gets only Delete, and other tags
        // keep the layout's default buttons.
        switch (mAFTag){
            case 1:
            case 2:
            case 4:
            case 5:
                setBtmViewType(eDelBtn | eDlBtn, vW, botH);
                break;
            case 3:
                setBtmViewType(eDelBtn, vW, botH);
                break;
            default:
                break;
        }
        // Asked only after mAdapter exists, so the host's reply through setList can fill the list
        // instead of hitting the null-adapter early return.
        if (mUpDataCbk != null){
            mUpDataCbk.onFrgmDlUpDataAllDlList(mIpc, FrgmDl.this);
        }
        return view;
    }
    /**
     * Resizes the list to height h, reusing the inset and width stored in onCreateView. It must
     * run after onCreateView, since it touches mRfListView.
     */
    public void upDataListH(float h){
        lH = h;
        lgUtil.setViewFLayout(ofx, 0, lW, h, mRfListView);
    }
    /**
     * Lays out the visible bottom buttons. Both visible: each is vW/2 wide and the right one
     * starts at vW/2. Only Delete (type 1): the left button spans vW and the right one is GONE.
     */
    private void setBtmViewType(int type, float vW, float botH){
        boolean HasLBtn = (type & eDelBtn) == eDelBtn;//有左边按钮
        boolean HasRBtn = (type & eDlBtn) == eDlBtn;//有右边按钮
        LBtn.setVisibility(HasLBtn ? View.VISIBLE : View.GONE);
        RBtn.setVisibility(HasRBtn ? View.VISIBLE : View.GONE);
        float rx = (HasLBtn && HasRBtn) ? vW / 2 : 0;
        float w = (HasLBtn && HasRBtn) ? vW / 2 : vW;
        lgUtil.setViewFLayout(0,1,w,botH, LBtn);
        lgUtil.setViewFLayout(rx, 1, w, botH, RBtn);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStop() {
        // Drops a pending refresh timeout so its message is not shown after the fragment stops.
        if (mHandler != null) mHandler.removeMessages(elgRefreshTimeOut);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        lgUtil.lgMsgCancel();
        // Stops SD card and cloud downloads still running when the fragment goes away.
        if (mIpc != null) mIpc.SdDlStop1();
        DlRequest.DownloadCancel();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment stops receiving refresh callbacks. The main view goes GONE 210 ms
        // later, and showing it again within that time removes the pending message so the view
        // never disappears.
        mRfListView.Interface = hidden ? null : this;
        if (hidden){//延迟隐藏主视图
            mHandler.sendEmptyMessageDelayed(elgHiddenView, 210);
        }else{
            mHandler.removeMessages(elgHiddenView);
            MainView.setVisibility(View.VISIBLE);
        }
    }
    //evnt
    @Override
    public void onDLItemAdapterClick(DLItemAdapter apt, int position, DLItemAdapter.BtnTy ty) {
        lxIpc.lxFItem fileItem = null;
        if ( apt != null) fileItem = (lxIpc.lxFItem) apt.getItem(position);
        if (fileItem == null) return;
        Log.i(TAG, "onDLItemAdapterClick: " + ty + "  " + fileItem.toString());
        if (mIpc == null) return;

        switch (ty){
            case LBtn://文件删除/加锁btn
                if (fileItem.getType() == 0 || fileItem.isCloud()){
                    CurClickitem = fileItem;
                    mDialog.showPrompt(mAct, this, eDialogMsgDelFile, getString(R.string.lgDPrompt_MakeSureDelFile));
                    return;
                }
                if (fileItem.getDlSate() == lxIpc.lxFItem.DlSt.Ing){
                    lgUtil.lgShowMsg(mAct, getString(R.string.DLItemApt_DlIng));
                    return;
                }
                CurClickitem = fileItem;
                if (fileItem.isLock()) {
                    mDialog.showPrompt(mAct, this, eDialogMsgULockFile, String.format(Locale.ENGLISH, getString(R.string.lgDPrompt_IsUnLockFile), fileItem.fName));
                }else{
                    mDialog.showPrompt(mAct, this, eDialogMsgLockFile, String.format(Locale.ENGLISH, getString(R.string.lgDPrompt_IsLockFile), fileItem.fName));
                }
                break;
            case RBtn://文件下载btn
                boolean IsUpDt = IsCloud ? onCloudFileDlBtn(mIpc, fileItem, position) : onSdCarFileDlBtn(mIpc, fileItem, position);
                if (IsUpDt){
                    mAdapter.updataRlvItem(fileItem, mRfListView);
                }
                break;
            default:
                break;
        }

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the paging list is handled. In edit mode a tap toggles the row's selection, and the
        // bottom buttons are enabled only while some row is selected.
        if (parent.getId() == R.id.FrgmDlRfListView){//带分页listView
                lxIpc.lxFItem fileItem = (lxIpc.lxFItem)parent.getAdapter().getItem(position);
                if (fileItem == null)return;
                if(mAdapter.isEdit()){
                    fileItem.IsSel = !fileItem.IsSel;
                    mAdapter.notifyDataSetChanged();
                    onSetBtmViewEnable(mAdapter.hasSel());
                }else{
                    // Tag 3 passes mIpc to the shared lxManager and opens ActivityCarPath with the
                    // item's download path, file id, offset and save path, whatever its download
                    // state.
                    if (mAFTag == 3){
                        Bundle bundle = new Bundle();
                        lxManager mManager = lxManager.getInstance();
                        mManager.mIpc = mIpc;
                        bundle.putString("eDlPathKey", fileItem.getDlPath());
                        bundle.putInt("eDlFidKey", fileItem.getSdCarDlFid());
                        bundle.putLong("eDlOfsetKey", fileItem.getOfset());
                        bundle.putString("eSavePathKey", fileItem.getSavePath());
                        lgUtil.GotoActivity(mAct, ActivityCarPath.class, bundle);
                    }else if (mAFTag == 5){
                        Bundle bundle = null;
                        try{
                            bundle = new Bundle();
                            bundle.putBoolean("eHasBtmBtnKey", false);
                            bundle.putString("eCurSelItem", fileItem.getDlPath());
                            bundle.putString("eSaveFolderKey", fileItem.getSaveFolder());
                            bundle.putSerializable("ePathListKey", mAdapter.getPathArray());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        lgUtil.GotoActivity(mAct, ActPhoto.class, bundle);
                    }else if (fileItem.getDlSate() == lxIpc.lxFItem.DlSt.Ed){
                        onDlListItemClick(fileItem);
                    }else{
                        lgUtil.lgShowMsg(mAct, fileItem.dlSteStr(mAct));
                    }
                }
        }
    }
    @Override
    public void onlgListViewRefresh() {//分页刷新
        Log.w(TAG, "onlgListViewRefresh: 刷新");
        NextPageRet = getNextPage(mIpc);//获取下一页
        mHandler.removeMessages(elgRefreshTimeOut);
        mHandler.sendEmptyMessageDelayed(elgRefreshTimeOut, NextPageRet > 0 ? 10 * 1000 : 500);
    }
    /**
     * Called when page data arrives; removing the timeout first keeps the timeout message from
     * appearing after a successful load.
     */
    public void onCbkFinshRefresh(){
        mHandler.removeMessages(elgRefreshTimeOut);
        if (mRfListView != null) mRfListView.FinishRefresh();
    }
    /**
     * Returns -1 when there is no ipc or list. Below the last page (for example page 2 of 5) a
     * cloud list asks mUpDataCbk, which also gives -1 when it is unset, and an SD list asks
     * GetSdDir for page curPage + 1 with 50 as the count argument. On the last page it returns 0.
     */
    public int getNextPage(lxIpc ipc){
        int nRet = -1;
        if (ipc == null) return nRet;
        lxIpc.lxFList mList = ipc.getlxFList(mAFTag);
        if (mList == null)return nRet;
        Log.d(TAG, "getNextPage: " + mList.curPage + "  " + mList.totPage + " " + mAFTag);
        if (mList.curPage < mList.totPage ){//未到最后一页
            if (IsCloud){//云文件
                nRet = (mUpDataCbk != null) ? mUpDataCbk.onFrgmGetNextPageList(mIpc, this) : nRet;
            }else{
                nRet = ipc.GetSdDir(mList.getType(), mList.curPage+1, 50);
            }
        }else{//无分页
            nRet = 0;
        }
        return nRet;
    }
    /**
     * Opens a downloaded item from its local save path: tags 1 and 2 play it as video, and tag 4
     * opens the photo viewer with only the already-downloaded paths.
     */
    private void onDlListItemClick(lxIpc.lxFItem fileItem){
        if (fileItem == null) return;
        Bundle bundle = null;
        switch (mAFTag){
            case 1:
            case 2:
                bundle = new Bundle();// 视频播放界面
                bundle.putString("eVideoPathKey", fileItem.getSavePath());
                lgUtil.GotoActivity(mAct, ActivityLcPlay.class, bundle);
                break;
            case 3:
                Log.e(TAG, "onDlListItemClick: 未实现");
                break;
            case 4:
                try{// 图片浏览
                    bundle = new Bundle();
                    bundle.putBoolean("eHasBtmBtnKey", false);
                    bundle.putString("eCurSelItem", fileItem.getSavePath());
                    bundle.putSerializable("ePathListKey", mAdapter.getDledPathArray());
                }catch (Exception e){
                    e.printStackTrace();
                }
                lgUtil.GotoActivity(mAct, ActPhoto.class, bundle);
                break;
            default:
                Log.i(TAG, "onDlListItemClick: " + mAFTag + " " + fileItem.toString());
                break;
        }
    }
    /**
     * Sizes from ActivityDL.VPagerH whatever the host is. In edit mode the list gives up botH to
     * the bottom bar: with VPagerH 1600, mm 50 and botH 150, the height goes from 1550 to 1400.
     * The buttons start disabled because nothing is selected yet.
     */
    public void setListEdit(boolean Edit){
        float vW = dmSize.widthPixels;
        float mm = (dmSize.heightPixels * IndSl);
        float upDataListH = ActivityDL.VPagerH - mm;
        float botH = ActivityHome.BotmViewH;
        lgUtil.setViewFLayout(mm/2, mm/2, vW - mm, Edit ? (upDataListH - botH) : upDataListH, mRfListView);
        BtmView.setVisibility(Edit ? View.VISIBLE : View.GONE);
        mAdapter.setEdit(Edit);
        onSetBtmViewEnable(false);
    }
    /**
     * Besides counting rows, it shows the empty view when the count is 0 and hides it otherwise.
     */
    public int getItemCount(){
        int nCnt = mAdapter != null ? mAdapter.getCount() : 0;
        if (EmptyView != null) EmptyView.setVisibility(nCnt > 0 ? View.GONE : View.VISIBLE);
        return nCnt;
    }
    public void resetDlState(){
        if (mAdapter != null) mAdapter.resetDlState();
    }
    public boolean isEdit(){
        return mAdapter != null && mAdapter.isEdit();
    }
    public void setList(lxIpc.lxFList mList){
        if (mAdapter == null){
            Log.e(TAG, "UpDataAllDlList:["+ mAFTag +"] mAdapter == NULL;");
            return;
        }
        mAdapter.clean();
        if (mList != null) mAdapter.setList(mList.mList);
        Log.d(TAG, "setList: 刷新");
        mAdapter.notifyDataSetChanged();
    }
    public boolean setAllSel(int nSel){
        return mAdapter != null && mAdapter.setAllSel(nSel);
    }
    public boolean hasNotSel(){
        return mAdapter != null && mAdapter.hasNotSel();
    }
    /**
     * True when there is no adapter, so callers only hold back while the list is in edit mode.
     */
    public boolean IsContiue(){//是否可以自动下载
        return mAdapter == null || !mAdapter.isEdit();
    }
    public boolean setEdit(int nEdit){//设置编辑格式
        return mAdapter != null && mAdapter.setEdit(nEdit);
    }
    public boolean hasDling(){//是否有下载中的文件
        return  mAdapter != null && mAdapter.getDlIng() != null;
    }
    public void notifyDataSetChanged(){
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }
    /**
     * Besides enabling the bottom buttons, it forwards the selection state to an ActivityDL host
     * and to mUpDataCbk, so both can update their own controls.
     */
    public void onSetBtmViewEnable(boolean Enable){
        Log.i(TAG, "onSetBtmViewEnable: "+ mAFTag + "  enable:" + Enable);
        if (LBtn != null) LBtn.setEnableTouch(Enable);
        if (RBtn != null) RBtn.setEnableTouch(Enable);

        if (mAct instanceof ActivityDL) {
            ((ActivityDL)mAct).onFrgmOnSelItem(mIpc, Enable);
        }
        if (mUpDataCbk != null){
            mUpDataCbk.onFrgmOnSelItem(mIpc, Enable);
        }
    }
    @Override
    public void lxHTextBtnOnClick(lxHTextBtn btn) {
        if (btn == null) return;
        Log.i(TAG, "sss lxHTextBtnOnClick: " + mAFTag + "  " + btn.GetText());
        if (btn == LBtn){
            onDelete();
        }else if (btn == RBtn){
            onListDl();
        }
    }

    /**
     * Confirmation only; the selected rows are deleted in onlxDialogCommit.
     */
    public void onDelete(){
        mDialog.showPrompt(mAct, this, eDialogMsgDelFile, getString(R.string.lgDPrompt_MakeSureDelFile));
    }
    /**
     * Refuses with the card-state text unless mHeart.TfState is 1. Otherwise it marks the selected
     * rows for download, leaves edit mode and asks EvenCbk to re-enable the edit control. The
     * host's onDlWaitItem calls then start the transfers.
     */
    public void onListDl(){
        if (mIpc.mHeart.TfState != 1){
            lgUtil.lgShowMsg(mAct, mIpc.mHeart.getTfStateStr(mAct));
            return;
        }
        if (mAdapter != null){
            mAdapter.setSelDlState();// 选中item 执行下载
            mAdapter.setEdit(false);
        }
        if(EvenCbk != null) EvenCbk.onSetListEditEnable(true);
    }
    /**
     * Toggles one cloud item: Null goes to Wait, Wait back to Null, and Ing is cancelled through
     * DlRequest and set to Null. Ed is unchanged. Returns true when the row must be redrawn.
     */
    private boolean onCloudFileDlBtn(lxIpc ipc, lxIpc.lxFItem fileItem, int position){
        boolean nRet = false;
        switch (fileItem.getDlSate()){
            case Null://  下载
                Log.i(TAG, "onDLItemAdapterClick: 下载：" + fileItem.fPath + fileItem.fName);
                fileItem.setDlSate(lxIpc.lxFItem.DlSt.Wait);
                nRet = true;
                break;
            case Wait://  取消等待
                fileItem.setDlSate(lxIpc.lxFItem.DlSt.Null);
                nRet = true;
                break;
            case Ing://  取消下载
                // DlRequest is shared, so this cancels whatever cloud download is running, which is
                // the single Ing item.
                DlRequest.DownloadCancel();// 取消下载
                fileItem.setDlSate(lxIpc.lxFItem.DlSt.Null);
                nRet = true;
                Log.i(TAG, "onFileDlBtn: 1");
                break;
            default:
                Log.e(TAG, "onFileDlBtn: DlSte:" + fileItem.getDlSate());
                break;
            case Ed:
                break;
        }
        return nRet;
    }
    /**
     * SD card counterpart of the cloud toggle. Queuing from Null needs TfState 1. Cancelling an
     * Ing item counts as done only when SdDlStop returns an id above 0; otherwise the state stays
     * Ing and a failure message is shown.
     */
    private boolean onSdCarFileDlBtn(lxIpc ipc , lxIpc.lxFItem fileItem, int position){
        boolean nRet = false;
        if (ipc == null || fileItem == null) return nRet;
        Log.i(TAG, "onFileDlBtn: " + fileItem.toString());
        switch (fileItem.getDlSate()){
            case Null://  下载
                if (ipc.mHeart.TfState != 1){
                    lgUtil.lgShowMsg(mAct, mIpc.mHeart.getTfStateStr(mAct));
                    return nRet;
                }
                fileItem.setDlSate(lxIpc.lxFItem.DlSt.Wait);
                nRet = true;
                break;
            case Wait://  取消等待
                fileItem.setDlSate(lxIpc.lxFItem.DlSt.Null);
                nRet = true;
                break;
            case Ing://  取消下载
                int nId = ipc.SdDlStop(fileItem.getDlPath());
                if (nId > 0){
                    fileItem.setDlSate(lxIpc.lxFItem.DlSt.Null);
                    nRet = true;
                }else{
                    lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Fail));
                }
                break;
            case Ed:
                break;
            default:
                Log.e(TAG, "onFileDlBtn: DlSte:" + fileItem.getDlSate());
                break;
        }
        return nRet;
    }
    /**
     * Starts one waiting item and returns true only if that item is now Ing. A cloud item is
     * marked Ing before the request starts. An SD start that returns 0 or less leaves the state
     * untouched, so the method returns false.
     */
    public boolean onDlWaitItem(){
        if (mAdapter == null) return false;
        lxIpc.lxFItem fileItem = mAdapter.getDlWait();
        if(fileItem != null){
            if (IsCloud){//云文件
                fileItem.setDlSate(lxIpc.lxFItem.DlSt.Ing);
                DlRequest.Download(fileItem.fPath + fileItem.fName, fileItem.getSavePath(), fileItem, new HttpRequest.DownloadCbk() {
                    @Override
                    public void onHttpDownloadCbk(Object tag, int state, double Sl) {
                        // The tag is the item passed to Download, so each progress event updates
                        // its own row even if fileItem is reused.
                        if (tag instanceof lxIpc.lxFItem){
                            lxIpc.lxFItem item = (lxIpc.lxFItem)tag;
                            // State 0 is progress with Sl as the fraction received: fSize
                            // 1,000,000 and Sl 0.25 give RecvLen 250,000. State 1 marks the item
                            // done, and any other state resets it to Null.
                            if(state == 0) {
                                item.setDlSate(lxIpc.lxFItem.DlSt.Ing);
                                item.RecvLen = (int) (item.fSize * Sl);
                                Log.i(TAG, String.format(Locale.ENGLISH, "下载:%4.1f  %s", Sl, item.toString()));
                            }else if(state == 1) {// 下载完毕
                                item.setDlSate(lxIpc.lxFItem.DlSt.Ed);
                            }else {
                                item.setDlSate(lxIpc.lxFItem.DlSt.Null);
                            }
                            // The download callback is not assumed to be on the UI thread, so the
                            // toast and row redraw are posted there and skipped once the fragment
                            // is no longer added.
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdded()) return;
                                    // state -1 shows the disconnect text and -2 the cancel text;
                                    // any other non-0, non-1 value just resets the item to Null
                                    // without a message.
                                    if (state == -1){
                                        lgUtil.lgShowMsg(mAct, getString(R.string.SetUpWiFi_DisConnect));
                                    }else if (state == -2){
                                        lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_DlCancel));
                                    }
                                    mAdapter.updataRlvItem(fileItem, mRfListView);
                                }
                            });
                        }

                    }
                });
            }else{
                if (mIpc != null) {
                    // On success the received length restarts at 0, so the row's progress begins
                    // from empty.
                    int nRet = mIpc.SdDlStart(fileItem, fileItem.getSavePath()); // 开始下载
                    if (nRet > 0) {
                        fileItem.setDlSate(lxIpc.lxFItem.DlSt.Ing);
                        fileItem.RecvLen = 0;
                    }else {
                        lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Fail));
                    }
                    Log.i(TAG, "onFileDlBtn: 0 ret:" + nRet + "  " + fileItem.toString());

                }
            }
        }
        return (fileItem != null && fileItem.getDlSate() == lxIpc.lxFItem.DlSt.Ing);
    }

    /**
     * Handles SD card download reports. It finds the row by file id, reloads the adapter from
     * ipc's list for this tag and redraws that row. PkgType -1 shows the cancel text. Otherwise
     * any state other than 0 or 1 is logged with its error info and shown as a timeout, but only
     * when nTag matches this fragment's tag.
     */
    public void onDlStateCbk(lxIpc ipc,int State, lxIpc.lxDlState DlState, int nTag){
        lxIpc.lxFItem xFItem = (mAdapter == null || DlState == null) ? null : mAdapter.getDlAtFid(DlState.FId);
        if (xFItem == null) return;
        Log.i(TAG, "onDlStateCbk: "+"State:" + State + "    DlState:" + (DlState == null ? "null" : DlState.toString()));
        lxIpc.lxFList mList = ipc.getlxFList(mAFTag);
        if (mList != null) mAdapter.setList(mList.mList);
        mAdapter.updataRlvItem(xFItem, mRfListView);
        if (DlState.PkgType == -1){
            lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_DlCancel));
        }else{
            if (State != 0 && State != 1 && mAFTag == nTag) {
                Log.w(TAG, String.format(Locale.ENGLISH,"onDlStateCbk: 0x%08x %s", State, lxIpc.GetEidInFo(State)));
                lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_DlTimeOut));
            }
        }
    }

    @Override
    public void onlxSetItemCallback(lxSetItem mItem) {

    }
    @Override
    public void onlxDialogCommit(int msgId) {
        switch (msgId){
            case eDialogMsgDelFile:
                if (mAdapter != null){
                    // Deletes the selected items (outside edit mode the row whose Delete was tapped),
                    // then leaves edit mode.
                    if (!mAdapter.isEdit() && CurClickitem != null) CurClickitem.IsSel = true;
                    mAdapter.delSelItem(mIpc, mAFTag, IsCloud);
                    mAdapter.setEdit(false);
                }
                if (EvenCbk != null) EvenCbk.onSetListEditEnable(true);
                break;
            case eDialogMsgLockFile:
                if (CurClickitem != null && CurClickitem.getDlSate() == lxIpc.lxFItem.DlSt.Ing){
                    lgUtil.lgShowMsg(mAct, getString(R.string.DLItemApt_DlIng));
                    return;
                }
                if (mAdapter != null && CurClickitem != null){
                    Log.d(TAG, "加锁: " + CurClickitem.toString());
                    CurClickitem.IsSel =true;
                    mAdapter.setLockFile(mIpc, true);
                }
                break;
            case eDialogMsgULockFile:
                if (CurClickitem != null && CurClickitem.getDlSate() == lxIpc.lxFItem.DlSt.Ing){
                    lgUtil.lgShowMsg(mAct, getString(R.string.DLItemApt_DlIng));
                    return;
                }
                if (mAdapter != null && CurClickitem != null){
                    Log.d(TAG, "解锁: " + CurClickitem.toString());
                    CurClickitem.IsSel =true;
                    mAdapter.setLockFile(mIpc, false);
                }
                break;
            default:
                break;
        }
        mDialog.close();
    }
    @Override
    public void onlxDialogTimeOut(int msgId) {

    }
    @Override
    public void onlxDialotChose(int msgId, Map.Entry<String, Integer> Item) {

    }
    @Override
    public void onlxDialogDismiss(int msgId) {

    }
    @Override
    public void onlxDialogCancel(int msgId) {

    }

    /**
     * Host hooks: fill the whole list (the host answers through setList), report whether anything
     * is selected, and load the next cloud page. That last one returns the same above 0, 0 or
     * below 0 codes getNextPage stores in NextPageRet.
     */
    public interface UpDataCbk{
        void onFrgmDlUpDataAllDlList(lxIpc ipc, Fragment mFrgm);
        void onFrgmOnSelItem(lxIpc Ipc, boolean Enable);
        int onFrgmGetNextPageList(lxIpc mIpc, Fragment mFrgm);
    }
    /**
     * Holds the fragment only weakly, so delayed messages queued here do not keep a destroyed
     * fragment alive; a message arriving after collection is ignored.
     */
    private static class MyHandler extends Handler {
        private static final String BundleBufKey = "lxBuf[]";
        private WeakReference<FrgmDl> FrgmObj = null;

        private MyHandler(FrgmDl mObj){
            FrgmObj = new WeakReference<>(mObj);
        }

        /**
         * Builds a message with an optional byte buffer stored in its bundle under BundleBufKey;
         * an empty or null buffer still gets an empty bundle.
         */
        public void lxSendMessage(int msg, int arg1, int arg2, Object obj, byte mBuf[]){
            Message mMsg = new Message();
            mMsg.what = msg;
            mMsg.arg1 = arg1;
            mMsg.arg2 = arg2;
            mMsg.obj = obj;
            if(mBuf != null && mBuf.length > 0){
                Bundle bundle = new Bundle();
                bundle.putByteArray(BundleBufKey, mBuf);
                mMsg.setData(bundle);
            }else{
                mMsg.setData(new Bundle());
            }
            sendMessage(mMsg);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FrgmDl mFrgm = FrgmObj.get();
            if(mFrgm != null && msg != null) {
                Log.d(TAG, "handleMessage: 是否主线程:" + (Looper.myLooper() == Looper.getMainLooper() ? 1 : 0) + "   msg.what:" +msg.what);
                byte [] buf = null;
                Bundle bundle = msg.getData();
                if (bundle != null){
                    buf = bundle.getByteArray(BundleBufKey);
                }
                // elgHiddenView completes the delayed hide from onHiddenChanged. elgRefreshTimeOut
                // ends the refresh spinner and maps NextPageRet to a message: above 0 is a
                // connection timeout, below 0 a failure, 0 "no more".
                switch (msg.what){
                    case elgHiddenView:
                        mFrgm.MainView.setVisibility(View.GONE);
                        break;
                    case elgRefreshTimeOut:
                        if (mFrgm.mRfListView != null) mFrgm.mRfListView.FinishRefresh();
                        Log.d(TAG, "handleMessage xxh: " + mFrgm.NextPageRet);
                        lgUtil.lgShowMsg(mFrgm.mAct, mFrgm.getString(mFrgm.NextPageRet > 0 ? R.string.ShowMsg_CntTimeOut : mFrgm.NextPageRet < 0 ? R.string.ShowMsg_Fail : R.string.ShowMsg_NoMore ));
                        break;
                }
            }
        }
    }
}
