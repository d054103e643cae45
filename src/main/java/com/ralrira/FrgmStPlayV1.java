/*
 * Runs a panel fragment for a live-view screen. It inflates a layout and wires a set of text
 * buttons that each carry an event-type tag. It sizes every child in pixels from the display width
 * and the pager height, with a fuller layout when the current OEM equals the eyecar constant.
 * Button taps, and taps on the charge text, go to the registered StPlayVxCbk listener. Device
 * state passed to onStateUpdata is posted to an inner Handler, which applies it to the GPS, signal
 * and battery icons and to the recording text. Hiding the fragment detaches the buttons' click
 * interface and hides the main view after a delay; showing it restores both.
 */
package com.ralrira;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.lgUtil.lgUtil;
import com.elveNia.lxSetItem;
import com.elveNia.lxVTextBtn;

import java.lang.ref.WeakReference;

///////////////////////////////////////////////////////////////////////////////////////////
public class FrgmStPlayV1 extends  LuBasicFragment implements  lxSetItem.Callback,lxVTextBtn.OnClick {
    private static final String TAG="FrgmStPlayV1";
    ///////////////////////////////////////////////////////////////////////////////////////////
    private static class MyHandler extends Handler{
        private static final String BundleBufKey= "lxBuf[]";
        /**
         * Message codes dispatched in handleMessage. The state update is posted by onStateUpdata
         * and the hide is posted with a delay by onHiddenChanged.
         */
        private static final int elgUpdataState  = 0x0302;
        private static final int elgHiddenView = 0x0301;
        private WeakReference<FrgmStPlayV1> FrgmObj= null;

        private MyHandler(FrgmStPlayV1 frgm)
        {
            FrgmObj = new WeakReference<FrgmStPlayV1>(frgm);
        }//MyHandler

        /**
         * Copies the four arguments into a fresh Message and queues it. A byte buffer is only
         * considered for the Bundle when it is non-null and non-empty.
         */
        public void lxSendMessage(final int MsgType,final int arg1,final int arg2,final Object arg3,final byte[] Buf)
        {
            final Message msgtmp= new Message();
            msgtmp.what = MsgType;
            msgtmp.arg1 = arg1;
            msgtmp.arg2 = arg2;
            msgtmp.obj = arg3;
            if (Buf != null && Buf.length >0 ) {
                Bundle bundle = new Bundle();
                bundle.putByteArray(BundleBufKey, Buf);
                msgtmp.setData(bundle);
            }
            msgtmp.setData(new Bundle());
            // Queues the message on the Looper this handler was bound to when the fragment's field
            // initializer ran.
            this.sendMessage(msgtmp);
        }//lxSendMessage

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Yields null once the fragment has been collected, and any message arriving after
            // that is dropped.
            FrgmStPlayV1 FObj = FrgmObj.get();
            if (FObj == null || msg == null) return;
            final Bundle bundle = msg.getData();
            byte[] buf=null;
            if(bundle != null )
            {
                // getByteArray returns null when the Bundle has no entry under the key.
                buf=bundle.getByteArray(BundleBufKey);
            }
            switch (msg.what) {
                case elgHiddenView:
                {
                    // Runs once the 210 ms delay from onHiddenChanged has passed, unless showing
                    // the fragment again removed the message first.
                    FObj.MainView.setVisibility(View.GONE);
                }
                break;
                case elgUpdataState:
                {
                    // The object is the lxIpc handed to onStateUpdata. The update stops early if
                    // findView has not yet bound the icons.
                    final lxIpc Ipc = (lxIpc)msg.obj;
                    if (Ipc == null || FObj.GPSImg == null) break;
                    //--------------------------------------------------------------------------
                    final int[] GpsSg= {R.mipmap.equipment_gps_no,R.mipmap.equipment_gps_1,R.mipmap.equipment_gps_2,R.mipmap.equipment_gps_3,R.mipmap.equipment_gps_4,R.mipmap.equipment_gps_5};
                    // Out-of-range readings fall back to index 0, the no-GPS icon. For example,
                    // GpsSignal 3 shows equipment_gps_3, while 7 or -1 shows equipment_gps_no.
                    final int Gpssgv = (Ipc.mHeart.GpsSignal>=0&&Ipc.mHeart.GpsSignal<GpsSg.length)?Ipc.mHeart.GpsSignal:0;
                    FObj.GPSImg.setImageResource(GpsSg[Gpssgv]);
                    //--------------------------------------------------------------------------
                    final int[] G4Sg= {R.mipmap.equipment_signal_0,R.mipmap.equipment_signal_1,R.mipmap.equipment_signal_2,R.mipmap.equipment_signal_3,R.mipmap.equipment_signal_4};
                    // Valid signal levels are 0 to 4, and any other value shows
                    // equipment_signal_0.
                    final int G4sgv = (Ipc.mHeart.m4GState>=0&&Ipc.mHeart.m4GState<G4Sg.length)?Ipc.mHeart.m4GState:0;
                    FObj.G4Img.setImageResource(G4Sg[G4sgv]);
                    //--------------------------------------------------------------------------
                    final int[] ElectSg= {R.mipmap.equipment_battery_no,
                                          R.mipmap.equipment_battery_charge,
                                          R.mipmap.equipment_battery_empty,
                                          R.mipmap.equipment_battery_1,
                                          R.mipmap.equipment_battery_2,
                                          R.mipmap.equipment_battery_3};
                    // Index 0 is no battery, 1 is charging, 2 is empty and 3 to 5 are levels. A
                    // reading of 6 falls back to 0.
                    final int Bmsgv=(Ipc.mHeart.Battery>=0&&Ipc.mHeart.Battery< (ElectSg.length)) ? Ipc.mHeart.Battery : 0;
                    FObj.EleImg.setImageResource(ElectSg[Bmsgv]);
                    //--------------------------------------------------------------------------
                    final int RecTm = (Ipc.mFrameInFo == null ? -1 : Ipc.mFrameInFo.RecTimes);
                    String RecString;
                    if ( RecTm < 0 ) {
                        RecString= FObj.mAct.getString(R.string.SetUpSdCar_OffLine);
                    } else if ( RecTm == 0 ) {
                        RecString= FObj.mAct.getString(R.string.SetUpRecState_No);
                    } else {
                        RecString= FObj.mAct.getString(R.string.SetUpRecState_Ing);
                    }
                    FObj.RecText.setText(RecString);
                }
                break;
            }//switch
        }//handleMessage
    }//MyHandler
    ///////////////////////////////////////////////////////////////////////////////////////////
    private Activity            mAct    = null;
    /**
     * Receives every button tap and charge-text tap as an event type. Read once per tap, so it can
     * be swapped at any time.
     */
    public  StPlayVxCbk EvenCbk = null;
    private FrameLayout MainView= null;
    private FrameLayout TopView = null;
    private View        V1Line  = null;
    private FrameLayout BtmView = null;
    private View        V2Line  = null;
    ///////////////////////////////////////////////////////////////////////////////////////////
    public static final float  IndSl  = 0.025F;
    //TopView
    private ImageView  GPSImg = null;
    private ImageView  G4Img  = null;
    private ImageView  EleImg = null;
    private TextView   RecText= null;

    private TextView                chargeText = null;
    private TextView                flowInfoText = null;
    //BtmView
    private lxVTextBtn RecBtn = null;
    private lxVTextBtn PicBtn = null;
    private lxVTextBtn MicBtn = null;
    private lxVTextBtn SpkBtn = null;

    /**
     * Controls the visibility of both chargeText and flowInfoText. It is read in findView, so a
     * value set before the view exists still takes effect.
     */
    private boolean enableChange = false;

    private lxVTextBtn RecFileBtn = null;
    private lxVTextBtn RecInFoBtn = null;
    private lxVTextBtn RecAlbumBtn = null;

    private String flowInfo = null;

    public static final float  TVHSl  = (float)0.11;
    public MyHandler                   mHandler    = new MyHandler(this);
    ///////////////////////////////////////////////////////////////////////////////////////////
    // init ///////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // Orientation is read from the resources' configuration, not from newConfig. Only portrait
        // triggers onUpdataBtnSt.
        boolean isV = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG,"onConfigurationChanged: "+isV);
        if(isV) onUpdataBtnSt();
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it mHandler and the field values, across activity
        // recreation. The views are still rebuilt through onCreateView.
        setRetainInstance(true);
        mAct = this.getActivity();
    }//onCreate
    /**
     * Binds every view field and sets the initial visibility. It must run before the layout code
     * in onCreateView and before any state update touches the icons.
     */
    private void findView(View vTmp)
    {
        if ( vTmp == null ) return;
        MainView = (FrameLayout)vTmp.findViewById(R.id.FrgmStPlayV1MainView );
        TopView  = (FrameLayout)vTmp.findViewById(R.id.FrgmStPlayV1TopView  );
        // The top strip shows only on eyecar builds.
        if(lgUtil.g_current_oem != lgUtil.g_oem_eyecar){
            TopView.setVisibility(View.GONE);
        }
        V1Line   =              vTmp.findViewById(R.id.FrgmStPlayV1Line     );
        BtmView  = (FrameLayout)vTmp.findViewById(R.id.FrgmStPlayV1BtmView  );
        V2Line   =              vTmp.findViewById(R.id.FrgmStPlayV2Line     );
        //TopView
        GPSImg   =(ImageView)   vTmp.findViewById(R.id.FrgmStPlayV1GPSImg   );
        // The GPS, signal and battery icons and the recording text all start hidden.
        GPSImg.setVisibility(View.GONE);
        G4Img    =(ImageView)   vTmp.findViewById(R.id.FrgmStPlayV1G4Img    );
        G4Img.setVisibility(View.GONE);
        EleImg   =(ImageView)   vTmp.findViewById(R.id.FrgmStPlayV1EleImg   );
        EleImg.setVisibility(View.GONE);
        RecText   =(TextView)   vTmp.findViewById(R.id.FrgmStPlayV1RecText   );
        RecText.setVisibility(View.GONE);

        chargeText  = (TextView) vTmp.findViewById(R.id.FrgmStPlayV1ChargeText);
        chargeText.setVisibility((enableChange)?View.VISIBLE:View.GONE);
        // Charge taps report EvTy.ChargeBtn. The source passed is the anonymous listener, not the
        // fragment.
        chargeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StPlayVxCbk.EvTy evType = StPlayVxCbk.EvTy.ChargeBtn;
                if (EvenCbk != null) {
                    EvenCbk.onStPlayVxCbk(this, evType);
                }
            }
        });
        flowInfoText = (TextView) vTmp.findViewById(R.id.FrgmStPlayV1FlowinfoText);
        flowInfoText.setVisibility((enableChange)?View.VISIBLE:View.GONE);
        //BtmView
        RecBtn  =(lxVTextBtn)vTmp.findViewById(R.id.FrgmStPlayV1RecBtn     );
        // Registers the fragment as each button's Interface. onHiddenChanged clears and restores
        // it.
        RecBtn.Interface=this;
        PicBtn  =(lxVTextBtn)vTmp.findViewById(R.id.FrgmStPlayV1PicBtn     );
        PicBtn.Interface=this;
        MicBtn  =(lxVTextBtn)vTmp.findViewById(R.id.FrgmStPlayV1MicBtn     );
        MicBtn.Interface=this;
        SpkBtn  =(lxVTextBtn)vTmp.findViewById(R.id.FrgmStPlayV1SpkBtn     );
        SpkBtn.Interface=this;
        RecFileBtn = (lxVTextBtn)vTmp.findViewById(R.id.FrgmStPlayV1RecFileBtn);
        RecFileBtn.Interface=this;

        RecInFoBtn = (lxVTextBtn)vTmp.findViewById(R.id.FrgmStPlayV1RecInFoBtn);
        RecInFoBtn.Interface=this;
        // The album button is looked up only on eyecar builds and stays null otherwise, so later
        // code checks it for null.
        if(lgUtil.g_current_oem == lgUtil.g_oem_eyecar) {
            RecAlbumBtn = (lxVTextBtn) vTmp.findViewById(R.id.FrgmStPlayV1LocalAlbum);
            RecAlbumBtn.Interface = this;
        }

        // lxVTextBtnOnClick reads these tags back with getTag and forwards them as the event type.
        RecBtn .setTag(StPlayVxCbk.EvTy.Rec);
        PicBtn .setTag(StPlayVxCbk.EvTy.Photo);
        MicBtn .setTag(StPlayVxCbk.EvTy.Mic);
        SpkBtn .setTag(StPlayVxCbk.EvTy.Spk);
        RecFileBtn.setTag(StPlayVxCbk.EvTy.RecFile);
        RecInFoBtn.setTag(StPlayVxCbk.EvTy.RecInFo);
        if(RecAlbumBtn!=null)
            RecAlbumBtn.setTag(StPlayVxCbk.EvTy.RecAlbum);

        // Normal and selected colours are shared by every button's Set call.
        int ColorD =  lgUtil.getColor(mAct, R.color.BtnNorColor);
        int ColorS =  lgUtil.getColor(mAct, R.color.BtnSelColor);
        RecBtn .Set(R.mipmap.equipment_video_def,R.mipmap.equipment_video_pressed,getString(R.string.ActSP_V1RecBtn),ColorD,ColorS);
        PicBtn .Set(R.mipmap.equipment_photo_def,R.mipmap.equipment_photo_pressed,getString(R.string.ActSP_V1PicBtn),ColorD,ColorS);
        MicBtn .Set(R.mipmap.equipment_playback_def,R.mipmap.equipment_playback_pressed,getString(R.string.ActSP_V1MicBtn),ColorD,ColorS);
        SpkBtn .Set(R.mipmap.equipment_volume_def1, R.mipmap.equipment_volume_pressed1,getString(R.string.ActSP_V1SpkBtn),ColorD,ColorS);
        RecFileBtn .Set(R.mipmap.equipment_wen_def, R.mipmap.equipment_wen_pressed,getString(R.string.ActSP_V1RecFileBtn),ColorD,ColorS);
        RecInFoBtn .Set(R.mipmap.equipment_set_def, R.mipmap.equipment_set_pressed,getString(R.string.ActSP_V1RecInFoBtn),ColorD,ColorS);
        if(RecAlbumBtn!=null) {
            RecAlbumBtn.Set(R.mipmap.equipment_album_def,R.mipmap.equipment_album_pressed,getString(R.string.lu_device_album_file),ColorD,ColorS);
        }
    }//findView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        Log.e(TAG, "onCreateView: ");
        // attachToRoot is false, so the container is used only for layout params and the caller
        // attaches the view.
        final View vTmp= inflater.inflate(R.layout.frgm_stplayv1, container, false);
        findView(vTmp);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        boolean isEyecar = lgUtil.g_current_oem == lgUtil.g_oem_eyecar;

        float w = dm.widthPixels;
        float h = FrgmMainLiveview.VPagerH;
        float Ty= 1;
        // BtmView first spans the whole pager area one pixel down. The eyecar branch places it
        // again further on.
        lgUtil.setViewFLayout(0, Ty, w, h, BtmView);
        float stdW = 96;
        float stdH = 155;
        float stdx = 0;
        float stdy = 0;
        int margin = 20;
        // Sizes follow a 375-unit-wide design: the width is 96/375 of the screen and the 96:155
        // ratio sets the height. On a 1080 px screen, btnW is 276.48 and btnH is 446.4. The photo
        // button is centred at x = 401.76.
        float btnW = w*stdW/375;
        float btnH = btnW*stdH/stdW;
        float btnX = stdx + (w-btnW)/2;
        float btnY = stdy + (h-btnH)/2;
        RectF PicBtnR = new RectF(btnX, btnY, btnX+btnW, btnY+btnH);

        lgUtil.setViewFLayout(PicBtnR.left ,PicBtnR.top ,PicBtnR.width() ,PicBtnR.height(), PicBtn);
        // The side buttons are one fifth of the screen wide, 216 px at 1080 px. Each is centred in
        // the gap beside the photo button: the record button at x = (401.76 - 216)/2 = 92.88 and
        // the file button at 678.24 + 92.88 = 771.12.
        float REwidth = w*75/375;
        if(!isEyecar) {
            lgUtil.setViewFLayout((PicBtnR.left-REwidth)/2, btnY, REwidth, btnH, RecBtn);
        }
        float REx = PicBtnR.right+ (PicBtnR.left-REwidth)/2;
        lgUtil.setViewFLayout(REx, btnY, REwidth, btnH, RecFileBtn);

        PicBtn.layoutByTextheight(lgUtil.scaledWidth(w,60));
        RecBtn.layoutByTextheight(lgUtil.scaledWidth(w,60));
        RecFileBtn.layoutByTextheight(lgUtil.scaledWidth(w,60));
        // Non-eyecar builds stop here. The charge and flow texts become 300x50 boxes in the top
        // corners with a 20 px margin.
        if(!isEyecar){
            lgUtil.setViewFLayout(w-300-margin, margin, 300, 50, chargeText);
            lgUtil.setViewFLayout(margin, margin, 300, 50, flowInfoText);
            return vTmp;
        }

        // The eyecar layout subtracts three insets (top, between and bottom) from the pager
        // height. The top strip takes 40% and the bottom the rest. For example, with a height of
        // 2000 and a pager of 800, Ind is 50, VPagerH is 650, TopVH is 260 and BtmViewH is 390.
        float VPagerW = dm.widthPixels;
        float Ind     = dm.heightPixels * IndSl;
        float VPagerH = FrgmMainLiveview.VPagerH - 3*Ind;

        float TopVW   = VPagerW - 2*Ind;
        float TopVH   = VPagerH*(float)0.4;
        float BtmViewW= VPagerW - 2*Ind;
        float BtmViewH= VPagerH - TopVH;
        float V2LineW = 2;
        float V2LineH = BtmViewH*65/171;

        lgUtil.setViewFLayout(Ind, Ind,  TopVW,   TopVH,  TopView );
        //------------------------------------------------------------------------------------------
        float 	TmpWH   = TopVH* (float)0.4;
        float   TmpMargin= TmpWH/4;
        lgUtil.setViewFLayout(TmpMargin, 0, TmpWH, TmpWH, GPSImg  );
        lgUtil.setViewFLayout((TmpMargin+TmpWH), 0, TmpWH, TmpWH, G4Img   );
        lgUtil.setViewFLayout((TmpMargin+TmpWH+TmpWH), 0, TmpWH, TmpWH, EleImg  );

        // RecText takes the right half of the top strip. The flow and charge texts are both given
        // the same left-half slot.
        float TxtW = ((TopVW/ 2)-Ind);
        lgUtil.setViewFLayout((TopVW/ 2), 0, TxtW,   TmpWH,  RecText);
        lgUtil.setViewFLayout(Ind, 0, TxtW,   TmpWH,  flowInfoText);
        lgUtil.setViewFLayout(Ind, 0, TxtW,   TmpWH,  chargeText);

        // A 2 px divider sits just under the icon row, at y = TmpWH - 1.
        lgUtil.setViewFLayout(Ind, TmpWH-1, (TopVW-2*Ind),     2,  V1Line);
        //------------------------------------------------------------------------------------------
        lgUtil.setViewFLayout(Ind, (TopVH+2*Ind),    BtmViewW,   BtmViewH,  BtmView );
        lgUtil.setViewFLayout((BtmViewW-V2LineW)/2, (BtmViewH-V2LineH)/2,V2LineW,   V2LineH,  V2Line  );
        V2Line.setVisibility(View.GONE);
        //------------------------------------------------------------------------------------------
        GPSImg.setPadding((int)TmpMargin,(int)TmpMargin,(int)TmpMargin,(int)TmpMargin);
        G4Img.setPadding((int)TmpMargin,(int)TmpMargin,(int)TmpMargin,(int)TmpMargin);
        EleImg.setPadding((int)TmpMargin,(int)TmpMargin,(int)TmpMargin,(int)TmpMargin);
        //------------------------------------------------------------------------------------------
        float BtnW   = (BtmViewW/4);

        RecBtn.setTBPading((int)(TmpWH/6),(int)(TmpWH/6));
        PicBtn.setTBPading((int)(TmpWH/6),(int)(TmpWH/6));
        SpkBtn.setVisibility(View.GONE);
        MicBtn.setVisibility(View.GONE);
        // The file, info and album buttons fill three equal columns. RecAlbumBtn is non-null here
        // because findView set it under the same eyecar check.
        float wfloat=BtmViewW/3;
        lgUtil.setViewFLayout(wfloat-(BtnW/2),   TmpWH, BtnW, TopVH-TmpWH,PicBtn);
        lgUtil.setViewFLayout(2*BtmViewW/3-(BtnW/2), TmpWH, BtnW, TopVH-TmpWH,RecBtn);

        RecFileBtn.setTBPading((int)(0.04f*BtmViewW),(int)(0.04f*BtmViewW));
        RecFileBtn.setImgSel((float)0.75);
        RecInFoBtn.setTBPading((int)(0.04f*BtmViewW),(int)(0.04f*BtmViewW));
        RecInFoBtn.setImgSel((float)0.75);
        RecAlbumBtn.setTBPading((int)(0.04f*BtmViewW),(int)(0.04f*BtmViewW));
        RecAlbumBtn.setImgSel((float)0.75);
        lgUtil.setViewFLayout(0, 0, wfloat, BtmViewH, RecFileBtn);
        lgUtil.setViewFLayout(wfloat, 0, wfloat, BtmViewH, RecInFoBtn);
        lgUtil.setViewFLayout(wfloat*2, 0, wfloat, BtmViewH, RecAlbumBtn);
        //------------------------------------------------------------------------------------------
        RecText.setTextSize(TypedValue.COMPLEX_UNIT_PX,TmpWH/3);
        chargeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,TmpWH/3);
        flowInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,TmpWH/3);
        //------------------------------------------------------------------------------------------
        float radius = TopVH / 6;
        lgUtil.setRadius(Color.WHITE, 0, 0, radius, TopView);
        lgUtil.setRadius(Color.WHITE, 0, 0, radius, BtmView);
        return vTmp;
    }//onCreateView
    /**
     * Stores the flag and applies it to the charge text if it exists. flowInfoText only picks up
     * the flag on the next setFlowInfo call or view rebuild.
     */
    public void setEnableCharge(boolean enable)
    {
        enableChange = enable;
        if(chargeText!=null)
        chargeText.setVisibility((enableChange)?View.VISIBLE:View.GONE);
    }

    /**
     * A null text hides the flow info whatever the flag. A non-null text is set and shown only
     * when enableChange is true.
     */
    public void setFlowInfo(String info)
    {
        flowInfo = info;
        if(flowInfoText!=null) {
            if (info != null) {
                flowInfoText.setVisibility((enableChange) ? View.VISIBLE : View.GONE);
                flowInfoText.setText(info);
            } else {
                flowInfoText.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        mAct = getActivity();
    }//onAttach

    @Override
    public void onDetach(){
        super.onDetach();
    }//onDetach

    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if ( hidden ) {
            // Hiding removes MainView 210 ms later, not at once. Showing again makes it visible
            // directly and drops a hide still pending.
            mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView, 210);
        } else {
            mHandler.removeMessages(MyHandler.elgHiddenView);
            MainView.setVisibility(View.VISIBLE);
        }
        // While hidden, each button's Interface is null, so taps do not reach this fragment. The
        // album button is checked for null because only eyecar builds create it.
        RecBtn .Interface=(hidden)?null:this;
        PicBtn .Interface=(hidden)?null:this;
        MicBtn .Interface=(hidden)?null:this;
        SpkBtn .Interface=(hidden)?null:this;
        RecFileBtn.Interface=(hidden)?null:this;
        RecInFoBtn.Interface=(hidden)?null:this;
        if(RecAlbumBtn!=null){
            RecAlbumBtn.Interface=(hidden)?null:this;
        }
    }//onHiddenChanged

    @Override
    public void onlxSetItemCallback(lxSetItem vObj)
    {
    }
    ///////////////////////////////////////////////////////////////////////////////////////////
    // onClick ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void lxVTextBtnOnClick(lxVTextBtn vObj) {
        // Taps that arrive before the fragment has an activity are ignored.
        if(mAct == null) return;
        StPlayVxCbk.EvTy EvT = (StPlayVxCbk.EvTy) vObj.getTag();
        // Copied to a local so the null check and the call use the same listener.
        StPlayVxCbk lTmp = EvenCbk;
        if ( lTmp != null ) {
            lTmp.onStPlayVxCbk(this, EvT);
        }
        switch(vObj.getId())
        {
            // Every button ID shares one case, so any tap ends with onUpdataBtnSt after the
            // listener has run.
            case R.id.FrgmStPlayV1RecBtn:
            case R.id.FrgmStPlayV1PicBtn:
            case R.id.FrgmStPlayV1MicBtn:
            case R.id.FrgmStPlayV1SpkBtn:
            case R.id.FrgmStPlayV1RecFileBtn:
            case R.id.FrgmStPlayV1RecInFoBtn:
            case R.id.FrgmStPlayV1LocalAlbum: {
                onUpdataBtnSt();
            }
            break;
        }//switch
    }
    public void onButtonPressed(Uri uri) {
    }
    /**
     * Called after each button tap and on a change to portrait. It does nothing in this class.
     */
    public void onUpdataBtnSt() { }
    ///////////////////////////////////////////////////////////////////////////////////////////
    public void onStateUpdata(lxIpc

                                      Ipc)
    {
        // A null state is dropped. Otherwise the state is posted, so the icon and text updates run
        // on the handler's looper thread.
        if (Ipc == null) return;
        mHandler.lxSendMessage(MyHandler.elgUpdataState, 0, 0, Ipc, null);
    }//onStateUpdata
}//FrgmStPlayV1
///////////////////////////////////////////////////////////////////////////////////////////
// end of file ////////////////////////////////////////////////////////////////////////////
