/*
 * Shows the cloud settings of the device held in ActivityHome.CurIpc as a scrolling list of
 * lxSetItem rows under a top bar with a device-switch button. reloadData rebuilds the rows and
 * calls layoutSubviews to place them, and updateConfigParam rebuilds them again and fills their
 * right-hand text from the shared ActivityHome.cloudModel. A row tap reaches onlxSetItemCallback,
 * which opens another activity or a web page, or shows an input or choice dialog on the shared
 * lxDialog. The dialog's answer comes back through onlxDialogCommit or onlxDialotChose, which
 * write into the model and refresh the rows. The top bar's save button posts the model's config
 * string on a worker thread, and after success the user can push it to the device through
 * sendSMSCmd; findView must run before any layout call, as onCreateView arranges, because the
 * layout code uses the found views.
 */
package com.ralrira;

import android.content.Context;
import android.content.Intent;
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
import com.activity.setAct.ActAPNConfig;
import com.activity.setAct.ActEmailSetting;
import com.activity.setAct.ActFTPSetting;
import com.activity.setAct.ActQRCorde;
import com.activity.setAct.ActSuntekSchedu;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.lgUtil;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serves as the callback for each row, for the top bar, for the scroll view and for the dialog, so
 * the user actions on this screen end up in one of its methods.
 */
public class FrgmMainCloudSetting extends LuBasicFragment implements lxSetItem.Callback, lxTopView.Callback,View.OnScrollChangeListener,lxDialog.Callback {

    private static final String TAG = "FrgmMainCloudSetting";

    /**
     * Static and package-visible, so it outlives fragment instances: the first onResume clears it
     * and asks the activity for a full cloud load, and later resumes only redraw from the model.
     */
    static boolean isNeedAutoReload = true;

    /**
     * Host activity, cast in onCreate; methods that can run before it is stored check it for null
     * first.
     */
    private  ActivityHome		mAct        = null;
    /**
     * Lets anonymous Runnables name the fragment, where this would mean the Runnable itself, as in
     * the save prompt shown in OnlxTopViewBtnClick.
     */
    private  FrgmMainCloudSetting          mFrgm       = this;
    /**
     * Root content view; onHiddenChanged shows it at once, while MyHandler hides it after a delay.
     */
    private  FrameLayout        MainView    = null;

    private  lxTopView          TopView     = null;
    private  FrameLayout        TitleView   = null;
    /**
     * Title button showing the current device name and opening the device switcher; mSwitchPtImg
     * is the arrow placed just right of its text.
     */
    private TextView mSwitchDevBtn=null;
    private ImageView mSwitchPtImg=null;

    private ScrollView mScrollV=null;
    private FrameLayout ItemView=null;
    /**
     * Holds the rows in display order. reloadData replaces its contents with new lxSetItem
     * objects, so references to older rows go stale after each rebuild; getSetItemByid finds rows
     * by Uid.
     */
    private final List<lxSetItem> ItemList =new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout=null;
    /**
     * Remembers whether pull-to-refresh was enabled when the fragment was hidden, so that showing
     * it again restores that state instead of leaving it off.
     */
    private boolean mNeedEnableRefresh=false;
    /**
     * One dialog object serves every prompt here, so each call passes an id that the commit and
     * chose callbacks switch on to know what was answered.
     */
    private lxDialog mDialog=lxDialog.getInstance();

    /**
     * Title-bar height below the status bar, title width and arrow size, computed in
     * layoutSubviews and reused by setSwitchDevBtnText to place the arrow; they stay zero until
     * the first layout.
     */
    private float                    mTbH       = 0;
    private float                    mTbW       = 0;
    private float                    mTiH       = 0;

    /**
     * Posts the delayed hide of MainView and holds the fragment only weakly.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Fractions of screen height: TVHSl sizes the top view and IndSl the gap added before rows
     * flagged with a header; on a 2000 px screen they give 220 px and 50 px.
     */
    public final static float TVHSl = 0.11f;
    public final static float IndSl = 0.025f;

    //region 控件 操作方法；

    private void findView(View view)
    {
        // A null view leaves every field untouched; otherwise each id is expected in the layout,
        // since the lines below call methods on the found views directly.
        if(view==null)return;
        mSwipeRefreshLayout=view.findViewById(R.id.refreshLayout);
        MainView  = view.findViewById(R.id.FrgmMainView);

        TopView   = view.findViewById(R.id.FrgmAlbumTopView);
        // Routes top-bar button taps to OnlxTopViewBtnClick; onHiddenChanged clears and restores
        // this link.
        TopView.Interface = this;
        TopView.setTitle(null);
        mSwitchDevBtn=view.findViewById(R.id.FrgmAlbumSwitchDevBtn);
        // The listener field is initialised when the fragment object is built, so it is already
        // set when this runs.
        mSwitchDevBtn.setOnClickListener(topBtnClickListener);
        TitleView = view.findViewById(R.id.FrgmMsgTitleView);
        mSwitchPtImg=view.findViewById(R.id.FrgmMsgSwitchDevPtImg);
        mScrollV=view.findViewById(R.id.FrgmMyScrollView);
        ItemView=view.findViewById(R.id.FrgmMyItemView);
    }

    /**
     * Sets the title to the device name, or to a generic settings label when no device is
     * selected, then moves the arrow to follow the new text width.
     */
    private void setSwitchDevBtnText(lxIpc ipc)
    {
        if(mSwitchDevBtn==null)return;
        String txt=ipc==null?getString(R.string.ActMain_BarSetting):ipc.getName();
        mSwitchDevBtn.setText(txt);

        // The arrow is shown only when lxManager holds more than one device.
        mSwitchPtImg.setVisibility((lxManager.getInstance().IpcList.size()>1)?View.VISIBLE:View.GONE);
        float txtW=lgUtil.RefitText(mSwitchDevBtn);
        // The text is centred in a title of width mTbW, so its right edge is mTbW/2 + txtW/2; with
        // mTbW 730 and a text width of 200 the arrow starts at x 465, and with mTbH 140 and mTiH
        // 70 it sits at y 35.
        float viewX=mTbW/2+txtW/2;
        float viewY=(mTbH-mTiH)/2;
        lgUtil.setViewFLayout(viewX,viewY,mTiH,mTiH,mSwitchPtImg);
    }

    /**
     * Computes the geometry from the display size and places the top bar, title, scroll view and
     * each row; reloadData calls it after every rebuild so that the new rows are attached at all.
     */
    void layoutSubviews()
    {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // On a notch screen the status-bar height is added to the display height before the
        // fractions below are applied.
        boolean  bScreen = lgUtil.isNotchScreen(mAct);
        float    topH    = lgUtil.getBarHeight(mAct);

        float    ScreenW = displayMetrics.widthPixels;
        float    ScreenH = displayMetrics.heightPixels + (bScreen ? topH : 0);

        float    TopViewH= ScreenH * TVHSl;
        float    gap     = ScreenH * IndSl;
        // The scroll area gets the fragment height held in ActivityHome.FrgmViewH minus the top
        // view.
        float    mMainH  = ActivityHome.FrgmViewH - TopViewH;

        // Example with ScreenW 1080 and ScreenH 2000 after any notch adjustment, topH 80: top view
        // 220, title bar 140, title width 1080 - 350 = 730, arrow 70, and the title starts at x
        // 175, y 80.
        mTbH = TopViewH - topH;
        mTbW = ScreenW - 2.5f * mTbH;
        mTiH = 0.5f * mTbH;

        lgUtil.setViewFLayout(0,    0,    ScreenW, TopViewH,TopView);
        lgUtil.setViewFLayout((ScreenW - mTbW) / 2, topH, mTbW, mTbH,TitleView);
        // Provisional arrow position at the right end of the title; setSwitchDevBtnText on the
        // next line recomputes it from the text width.
        lgUtil.setViewFLayout(mTbW - mTiH, (mTbH - mTiH) / 2, mTiH, mTiH, mSwitchPtImg);
        lgUtil.setViewFLayout(0,0,mTbW,mTbH,mSwitchDevBtn);

        setSwitchDevBtnText(ActivityHome.CurIpc);
        // Font size is a third of the title-bar height in pixels, about 46.7 px for 140; the right
        // padding equal to the arrow size keeps the text clear of the arrow.
        mSwitchDevBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTbH/3);
        mSwitchDevBtn.setPadding(0,0,(int)mTiH,0);
        // MainView 不使用 margin 把写实际地 x,y,w,h;
        lgUtil.setViewFLayout(0, TopViewH, ScreenW, mMainH, mScrollV);
        // The refresh spinner appears from just below the top view and travels 50 px further down.
        mSwipeRefreshLayout.setProgressViewOffset(false,(int)TopViewH,((int)TopViewH)+50);
        // Row height is derived from the screen width through lgUtil.scaledWidth with 89, not from
        // the screen height.
        float itemH=lgUtil.scaledWidth(ScreenW,89);
        float itemY=0;
        // Old row views are removed first because reloadData supplies new lxSetItem objects;
        // without this the previous rows would stay under the new ones.
        ItemView.removeAllViews();
        for(lxSetItem item : ItemList)
        {
            if (item==null)continue;
            ItemView.addView(item);
            item.setInterface(this);
            // Rows whose bHasBottomLine is false hide their separator line.
            item.HidBLine(!item.bHasBottomLine);
            // A header row is pushed down by the gap, truncated to whole pixels; with row height
            // 100 and gap 50 a leading header row lands at y 50, the next row at 150, and a later
            // header row at the previous bottom plus 50.
            if(item.bHasHeader)itemY+=(int)gap;
                lgUtil.setViewFLayout(0,itemY,ScreenW,itemH,item);
            itemY+=itemH;
        }

    }

    /**
     * The right button shows the save label and the left one the add image, matching the Right and
     * Left branches of OnlxTopViewBtnClick.
     */
    private void setTopViewBtnType(boolean bTextBtn)
    {
        TopView.setRightText(getString(R.string.SetTime_SaveBtn));
        TopView.setLeftImage(R.mipmap.home_add);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an ActivityHome; any other activity makes this cast throw
        // ClassCastException.
        mAct = (ActivityHome)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.e(TAG, "onCreateView: " );
        View view = inflater.inflate(R.layout.frgm_main_cloud_setting, container, false);

        findView(view);
        setTopViewBtnType(false);

        // reloadData both builds and lays out the rows, so it must follow findView; the rows'
        // right-hand texts stay empty until updateConfigParam fills them.
        reloadData();

        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);

        // 设置渐变颜色变换
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_blue_bright, R.color.colorPrimaryDark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        // Pull-to-refresh asks the activity to reload the cloud settings and stops the spinner at
        // once, so the spinner does not wait for the load to finish.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mAct.loadCloudSettingInfo();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        // Scroll changes reach onScrollChange, which decides whether pull-to-refresh may start.
        mScrollV.setOnScrollChangeListener(this);
        return view;
    }

    /**
     * Rebuilds ItemList from scratch, choosing rows from the current device and the model, then
     * lays them out; new rows carry no right-hand text, which is why updateConfigParam calls this
     * first and fills the texts afterwards.
     */
    public void reloadData(){
        {
            ItemList.clear();
            
            // The full list appears only when a device is selected and its type is not "cardv";
            // with no device, or with that type, the short list in the else branch is built.
            if(ActivityHome.CurIpc != null &&  (ActivityHome.CurIpc == null || !ActivityHome.CurIpc.getDevtype().equals("cardv"))){

                // The charge row needs a non-empty ICCID in the model and a carrier that
                // lxIpc.isSupport4GCardCharge accepts; a missing carrier becomes an empty string
                // before that check.
                String suntekSupportICCIDDPName = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDDPName);
                String mainCarrier = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName);
                if(mainCarrier==null)mainCarrier = "";

                if (suntekSupportICCIDDPName!=null && suntekSupportICCIDDPName.length()>0 && lxIpc.isSupport4GCardCharge(mainCarrier)){
                    // Only here does the charge row pass true as its first trailing flag, and the
                    // mode row then passes false; without the charge row the mode row passes true
                    // itself.
                    ItemList.add(new lxSetItem(mAct, eUidICCIDCharge ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_charge),true,true));
                    ItemList.add(new lxSetItem(mAct, eUidMode           ,MarksNRText,R.mipmap.more_icon_help, getString(R.string.lu_setting_basic_mode),false,true));
                }else{
                    ItemList.add(new lxSetItem(mAct, eUidMode           ,MarksNRText,R.mipmap.more_icon_help, getString(R.string.lu_setting_basic_mode),true,true));
                }

                // The time-lapse row appears only when the stored work mode equals "3" and the
                // device type is not "xxx", and it sits between the mode row and the delay row.
                String workMode = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamWorkModeDPName);
                Log.d(TAG,"workmode is "+workMode);
                if (workMode.equals("3") && !ActivityHome.CurIpc.getDevtype().equals("xxx")){
                    ItemList.add(new lxSetItem(mAct, eUidTimelapse,MarksNRText,R.mipmap.more_icon_help, getString(R.string.lu_setting_timelapse_snap),false,true));
                }
                ItemList.add(new lxSetItem(mAct, eUidDelay          ,MarksNRText,R.mipmap.more_icon_help, getString(R.string.lu_setting_basic_delay),false,true));
                ItemList.add(new lxSetItem(mAct, eUidPhotoSize      ,MarksNRText,R.mipmap.more_icon_help, getString(R.string.lu_setting_basic_photo_size),false,true));
                ItemList.add(new lxSetItem(mAct, eUidMultishot      ,MarksNRText,R.mipmap.more_icon_help, getString(R.string.lu_setting_basic_multishot),false,true));
                ItemList.add(new lxSetItem(mAct, eUidSensitivity    ,MarksNRText,R.mipmap.more_icon_help, getString(R.string.lu_setting_basic_sensitivity),false,true));
                ItemList.add(new lxSetItem(mAct, eUidname           ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_basic_name),false,true));
                ItemList.add(new lxSetItem(mAct, eUidDeviceID       ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.SetUpLText_DevID),false,true));
                ItemList.add(new lxSetItem(mAct, eUidShare       ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.SetUpTitle_ShareDevQRCode),false,false));
                // From here the rows come in blocks: the first row of each block passes true as
                // the first flag and its last row passes false as the second, as with country
                // code, mobile and summer.
                ItemList.add(new lxSetItem(mAct, eUidCountryCode    ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_apn_country_code),true,true));
                ItemList.add(new lxSetItem(mAct, eUidMobile         ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_apn_country_mobile),false,true));
                ItemList.add(new lxSetItem(mAct, eUidSummer         ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_summer),false,false));
                ItemList.add(new lxSetItem(mAct, eUidVideoRes       ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_video_res),true,true));
                ItemList.add(new lxSetItem(mAct, eUidVideoLength    ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_video_length),false,false));

                ItemList.add(new lxSetItem(mAct,eUidTransferFrequency,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_cellular_frequency),true,true));
                ItemList.add(new lxSetItem(mAct,eUidUploadType       ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_cellular_upload),false,true));
                ItemList.add(new lxSetItem(mAct,eUidUploadEmail      ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_cellular_upload_email),false,true));
                ItemList.add(new lxSetItem(mAct,eUidUploadFTP        ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_cellular_upload_ftp),false,false));

                ItemList.add(new lxSetItem(mAct,eUidDateFormat      ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_advanced_dateformat),true,true));
                ItemList.add(new lxSetItem(mAct,eUidTemUnit         ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_advanced_tempUnit),false,true));
                ItemList.add(new lxSetItem(mAct,eUidOverwrite       ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_overwrite),false,true));
                ItemList.add(new lxSetItem(mAct,eUidSchedule        ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_advanced_schedule),false,false));

                // The APN row passes true and then false, so it opens and closes its block on its
                // own.
                ItemList.add(new lxSetItem(mAct,eUidApnSetting       ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_config_apn),true,false));
                ItemList.add(new lxSetItem(mAct,eUidModifyPwd        ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_modify_pwd_title),true,true));
                ItemList.add(new lxSetItem(mAct,eUidFormatStorage   ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_format_sorage),false,true));
                ItemList.add(new lxSetItem(mAct,eUidUnbound          ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_sys_unbound),false,false));


            }else{
                // 移除设备时 直接更新
                ItemList.add(new lxSetItem(mAct, eUidname           ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_basic_name),false,true));
                // The short list holds name, ID, password, share, country code, mobile, APN, an
                // optional charge row and unbind; each row before unbind passes false as its first
                // flag.
                ItemList.add(new lxSetItem(mAct, eUidDeviceID       ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.SetUpLText_DevID),false,true));
                ItemList.add(new lxSetItem(mAct, eUidModifyPwd      ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_modify_pwd_title),false,true));
                ItemList.add(new lxSetItem(mAct, eUidShare       ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.SetUpTitle_ShareDevQRCode),false,true));
                ItemList.add(new lxSetItem(mAct, eUidCountryCode    ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_apn_country_code),false,true));
                ItemList.add(new lxSetItem(mAct, eUidMobile         ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_apn_country_mobile),false,true));

                String suntekSupportICCIDDPName = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDDPName);
                String mainCarrier = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName);
                if(mainCarrier==null)mainCarrier = "";
                // Same charge test as in the full list; when it passes, the charge row follows APN
                // and the APN row keeps its second flag true.
                if (suntekSupportICCIDDPName!=null && suntekSupportICCIDDPName.length()>0 && lxIpc.isSupport4GCardCharge(mainCarrier)){
                    ItemList.add(new lxSetItem(mAct, eUidApnSetting       ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_config_apn),false,true));
                    ItemList.add(new lxSetItem(mAct, eUidICCIDCharge ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_charge),false,false));
                }else{
                    ItemList.add(new lxSetItem(mAct, eUidApnSetting       ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_config_apn),false,false));
                }

                // Unbind is the only row in this list passing true first, and it is always the
                // last row.
                ItemList.add(new lxSetItem(mAct,eUidUnbound          ,MarksNRText,R.mipmap.more_icon_on, getString(R.string.lu_setting_sys_unbound),true,false));
            }

            // New rows are attached and positioned only here; skipping this would leave the
            // previous row views on screen.
            layoutSubviews();
        }

    }

    /**
     * Pull-to-refresh is enabled only at the top after
     * an upward scroll: old 120 → new 0 enables it, while old 0 → new 0 disables it.
     */
    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // 滑动后 禁止下拉刷新；向上滑 使能下拉刷新；
        mSwipeRefreshLayout.setEnabled(scrollY<=0&&(oldScrollY<0||oldScrollY>scrollY));
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onresume....");

        // The first resume while the flag is set triggers a full cloud load through the activity
        // and clears the flag; later resumes only rebuild and refill the rows from the model
        // already held.
        if(isNeedAutoReload){
            isNeedAutoReload = false;
            if (mAct != null){
                mAct.loadCloudSettingInfo();
            }
        }else {
            updateConfigParam();
        }

    }

    /**
     * Requests the same cloud reload as pull-to-refresh; does nothing until onCreate has stored
     * the activity.
     */
    public void onReLoad(){
        Log.d(TAG,"onReLoad....");
        if (mAct != null){
            mAct.loadCloudSettingInfo();
        }
    }


    //endregion

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        // While hidden the fragment is detached from the top view's callback, and it is reattached
        // when shown.
        TopView.Interface = (hidden ? null : this);
        if(hidden)
        {
            // Hiding MainView is delayed 210 ms through the handler, while showing it is
            // immediate and drops a pending hide.
            mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView, 210);
        }
        else
        {
            // This matters when the fragment is shown again within 210 ms; the pending message
            // would otherwise hide a view that is meant to be visible.
            mHandler.removeMessages(MyHandler.elgHiddenView);
            MainView.setVisibility(View.VISIBLE);
        }

        if(hidden)
        {
            // The enabled state is saved before disabling so a hide-show cycle restores it; if the
            // fragment is shown before it was ever hidden, the field still holds its initial false
            // and refresh stays off until onScrollChange enables it.
            mNeedEnableRefresh = mSwipeRefreshLayout.isEnabled();
            mSwipeRefreshLayout.setEnabled(false);
        }
        else
        {
            mSwipeRefreshLayout.setEnabled(mNeedEnableRefresh);
        }
    }
    //region lxSetItem callback;
    private static final int eUidMode=1;
    /**
     * Row uids identify rows in ItemList and also serve as dialog ids for the input and choice
     * dialogs; they must stay distinct from the eDialog ids, since onlxDialogCommit switches over
     * both in one statement.
     */
    private static final int eUidDelay=2;
    private static final int eUidPhotoSize=3;
    private static final int eUidMultishot=4;
    private static final int eUidSensitivity=5;
    private static final int eUidname=6;
    private static final int eUidDeviceID=7;
    private static final int eUidCountryCode=8;
    private static final int eUidMobile=9;
    private static final int eUidVideoRes=10;
    private static final int eUidVideoLength=11;
    private static final int eUidTransferFrequency=12;
    private static final int eUidDateFormat=13;
    private static final int eUidTemUnit=14;
    private static final int eUidSchedule=15;
    private static final int eUidApnSetting=16;
    private static final int eUidModifyPwd=17;
    private static final int eUidFormatStorage=18;
    private static final int eUidUnbound=19;
    private static final int eUidShare=20;
    private static final int eUidICCIDCharge=21;
    private static final int eUidTimelapse=22;
    private static final int eUidSummer=23;
    private static final int eUidOverwrite=24;
    private static final int eUidUploadType=25;
    private static final int eUidUploadEmail=26;
    private static final int eUidUploadFTP=27;


    /**
     * Mark type passed to each lxSetItem that reloadData builds.
     */
    private static final int MarksNRText = 6;
    private static final int MarksRText = 7;
    private static final int MarksBNew = 15;
    private static final int MarksNOnOff = 16;
    private static final int MarksOnOff = 17;



    /**
     * Handles a row tap in two passes: the first switch serves rows that open a screen, a prompt
     * or an input dialog, and the second maps a choice row to its DP name and shows the choice
     * dialog. Rows whose first case breaks instead of returning fall into the second switch, where
     * default returns.
     */
    @Override
    public void onlxSetItemCallback(lxSetItem item) {

        // No row reacts while no device is selected.
        if (item != null && ActivityHome.CurIpc != null){

            // Starts empty, so only rows that set a DP name reach the choice dialog at the end.
            String dpName = "";
            switch (item.getUid()){

                // Schedule, password, FTP and email break out of this switch; the second switch
                // has no case for them and returns in its default branch.
                case eUidSchedule:
                    lgUtil.GotoActivity(getContext(), ActSuntekSchedu.class,null);
                    break;
                case eUidModifyPwd:{
                    onSetDevPwdClick(ActivityHome.CurIpc);
                    break;
                }
                case eUidUploadFTP:{
                    lgUtil.GotoActivity(getContext(), ActFTPSetting.class,null);
                    break;
                }
                case eUidUploadEmail:{
                    lgUtil.GotoActivity(getContext(), ActEmailSetting.class,null);
                    break;
                }
                case eUidname:{
                    List<lxDialog.IptInFo> infos = new ArrayList<>();
                    // Pre-filled with the current name; the dialog id eUidname routes the answer
                    // to modifyDeviceAlias through onlxDialogCommit.
                    infos.add(new lxDialog.IptInFo(lgInputView.Type.TEXT , getString(R.string.lgDTitle_PlsIptDevName),ActivityHome.CurIpc.getName()));
                    mDialog.showIpt(getContext(), this, eUidname, getString(R.string.SetUpLText_DevName), infos);
                    return;
                }
                case eUidFormatStorage:
                    onFormatStorage(ActivityHome.CurIpc);
                    return;
                case eUidUnbound:
                    onDevDeleteClick(ActivityHome.CurIpc);
                    return;
                case eUidMobile:{
                    String mobile = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamMobileDPName);
                    List<lxDialog.IptInFo> infos = new ArrayList<>();
                    // Pre-filled with the stored mobile; the row uid is the dialog id, which tells
                    // onlxDialogCommit which field the answer belongs to.
                    infos.add(new lxDialog.IptInFo(lgInputView.Type.PHONE , getString(R.string.lu_setting_apn_country_mobile_need),mobile));
                    mDialog.showIpt(getContext(), this, item.getUid(), getString(R.string.lu_setting_apn_country_mobile), infos);
                    return;
                }
                case eUidCountryCode:{
                    String countryCode = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamCountryCodeDPName);
                    List<lxDialog.IptInFo> infos = new ArrayList<>();
                    infos.add(new lxDialog.IptInFo(lgInputView.Type.PHONE , getString(R.string.lu_setting_apn_country_code_need),countryCode));
                    mDialog.showIpt(getContext(), this, item.getUid(), getString(R.string.lu_setting_apn_country_code), infos);
                    return;
                }
                case eUidICCIDCharge:{
                    // A missing carrier becomes an empty string, so the equals calls below cannot
                    // throw on it.
                    String iccid = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDDPName);
                    String phoneNumber = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamMobileDPName);
                    String mainCarrier = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName);
                    if(mainCarrier==null)mainCarrier = "";

                    // First test: a non-empty mobile plus the first carrier value opens a web page
                    // keyed by that number through ACTION_VIEW, ahead of any ICCID test.
                    if (phoneNumber!=null && phoneNumber.length()>0 && mainCarrier.equals("mqzy")){
                        String fullUrl = String.format(Locale.ENGLISH ,"https://m-c.yi-ll.com/renew/%s",phoneNumber);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(fullUrl));
                        startActivity(intent);
                    }else if (iccid!=null && iccid.length()>0 && lxIpc.isSupport4GCardCharge(mainCarrier)){
                        // Three carrier aliases open one web page with the ICCID as a query value,
                        // and a fourth value opens another page with the ICCID in its path.
                        if (mainCarrier.equals("lingke")||mainCarrier.equals("mqlk")||mainCarrier.equals("mqlingke")){
                            String fullUrl = String.format(Locale.ENGLISH ,"https://wx.linksfield.net/?partnerCode=YOUR_PARTNER_CODE&deviceCode=%s",iccid);
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(fullUrl));
                            startActivity(intent);
                        }else if (mainCarrier.equals("mqdigi")){
                            String fullUrl = String.format(Locale.ENGLISH ,"https://sim.eiotclub.com/1/%s",iccid);
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(fullUrl));
                            startActivity(intent);
                        }else {
                            // Remaining supported carriers go to the QR screen in charge mode;
                            // only three aliases set chargeUrl here, so for any other carrier it
                            // keeps whatever value it already held.
                            ActQRCorde.isChargeQRCode = true;
                            if(mainCarrier.equals("liuxin")||mainCarrier.equals("mqlx")||mainCarrier.equals("mqliuxin")){
                                ActQRCorde.chargeUrl = String.format(Locale.ENGLISH,"http://emp.cmpyun.com/equipment/search_details.html?num=%s&operatorMark=2",iccid);
                            }

                            lgUtil.GotoActivity(getContext(), ActQRCorde.class,null);
                        }

                    }


                    return;
                }

            }
            // Second pass: picks the DP name whose values the choice dialog lists.
            switch (item.getUid()){

                case  eUidMode:
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamWorkModeDPName;
                    break;

                case eUidTimelapse:
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamTimelapseDPName;
                    break;
                case  eUidDelay:
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamDelayDPName;
                    break;

                case  eUidPhotoSize:
                    // The three hunt types read a separate photo-size DP; onlxDialotChose and
                    // updateConfigParam repeat this mapping and must match it, or a choice would
                    // be stored under a DP other than the one shown.
                    if(ActivityHome.CurIpc.getDevtype().equals("hunt")||ActivityHome.CurIpc.getDevtype().equals("hunt2k")||ActivityHome.CurIpc.getDevtype().equals("hunt4g")){
                        dpName = lxIpc.lxCloudConfigModel.SuntekCamHuntPhotoSizeDPName;
                    }else {
                        dpName = lxIpc.lxCloudConfigModel.SuntekCamPhotoSizeDPName;
                    }
                    break;

                case  eUidMultishot:
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamMultishotDPName;
                    break;

                case  eUidSensitivity:
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamSensivityDPName;
                    break;

                case eUidVideoRes:
                    // Video resolution has three DPs: one for hunt and hunt4g, one for hunt2k, and
                    // the default for every other type.
                    if(ActivityHome.CurIpc.getDevtype().equals("hunt")||ActivityHome.CurIpc.getDevtype().equals("hunt4g")){
                        dpName = lxIpc.lxCloudConfigModel.SuntekCamHuntVideoResolutionDPName;
                    } else if (ActivityHome.CurIpc.getDevtype().equals("hunt2k"))
                        dpName = lxIpc.lxCloudConfigModel.SuntekCamHunt2KVideoResolutionDPName;
                    else {
                        dpName = lxIpc.lxCloudConfigModel.SuntekCamVideoResolutionDPName;
                    }

                    break;
                case eUidVideoLength:
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamVideoLengthDPName;
                    break;

                case eUidTransferFrequency:
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamTransferFrequencyDPName;
                    break;

                case eUidUploadType:
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamFileUploadTypeDPName;
                    break;

                case eUidDateFormat:
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamDateFormatDPName;
                    break;
                case eUidTemUnit:
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamTemperatureUnitDPName;
                    break;
                case eUidSummer:
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamSummerDPName;
                    break;
                case eUidOverwrite:
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamOverwriteDPName;
                    break;

                case eUidApnSetting:
                    // Opens the APN screen; the empty DP name then skips the choice dialog below.
                    lgUtil.GotoActivity(getContext(),ActAPNConfig.class,null);
                    dpName = "";
                    break;

                case eUidShare:
                    // Cleared so the QR screen opens in share mode even after a charge tap has set
                    // it.
                    ActQRCorde.isChargeQRCode = false;
                    lgUtil.GotoActivity(getContext(), ActQRCorde.class,null);
                    return;
                default:
                    return;
            }

            // Keys come from the model for this DP and device type, and each gets a translated
            // label in the same order, so index i in both lists names one option; the row uid
            // becomes the dialog id that onlxDialotChose switches on.
            if(dpName.length() > 0){
                List<String> dpValues= ActivityHome.cloudModel.localDescribKeysForDPName(dpName,ActivityHome.CurIpc.getDevtype());
                List<String> dpValueNames = new ArrayList<>();
                for (String value : dpValues){
                    dpValueNames.add(ActivityHome.cloudModel.translateValueForKey(mAct,value));
                }

                String dpNameDes = ActivityHome.cloudModel.localDescribForDPName(mAct,dpName,ActivityHome.CurIpc.getDevtype());
                mDialog.showChose(mAct, this, item.getUid(), null,dpValues,dpValueNames,dpNameDes);
            }
        }

    }

    //endregion

    //region lxTopView callback

    private View.OnClickListener topBtnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the switch-device button is given this listener; a tap asks the activity to
            // show the device switcher anchored to that button.
            switch (v.getId())
            {
                case R.id.FrgmAlbumSwitchDevBtn:
                    mAct.showSwitchDev(mSwitchDevBtn);
                    break;
            }
        }
    };

    /**
     * The right button saves and the left button adds a device. Saving first copies the mobile and
     * country code shown in their items into the model. It then posts the whole config string on a
     * background thread.
     */
    @Override
    public void OnlxTopViewBtnClick(lxTopView TopView, lxTopView.Type btnType)
    {
        if (btnType == lxTopView.Type.Right){ // 保存设置；

            // Saving needs a selected device.
            if(ActivityHome.CurIpc == null)return;

            // Both branches of reloadData add mobile and country-code rows, so these lookups find
            // them whenever a device is selected; the texts shown in those rows are what get
            // saved.
            String mobile = getSetItemByid(eUidMobile).getRText();
            String countryCode = getSetItemByid(eUidCountryCode).getRText();

            // For type "xxx" both fields are required, and either one empty blocks the save with a
            // tip.
            if (ActivityHome.CurIpc.getDevtype().equals("xxx") && (mobile.length() == 0 || countryCode.length() == 0)){
                lgUtil.lgShowMsg(getContext(),getString(R.string.lu_setting_need_mobile_tip));
                return;
            }

            // Written into the model before the config string is built, so the posted string
            // carries the row values.
            ActivityHome.cloudModel.updateValueForDPName(countryCode,lxIpc.lxCloudConfigModel.SuntekCamCountryCodeDPName);
            ActivityHome.cloudModel.updateValueForDPName(mobile,lxIpc.lxCloudConfigModel.SuntekCamMobileDPName);
            // Each outcome in the callback below, success, non-zero code or exception, hides this
            // progress dialog on the UI thread.
            mAct.showProgressDialog(R.string.ShowMsg_Loading);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Built on the worker thread from the model plus the device password; after
                    // success the same string is stored back as the model's config.
                    String configStr = mAct.cloudModel.configStringWithPwd(ActivityHome.CurIpc.getPwd());
                    lxIpc.Cloud.updateConfigParam(ActivityHome.CurIpc, configStr, mobile, countryCode, new HttpRequest.RequestCbk() {
                        @Override
                        public void onHttpRequestCbk(Object params, String result) {
                            Log.d(TAG,"onHttpRequestCbk: "+result);
                            try {
                                // The reply must hold an int retCode and a string message; missing
                                // keys or bad JSON throw and end in the network-error toast, as
                                // does an interrupt during the 200 ms sleep.
                                JSONObject jObj=new JSONObject(result);
                                int retCode=jObj.getInt("retCode");
                                String retMessage=jObj.getString("message");
                                Thread.sleep(200);
                                if(retCode==0)
                                {
                                    // The model takes the sent string only on retCode 0, before
                                    // the UI thread redraws the rows from it.
                                    mAct.cloudModel.updateConfig(configStr);
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateConfigParam();
                                            mAct.hideProgressDialog();

                                            // EYECAR 并且 不是hunt 的设备 不显示 提示框
                                            if(lgUtil.g_current_oem == lgUtil.g_oem_eyecar && !(ActivityHome.CurIpc.getDevtype().equals("hunt") || ActivityHome.CurIpc.getDevtype().equals("hunt2k") || ActivityHome.CurIpc.getDevtype().equals("hunt4g"))){
                                                lgUtil.lgShowMsg(getContext(),getString(R.string.ShowMsg_SaveSuccess));
                                            }else {
                                                mDialog.showPrompt(getContext(), mFrgm, eDialogSavedOK, getString(R.string.lgDTitle_Prompt),
                                                        getString(R.string.lu_setting_sync_tip),getString(R.string.lu_setting_sync_later),getString(R.string.lu_setting_sync_now));
                                            }
                                        }
                                    });
                                }

                                if(retCode != 0){
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG,".............11");
                                            mAct.hideProgressDialog();
                                            lgUtil.lgShowMsg(getContext(),getString(R.string.ShowMsg_Fail));
                                        }
                                    });
                                }
                            }catch (Exception e){
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAct.hideProgressDialog();
                                        lgUtil.lgShowMsg(getContext(),getString(R.string.lu_net_error));
                                    }
                                });
                            }
                        }
                    });
                }
            }).start();

        }else if(btnType == lxTopView.Type.Left){
            // The left button hands device adding to the activity.
            mAct.addDeviceAction();
        }
    }

    /**
     * Pushes the saved config by sending command 602 through sendSMSCmd with the sync-success text
     * as its success message.
     */
    public void doSyncCconfig(){
        sendSMSCmd(ActivityHome.CurIpc,602,getString(R.string.lu_setting_sync_succeed));

    }

    /**
     * Dialog ids for the format, unbind and saved prompts; they lie above every row uid, so
     * onlxDialogCommit can tell them apart.
     */
    private static final int eDialogFormat=251;
    private static final int eDialogUnbundDevice=252;
    private static final int eDialogSavedOK=254;

    /**
     * The password change itself is handled by the activity; only the null check happens here.
     */
    private void onSetDevPwdClick(lxIpc ipc)
    {
        if(ipc == null)return;
        mAct.modifyPassword();
    }

    /**
     * Asks for confirmation first; committing eDialogFormat calls doFormatStorate.
     */
    private void onFormatStorage(lxIpc ipc) {

        if(ipc==null)return;

        mDialog.showPrompt(getContext(), this, eDialogFormat,getString(R.string.lu_setting_format_sorage_tip));
    }
    /**
     * Formatting is command 503, sent the same way as the sync command but with its own success
     * text.
     */
    public void doFormatStorate(lxIpc ipc){

        sendSMSCmd(ipc,503,getString(R.string.lu_live_did_send_format_sorage));
    }

    /**
     * Sends a command to the current device in stages: it stores the command as SMS user data,
     * sends it to the server by IMEI, then picks a channel from the stored carrier. Two exact
     * carrier values with a non-empty ICCID use HTTP calls, MQTT-series carriers use
     * sendMQTTSMSParam, and all others send an SMS with mobile, country code and APN settings on a
     * worker thread; okMsg is shown on success.
     */
    public void sendSMSCmd(lxIpc ipc,int cmd,String okMsg){
        // The command goes as its decimal text, so 503 becomes "503".
        lxIpc.Cloud.setSMSUserdata(Integer.valueOf(cmd).toString(),ActivityHome.CurIpc.getDid(),ActivityHome.CurIpc.getServerAddr());
        String productor = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName);
        String iccid = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDDPName);
        // Read from the rows rather than the model, so these lookups need the rows that reloadData
        // built.
        String mobile = getSetItemByid(eUidMobile).getRText();
        String countryCode = getSetItemByid(eUidCountryCode).getRText();

        // This server command is sent for every carrier, before the carrier-specific step below.
        lxIpc.Cloud.sendServerCmd(cmd,ActivityHome.CurIpc.getIMEI(),ActivityHome.CurIpc.getServerAddr());

        // Only the exact value is matched here, whereas the charge row accepts three aliases; the
        // other aliases fall through to the later tests.
        if(productor.equals("liuxin") && iccid.length() > 0){

            mAct.showProgressDialog(R.string.ShowMsg_Loading);

            lxIpc.Cloud.sendLiuxinSMSParam(ActivityHome.CurIpc,cmd,iccid,new HttpRequest.RequestCbk() {
                @Override
                public void onHttpRequestCbk(Object params, String result) {

                    try
                    {
                        JSONObject jObj=new JSONObject(result);
                        // This channel reports success as int code 0 alongside a msg field; other
                        // codes show the failure toast and parse errors the network-error toast.
                        int retCode=jObj.getInt("code");
                        String retMessage=jObj.getString("msg");
                        Thread.sleep(200);
                        if(retCode==0)
                        {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAct.hideProgressDialog();
                                    lgUtil.lgShowMsg(getContext(),okMsg);

                                }
                            });
                        }
                        if(retCode != 0){
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG,".............11");
                                    mAct.hideProgressDialog();
                                    lgUtil.lgShowMsg(getContext(),getString(R.string.ShowMsg_Fail));
                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAct.hideProgressDialog();
                                lgUtil.lgShowMsg(getContext(),getString(R.string.lu_net_error));
                            }
                        });
                    }
                }
            });

        }
        else if(productor.equals("lingke") && iccid.length() > 0){

            lxIpc.Cloud.sendLingkeSMSParam(ActivityHome.CurIpc,cmd,iccid,new HttpRequest.RequestCbk() {
                @Override
                public void onHttpRequestCbk(Object params, String result) {

                    try
                    {
                        JSONObject jObj=new JSONObject(result);
                        // This channel returns code as a string and succeeds only on "0000"; any
                        // other code shows the failure toast.
                        String retCode=jObj.getString("code");
                        String retMessage=jObj.getString("message");
                        Thread.sleep(200);
                        if(retCode.equals("0000"))
                        {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAct.hideProgressDialog();
                                    lgUtil.lgShowMsg(getContext(),okMsg);

                                }
                            });
                        }
                        else {
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG,".............11");
                                    mAct.hideProgressDialog();
                                    lgUtil.lgShowMsg(getContext(),getString(R.string.ShowMsg_Fail));
                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAct.hideProgressDialog();
                                lgUtil.lgShowMsg(getContext(),getString(R.string.lu_net_error));
                            }
                        });
                    }
                }
            });

        } else if(lxIpc.isMQTTSeries(productor)){
            lxIpc.Cloud.sendMQTTSMSParam(mAct.getApplicationContext(),cmd,ActivityHome.CurIpc, new lxIpc.Cloud.LuMqttCallback() {
                @Override
                public void onResult(int result) {
                    // The MQTT callback gives 0 for success; any other result shows the
                    // network-error toast rather than the failure toast.
                    if(result==0) {
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAct.hideProgressDialog();
                                lgUtil.lgShowMsg(getContext(), okMsg);
                            }
                        });
                    }
                    else{
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG,".............11");
                                mAct.hideProgressDialog();
                                lgUtil.lgShowMsg(getContext(),getString(R.string.lu_net_error));
                            }
                        });
                    }
                }
            });
        }
        else{

            // Here the tip appears only when both fields are empty, while the top-bar save rejects
            // either one being empty.
            if (ActivityHome.CurIpc.getDevtype().equals("xxx") && mobile.length() <= 0 && countryCode.length() <= 0){
                lgUtil.lgShowMsg(getContext(),getString(R.string.lu_setting_need_mobile_tip));
                return;
            }

            // APN host, user and password are read from the model now and captured as finals for
            // the worker thread.
            final String apn = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNHostDPName);
            final String user = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNUserDPName);
            final String pwd = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamAPNPasswordDPName);

            mAct.showProgressDialog(R.string.ShowMsg_Loading);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    lxIpc.Cloud.sendSMSWithCmd(ActivityHome.CurIpc, mobile, countryCode, apn, user, pwd, cmd, new HttpRequest.RequestCbk() {
                        @Override
                        public void onHttpRequestCbk(Object params, String result) {
                            Log.d(TAG,"onHttpRequestCbk: "+result);
                            try {
                                // Same reply shape as the config save: int retCode 0 is success,
                                // other codes show the failure toast, and parse errors the
                                // network-error toast.
                                JSONObject jObj=new JSONObject(result);
                                int retCode=jObj.getInt("retCode");
                                String retMessage=jObj.getString("message");
                                Thread.sleep(200);
                                if(retCode==0)
                                {
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            mAct.hideProgressDialog();

                                            lgUtil.lgShowMsg(getContext(),okMsg);

                                        }
                                    });
                                }
                                if(retCode != 0){
                                    mAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG,".............11");
                                            mAct.hideProgressDialog();
                                            lgUtil.lgShowMsg(getContext(),getString(R.string.ShowMsg_Fail));
                                        }
                                    });
                                }
                            }catch (Exception e){
                                mAct.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAct.hideProgressDialog();
                                        lgUtil.lgShowMsg(getContext(),getString(R.string.lu_net_error));
                                    }
                                });
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Confirms with the device name and IMEI formatted into the prompt; the eDialogUnbundDevice
     * commit does the removal.
     */
    private void onDevDeleteClick(lxIpc ipc)
    {
        if(ipc == null)return;

        mDialog.showPrompt(getContext(), this, eDialogUnbundDevice,String.format(Locale.ENGLISH, getString(R.string.lgDPrompt_MakeSureDelDev), ActivityHome.CurIpc.getName(), ActivityHome.CurIpc.getIMEI()));
    }

    /**
     * Renames the device on the server from a worker thread and, on return code 0, updates the
     * local device object, the name row, the title and the saved device list on the UI thread.
     */
    private void modifyDeviceAlias(String alias)
    {
        // 名称为空时使用 IMEI
        String finalAlias = alias.length() == 0 ? ActivityHome.CurIpc.getIMEI() : alias;
        // Hidden on the UI thread in both outcomes below.
        mAct.showProgressDialog(R.string.ShowMsg_Loading);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network call kept off the UI thread; the check below treats 0 as success.
                int iRet = lxIpc.Cloud.setDevicename(finalAlias, ActivityHome.CurIpc.getDid(), ActivityHome.CurIpc.getServerAddr());
                mAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAct.hideProgressDialog();
                        if(iRet == 0)
                        {
                            // The local name and saved list change only after the server accepts,
                            // so a failure leaves both as they were.
                            ActivityHome.CurIpc.Name = finalAlias;
                            getSetItemByid(eUidname).setRText(finalAlias);
                            mSwitchDevBtn.setText(finalAlias);
                            lxManager.getInstance().lgSaveDevList(getContext());
                            lgUtil.lgShowMsg(getContext(),getString(R.string.ShowMsg_SaveSuccess));
                        }
                        else {
                            lgUtil.lgShowMsg(getContext(),getString(R.string.ShowMsg_SaveFail));
                        }
                    }
                });
            }
        }).start();
    }



    public void onButtonPressed(Uri uri) {

    }

    //endregion

    //region Inner Class
    private static class MyHandler extends Handler
    {
        /**
         * Message code for the delayed hide that onHiddenChanged posts and removes.
         */
        private static final          int                 elgHiddenView      = 3;

        /**
         * Key under which lxSendMessage stores a byte buffer in the message bundle.
         */
        private static final String BundleBufKey   = "lxBuf[]";
        /**
         * Weak so a pending delayed message does not keep a discarded fragment reachable;
         * handleMessage drops messages once it is gone.
         */
        private              WeakReference<FrgmMainCloudSetting> FrgmObj = null;

        private MyHandler(FrgmMainCloudSetting o)
        {
            FrgmObj = new WeakReference<FrgmMainCloudSetting>(o);
        }
        /**
         * Builds a message from the given fields and always attaches a Bundle, holding the buffer
         * only when it is non-null and non-empty.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] buff)
        {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;

            if(buff != null && buff.length > 0)
            {
                Bundle bundle = new Bundle();
                bundle.putByteArray(BundleBufKey, buff);
                msg.setData(bundle);
            }
            else
            {
                Bundle data = new Bundle();
                msg.setData(data);
            }

            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // A collected fragment leaves nothing to update.
            FrgmMainCloudSetting frgm = FrgmObj.get();
            if(frgm == null)  return;
            if(msg == null)   return;
            // Logs 1 when running on the main looper and 0 otherwise, with the message code in
            // hex.
            Log.d("FrgmMainCloudSetting", String.format(Locale.ENGLISH, "是否主线程:%d   msg.what:0x%x", (Looper.myLooper() == Looper.getMainLooper() ? 1 : 0), msg.what));

            byte[] rcvBuff = null;
            Bundle data = msg.getData();
            // Null when no array was stored; the one handled message does not use it.
            if(data != null) rcvBuff = data.getByteArray(BundleBufKey);

            switch(msg.what)
            {
                case elgHiddenView:
                    // Completes the delayed hide unless onHiddenChanged removed the message first.
                    frgm.MainView.setVisibility(View.GONE);
                    break;

            }
        }

    }
    //endregion
    

    @Override
    public void onlxDialogCommit(int id)
    {
        // Handles a confirmed dialog by id, which is either a row uid from an input dialog or an
        // eDialog id from a prompt; each case that does not return early ends with the close at
        // the bottom.
        List<String> mSetStrs=null;
        switch(id) {
            case eUidname:
            {
                mSetStrs=mDialog.getIptStrs();
                // Exactly one input string is expected; anything else returns and leaves the
                // dialog open.
                if (mSetStrs==null||mSetStrs.size()!=1)return;
                modifyDeviceAlias(mSetStrs.get(0));
            }
            break;
            case eUidMobile:{
                mSetStrs = mDialog.getIptStrs();
                if(mSetStrs == null || mSetStrs.size() != 1)return;
                // Mobile and country code go into the model, as a choice does, so that a rebuild
                // of the items keeps them. They reach the device only through the top-bar save.
                ActivityHome.cloudModel.updateValueForDPName(mSetStrs.get(0), lxIpc.lxCloudConfigModel.SuntekCamMobileDPName);
                getSetItemByid(eUidMobile).setRText(mSetStrs.get(0));
            }
            break;

            case eUidCountryCode:{
                mSetStrs = mDialog.getIptStrs();
                if(mSetStrs == null || mSetStrs.size() != 1)return;
                // Same handling as the mobile case, for the country code.
                ActivityHome.cloudModel.updateValueForDPName(mSetStrs.get(0), lxIpc.lxCloudConfigModel.SuntekCamCountryCodeDPName);
                getSetItemByid(eUidCountryCode).setRText(mSetStrs.get(0));
            }
            break;

            case eDialogUnbundDevice:{
                // Drops the device's did from the stored set before deleting the device, then
                // writes the set back.
                Set<String> tipedDevids= lxIpc.Cloud.getTipedDevids(getContext());
                // IMEI and server are read before DelDev, so the activity is told about the device
                // being removed.
                String deviceID = ActivityHome.CurIpc.getIMEI();
                String server = ActivityHome.CurIpc.getServerAddr();
                if (tipedDevids.contains(ActivityHome.CurIpc.getDid())) {
                    tipedDevids.remove(ActivityHome.CurIpc.getDid());
                }
                lxIpc.Cloud.updateTipedDevids(getContext(), tipedDevids);
                lxManager.getInstance().DelDev(getContext(), ActivityHome.CurIpc.getDid());
                mDialog.close();
                mAct.checkSelectedDevice(deviceID,server);
            }
            break;

            case eDialogFormat:{
                // Runs the format command once the user confirms.
                doFormatStorate(ActivityHome.CurIpc);
            }
            break;

            case eDialogSavedOK:{
                // Reached only from the prompt shown after a successful save.
                doSyncCconfig();
            }
            break;
        }
        // Closes the dialog for every path that reaches here, including an id matching no case.
        mDialog.close();
    }

    // 根据 uid 找到不同的列表参数；
    @Override
    public void onlxDialotChose(int uid, Map.Entry<String, Integer> entry) {
        // Converts the chosen option key into the stored value with valueForKey and writes it
        // under the same DP name onlxSetItemCallback used for that row. The new value stays in the
        // model until the top-bar save posts it; an unknown uid returns without refreshing or
        // closing.
        switch (uid){
            case eUidMode:{
                String dpValue = ActivityHome.cloudModel.valueForKey(entry.getKey(), lxIpc.lxCloudConfigModel.SuntekCamWorkModeDPName);
                ActivityHome.cloudModel.updateValueForDPName(dpValue, lxIpc.lxCloudConfigModel.SuntekCamWorkModeDPName);
            }
            break;
            case eUidTimelapse:{
                String dpValue = ActivityHome.cloudModel.valueForKey(entry.getKey(), lxIpc.lxCloudConfigModel.SuntekCamTimelapseDPName);
                ActivityHome.cloudModel.updateValueForDPName(dpValue, lxIpc.lxCloudConfigModel.SuntekCamTimelapseDPName);
            }
            break;
            case eUidDelay:{
                String dpValue = ActivityHome.cloudModel.valueForKey(entry.getKey(), lxIpc.lxCloudConfigModel.SuntekCamDelayDPName);
                ActivityHome.cloudModel.updateValueForDPName(dpValue, lxIpc.lxCloudConfigModel.SuntekCamDelayDPName);
            }
            break;

            case eUidPhotoSize:{
                String dpName = lxIpc.lxCloudConfigModel.SuntekCamPhotoSizeDPName;
                // Hunt types use the hunt photo-size DP, matching onlxSetItemCallback.
                if(ActivityHome.CurIpc.getDevtype().equals("hunt")||ActivityHome.CurIpc.getDevtype().equals("hunt2k")||ActivityHome.CurIpc.getDevtype().equals("hunt4g")){
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamHuntPhotoSizeDPName;
                }
                String dpValue = ActivityHome.cloudModel.valueForKey(entry.getKey(), dpName);
                ActivityHome.cloudModel.updateValueForDPName(dpValue, dpName);
            }
            break;
            case eUidMultishot:{
                String dpValue = ActivityHome.cloudModel.valueForKey(entry.getKey(), lxIpc.lxCloudConfigModel.SuntekCamMultishotDPName);
                ActivityHome.cloudModel.updateValueForDPName(dpValue, lxIpc.lxCloudConfigModel.SuntekCamMultishotDPName);
            }
            break;

            case eUidSensitivity:{
                String dpValue = ActivityHome.cloudModel.valueForKey(entry.getKey(), lxIpc.lxCloudConfigModel.SuntekCamSensivityDPName);
                ActivityHome.cloudModel.updateValueForDPName(dpValue, lxIpc.lxCloudConfigModel.SuntekCamSensivityDPName);
            }
            break;

            case eUidVideoRes:{
                String dpName;
                if(ActivityHome.CurIpc.getDevtype().equals("hunt")||ActivityHome.CurIpc.getDevtype().equals("hunt4g")){
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamHuntVideoResolutionDPName;
                } else if (ActivityHome.CurIpc.getDevtype().equals("hunt2k"))
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamHunt2KVideoResolutionDPName;
                else {
                    dpName = lxIpc.lxCloudConfigModel.SuntekCamVideoResolutionDPName;
                }
                String dpValue = ActivityHome.cloudModel.valueForKey(entry.getKey(), dpName);
                ActivityHome.cloudModel.updateValueForDPName(dpValue, dpName);
            }
            break;
            case eUidVideoLength:{
                String dpValue = ActivityHome.cloudModel.valueForKey(entry.getKey(), lxIpc.lxCloudConfigModel.SuntekCamVideoLengthDPName);
                ActivityHome.cloudModel.updateValueForDPName(dpValue, lxIpc.lxCloudConfigModel.SuntekCamVideoLengthDPName);
            }
            break;

            case eUidTransferFrequency:{
                String dpValue = ActivityHome.cloudModel.valueForKey(entry.getKey(), lxIpc.lxCloudConfigModel.SuntekCamTransferFrequencyDPName);
                ActivityHome.cloudModel.updateValueForDPName(dpValue, lxIpc.lxCloudConfigModel.SuntekCamTransferFrequencyDPName);
            }
            break;
            case eUidUploadType:{
                String dpValue = ActivityHome.cloudModel.valueForKey(entry.getKey(), lxIpc.lxCloudConfigModel.SuntekCamFileUploadTypeDPName);
                ActivityHome.cloudModel.updateValueForDPName(dpValue, lxIpc.lxCloudConfigModel.SuntekCamFileUploadTypeDPName);
            }
            break;

            case eUidDateFormat:{
                String dpValue = ActivityHome.cloudModel.valueForKey(entry.getKey(),lxIpc.lxCloudConfigModel.SuntekCamDateFormatDPName);
                ActivityHome.cloudModel.updateValueForDPName(dpValue, lxIpc.lxCloudConfigModel.SuntekCamDateFormatDPName);
            }
            break;
            case eUidTemUnit:{
                String dpValue = ActivityHome.cloudModel.valueForKey(entry.getKey(), lxIpc.lxCloudConfigModel.SuntekCamTemperatureUnitDPName);
                ActivityHome.cloudModel.updateValueForDPName(dpValue, lxIpc.lxCloudConfigModel.SuntekCamTemperatureUnitDPName);
            }
            break;
            case eUidSummer:{
                String dpValue = ActivityHome.cloudModel.valueForKey(entry.getKey(), lxIpc.lxCloudConfigModel.SuntekCamSummerDPName);
                ActivityHome.cloudModel.updateValueForDPName(dpValue, lxIpc.lxCloudConfigModel.SuntekCamSummerDPName);
            }
            break;
            case eUidOverwrite:{
                String dpValue = ActivityHome.cloudModel.valueForKey(entry.getKey(), lxIpc.lxCloudConfigModel.SuntekCamOverwriteDPName);
                ActivityHome.cloudModel.updateValueForDPName(dpValue, lxIpc.lxCloudConfigModel.SuntekCamOverwriteDPName);
            }
            break;
            default:
                return;
        }
        // Rebuilds the rows so the new choice shows at once, then closes the dialog.
        updateConfigParam();
        mDialog.close();
    }


    /**
     * Timeouts, cancels and dismissals need no action on this screen.
     */
    @Override
    public void onlxDialogTimeOut(int id) {

    }
    @Override
    public void onlxDialogCancel(int id) {

    }
    @Override
    public void onlxDialogDismiss(int id) {

    }

    //endregion
    
    public void willChangeCurrentIPC(){
    }

    /**
     * Updates the title and rebuilds the rows for the device now in ActivityHome.CurIpc, then
     * hides the progress dialog. Only when no device remains does it also fill the rows, with
     * empty texts; with a device selected the rows are left without values here.
     */
    public void changedCurrentIPC()
    {
        if(mAct==null)return;
        setSwitchDevBtnText(ActivityHome.CurIpc);
        reloadData();
        if(ActivityHome.CurIpc==null)updateConfigParam();
        mAct.hideProgressDialog();

    }

    // region  SuntekCamConfig 显示 ；

    public lxSetItem getSetItemByid(int uid){
        // Linear scan returning the first row with this Uid, or null when the current list lacks
        // it; callers in this class use the result directly, so the row must be in the list
        // reloadData built.
        for (lxSetItem item:ItemList){
            if(item.Uid == uid)return item;
        }
        return null;
    }

    /** Rebuilds the item list and fills each item's right-hand text from the cloud config. */

    public void updateConfigParam(){
        if(mAct==null)return;

        // Rows are rebuilt before filling, so each pass starts from new objects.
        reloadData();

        // Rows with no case below, such as share, APN or unbind, keep no right-hand text.
        for(lxSetItem item : ItemList)
        {
            switch (item.Uid){
                case eUidMode:
                    // With no device each value row shows an empty string; work mode is the only
                    // lookup that passes the device type.
                    item.setRText(ActivityHome.CurIpc==null ? "":ActivityHome.cloudModel.localDescribForDPName(mAct,lxIpc.lxCloudConfigModel.SuntekCamWorkModeDPName,ActivityHome.CurIpc.getDevtype()));
                    break;
                case eUidTimelapse:
                    item.setRText(ActivityHome.CurIpc==null ? "":ActivityHome.cloudModel.localDescribForDPName(mAct,lxIpc.lxCloudConfigModel.SuntekCamTimelapseDPName));
                    break;
                case  eUidDelay:
                    item.setRText(ActivityHome.CurIpc==null ? "":ActivityHome.cloudModel.localDescribForDPName(mAct,lxIpc.lxCloudConfigModel.SuntekCamDelayDPName));
                    break;
                case  eUidPhotoSize:
                    if(ActivityHome.CurIpc==null)item.setRText("");
                    else {
                        // Same hunt mapping as in onlxSetItemCallback and onlxDialotChose.
                        String dpName = (ActivityHome.CurIpc.getDevtype().equals("hunt")||ActivityHome.CurIpc.getDevtype().equals("hunt2k")||ActivityHome.CurIpc.getDevtype().equals("hunt4g"))? lxIpc.lxCloudConfigModel.SuntekCamHuntPhotoSizeDPName:lxIpc.lxCloudConfigModel.SuntekCamPhotoSizeDPName;
                        item.setRText(ActivityHome.cloudModel.localDescribForDPName(mAct,dpName));
                    }
                    break;
                case  eUidMultishot:
                    item.setRText(ActivityHome.CurIpc==null ? "":ActivityHome.cloudModel.localDescribForDPName(mAct,lxIpc.lxCloudConfigModel.SuntekCamMultishotDPName));
                    break;
                case  eUidSensitivity:
                    item.setRText(ActivityHome.CurIpc==null ? "":ActivityHome.cloudModel.localDescribForDPName(mAct,lxIpc.lxCloudConfigModel.SuntekCamSensivityDPName));
                    break;
                case eUidSummer:
                    item.setRText(ActivityHome.CurIpc==null ? "":ActivityHome.cloudModel.localDescribForDPName(mAct,lxIpc.lxCloudConfigModel.SuntekCamSummerDPName));
                    break;

                case eUidVideoRes:
                    if(ActivityHome.CurIpc==null)item.setRText("");
                    else {
                        String dpName = lxIpc.lxCloudConfigModel.SuntekCamVideoResolutionDPName;
                        if(ActivityHome.CurIpc.getDevtype().equals("hunt")||ActivityHome.CurIpc.getDevtype().equals("hunt4g")){
                            dpName = lxIpc.lxCloudConfigModel.SuntekCamHuntVideoResolutionDPName;
                        } else if (ActivityHome.CurIpc.getDevtype().equals("hunt2k"))
                            dpName = lxIpc.lxCloudConfigModel.SuntekCamHunt2KVideoResolutionDPName;

                        item.setRText(ActivityHome.cloudModel.localDescribForDPName(mAct,dpName));
                    }
                    break;
                case eUidVideoLength:
                    item.setRText(ActivityHome.CurIpc==null ? "":ActivityHome.cloudModel.localDescribForDPName(mAct,lxIpc.lxCloudConfigModel.SuntekCamVideoLengthDPName));
                    break;

                case eUidTransferFrequency:
                    item.setRText(ActivityHome.CurIpc==null ? "":ActivityHome.cloudModel.localDescribForDPName(mAct,lxIpc.lxCloudConfigModel.SuntekCamTransferFrequencyDPName));
                    break;

                case eUidUploadType:
                    item.setRText(ActivityHome.CurIpc==null ? "":ActivityHome.cloudModel.localDescribForDPName(mAct,lxIpc.lxCloudConfigModel.SuntekCamFileUploadTypeDPName));
                    break;

                case eUidDateFormat:
                    item.setRText(ActivityHome.CurIpc==null ? "":ActivityHome.cloudModel.localDescribForDPName(mAct,lxIpc.lxCloudConfigModel.SuntekCamDateFormatDPName));
                    break;
                case eUidTemUnit:
                    item.setRText(ActivityHome.CurIpc == null ? "" : ActivityHome.cloudModel.localDescribForDPName(mAct, lxIpc.lxCloudConfigModel.SuntekCamTemperatureUnitDPName));
                    break;
                case eUidSchedule:{
                    String timeStr = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamScheculeDPName);
                    // The schedule value is parsed only when it is exactly 13 characters: six
                    // digits for the start time, one separator character, then six digits for the
                    // end time. For example, "083000-170000" is shown as "08:30:00 - 17:00:00".
                    // The separator at index 6 is skipped and never checked. Any other length,
                    // or non-digit characters in the digit positions, leave the right text empty.
                    if (timeStr.length() == 13){
                        try {
                            int startHour = Integer.valueOf(timeStr.substring(0,2));
                            int startMin = Integer.valueOf(timeStr.substring(2,4));
                            int startSec = Integer.valueOf(timeStr.substring(4,6));
                            int endHour = Integer.valueOf(timeStr.substring(7,9));
                            int endMin = Integer.valueOf(timeStr.substring(9,11));
                            int endSec = Integer.valueOf(timeStr.substring(11,13));
                            item.setRText(String.format(Locale.ENGLISH,"%02d:%02d:%02d - %02d:%02d:%02d",startHour,startMin,startSec,endHour,endMin,endSec));
                        } catch (NumberFormatException ex) {

                        }
                    }
                }
                break;
                case eUidCountryCode: {
                    // Country code and mobile show the raw stored values, unlike the other DP
                    // rows, which show localDescribForDPName text.
                    item.setRText(ActivityHome.CurIpc == null ? "" : ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamCountryCodeDPName));
                }
                break;
                case eUidMobile:
                    item.setRText(ActivityHome.CurIpc == null ? "" : ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamMobileDPName));
                    break;
                case eUidOverwrite:
                    item.setRText(ActivityHome.CurIpc == null ? "" : ActivityHome.cloudModel.localDescribForDPName(mAct, lxIpc.lxCloudConfigModel.SuntekCamOverwriteDPName));
                    break;
                case eUidname:
                    // Name and device ID come from the device object, not the model; the ID row
                    // shows the IMEI.
                    item.setRText(ActivityHome.CurIpc==null ? "":ActivityHome.CurIpc.getName());
                    break;
                case eUidDeviceID:
                    item.setRText(ActivityHome.CurIpc==null ? "":ActivityHome.CurIpc.getIMEI());
                    break;
            }

        }
    }

}
