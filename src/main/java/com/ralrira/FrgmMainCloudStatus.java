/*
 * Shows a device status page with a top bar holding a device-switch button, and a scrolling list
 * of eight rows under a swipe-to-refresh layout: signal, battery, SD card, position, model,
 * version, last communication and temperature. onCreateView builds the rows in a fixed order and
 * lays them out by ratios of the screen size. updateConfigParam later fills them by list index
 * from ActivityHome's static cloud model and current device, so row order and those indices must
 * stay in step. A pull to refresh, the first resume in the process and onReLoad all call
 * mAct.loadCloudSettingInfo; later resumes only refill from the values already held. Tapping a row
 * shows a detail prompt, except the position row, which opens a location screen when a device is
 * selected; hiding the page is deferred through a handler message.
 */
package com.ralrira;

import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activity.ActivityHome;
import com.activity.setAct.ActSetChinaLocation;
import com.activity.setAct.ActSetLocation;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;
import com.uuzuche.lib_zxing.activity.zxingLocal;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Receives row taps, top-bar button clicks, scroll changes of the list and dialog results, all
 * routed back to this fragment.
 */
public class FrgmMainCloudStatus extends LuBasicFragment implements
        lxSetItem.Callback,
        lxTopView.Callback,
        View.OnScrollChangeListener,
        lxDialog.Callback {

    /**
     * Posts to the looper of the thread that builds the fragment, because the no-argument Handler
     * constructor binds to the current thread. It holds the fragment weakly, so a delayed message
     * still queued does not keep the fragment alive; once the fragment is collected, its messages
     * are dropped.
     */
    private static class MyHandler extends Handler {
        /**
         * Bundle key under which lxSendMessage stores the optional byte payload and handleMessage
         * reads it back.
         */
        private static final String BundleBufKey = "lxBuf[]";
        /**
         * Message code posted with a delay by onHiddenChanged; it is the only code handleMessage
         * acts on.
         */
        private static final int elgHiddenView = 3;

        private WeakReference<FrgmMainCloudStatus> FrgmObj = null;

        private MyHandler(FrgmMainCloudStatus frgmMainCloudStatus) {
            super();

            FrgmObj = new WeakReference<>(frgmMainCloudStatus);
        }

        /**
         * Copies the fields into a new Message and always attaches a Bundle. The Bundle is empty
         * when buf is null or zero-length, so getData on the receiving side never has to build
         * one.
         */
        public void lxSendMessage(int what,
                                  int arg1,
                                  int arg2,
                                  Object obj,
                                  byte[] buf) {
            Message msg = new Message();
            Bundle bundle = null;

            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            if (buf != null && buf.length > 0) {
                bundle = new Bundle();
                bundle.putByteArray(BundleBufKey, buf);
                msg.setData(bundle);
            } else {
                msg.setData(new Bundle());
            }
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            byte[] bBuf = null;
            String dbgString = null;
            FrgmMainCloudStatus frgm = null;
            Bundle bundle = null;
            boolean bMainThread = false;
            super.handleMessage(msg);
            frgm = FrgmObj.get();
            if (frgm == null || msg == null) {
                return;
            }
            // Logged only for diagnostics; handling is the same on any thread.
            bMainThread = (Looper.myLooper() == Looper.getMainLooper());
            dbgString = String.format(Locale.ENGLISH, "是否主线程:%d   msg.what:0x%x",
                    (bMainThread ? 1 : 0),
                    msg.what);
            Log.d(TAG, dbgString);
            bundle = msg.getData();
            if (bundle != null) {
                bBuf = bundle.getByteArray(BundleBufKey);
            }
            // Codes other than elgHiddenView are logged and then ignored.
            switch (msg.what) {
                case elgHiddenView:
                    // Collapses the whole page once the delayed hide arrives.
                    frgm.MainView.setVisibility(View.GONE);
                    break;
            }
        }
    }


    /**
     * Top bar height as a fraction of screen height; IndSl is the gap before each group of rows.
     * With a screen height of 2000 px, these give a 220 px bar and a 50 px gap.
     */
    public static final float TVHSl = 0.11f;
    public static final float IndSl = 0.025f;
    private static final String TAG = "FrgmMainCloudStatus";

    /**
     * Row style codes passed to each lxSetItem as it is built in onCreateView.
     */
    private static final int MarksNRText = 6;
    private static final int MarksRText = 7;
    private static final int MarksBNew = 15;
    private static final int MarksNOnOff = 16;
    private static final int MarksOnOff = 17;
    private static final int MarksProgress = 129;
    private static final int MarksSignal = 257;

    /**
     * Row ids, stored in each lxSetItem. onlxSetItemCallback reads them back to pick the detail
     * text, and they are also passed on as the dialog uid.
     */
    private static final int eUidSignal = 0x01;
    private static final int eUidBattery = 0x02;
    private static final int eUidSDCard = 0x03;
    private static final int eUidPosition = 0x04;
    private static final int eUidModel = 0x05;
    private static final int eUidVersion = 0x06;
    private static final int eUidLastCommunicate = 0x07;
    private static final int eUidTemperature = 0x08;

    private static final int eDialogModifyMobileOK = 0xFF;

    private ActivityHome mAct = null;

    private FrameLayout MainView = null;
    private lxTopView TopView = null;
    private FrameLayout TitleView = null;
    private TextView mSwitchDevBtn = null;
    private ImageView mSwitchPtImg = null;
    private ScrollView mScrollV = null;
    private FrameLayout ItemView = null;
    /**
     * Rows in creation order. updateConfigParam addresses them as indices 0 to 7, and
     * layoutSubviews counts them to place the group gaps, so adding or reordering rows affects
     * both.
     */
    private final List<lxSetItem> ItemList = new ArrayList<lxSetItem>();

    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    /**
     * Whether pull-to-refresh was enabled when the page was hidden, restored when it is shown
     * again.
     */
    private boolean mNeedEnableRefresh = false;

    private lxDialog mDialog = lxDialog.getInstance();

    private MyHandler mHandler = new MyHandler(this);


    /**
     * Title box height and width and the arrow icon size, set by layoutSubviews and reused by
     * setSwitchDevBtnText; they stay 0 until the first layout.
     */
    private float mTbH = 0;
    private float mTbW = 0;
    private float mTiH = 0;


    /**
     * Only the device-switch button is handled; the activity shows its device picker anchored to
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be hosted by ActivityHome; the cast throws ClassCastException
        // otherwise.
        mAct = (ActivityHome) getActivity();
    }

    /**
     * Caches the views that layoutSubviews and the callbacks use, so it must run before them.
     * Setting TopView.Interface routes top-bar clicks to OnlxTopViewBtnClick.
     */
    private void findView(View v) {
        if (v == null) {
            return;
        }

        mSwipeRefreshLayout = v.findViewById(R.id.refreshLayout);
        MainView = v.findViewById(R.id.FrgmMainView);

        TopView = v.findViewById(R.id.FrgmAlbumTopView);
        TopView.Interface = this;
        TopView.setTitle(null);

        mSwitchDevBtn = v.findViewById(R.id.FrgmAlbumSwitchDevBtn);
        mSwitchDevBtn.setOnClickListener(topBtnClickListener);

        TitleView = v.findViewById(R.id.FrgmMsgTitleView);
        mSwitchPtImg = v.findViewById(R.id.FrgmMsgSwitchDevPtImg);

        mScrollV = v.findViewById(R.id.FrgmMyScrollView);
        ItemView = v.findViewById(R.id.FrgmMyItemView);
    }

    /**
     * Writes the device name, or a fallback string when no device is selected. The arrow is shown
     * only when the manager lists more than one device. The arrow is then placed just right of the
     * centred text: with mTbW 600 and a text width of 200, x = 300 + 100 = 400, and it is centred
     * vertically in the title box.
     */
    private void setSwitchDevBtnText(lxIpc ipc) {
        String devName = null;
        float textWidth = 0;

        if (mSwitchDevBtn == null) {
            return;
        }
        if (ipc == null) {
            devName = getString(R.string.ActMain_BarStatus);
        } else {
            devName = ipc.getName();
        }
        mSwitchDevBtn.setText(devName);
        ///设备不止一个时显示箭头进行提示
        lxManager manager = lxManager.getInstance();
        mSwitchPtImg.setVisibility((manager.IpcList.size() > 1 ? View.VISIBLE : View.GONE));
        textWidth = lgUtil.RefitText(mSwitchDevBtn);
        lgUtil.setViewFLayout(mTbW / 2 + (textWidth / 2),
                (mTbH - mTiH) / 2,
                mTiH,
                mTiH,
                mSwitchPtImg);
    }

    /**
     * Sizes every view from the display metrics. On a notch screen, the bar height is added back
     * to the height. Example: height 2000, bar 80 and a notch give 2080, so topViewH = 228.8, Step
     * = 52, mTbH = 148.8, mTiH = 74.4 and mTbW = screenWidth - 372.
     */
    void layoutSubviews() {
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        float screenHeight = metric.heightPixels;   // 屏幕高度（像素）

        boolean isNotch = lgUtil.isNotchScreen(mAct);
        float barHeight = 0;
        float topViewH = 0;
        int row = 0;
        int Step = 0;
        float ItemH = 0;

        barHeight = lgUtil.getBarHeight(mAct);
        screenHeight += (isNotch ? barHeight : 0);
        topViewH = TVHSl * screenHeight;

        Step = (int) (IndSl * screenHeight);


        // The scroll area takes what remains of the activity's fragment height below the top bar.
        ItemH = ActivityHome.FrgmViewH - topViewH;

        mTbH = (topViewH - barHeight);
        mTbW = screenWidth - (2.5f * mTbH);
        mTiH = (mTbH * 0.5f);

        lgUtil.setViewFLayout(0, 0, screenWidth, topViewH, TopView);
        lgUtil.setViewFLayout((screenWidth - mTbW) / 2, barHeight, mTbW, mTbH, TitleView);
        lgUtil.setViewFLayout(mTbW - mTiH, (mTbH - mTiH) / 2, mTiH, mTiH, mSwitchPtImg);
        // The button is given its frame before setSwitchDevBtnText measures the text and
        // repositions the arrow that was placed at the right end above.
        lgUtil.setViewFLayout(0, 0, mTbW, mTbH, mSwitchDevBtn);
        setSwitchDevBtnText(ActivityHome.CurIpc);
        mSwitchDevBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mTbH / 3));
        // Reserves one icon width on the right of the button for the arrow.
        mSwitchDevBtn.setPadding(0, 0, (int) mTiH, 0);

        lgUtil.setViewFLayout(0,
                topViewH,
                screenWidth,
                ItemH,
                mScrollV);
        int start = (int) topViewH;
        // The refresh spinner starts at the bottom of the top bar and travels 50 px further down.
        mSwipeRefreshLayout.setProgressViewOffset(false, start, start + 50);

        row = 0;
        float curOrg = 0;
        float curW = screenWidth;
        float curH = lgUtil.scaledWidth(screenWidth, 89);

        // Rows are detached first, because adding a view that already has a parent throws, and
        // layoutSubviews can run again on the same rows.
        ItemView.removeAllViews();

        for (lxSetItem item : ItemList) {
            // Null entries are skipped and not counted as rows.
            if (item == null) {
                continue;
            }
            ItemView.addView(item);
            item.setInterface(this);
            ++row;
            // Rows are grouped four by four: rows 1 and 5 get a Step gap above them, and rows 4
            // and 8 hide their bottom line. With Step 52 and a row height of 100, row 1 sits at
            // 52, row 4 at 352 and row 5 at 504.
            if (row == 4 || row == 8) {
                item.HidBLine(true);
            }
            if (row == 1 || row == 5) {
                curOrg += Step;
            }

            lgUtil.setViewFLayout(0, curOrg, curW, curH, item);
            curOrg += curH;
        }
    }

    /**
     * Sets the left top-bar image to the add icon; clicking it reaches OnlxTopViewBtnClick.
     */
    private void setTopViewBtnType(boolean bIsLive) {
        TopView.setLeftImage(R.mipmap.home_add);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e(TAG, "onCreateView: ");
        View v = inflater.inflate(R.layout.frgm_main_cloud_status, container, false);
        findView(v);
        setTopViewBtnType(false);
        // Cleared so that recreating the view does not append a second set of rows.
        ItemList.clear();
        lxSetItem tmp = null;


        // Each row gets its id, style code, icon and title. The add order fixes the indices 0 to 7
        // that updateConfigParam writes to.
        tmp = new lxSetItem(mAct,
                eUidSignal,
                MarksSignal,
                R.mipmap.zhuang_icon_ss,
                getString(R.string.lu_status_signal),
                true,
                true);
        ItemList.add(tmp);

        tmp = new lxSetItem(mAct,
                eUidBattery,
                MarksProgress,
                R.mipmap.zhuang_icon_dian,
                getString(R.string.lu_status_batery),
                false,
                true);
        ItemList.add(tmp);

        tmp = new lxSetItem(mAct,
                eUidSDCard,
                MarksProgress,
                R.mipmap.zhuang_icon_nei,
                getString(R.string.lu_status_sd),
                false,
                true);
        ItemList.add(tmp);

        tmp = new lxSetItem(mAct,
                eUidPosition,
                MarksRText,
                R.mipmap.zhuang_icon_nei,
                getString(R.string.lu_status_location),
                false,
                false);
        ItemList.add(tmp);

        tmp = new lxSetItem(mAct,
                eUidModel,
                MarksRText,
                R.mipmap.zhuang_icon_model,
                getString(R.string.lu_status_mode),
                true,
                true);
        ItemList.add(tmp);

        tmp = new lxSetItem(mAct,
                eUidVersion,
                MarksRText,
                R.mipmap.zhuang_icon_version,
                getString(R.string.lu_status_version),
                false,
                true);
        ItemList.add(tmp);

        tmp = new lxSetItem(mAct,
                eUidLastCommunicate,
                MarksRText,
                R.mipmap.zhuang_icon_lc,
                getString(R.string.lu_status_last_communicat),
                false,
                true);
        ItemList.add(tmp);

        tmp = new lxSetItem(mAct,
                eUidTemperature,
                MarksRText,
                R.mipmap.zhuang_icon_wen,
                getString(R.string.lu_status_temperature),
                false,
                false);
        ItemList.add(tmp);

        // Runs after the rows exist so that they are placed in ItemView; the refresh colours are
        // set afterwards.
        layoutSubviews();
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is stopped right away rather than when loading finishes.
                        mAct.loadCloudSettingInfo();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        // From here on, onScrollChange decides whether a pull can start a refresh.
        mScrollV.setOnScrollChangeListener(this);
        return v;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        boolean enable = false;
        if (scrollY <= 0
                &&
                (oldScrollY < 0 || oldScrollY > scrollY)
                ) {
            enable = true;
        }
        mSwipeRefreshLayout.setEnabled(enable);
    }

    /**
     * Static, so only the first onResume in the process triggers a load; this holds across
     * fragment instances. Later resumes refill the rows from the held model.
     */
    static boolean isNeedAutoReload = true;

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onresume....");
        if (isNeedAutoReload) {
            isNeedAutoReload = false;
            //重新自动加载 IPC配置
            if (mAct != null) {
                mAct.loadCloudSettingInfo();
            }
        } else {
            updateConfigParam();
        }
    }

    /**
     * Forces a fresh load of cloud settings from the activity; does nothing before onCreate sets
     * mAct.
     */
    public void onReLoad() {
        Log.d(TAG, "onReLoad....");
        if (mAct != null) {
            mAct.loadCloudSettingInfo();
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

    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Top-bar callbacks are detached while the page is hidden.
        TopView.Interface = (hidden ? null : this);
        if (hidden) {
            // Hiding is delayed by 210 ms, while showing takes effect at once and drops a pending hide.
            mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView, 210);
        } else {
            mHandler.removeMessages(MyHandler.elgHiddenView);
            MainView.setVisibility(View.VISIBLE);
        }

        // The enabled state is saved before the refresh is disabled and put back when the page is
        // shown again. It starts as false, so a show with no earlier hide leaves refresh disabled
        // until the next scroll change.
        if (hidden) {
            mNeedEnableRefresh = mSwipeRefreshLayout.isEnabled();
            mSwipeRefreshLayout.setEnabled(false);
        } else {
            mSwipeRefreshLayout.setEnabled(mNeedEnableRefresh);
        }
    }

    /**
     * Maps the row id to its detail text and shows it in an OK prompt tagged with that id. The
     * position row with a current device instead opens a location screen, chosen by whether the
     * language code is "zh", and returns without a prompt.
     */
    @Override
    public void onlxSetItemCallback(lxSetItem setItem) {
        String str = null;
        int uid = Integer.MAX_VALUE;

        if (setItem == null) {
            return;
        }
        uid = setItem.getUid();
        String languageCode = "en";
        switch (uid) {
            case eUidSignal:
                str = getString(R.string.lu_status_signal_detail);
                break;

            case eUidBattery:
                str = getString(R.string.lu_status_batery_detail);
                break;

            case eUidSDCard:
                str = getString(R.string.lu_status_sd_detail);
                break;

            case eUidPosition:
                if (ActivityHome.CurIpc == null) {
                    str = getString(R.string.lu_status_position_detail);
                    break;
                } else {
                    languageCode = zxingLocal.getLanguage(this.getContext());
                    Log.d(TAG, "language is " + languageCode);
                    boolean isChinese = (languageCode.equals("zh"));
                    if (isChinese) {
                        //如果是中文
                        lgUtil.GotoActivity(getContext(), ActSetChinaLocation.class, null);
                    } else {
                        lgUtil.GotoActivity(getContext(), ActSetLocation.class, null);
                    }
                }
                return;

            case eUidModel:
                str = getString(R.string.lu_status_mode_detail);
                break;

            case eUidVersion:
                str = getString(R.string.lu_status_version_detail);
                break;

            case eUidLastCommunicate:
                str = getString(R.string.lu_status_last_communicat_detail);
                break;

            case eUidTemperature:
                str = getString(R.string.lu_status_temperature_detail);
                break;
            default:
                str = "";
                break;
        }
        // An empty string, which any unknown id produces, shows no prompt.
        if (str.length() > 0) {
            mDialog.showPromptOk(getContext(), this, uid, str);
        }
    }


    @Override
    public void OnlxTopViewBtnClick(lxTopView topView, lxTopView.Type BtnType) {
        if (BtnType == lxTopView.Type.Left) {
            mAct.addDeviceAction();
        }
    }

    /**
     * Closes the prompt whatever its uid.
     */
    @Override
    public void onlxDialogCommit(int uid) {
        mDialog.close();


    }

    @Override
    public void onlxDialogCancel(int uid) {
    }

    @Override
    public void onlxDialotChose(int uid, Map.Entry<String, Integer> entry) {
        mDialog.close();
    }

    @Override
    public void onlxDialogTimeOut(int uid) {

    }

    @Override
    public void onlxDialogDismiss(int uid) {

    }

    public void willChangeCurrentIPC() {

    }

    /**
     * Updates the title and arrow for the newly selected device and hides the activity's progress
     * dialog. The rows are refilled only by updateConfigParam.
     */
    public void changedCurrentIPC() {
        if (mAct == null) {
            return;
        }
        setSwitchDevBtnText(ActivityHome.CurIpc);
        mAct.hideProgressDialog();
    }

    /**
     * Needs the eight rows built by onCreateView, since it indexes them directly. With no current
     * device, it blanks every row and returns. Its fallback title string differs from the one used
     * by setSwitchDevBtnText.
     */
    public void updateConfigParam() {
        String text = null;
        if (mAct == null) {
            return;
        }

        text = ((ActivityHome.CurIpc == null ? getString(R.string.lu_cloud_file_title) : ActivityHome.CurIpc.getName()));
        if (mSwitchDevBtn != null) {
            mSwitchDevBtn.setText(text);
        }

        if (ActivityHome.CurIpc == null) {
            ItemList.get(0).setRText("");
            ItemList.get(1).setRText("");
            ItemList.get(2).setRText("");
            ItemList.get(3).setRText("");
            ItemList.get(4).setRText("");
            ItemList.get(5).setRText("");
            ItemList.get(6).setRText("");
            ItemList.get(7).setRText("");
            return;
        }

        text = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamSignalID);
        // Shown as the raw value out of 5, such as "3/5". A value that fails to parse counts as 0,
        // as the SD card's halves below do.
        int value = 0;
        try {
            value = Integer.valueOf(text);
        } catch (Exception ex) {

        }
        ItemList.get(0).setSignalvalue(value, text + "/5");

        // Battery is shown as a bar plus the raw text with "%". For example, "87" gives 87 and
        // "87%", while text that cannot be parsed gives an empty bar.
        text = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamBatteryID);
        value = 0;
        try {
            value = Integer.valueOf(text);
        } catch (Exception ex) {

        }
        ItemList.get(1).setProgressValue(value, text + "%");

        // The SD value is split on a literal '|' (the brackets make it a regex character class).
        // With exactly two integers, the bar is first*100/second using integer division, so "3|8"
        // gives 37%. A second value of 0 gives 0. Any other number of parts leaves the row as it
        // was.
        List<String> sdCardArry = Arrays.asList(ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamSDCardID).split("[|]"));
        if (sdCardArry.size() == 2) {
            int sdUp = 0;
            int sdDown = 0;
            int sdValue = 0;
            try {
                sdUp = Integer.valueOf(sdCardArry.get(0));
            } catch (Exception ex) {

            }
            try {
                sdDown = Integer.valueOf(sdCardArry.get(1));
            } catch (Exception ex) {

            }
            sdValue = ((sdDown == 0) ? 0 : ((sdUp * 100) / sdDown));
            ItemList.get(2).setProgressValue(sdValue, String.format(Locale.ENGLISH, "%d%%", sdValue));
        }

        String latitudeVal = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamLatitudeDPName);
        String LongitudeVal = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamLongitudeDPName);
        double latitude = 0.0;
        double longitude = 0.0;

        if (latitudeVal != null && !latitudeVal.isEmpty()) {
            latitude = Double.parseDouble(latitudeVal);
        }

        if (LongitudeVal != null && !LongitudeVal.isEmpty()) {
            longitude = Double.parseDouble(LongitudeVal);
        }

        // Each coordinate is printed with six decimals, so 12.5 becomes "12.500000". A missing
        // value shows as 0.000000.
        text = String.format(Locale.ENGLISH, "lat: %06f, lng: %06f", latitude, longitude);
        ItemList.get(3).setRText(text);

        text = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamModelID);
        ItemList.get(4).setRText(text);

        String mcuVersion = null;
        String mpuVersion = null;
        // When the second version value is present, both are shown on two lines, with the
        // VersionID value first; otherwise only the VersionID value is shown.
        mpuVersion = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCam4GVersionID);
        if (mpuVersion != null && mpuVersion.length() > 0) {
            mcuVersion = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamVersionID);
            text = mcuVersion + "\n" + mpuVersion;
        } else {
            text = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamVersionID);
        }
        ItemList.get(5).setRText(text);

        text = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamLastCommunicationID);
        try {
            // Converts a compact yyyyMMddHHmmss stamp into a spaced, readable form. If parsing
            // fails, the raw text is kept and the error is logged.
            Date date = new SimpleDateFormat("yyyyMMddHHmmss").parse(text);
            text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        ItemList.get(6).setRText(text);

        String temperature = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamTemperatureID);
        String temperatureUnit = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamTemperatureUnitDPName);
        String unit = "";
        // A unit value of 0 means °F; any other value, an empty one included, means °C.
        if (temperatureUnit.equals("0")) {
            unit = "°F";
        } else {
            unit = "°C";
        }
        // The temperature text and unit are joined directly, so "25" with a unit value of "1"
        // shows "25°C".
        text = String.format(Locale.ENGLISH, "%s%s", temperature, unit);
        ItemList.get(7).setRText(text);
    }
}
