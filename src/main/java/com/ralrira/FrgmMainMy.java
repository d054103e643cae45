/*
 * Builds a settings page whose rows are lxSetItem views stacked at fixed offsets inside a scroll
 * view, below a top bar sized from the screen height. The rows depend on lgUtil.g_current_oem: the
 * eyecar variant gets language, version and about, and any other variant also gets album and
 * messages. A tap on a row comes back through onlxSetItemCallback, which opens the activity for
 * that row's uid. Hiding the fragment posts a delayed message to a handler that holds the fragment
 * weakly, and that message sets the main view GONE.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.activity.ActivityHome;
import com.activity.moreAct.ActivityAbout;
import com.activity.moreAct.ActivityLanguage;
import com.activity.moreAct.ActivityLocalPhotos;
import com.activity.moreAct.ActivityMessageList;
import com.wellebex.mykj.R;
import com.lgUtil.lgUtil;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FrgmMainMy extends LuBasicFragment implements lxSetItem.Callback, lxTopView.Callback {
    private static final String TAG = "FrgmMainMy";

    /**
     * For a 1920 px tall screen this gives a 211.2 px top bar.
     */
    public static final float TVHSl = 0.11f; // 工具栏高度比例
    /**
     * For a 1920 px tall screen this gives a 48 px gap above each row that has a header.
     */
    public static final float IndSl = 0.025f; // 缩进比例
    private ActivityHome mAct = null;
    private FrameLayout MainView = null;
    private lxTopView TopView = null;
    private ScrollView mScrollV = null; // 滑动
    private FrameLayout ItemView = null;
    /**
     * List order is the top-to-bottom order of the rows, and the list is rebuilt on every
     * onCreateView.
     */
    private final List<lxSetItem> ItemList = new ArrayList<>();
    /**
     * Holds the fragment through a WeakReference, so a delayed hide message does not keep a
     * destroyed fragment alive.
     */
    private MyHandler mHandler = new MyHandler(this);

    // 设置项标记
    private static final int MarksNRText = 6;
    private static final int MarksRText = 7;
    private static final int MarksBNew = 15;
    private static final int MarksNOnOff = 16;
    private static final int MarksOnOff = 17;

    // uid 定义
    private static final int eUidPush = 1;
    private static final int eUidLanguage = 2;
    private static final int eUidAlbum = 3;
    private static final int eUidMsg = 4;
    private static final int eUidVersion = 5;
    private static final int eUidAbout = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = (ActivityHome) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: " );
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.frgm_main_my,container, false);
        findView(v);
        // onCreateView runs again whenever the view is recreated, so without this clear the rows
        // would be added a second time.
        ItemList.clear();
        if(lgUtil.g_current_oem == lgUtil.g_oem_eyecar)
        {
            ItemList.add(new lxSetItem(mAct, eUidLanguage, MarksRText, R.mipmap.more_icon_push, getString(R.string.lu_more_language), true, false));
            ItemList.add(new lxSetItem(mAct, eUidVersion, MarksRText, R.mipmap.more_icon_help, getString(R.string.About_LText_new), true, false));
            ItemList.add(new lxSetItem(mAct, eUidAbout, MarksRText, R.mipmap.more_icon_on, getString(R.string.About_LText_on), false, false));
        }
        else
        {
            ItemList.add(new lxSetItem(mAct, eUidLanguage, MarksRText, R.mipmap.more_icon_push, getString(R.string.lu_more_language), true, false));
            ItemList.add(new lxSetItem(mAct, eUidAlbum, MarksRText, R.mipmap.more_icon_photo, getString(R.string.ActMain_BarAlbum), true, true));
            ItemList.add(new lxSetItem(mAct, eUidMsg, MarksRText, R.mipmap.more_icon_news, getString(R.string.ActMain_BarMsg), false, false));
            ItemList.add(new lxSetItem(mAct, eUidVersion, MarksRText, R.mipmap.more_icon_help, getString(R.string.About_LText_new), true, false));
            ItemList.add(new lxSetItem(mAct, eUidAbout, MarksRText, R.mipmap.more_icon_on, getString(R.string.About_LText_on), false, false));
        }
        // Both branches add an eUidVersion row, so the lookup cannot return null here.
        getSetItemByid(eUidVersion).setRText("v1.8.7(20240927)");
        // 根据设备尺寸设置各个控件尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float W = dm.widthPixels;
        float H = dm.heightPixels;
        float Th = H * TVHSl; // Title高度
        float ID = H * IndSl; // 缩进
        // The scroll view gets the fragment area height minus the top bar; for example, if
        // FrgmViewH is 1500 and Th is 211.2, the scroll view is 1288.8 px tall.
        H = ActivityHome.FrgmViewH - Th; // 剩余高度
        lgUtil.setViewFLayout(0, 0, W, Th, TopView);
        lgUtil.setViewFLayout(0, Th, W, H, mScrollV); // 滚动视图
        // Th is reused from here on as the height of one row.
        Th = lgUtil.scaledWidth(W,89.0f);
        // H is reused as the running y offset of the next row inside ItemView.
        H = 0;
        ItemView.removeAllViews();
        for (lxSetItem item: ItemList)
        {
            if(item == null)
                continue;
            ItemView.addView(item);
            // Registers this fragment so taps reach onlxSetItemCallback.
            item.setInterface(this);
            if(item.bHasBottomLine)
                item.HidBLine(true);
            // A header row is pushed down by the indent first, then placed, and the offset then
            // grows by one row height.
            if(item.bHasHeader)
                H += (int)ID;
            lgUtil.setViewFLayout(0, H, W, Th, item);
            H += Th;
        }
        return v;
    }

    private void findView(View v){
        if(v == null)
            return;
        MainView = (FrameLayout)v.findViewById(R.id.FrgmMainView);
        TopView = (lxTopView)v.findViewById(R.id.FrgmMyTopView);
        mScrollV = (ScrollView)v.findViewById(R.id.FrgmMyScrollView);
        ItemView = (FrameLayout)v.findViewById(R.id.FrgmMyItemView);
        // TopView is dereferenced without a null check, so the layout must contain FrgmMyTopView.
        TopView.setTitle(getString(R.string.ActMain_TitleMy));
        TopView.showLeftImgBtn(false);
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * 按 uid 查找设置项
     */
    public lxSetItem getSetItemByid(int uid) {
        // Linear scan that returns the first row with a matching uid, or null when no row has that
        // uid.
        for (lxSetItem item:ItemList)
            if(item.Uid == uid)
                return item;
        return null;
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Top-bar callbacks are cut while the fragment is hidden and restored when it is shown
        // again.
        TopView.Interface = hidden ? null : this;
        if(hidden)
        {
            // MainView goes GONE 210 ms after hiding, but becomes visible again at once when
            // shown, and a hide still pending is dropped.
            mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView,210);
        }
        else {
            mHandler.removeMessages(MyHandler.elgHiddenView);
            MainView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView v, lxTopView.Type type) {

    }

    @Override
    public void onlxSetItemCallback(lxSetItem v) {
        if(v == null)
            return;
        int uid = v.getUid();
        switch (uid)
        {
            case eUidLanguage:
                lgUtil.GotoActivity(mAct, ActivityLanguage.class,null);
                break;
            case eUidAlbum:
                lgUtil.GotoActivity(mAct, ActivityLocalPhotos.class,null);
                break;
            case eUidMsg:
                lgUtil.GotoActivity(mAct, ActivityMessageList.class,null);
                break;
            case eUidAbout:
                lgUtil.GotoActivity(mAct,ActivityAbout.class,null);
                break;
            default:
                break;
        }
    }

    /**
     * Static, so the handler holds no implicit reference to the fragment, only the weak one.
     */
    private static class MyHandler extends Handler {
        private static final String BundleBufKey = "lxBuf[]";
        private WeakReference<FrgmMainMy> FrgmObj = null;

        private MyHandler(FrgmMainMy Obj) {
            FrgmObj = new WeakReference<>(Obj);
        }

        private static final int elgHiddenView = 3;

        /**
         * The byte array goes into the message Bundle under BundleBufKey only when it is
         * non-empty; otherwise the message carries an empty Bundle.
         */
        public void lxSendMessage(int MsgID, int iParam1, int iParam2, Object Msgobject, byte[] MsgArray) {
            Message m = new Message();
            m.what = MsgID;
            m.arg1 = iParam1;
            m.arg2 = iParam2;
            m.obj = Msgobject;
            if (MsgArray != null && MsgArray.length > 0) {
                Bundle b = new Bundle();
                b.putByteArray(BundleBufKey, MsgArray);
                m.setData(b);
            } else {
                m.setData(new Bundle());
            }
            sendMessage(m);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the fragment has already been collected, the message is dropped.
            FrgmMainMy Obj = FrgmObj.get();
            if (Obj == null || msg == null)
                return;
            boolean UiThread = Looper.myLooper() == Looper.getMainLooper();
            Log.d(TAG, String.format(Locale.ENGLISH,
                    "是否主线程:%d   msg.what:0x%x", (UiThread ? 1 : 0), msg.what));
            Bundle b = msg.getData();
            byte[] MsgArray = null;
            if (b != null) {
                MsgArray = b.getByteArray(BundleBufKey);
            }
            switch (msg.what) {
            case elgHiddenView:
                // Runs once the 210 ms delay posted by onHiddenChanged has passed, unless showing
                // the fragment removed the message first.
                Obj.MainView.setVisibility(View.GONE);
                break;

                default:
                    break;
            }
        }
    }
}
