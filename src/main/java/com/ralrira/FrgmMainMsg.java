/*
 * Shows the current device's cloud messages in a pull-to-refresh ListView and adds an edit mode
 * for selecting and deleting several messages at once. The host activity and the layout depend on
 * lgUtil.g_current_oem: under g_oem_eyecar the fragment registers with ActivityHome and shows a
 * device-switch title, and otherwise it registers with ActivityMessageList. Every load goes
 * through onCloudQuryFileList, which first checks the stored cloud password over HTTP and then
 * queries messages. It stores them in the device database and refills the adapter from that
 * database on the UI thread. A password mismatch opens an input dialog whose commit saves an MD5D
 * hash and reloads; deletion goes through a prompt dialog and a server call before the adapter
 * drops the selected items.
 */
package com.ralrira;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.ActMsg;
import com.activity.ActivityHome;
import com.activity.moreAct.ActivityMessageList;
import com.adapter.MsgListAdapter;
import com.wellebex.mykj.R;
import com.king.view.superswiperefreshlayout.SuperSwipeRefreshLayout;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.MD5Util;
import com.lgUtil.lgUtil;
import com.elveNia.lgInputView;
import com.elveNia.lgRefreshListView;
import com.elveNia.lxDialog;
import com.elveNia.lxEmptyView;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxTopView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FrgmMainMsg
        extends LuBasicFragment
        implements ActivityMessageList.onBackCbk,
        lxDialog.Callback,
        lxHTextBtn.OnClick,
        lgRefreshListView.Callback,
        AdapterView.OnItemClickListener,
        lxTopView.Callback,
        ActivityHome.onBackCbk{
    private static final String TAG = "FrgmMainMsg";
    /**
     * Written by the g_oem_eyecar branch of layoutSubviews as ActivityHome.FrgmViewH minus the
     * title bar and status bar heights. Because it is static, every instance shares the last
     * value.
     */
    public static float VPagerH;
    /**
     * Invoked without a null check when the left top button is pressed outside edit mode in the
     * non-eyecar build, so setAlbumFrgmBackCallBack must have been called before then.
     */
    FrgmMainMsgCallBack callBack;
    public void setAlbumFrgmBackCallBack(FrgmMainMsgCallBack CallBack){
        this.callBack = CallBack;
    }
    private Activity mAct = null;
    private FrameLayout     MainView = null;
    private lxTopView       TopView = null;
    private FrameLayout     TitleView = null;
    private TextView  mSwitchDevBtn = null;
    private ImageView mSwitchPtImg = null;
    private FrameLayout BotyView = null;
    private lxHTextBtn  DelBtn = null;
    private lxEmptyView EmptyView = null;
    private ListView    mMsgListView = null;
    private MsgListAdapter mMsgApt = null;
    private ProgressDialog hudDialog = null;
    private SuperSwipeRefreshLayout mSwipeRefreshLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The casts require the host to be ActivityHome under g_oem_eyecar and ActivityMessageList
        // otherwise; any other host throws ClassCastException. Setting Interfadce lets the host
        // forward back presses to onBackPressed.
        mAct = getActivity();
        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            if (mAct != null) ((ActivityHome)mAct).Interfadce = this;
        } else {
            if (mAct != null) ((ActivityMessageList)mAct).Interfadce = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View       view = inflater.inflate(R.layout.frgm_main_msg, container, false);
        mSwipeRefreshLayout = (SuperSwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is wired only when a current device exists; without one the layout is
        // disabled here and lgFindMyMsgView also skips the initial load.
        if(ActivityHome.CurIpc!=null){
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_blue_bright, R.color.colorPrimaryDark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
            addListeners();
        }else {
            mSwipeRefreshLayout.setEnabled(false);
        }
        mSwitchDevBtn = (TextView) view.findViewById(R.id.FrgmAlbumSwitchDevBtn);
        mSwitchDevBtn.setOnClickListener(topBtnClickListener);
        TitleView = (FrameLayout) view.findViewById(R.id.FrgmMsgTitleView);
        if (lgUtil.g_current_oem != lgUtil.g_oem_eyecar) TitleView.setVisibility(View.GONE);
        mSwitchPtImg = (ImageView) view.findViewById(R.id.FrgmMsgSwitchDevPtImg);
        MainView = (FrameLayout) view.findViewById(R.id.FrgmMainView);
        TopView  = (lxTopView)   view.findViewById(R.id.FrgmMsgTopView);
        BotyView = (FrameLayout) view.findViewById(R.id.FrgmMsgBotyView);
        DelBtn   = (lxHTextBtn)  view.findViewById(R.id.FrgmMsgDelBtn);
        int TColor       = lgUtil.getColor(mAct, R.color.TextColor3);
        int SelTextColor = lgUtil.getColor(mAct, R.color.TextColorSel);
        DelBtn.Set(R.mipmap.icon_delete_def, R.mipmap.yun_icon_delete_pressed, getString(R.string.lxFrgmBotmView_Del), TColor, SelTextColor);
        DelBtn.Interface = this;

        TopView.setTitle(getString(R.string.ActMain_TitleMsg));
        TopView.setRightImage(R.mipmap.playback_edit);
        TopView.Interface = this;
        // lgFindMyMsgView must run before layoutSubviews, because layoutSubviews sizes EmptyView
        // and mMsgListView and, in the non-eyecar branch, reads mMsgApt.IsEdit().
        setTopViewBtnType(false);
        lgFindMyMsgView(view);  // 寻找 消息显示视图
        layoutSubviews();
        return view;
    }

    /**
     * A pull from the top reloads from message id 1 with load type 2. A pull from the bottom
     * passes the smallest loaded id with type 1, reading ActivityHome.CurIpc.mCloud without a null
     * check.
     */
    public void addListeners() {//刷新监听事件
        mSwipeRefreshLayout.setOnRefreshListener(new SuperSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SuperSwipeRefreshLayout.Direction direction) {
                if (direction == SuperSwipeRefreshLayout.Direction.TOP) {
                    showProgressDialog(R.string.ShowMsg_Loading);
                    onCloudQuryFileList(ActivityHome.CurIpc, 1, 2);
                }
                // 上拉加载
                else if (direction == SuperSwipeRefreshLayout.Direction.BOTTOM) {
                    showProgressDialog(R.string.ShowMsg_Loading);
                    lxIpc.Cloud.qrMsgInFo mQrMsgInFo =  ActivityHome.CurIpc.mCloud.mQrMsgInFo;
                    onCloudQuryFileList(ActivityHome.CurIpc, mQrMsgInFo.getMinMsgId(), 1);

                }
            }
        });
    }

    /**
     * Computes absolute pixel frames for every child view. On notch screens the status bar height
     * is added to the screen height. Example for the g_oem_eyecar branch: ScreenH 2000, barH 80
     * and ScreenW 1080 give di_TopViewH 220, tbH 140, tbW 1080 − 420 = 660 and tiH 70.
     */
    private void layoutSubviews() {
        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            boolean isNotchScreen = lgUtil.isNotchScreen(mAct);
            float barH = lgUtil.getBarHeight(mAct);
            float ScreenW = dm.widthPixels;
            float ScreenH = dm.heightPixels + (isNotchScreen ? barH : 0);
            float di_TopViewH = ScreenH * TVHSl;
            float di_ItemP    = ScreenH * IndSl;
            float tbH = di_TopViewH - barH;
            mTbH = tbH;
            // 上 工具栏 设置
            float tbW = (ScreenW - (tbH * 3));
            mTbW = tbW;
            float tiH = (tbH * 0.5F);
            mTiH = tiH;
            lgUtil.setViewFLayout(0, 0, ScreenW, di_TopViewH, TopView);
            lgUtil.setViewFLayout(mTbH, barH, mTbW, mTbH, TitleView);
            lgUtil.setViewFLayout(tbW - tiH, ((tbH - tiH) / 2), tiH, tiH, mSwitchPtImg);
            lgUtil.setViewFLayout(0, 0, tbW, tbH, mSwitchDevBtn);
            setSwitchDevBtnText(ActivityHome.CurIpc);
            mSwitchDevBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mTbH / 3));
            mSwitchDevBtn.setPadding(0, 0, (int) mTiH, 0);

            // The body begins under the title row and the status bar. With FrgmViewH 1800 and the
            // numbers above, VPagerH is 1800 − 220 = 1580.
            VPagerH = (ActivityHome.FrgmViewH - (mTbH + barH));
            lgUtil.setViewFLayout(0, (mTbH + barH), ScreenW, VPagerH, BotyView);
            lgUtil.setViewFLayout(0, 0, ScreenW, VPagerH, EmptyView);
            lgUtil.setViewFLayout((di_ItemP / 2), 0, ScreenW - di_ItemP, VPagerH, mMsgListView);

            // Sets the refresh listener again in this build, replacing the one that onCreateView
            // may already have set.
            addListeners();//刷新监听事件

            float BmH = ActivityHome.BotmViewH;
            float BmW = ScreenW;
            float BmX = 0;
            // Puts the delete button directly below the body, at tbH + barH + VPagerH.
            float BmY = ((mTbH + barH) + VPagerH);
            BotyViewW = ScreenW;
            BotyViewH = BmH;
            lgUtil.setViewFLayout(BmX, BmY, BmW, BmH, DelBtn);

            // 设置 EmptyView 属性
            EmptyView.set(R.mipmap.blank_new_bg, getString(R.string.HMsg_EmptyMsgText));
            mMsgListView.setDividerHeight((int) (di_ItemP / 2));

        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            boolean isNotchScreen = lgUtil.isNotchScreen(mAct);
            float barH = lgUtil.getBarHeight(mAct);
            float ScreenW = dm.widthPixels;
            float ScreenH = dm.heightPixels + (isNotchScreen ? barH : 0);
            // The bottom strip for the delete button takes height only in edit mode, so the list
            // shrinks to make room for it; setListEditMode calls this method again for that
            // reason. Example: ScreenH 2000 with a 150 px strip gives ViewH 2000 − 220 − 150 =
            // 1630 and BmY 1850.
            float BmH = (mMsgApt.IsEdit() ? ActivityMessageList.BotmViewH : 0);
            float di_TopViewH = ScreenH * TVHSl;
            float ViewH = ScreenH - di_TopViewH - BmH;
            float BmX = 0;
            float BmY = ScreenH - BmH;
            float BmW = ScreenW;
            lgUtil.setViewFLayout(BmX, BmY, BmW, BmH, DelBtn);
            lgUtil.setViewFLayout(0, 0, ScreenW, di_TopViewH, TopView);
            lgUtil.setViewFLayout(0, di_TopViewH, ScreenW, ViewH, BotyView);
            float EmptyViewW = Math.min(500F, (ScreenW * 0.45F));
            lgUtil.setViewFLayout(0, 0, ScreenW, ViewH, EmptyView);
            float ListViewMaxW = Math.min(700F, (ScreenW * 0.8F));
            // The item gap is 2.5% of the screen height, for example 50 px at 2000. The list is
            // inset by that amount on both sides (width 1080 − 100 = 980), and dividers get half
            // of it (25 px).
            float ItemP = ScreenH * IndSl;
            float MarginLR = ItemP;
            float ItemWM = ScreenW - ItemP * 2;
            lgUtil.setViewFLayout(MarginLR, 0, ItemWM, ViewH, mMsgListView);

            // 设置 EmptyView 属性
            EmptyView.set(R.mipmap.blank_new_bg, getString(R.string.HMsg_EmptyMsgText));
            mMsgListView.setDividerHeight((int) (ItemP / 2));
        }
    }

    private float BotyViewW = 0;
    private float BotyViewH = 0;

    private void lgFindMyMsgView(View view) {
        EmptyView = (lxEmptyView) view.findViewById(R.id.FrgmMsgEmptyView);
        mMsgListView = (ListView) view.findViewById(R.id.FrgmMsgListView);
        mMsgListView.setOnItemClickListener(this);
        mMsgApt = new MsgListAdapter(mAct);

        mMsgListView.setAdapter(mMsgApt);
        // With no current device, the adapter stays empty and no network request is made.
        if (ActivityHome.CurIpc == null) {
            return;
        }
        showProgressDialog(R.string.ShowMsg_Loading);
        this.onCloudQuryFileList(ActivityHome.CurIpc, 1, 3);
    }

    /**
     * Creates a single spinner dialog on first use and reuses it afterwards. If it is already
     * showing, the new message is not applied. It is non-cancelable, so it stays up until
     * hideProgressDialog runs.
     */
    public void showProgressDialog(int resid) {
        if (hudDialog == null) {
            hudDialog = new ProgressDialog(mAct);
            hudDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (!hudDialog.isShowing()) {
            hudDialog.setMessage(getString(resid));
            hudDialog.setCancelable(false);
            hudDialog.show();
        }
    }

    public void hideProgressDialog() {
        Log.d("FrgmMainMsg", ".............22");
        if (hudDialog != null && hudDialog.isShowing()) {
            Log.d("FrgmMainMsg", ".............33");
            hudDialog.dismiss();
        }
    }

    /**
     * msgid and SQ go unchanged to queryMsgAtHtml with a page size of 100. The callers pass (1,3)
     * for the first load, (1,2) for a full reload, (max id,2) for the next page and (min id,1) for
     * older messages. The password check uses ActivityHome.CurIpc, while the query uses the ipc
     * argument.
     */
    private void onCloudQuryFileList(lxIpc ipc, long msgid, int SQ) {
        if (ipc == null) return;
        Log.d("FrgmMainMsg", "onPageSelected: 云下载： msgid:" + msgid + " loadType:" + SQ + " ("+ipc.mCloud.mQrFileInFo.mPage.curPage+"/"+ipc.mCloud.mQrFileInFo.mPage.totalPage +")");
        // Stops the swipe spinner immediately; from here on the progress dialog is the only busy
        // indicator.
        if (mSwipeRefreshLayout !=null)mSwipeRefreshLayout.setRefreshing(false);

        long t1 = System.currentTimeMillis();
        // 查询云密码是否正确
        lxIpc.Cloud.getCloudPasswordByIMEI(
                ActivityHome.CurIpc.getIMEI(),
                ActivityHome.CurIpc.getServerAddr(),
                new HttpRequest.RequestCbk() {
                    @Override
                    public void onHttpRequestCbk(Object vc, String Result) {
                        try {
                            // A response without retCode or data throws JSONException, which is
                            // handled below like a network failure.
                            JSONObject json = new JSONObject(Result);
                            int retCode   = json.getInt("retCode");
                            String GetPwd = json.getString("data");
                            // The password from the server is compared with the locally stored
                            // one. Any nonzero retCode or any mismatch stops loading and asks for
                            // the password again.
                            if (retCode != 0 || !GetPwd.equals(ActivityHome.CurIpc.getPwd())) {
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setListEditEnable();
                                        hideProgressDialog();
                                        // 弹出框

                                        List<lxDialog.IptInFo> params = new ArrayList<lxDialog.IptInFo>();
                                        params.add(new lxDialog.IptInFo(lgInputView.Type.PASW, getString(R.string.lgDIptHint_PlsReIptPwd)));
                                        // The eDialogCloudPwdError id routes the dialog's commit
                                        // to the password branch of onlxDialogCommit.
                                        mDialog.showIpt(mAct, FrgmMainMsg.this, eDialogCloudPwdError , getString(R.string.lgDTitle_LoginPwdError), false, params);
                                    }
                                });
                                return;
                            }
                            // 网络
                            lxIpc.Cloud.queryMsgAtHtml(ipc, msgid, SQ, 100, new HttpRequest.RequestCbk() {
                                @Override
                                public void onHttpRequestCbk(Object vc, String Result) {
                                    // The result is handled only when the callback's vc is an
                                    // lxIpc; the inner lambda variable shadows the outer ipc.
                                    if (vc instanceof lxIpc) {
                                        lxIpc ipc = (lxIpc) vc;
                                        ipc.mCloud.mQrMsgInFo.init(Result);
                                        // A full page of 100 means more messages may exist. This
                                        // enables pulls in both directions so a bottom pull can
                                        // fetch older ones; fewer than 100 restricts pulls to the
                                        // top.
                                        boolean bHasMore = ipc.mCloud.mQrMsgInFo.MsgList.size() >= 100;

                                        // Insertion happens on the callback's thread, before
                                        // switching to the UI thread. The adapter is then refilled
                                        // with QueryAll, so the list shows every stored message
                                        // and not only this page.
                                        if (ipc.mlgDb != null) ipc.mlgDb.Insert(ipc.mCloud.mQrMsgInFo.MsgList);
                                        mAct.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // A nonzero retCode shows the server message, but
                                                // the list is still refilled from the database.
                                                if (ipc.mCloud.mQrMsgInFo.retCode != 0) {
                                                    lgUtil.lgShowMsg(mAct, ipc.mCloud.mQrMsgInFo.message);
                                                }

                                                if (mMsgApt != null) {

                                                    if (ipc.mlgDb != null) mMsgApt.setList(ipc.mlgDb.QueryAll());
                                                    Log.d(TAG, "请求结束: " + mMsgApt.getCount());

                                                }
                                                setListEditEnable();
                                                hideProgressDialog();
                                                if (bHasMore) {
                                                    mSwipeRefreshLayout.setDirection(SuperSwipeRefreshLayout.Direction.BOTH);
                                                }
                                                else {
                                                    mSwipeRefreshLayout.setDirection(SuperSwipeRefreshLayout.Direction.TOP);
                                                }

                                            }
                                        });
                                    }
                                }
                            });
                        } catch (Exception ee) {
                            Log.d("FrgmMainMsg", "network error");
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setListEditEnable();
                                    hideProgressDialog();
                                    lgUtil.lgShowMsg(getContext(), getString(R.string.lu_net_error));
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Dismisses the fragment's spinner before detaching, since the dialog was created with the
        // activity as its context.
        hideProgressDialog();
        super.onDetach();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clears the top bar's listener while the fragment is hidden, so its button clicks do not
        // reach this fragment.
        TopView.Interface = (hidden ? null : this);


    }

    @Override
    public boolean onBackPressed() {
        if (mMsgApt != null && mMsgApt.IsEdit()) {
            setListEditMode(false);
            return false;
        }
        return true;
    }

    /**
     * These ids tell the two dialogs apart in the shared lxDialog callbacks. mDialog is the shared
     * instance returned by lxDialog.getInstance().
     */
    private static final int eDialogMsgDel = 101;
    private static final int eDialogCloudPwdError = 102;
    /**
     * The field has the same name as its type. getListSelItemSelInFo resets and returns this one
     * instance on every call.
     */
    ListSelInFo ListSelInFo = new ListSelInFo();
    /**
     * Mirrors the top bar's mode as set by setTopViewBtnType; OnlxTopViewBtnClick branches on it
     * rather than on the adapter.
     */
    boolean isEditing = false;

    /**
     * These are set only by the g_oem_eyecar branch of layoutSubviews and stay 0 otherwise;
     * setSwitchDevBtnText uses them to place the arrow.
     */
    private float mTbH = 0;
    private float mTbW = 0;
    private float mTiH = 0;
    @Override
    public void lxHTextBtnOnClick(lxHTextBtn btn) {
        if (btn == null) return;
        if (btn == DelBtn) {
            // 弹出框
            mDialog.showPrompt(mAct, this, eDialogMsgDel, getString(R.string.lgDPrompt_MakeSureDelMsg));
        }
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView topview, lxTopView.Type BtnType) {
        if (!isEditing) {

            if (BtnType == lxTopView.Type.Right) {
                //编辑 点击 编辑所有
                setListEditMode(true);
            } else if (BtnType == lxTopView.Type.Left) {
                if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar)((ActivityHome) mAct).addDeviceAction();
                else {
                    callBack.onFrgmBackPressed();
                }
            }
        } else {
            if (BtnType == lxTopView.Type.Right) {
                //全选
                if (mMsgApt != null) setDelBtnEnable(mMsgApt.setAllSel(3));
            } else if (BtnType == lxTopView.Type.Left) {
                //取消
                setListEditMode(false);
            }
        }
    }

    public interface FrgmMainMsgCallBack {
        void onFrgmBackPressed();
    }

    @Override
    public void onlgListViewRefresh() {
        // The handler is created at field initialisation, so this guard only matters if it is ever
        // cleared.
        if (mHandler == null) return;
        Log.i(TAG, "onlgListViewRefresh");
        getNextPage(ActivityHome.CurIpc);
        // Removes any pending finish message before posting a new one 1000 ms later, so repeated
        // refreshes leave only one queued.
        mHandler.removeMessages(MyHandler.elgFinishRefresh);
        mHandler.sendEmptyMessageDelayed(MyHandler.elgFinishRefresh, 1000);

    }

    /**
     * Loads the messages after the largest loaded id with type 2. It does nothing when there is no
     * device or no query state.
     */
    public void getNextPage(lxIpc ipc) {
        lxIpc.Cloud.qrMsgInFo mQrMsgInFo = null;
        if (ipc != null) mQrMsgInFo =  ipc.mCloud.mQrMsgInFo;
        if(mQrMsgInFo==null)return;
        onCloudQuryFileList(ipc, mQrMsgInFo.getMaxMsgId(), 2);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.FrgmMsgListView) {
            lxIpc.Cloud.MsgItem item = (lxIpc.Cloud.MsgItem) adapterView.getAdapter().getItem(i);
            Log.d(TAG, "onItemClick: " + item);
            if (mMsgApt.IsEdit()) onMsgListItemChoice(item, i);
            else onMsgListItemClick(item, i);
        }
    }

    private void onMsgListItemClick(lxIpc.Cloud.MsgItem item, int position) {
        if (item == null) return;
        // Marks the message as read in memory at once and persists the change with Updata only
        // when a device and its database exist.
        if (item.IsNew) {
            item.IsNew = false;
            mMsgApt.notifyDataSetChanged();
            if (ActivityHome.CurIpc!=null&&ActivityHome.CurIpc.mlgDb != null)ActivityHome.CurIpc.mlgDb.Updata(item);
        }
        Log.i(TAG, "点击消息: " +item.toString());
        // ActMsg receives the device through the lxManager singleton's mIpc, plus the download
        // folder and message id in the bundle.
        lxManager lxMan = lxManager.getInstance();
        lxMan.mIpc = ActivityHome.CurIpc;
        Bundle bd = new Bundle();
        if (ActivityHome.CurIpc!=null) bd.putString("eSaveFolderKey", ActivityHome.CurIpc.getDlTmpPath());
        bd.putLong("eMsgIdKey", item.getMsgId());
        lgUtil.GotoActivity(mAct, ActMsg.class, bd);


    }

    private void onMsgListItemChoice(lxIpc.Cloud.MsgItem item, int position) {
        if (item == null) return;
        Log.i(TAG, "选中消息: " + item.toString());
        // XOR with true flips the selection flag.
        item.IsSel ^= true;
        mMsgApt.notifyDataSetChanged();
        setDelBtnEnable(mMsgApt.hasSel());
    }

    /**
     * A disabled delete button is drawn at 30% opacity. The right top text shows the select-all
     * label while any item is unselected.
     */
    private void setDelBtnEnable(boolean Enable) {
        DelBtn.setEnableTouch(Enable);
        DelBtn.setAlpha((Enable ? 1.0F : 0.3F));
        boolean hasNotSel = mMsgApt.hasNotSel();
        TopView.setRightText(getString((hasNotSel ? R.string.Album_Section_SelAll : R.string.Album_Section_NorAll)));
    }

    /**
     * Order matters: setEdit comes before setAllSel(0), whose result enables delete, and
     * layoutSubviews runs last because the non-eyecar branch reads IsEdit to size the delete
     * strip. In the g_oem_eyecar build, the host's bottom bar is hidden while editing, where the
     * delete button appears.
     */
    public void setListEditMode(boolean b) {
        mMsgApt.setEdit(b);
        boolean bEnable = mMsgApt.setAllSel(0);
        mMsgApt.notifyDataSetChanged();
        DelBtn.setVisibility((b ? View.VISIBLE : View.GONE));
        setDelBtnEnable(bEnable);
        setTopViewBtnType(b);
        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            if (mAct instanceof ActivityHome) ((ActivityHome) mAct).setBotmViewVsb(!b);
        }
        setListEditEnable();
        layoutSubviews();
    }

    /**
     * Also records the mode in isEditing, which decides how top bar clicks are interpreted.
     */
    private void setTopViewBtnType(boolean isedit) {
        isEditing = isedit;
        if (isedit) {
            TopView.setLeftText(getString(R.string.lgDBtn_Cancel));
            TopView.setRightText(getString(R.string.Album_Section_SelAll));
        } else {
            TopView.setLeftImage(R.mipmap.equipment_nav_jian);
            TopView.setRightImage(R.mipmap.playback_edit);
        }
    }


    private void setListEditEnable() {
        // An empty or missing adapter disables the edit button and shows the empty view.
        boolean bEnable = (mMsgApt == null ? false : mMsgApt.getCount() > 0);
        TopView.setRightEnable(bEnable);
        EmptyView.setVisibility( (bEnable ? View.GONE : View.VISIBLE));
    }

    /**
     * Counts non-null items into Size and selected ones into Count, and sets bNoAllSel when any
     * item is unselected. Example: [selected, null, unselected] gives Size 2, Count 1 and
     * bNoAllSel true.
     */
    private ListSelInFo getListSelItemSelInFo(ArrayList<lxIpc.Cloud.MsgItem> MsgList) {
        ListSelInFo.reset();
        if (MsgList == null)
            return ListSelInFo;
        for (lxIpc.Cloud.MsgItem file : MsgList) {
            if (file == null) continue;
            ++ListSelInFo.Size;
            if (file.IsSel) ++ListSelInFo.Count;
            else ListSelInFo.bNoAllSel = true;
        }
        return ListSelInFo;
    }

    /**
     * Ignored until onCreate has stored the activity. Otherwise it relabels the switch button and
     * reloads from id 1 for the newly chosen device.
     */
    public void changedCurrentIPC() {

    if (mAct == null) return;
    setSwitchDevBtnText(ActivityHome.CurIpc);
        onCloudQuryFileList(ActivityHome.CurIpc, 1, 2);
     }

    /**
     * Updates only the label; unlike setSwitchDevBtnText, it does not move the arrow image or
     * change its visibility.
     */
    public void onReLoad() {
    String DevName = (ActivityHome.CurIpc == null ? getString(R.string.lu_cloud_file_title) : ActivityHome.CurIpc.getName());
    if (mSwitchDevBtn != null)     mSwitchDevBtn.setText(DevName);

    }

    @Override
    public void onlxDialotChose(int what, Map.Entry<String, Integer> entry) {

    }


    @Override
    public void onlxDialogCancel(int what) {
        // Only the delete prompt reacts to cancel, by leaving edit mode and closing the dialog;
        // cancelling the password dialog is only logged.
        boolean isCancel = (what == eDialogMsgDel );
        if (isCancel) {
            setListEditMode(false);
            mDialog.close();
        }
        Log.w(TAG, "onlxDialogCancel: " + isCancel);
    }

    @Override
    public void onlxDialogDismiss(int what) {

    }

    @Override
    public void onlxDialogTimeOut(int what) {

    }

    @Override
    public void onlxDialogCommit(int what) {
        if (what == eDialogMsgDel) {
            if (mMsgApt != null) {
                // Here the busy indicator belongs to the host activity, not to this fragment's
                // hudDialog.
                if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) ((ActivityHome) mAct).showProgressDialog(R.string.ShowMsg_Loading);
                else ((ActivityMessageList) mAct).showProgressDialog(R.string.ShowMsg_Loading);
                List<lxIpc.Cloud.MsgItem> msgList = mMsgApt.getSelectedItems(ActivityHome.CurIpc);
                lxIpc.Cloud.deleteMsgAtHtml(ActivityHome.CurIpc, msgList, new HttpRequest.RequestCbk() {
                    @Override
                    public void onHttpRequestCbk(Object vc, String Result) {
                        try {
                            JSONObject json = new JSONObject(Result);
                            int code = json.getInt("retCode");
                            String message = json.getString("message");
                            // Waits 200 ms on whichever thread delivers the callback before
                            // updating the UI.
                            Thread.sleep(200);
                            // Success requires retCode 0. A nonzero code or a parse failure falls
                            // through to the shared error path, which shows the network error
                            // text.
                            if (code == 0) {
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mMsgApt.delSelItem(ActivityHome.CurIpc);
                                        setListEditMode(false);
                                        if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) ((ActivityHome) mAct).hideProgressDialog();
                                        else ((ActivityMessageList) mAct).hideProgressDialog();
                                    }
                                });
                                return;
                            }
                        } catch (Exception ee) {
                        }
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) ((ActivityHome) mAct).hideProgressDialog();
                                else ((ActivityMessageList) mAct).hideProgressDialog();
                                lgUtil.lgShowMsg(mAct, getString(R.string.lu_net_error));
                            }
                        });
                    }
                });

            }
            // The prompt closes as soon as the request starts, without waiting for its result.
            mDialog.close();
        }
        if (what == eDialogCloudPwdError) {
            if (ActivityHome.CurIpc != null) {
                List<String> sets = mDialog.getIptStrs();
                // Takes the first input field, or null when the dialog returned no fields.
                String NewPM = (sets == null || sets.size() < 1 ? null : sets.get(0));
                // Stores the MD5D form of the input and reloads from id 1. The next check compares
                // the server's data against this stored value.
                ActivityHome.CurIpc.setPwd(MD5Util.MD5D(NewPM));
                onCloudQuryFileList(ActivityHome.CurIpc, 1, 2);
            }
            mDialog.close();
        }
    }

    /**
     * Holds selection totals: Size counts non-null items, Count counts selected ones, and
     * bNoAllSel is set when any item is unselected.
     */
    private class ListSelInFo {
        public int Size = 0;
        public int Count = 0;
        public boolean bNoAllSel = false;

        public void reset() {
            Size = 0;
            Count = 0;
            bNoAllSel = false;
        }
    }

    /**
     * Handles only the device-switch button; the switcher opens, anchored to the button, only in
     * the g_oem_eyecar build.
     */
    private View.OnClickListener topBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.FrgmAlbumSwitchDevBtn:
                    if (lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
                        ((ActivityHome)mAct).showSwitchDev(mSwitchDevBtn);
                    }
                    break;
            }
        }
    };

    /**
     * The arrow is shown only when lxManager holds more than one device. Its left edge is half of
     * mTbW plus half the width returned by RefitText, minus 10 px: for example 330 + 100 − 10 =
     * 420.
     */
    private void setSwitchDevBtnText(lxIpc CurIpc) {
        if (mSwitchDevBtn == null) return;
        String text = (CurIpc == null ? getString(R.string.lu_cloud_file_title) : CurIpc.getName());

        mSwitchDevBtn.setText(text);
        mSwitchPtImg.setVisibility((lxManager.getInstance().IpcList.size()>1? View.VISIBLE : View.GONE));
        float di_TBTW = lgUtil.RefitText(mSwitchDevBtn);
        float di_TbLeft = ((mTbW / 2) + (di_TBTW / 2)) - 10;
        lgUtil.setViewFLayout(di_TbLeft, ((mTbH - mTiH) / 2), mTiH, mTiH, mSwitchPtImg);
    }

    public void willChangeCurrentIPC() {
    }

    /**
     * TVHSl is the top bar's share of the screen height; IndSl is the share used for list insets
     * and divider gaps.
     */
    public static final float TVHSl = 0.11F;
    public static final float IndSl = 0.025F;

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive. It is
     * created with the no-argument Handler constructor, so it uses the Looper of the thread that
     * constructs the fragment.
     */
    private static class MyHandler extends Handler {
        private static final int elgFinishRefresh = 1;
        private static final int elgStartRefresh = 2;
        private static final int elgHiddenView = 3;
        private static final String BundleBufKey = "lxBuf[]";

        private WeakReference<FrgmMainMsg> FrgmObj = null;

        private MyHandler(FrgmMainMsg vc) {
            FrgmObj = new WeakReference<>(vc);
        }

        /**
         * Puts a non-empty byte buffer into the message bundle under BundleBufKey; a null or empty
         * buffer gets an empty bundle.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] buf) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj  = obj;
            if (buf != null && buf.length > 0) {
                Bundle bd = new Bundle();
                bd.putByteArray(BundleBufKey, buf);
                msg.setData(bd);
            } else {
                msg.setData(new Bundle());
            }
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the fragment has been garbage-collected are dropped.
            FrgmMainMsg vc = FrgmObj.get();
            if (vc == null || msg == null)
                return;
            Log.d("FrgmMainMsg", "handleMessage: 是否主线程:" + (Looper.myLooper() == Looper.getMainLooper() ? 1 : 0) + "   msg.what:" + msg.what);
            Bundle bd = msg.getData();
            byte[] BtArr = null;
            if (bd != null) {
                BtArr = bd.getByteArray(BundleBufKey);
            }
            switch (msg.what) {
                case elgFinishRefresh: {
                    break;
                }
                case elgStartRefresh: {
                    if (vc.mMsgApt == null) break;
                    vc.mMsgApt.notifyDataSetChanged();
                    Log.i(TAG, "刷新列表 MSG_onRefresh");
                    break;
                }
                // Hides the whole main frame.
                case elgHiddenView: {
                    vc.MainView.setVisibility(View.GONE);
                    break;
                }
                default:
                    break;
            }
        }


    }

    private MyHandler mHandler = new MyHandler(this);

    private PopupWindow mPWindow            = null;
    private SwitchDevApt MenuApt = null;

    private lxDialog mDialog = lxDialog.getInstance();
    /**
     * Lists devices by name and draws the current one in red; every other device is drawn in dark
     * grey.
     */
    private static class SwitchDevApt extends BaseAdapter {
        private Context Ctx = null;
        private LayoutInflater inflater = null;
        private List<lxIpc> mList = new ArrayList<>();
        private lxIpc mIpc = null;
        private int ItemH = 60;

        public SwitchDevApt(Context ctx, List<lxIpc> list, lxIpc CurIpc, int itemH) {
            Ctx = ctx;
            inflater = LayoutInflater.from(ctx);
            mList = list;
            mIpc = CurIpc;
            ItemH= itemH;
        }

        @Override
        public int getCount() {
            return (mList == null ? 0 : mList.size());
        }

        @Override
        public Object getItem(int i) {
            // An out-of-range index returns null, and getView then leaves the row's text as it
            // was.
            return (mList == null || i < 0 || i >= mList.size() ? null : mList.get(i));
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            float vpW = parent.getWidth();
            ViewHolde vh;
            // Size and text size are set only when a row is inflated, so recycled rows keep the
            // parent width measured then. Text size is ItemH/2.5, for example 24 px for the
            // default 60.
            if (view == null) {
                view = inflater.inflate(R.layout.menu_list_item, null);
                vh = new ViewHolde();
                vh.mText = (TextView) view.findViewById(R.id.MenuListItemText);
                view.setTag(vh);
                lgUtil.setViewALLayout(0, 0, vpW, ItemH, view);
                vh.mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ItemH / 2.5F));
            } else {
                vh = (ViewHolde) view.getTag();
            }
            Object obj = getItem(i);
            if (obj instanceof lxIpc) {
                lxIpc mIpc = (lxIpc) obj;
                vh.mText.setText(mIpc.getName());
                String CurrDid = (this.mIpc == null ? null : this.mIpc.getDid());
                // A device counts as current when it is the same object, or when the current
                // device has a Did equal to its Did; a null current Did matches only the same
                // object.
                vh.mText.setTextColor((this.mIpc != mIpc && (CurrDid == null || !CurrDid.equals(mIpc.getDid())) ? 0xFF333333 : 0xFFFF3333 ));
            }
            return view;
        }

        private static class ViewHolde {
            private TextView mText = null;
        }

    }

}
