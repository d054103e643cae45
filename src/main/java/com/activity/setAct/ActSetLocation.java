/*
 * Lets the user pick a point on a Google map and save it as the device's latitude and longitude in
 * the cloud config model held by ActivityHome. When the map is ready, a stored point with both
 * coordinates nonzero gets a draggable marker and the camera moves to it; otherwise the AMap
 * location client looks up the phone's own position. Map taps, a location fix or the stored point
 * set mCurLocation and move the single marker. The top bar's right button formats that point,
 * uploads the config on a background thread, and rolls the model back if the server does not
 * accept it. Location permission goes through RequestPower, and a grant leads back into
 * getCurrentLocation.
 */
package com.activity.setAct;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.activity.ActivityHome;
import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.MapsInitializer;
import com.wellebex.mykj.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.lgUtil;
import com.elveNia.lxTopView;

import java.util.Locale;

import org.json.JSONObject;

public class ActSetLocation extends lgBaseActivity implements lxTopView.Callback
{
    private static final String TAG = "ActSetLocation";
    private static final int ACCESS_COARSE_LOCATION_ID = 1;
    private static final int ACCESS_FINE_LOCATION_ID = 2;

    /**
     * Fraction of the screen height given to the top bar: with h = 2000 px, the bar is 220 px and
     * the map gets the remaining 1780 px.
     */
    private static final float topViewHeightRatio = 0.11f;
    private static final float indicatorScale = 0.025f;

    private lxManager IpcMange = lxManager.getInstance();

    private GoogleMap mMap;
    /**
     * Point the save button uploads; stays null until the stored config, a location fix or a map
     * tap sets it, and saving is refused while it is null.
     */
    private LatLng mCurLocation;
    /**
     * One marker at most: whichever path first sets a point creates it, and later paths only move
     * it.
     */
    private Marker mMarker;
    /**
     * Created on first use and reused for every later spinner.
     */
    private ProgressDialog hudDialog;

    public Context mContext = this;
    private lxTopView TopView = null;
    private ImageView mLocationImgView = null;

    /**
     * Built on the first successful getCurrentLocation call and reused after that; released in
     * onDestroy.
     */
    public AMapLocationClient mLocationClient = null;
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Recomputes every view frame from the new display metrics; the same portrait calculation
        // runs for either orientation.
        lgSetLayout();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        Log.d(TAG, "onConfigurationChanged: " + isPortrait);
    }

    /**
     * Shows a non-cancelable spinner; if it is already showing, the message is left as it was.
     */
    public void showProgressDialog(int resid)
    {
        if (hudDialog == null)
        {
            hudDialog = new ProgressDialog(this);
            hudDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//风格
        }
        if (!hudDialog.isShowing())
        {
            hudDialog.setMessage(getString(resid));
            hudDialog.setCancelable(false);
            hudDialog.show();
        }
    }
    /**
     * Does nothing if the dialog was never created or is already dismissed, so either save outcome
     * can call it without checks.
     */
    public void hideProgressDialog()
    {
        Log.d(TAG, ".............22");
        if (hudDialog != null && hudDialog.isShowing())
        {
            Log.d(TAG, ".............33");
            hudDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // AMap privacy consent flags are set here, before getCurrentLocation can build an AMap
        // location client.
        MapsInitializer.updatePrivacyShow(this,true,true);
        MapsInitializer.updatePrivacyAgree(this,true);
        // Keeps the screen on for as long as this activity's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_set_location);
        // Registers with the application's activity list; onDestroy removes it through
        // finishActivity.
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);
        // The views must be found first, because lgSetLayout sizes TopView and mLocationImgView
        // directly.
        lgFindView();
        lgSetLayout();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // mMap stays null until this callback runs; the stored point, the marker and the tap
        // listener are all set up only after the map exists.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                //定位
                String strlat = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamLatitudeDPName);
                String strlng = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamLongitudeDPName);
                double lat = 0, lng = 0;
                if (strlat != null && !strlat.isEmpty()) {
                    lat = Double.parseDouble(strlat);
                }

                if (strlng != null && !strlng.isEmpty()) {
                    lng = Double.parseDouble(strlng);
                }

                // Both coordinates must be nonzero, so a stored point such as lat 22.5, lng 0
                // counts as unset and falls through to a location lookup.
                if (lat != 0 && lng != 0)
                {
                    mCurLocation = new LatLng(lat, lng);
                    // 创建一个Marker
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.draggable(true); // 设置Marker可拖动
                    markerOptions.position(mCurLocation);
                    // 添加一个Marker
                    mMarker = mMap.addMarker(markerOptions);
                    mMarker.showInfoWindow();
                    // 定义CameraPosition
                    CameraPosition cameraPosition = new CameraPosition(mCurLocation, 16, 0, 0);
                    //定位到设备上
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                else
                {
                    //定位到当前
                    getCurrentLocation();
                }

                // Each tap replaces the selected point; the first tap creates the marker if
                // neither the stored point nor a fix made one.
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // 当地图被点击时，更新选中的经纬度
                        mCurLocation = latLng;
                        if (mMarker == null) {
                            // 创建一个Marker
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.draggable(true); // 设置Marker可拖动
                            markerOptions.position(mCurLocation);
                            // 添加一个Marker
                            mMarker = mMap.addMarker(markerOptions);
                            mMarker.showInfoWindow();
                        }
                        mMarker.setPosition(latLng);

                    }
                });

            }
        });

    }

    public void getCurrentLocation() {
        // The first call builds and configures the client and starts it when the permission is
        // already granted; otherwise locating starts from the call made after the grant.
        if (mLocationClient != null) {
            Log.d(TAG, "getCurrentLocation...");
            mLocationClient.startLocation();
        } else {
            // 获取位置
            try {
                // 初始化定位
                mLocationClient = new AMapLocationClient(getApplicationContext());
                // 设置定位回调监听
                mLocationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // Runs once per fix; a fix with a nonzero error code is only logged and
                        // leaves the marker and camera as they were.
                        if (aMapLocation != null) {
                            if (aMapLocation.getErrorCode() == 0) {
                                //获取成功
                                mLocationClient.stopLocation();
                                //定位成功回调信息，设置相关消息
                                double lat = aMapLocation.getLatitude();
                                double lng = aMapLocation.getLongitude();
                                Log.d(TAG, "lat = " + lat + " lng = " + lng);
                                // 更新location
                                mCurLocation = new LatLng(lat, lng);
                                if (mMarker == null) {
                                    // 创建一个Marker
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.draggable(true); // 设置Marker可拖动
                                    markerOptions.position(mCurLocation);
                                    // 添加一个Marker
                                    mMarker = mMap.addMarker(markerOptions);
                                    mMarker.showInfoWindow();
                                } else {
                                    mMarker.setPosition(mCurLocation);
                                }
                                // 定义CameraPosition
                                CameraPosition cameraPosition = new CameraPosition(mCurLocation, 16, 0, 0);
                                //移动到当前位置
                                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            } else {
                                //定位失败
                                Log.e(TAG, "location Error, ErrCode:"
                                        + aMapLocation.getErrorCode() + ", errInfo:"
                                        + aMapLocation.getErrorInfo());
                            }
                        }
                    }
                });
                // 配置定位参数
                AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                // High-accuracy mode lets the client use both satellite and network positioning.
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // 设置定位参数
                mLocationClient.setLocationOption(mLocationOption);
            } catch (Exception e) {
                // If building the client throws, mLocationClient stays null, nothing starts, and
                // the next call tries to build it again.
                e.printStackTrace();
            }
            // 检查权限
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_DENIED) {
                // This branch is reached only when permission is denied, so RequestPower asks the
                // user and does not call back into getCurrentLocation; after a grant,
                // onRequestPermissionsResult calls it again and the existing client is started.
                RequestPower(Manifest.permission.ACCESS_FINE_LOCATION, ACCESS_FINE_LOCATION_ID, true);
            } else if (mLocationClient != null) {
                mLocationClient.startLocation();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed()
    {
        // The system back key closes the screen the same way the top bar's left button does,
        // without saving.
        onReturnBtn();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The top bar callback is attached on resume and detached in onPause, so bar presses reach
        // this activity only while it is in the foreground.
        TopView.Interface = ActSetLocation.this;
        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause()
    {
        TopView.Interface = null;
        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy()
    {
        lgApplication.getInstance().finishActivity(this);
        if (mLocationClient != null) {
            // Releases the location client if one was built.
            mLocationClient.onDestroy();
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    private void lgFindView()
    {
        TopView = findViewById(R.id.ActAPNConfigTopView);
        // Title, back icon and save label for the top bar; its right button is the save action
        // handled in OnlxTopViewBtnClick.
        TopView.setTitle(getString(R.string.lu_status_location));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);
        TopView.setRightText(getString(R.string.SetTime_SaveBtn));

        mLocationImgView = findViewById(R.id.location_imgview);
        // The round location button re-centers on the phone's position by running the same lookup
        // as the no-stored-point case.
        mLocationImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCurrentLocation();
            }
        });

    }


    private void lgSetLayout()
    {
        // Always uses the portrait layout with the current display metrics.
        lgSetLayoutPort(getResources().getDisplayMetrics());
    }

    private void lgSetLayoutPort(DisplayMetrics dm)
    {
        float barHeight = 0.0f;
        // On notch screens the status bar height is added back to the usable height: heightPixels
        // 2160 plus a bar of 80 gives h = 2240 and a top bar of 246.4 px.
        boolean bNotch = lgUtil.isNotchScreen(this);
        //状态栏 高度 方案1
        barHeight = lgUtil.getBarHeight(this);

        //屏幕分辨率
        float w = dm.widthPixels;
        float h = dm.heightPixels+(bNotch?barHeight:0.0f);
        float topViewH = h*topViewHeightRatio;
        //布局
        lgUtil.setViewFLayout(0,0,w,topViewH,TopView);
        float TopIconSize = lgUtil.scaledWidth(w,89);
        // The map container takes all space below the top bar.
        lgUtil.setViewFLayout(0,topViewH,w,h-topViewH,(FrameLayout) findViewById(R.id.map_layout));

        float locationImgViewSize = lgUtil.scaledWidth(w, 120);
        // The location button is a square of side s placed 30 px in from the right and bottom
        // edges: x = w - s - 30, y = h - s - 30.
        float locationImgViewY = h - locationImgViewSize - 30;
        float locationImgViewX = w - locationImgViewSize - 30;
        lgUtil.setViewFLayout(locationImgViewX,locationImgViewY, locationImgViewSize, locationImgViewSize, mLocationImgView);

    }

    //topView 回调
    @Override
    public void OnlxTopViewBtnClick(lxTopView ltopView, lxTopView.Type wichBtn)
    {
        // Left closes without saving; Right runs the save flow below.
        if(wichBtn == lxTopView.Type.Left){
            onReturnBtn();
        }else if(wichBtn == lxTopView.Type.Right){
            if (mCurLocation == null) {
                lgUtil.lgShowMsg(mContext, getString(R.string.ShowMsg_SaveFail));
                return;
            }
            // Locale.ENGLISH forces a dot as the decimal separator; %06f gives six decimals, so
            // 22.5 becomes "22.500000" and -33.86 becomes "-33.860000".
            String strlat = String.format(Locale.ENGLISH, "%06f", mCurLocation.latitude);
            String strlng = String.format(Locale.ENGLISH, "%06f", mCurLocation.longitude);
            Log.d(TAG, "strlat = " + strlat + " strlng = " + strlng);

            // The upload needs the stored mobile number and country code; if either is missing or
            // empty, a tip is shown and the model is not touched.
            String mobile = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamMobileDPName);
            String country_code = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamCountryCodeDPName);
            if (mobile == null || country_code == null || mobile.length() == 0 || country_code.length() == 0) {
                lgUtil.lgShowMsg(mContext, getString(R.string.lu_setting_need_mobile_tip));
                return;
            }
            // The model takes the new point for the config string below; the old one goes back if
            // the server does not accept it.
            String oldlat = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamLatitudeDPName);
            String oldlng = ActivityHome.cloudModel.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamLongitudeDPName);
            ActivityHome.cloudModel.updateValueForDPName(strlat, lxIpc.lxCloudConfigModel.SuntekCamLatitudeDPName);
            ActivityHome.cloudModel.updateValueForDPName(strlng, lxIpc.lxCloudConfigModel.SuntekCamLongitudeDPName);
            // The spinner blocks the screen until one of the two result branches hides it.
            showProgressDialog(R.string.ShowMsg_Loading);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The config string is built after the model update, so it carries the new
                    // coordinates, together with the current device's password.
                    String config = ActivityHome.cloudModel.configStringWithPwd(ActivityHome.CurIpc.getPwd());
                    // UI work from this callback is posted through runOnUiThread, since the
                    // request runs off the main thread.
                    lxIpc.Cloud.updateConfigParam(ActivityHome.CurIpc, config, mobile, country_code, new HttpRequest.RequestCbk() {
                        @Override
                        public void onHttpRequestCbk(Object sender, String response) {
                            Log.d(TAG, "onHttpRequestCbk: " + response);
                            try {
                                JSONObject js = new JSONObject(response);
                                // Success requires retCode 0; a response that is not JSON or lacks
                                // retCode or message throws, and the empty catch sends it to the
                                // rollback below.
                                int retCode = js.getInt("retCode");
                                String msg = js.getString("message");
                                Thread.sleep(200);
                                if (retCode == 0) {
                                    // On success the uploaded config string is written into the
                                    // model as its current config.
                                    ActivityHome.cloudModel.updateConfig(config);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressDialog();
                                            lgUtil.lgShowMsg(mContext, getString(R.string.ShowMsg_SaveSuccess));
                                            onReturnBtn();
                                        }
                                    });
                                    // Returning here skips the rollback, which runs for any
                                    // nonzero code or exception.
                                    return;
                                }
                            } catch (Exception e) {

                            }
                            // The coordinates read before the update are restored, so the model
                            // again matches what the server holds.
                            ActivityHome.cloudModel.updateValueForDPName(oldlat, lxIpc.lxCloudConfigModel.SuntekCamLatitudeDPName);
                            ActivityHome.cloudModel.updateValueForDPName(oldlng, lxIpc.lxCloudConfigModel.SuntekCamLongitudeDPName);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, ".............11");
                                    hideProgressDialog();
                                    lgUtil.lgShowMsg(mContext, getString(R.string.ShowMsg_SaveFail));
                                }
                            });
                        }
                    });
                }

            }).start();
        }
    }

    /**
     * Both the back key and a successful save leave through here; nothing is saved on the way out.
     */
    private void onReturnBtn()
    {
        finish();
    }

    /**
     * Returns true only when the permission is already granted. With bRequest false, it checks the
     * permission but never asks for it.
     */
    public boolean RequestPower(String permission, int requestId, boolean bRequest) {
        boolean res = false;
        //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (ContextCompat.checkSelfPermission(mContext, permission)
                == PackageManager.PERMISSION_GRANTED)
        {
            // When already granted, it starts a location lookup itself, so callers on the denied
            // path only must call it to avoid a loop.
            res = true;
            //用户已经授权
            Log.e(TAG, "RequestPower: 拥有权限，执行操作");
            // 获取当前位置
            getCurrentLocation();
        }else{
            Log.e(TAG, "RequestPower: 没有权限，向用户请求权限");
            // The answer comes back through onRequestPermissionsResult.
            if (bRequest) {
                //用户没有授权
                //参数1 - Context
                //参数2 - 需要请求的权限
                //参数3 - 权限请求码，可以自己定义，被用来标识这个请求
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestId);
            }
        }
        return res;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //如果取消，permissions 和 grantResults 都是空数组
        for(int i = 0; i < permissions.length; i++)
        {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
            {
                //同意授权
                getCurrentLocation();
            }
        }
    }
}
