/*
 * Lets the user pick a point on an AMap map and save it as the camera's latitude and longitude in
 * the shared cloud config that ActivityHome holds. At creation, a stored non-zero coordinate pair
 * places a draggable marker and centers the map; otherwise the device location is fetched through
 * an AMap location client, after asking for fine-location permission if needed. Map taps and
 * location fixes both move the one marker and set mCurLocation, which the save button reads.
 * Saving writes the new values into the shared model, uploads the config on a background thread,
 * and puts the old values back unless the reply carries retCode 0.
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
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxIpc.lxCloudConfigModel;
import com.ixviVan.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.lgUtil;
import com.elveNia.lxTopView;
import com.uuzuche.lib_zxing.activity.zxingLocal;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Receives the top bar's left and right button clicks through lxTopView.Callback; onResume sets
 * itself as the top view's Interface and onPause clears it.
 */
public class ActSetChinaLocation extends lgBaseActivity implements lxTopView.Callback {

    private static final int eUidAPN = 1;
    private static final int eUidAPNUser = 2;
    private static final int eUidAPNPwd = 3;



    private lxManager IpcMange = lxManager.getInstance();
    public Context mContext = this;
    private lxTopView TopView = null;
    private static final String TAG = "ActSetChinaLocation";
    private ProgressDialog hudDialog;
    private static final float indicatorScale = 0.025f;
    /**
     * The title bar takes this fraction of the layout height: with a 2000 px height it is 220 px
     * tall, and the map fills the other 1780 px below it.
     */
    private static final float titleBarHeightScale = 0.11f;

    private MapView mMapView = null;
    private ImageView mLocationImgView = null;
    private static final int Marks_T = 2;
    private static final int Marks_TI = 6;
    private static final int Marks_ITI = 7;
    private static final int Marks_S = 32;
    private static final int Marks_B = 16;

    /**
     * The only marker on the map. A map tap, the stored location or the first location fix creates
     * it, and after that it is only moved.
     */
    private Marker mMarker;
    /**
     * The point that gets saved. It stays null until a tap, a stored coordinate pair or a location
     * fix sets it, and the save button refuses while it is null.
     */
    private LatLng mCurLocation;



    /**
     * Only ACCESS_FINE_LOCATION_ID is passed to RequestPower here, and onRequestPermissionsResult
     * does not check the code it gets back.
     */
    private static final int ACCESS_COARSE_LOCATION_ID = 1;
    private static final int ACCESS_FINE_LOCATION_ID = 2;

    /**
     * Built on the first getCurrentLocation call and then reused. It stays null if building it
     * throws.
     */
    public AMapLocationClient mLocationClient = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The view frames are absolute pixel rectangles, so they are computed again whenever the
        // screen size changes, as on rotation.
        lgSetLayout();

        Log.d(TAG,"onConfigurationChanged: "+(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));

    }
    /**
     * Keeps a single spinner dialog. A call made while it is already showing changes nothing, not
     * even the message, and the dialog cannot be cancelled by the user, so only hideProgressDialog
     * closes it.
     */
    public void showProgressDialog(int resId) {
        if (hudDialog == null) {
            hudDialog = new ProgressDialog(this);
            hudDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        if (!hudDialog.isShowing()) {
            hudDialog.setMessage(getString(resId));
            hudDialog.setCancelable(false);
            hudDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is not showing.
     */
    public void hideProgressDialog() {
        Log.d(TAG,".............22");
        if (hudDialog != null && hudDialog.isShowing()) {
            Log.d(TAG,".............33");
            hudDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The privacy flags are set before the map view's onCreate and before any location client
        // is built.
        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_set_china_location);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);

        // lgFindView must run first, because lgSetLayout positions the views that it looks up.
        lgFindView();
        lgSetLayout();

        // The MapView gets each lifecycle event forwarded by hand: onCreate here, and onResume,
        // onPause, onSaveInstanceState and onDestroy below.
        mMapView.onCreate(savedInstanceState);
        String language = zxingLocal.getLanguage(this);
        Log.d(TAG,"language is "+language);
        // Only the exact code "zh" gives Chinese map labels; every other language code, including
        // a regional form, gives English.
        if(language.equals("zh")){
            mMapView.getMap().setMapLanguage(AMap.CHINESE);
        }else {
            mMapView.getMap().setMapLanguage(AMap.ENGLISH);
        }
        mMapView.getMap().getUiSettings().setMyLocationButtonEnabled(false);
        mMapView.getMap().getUiSettings().setZoomControlsEnabled(false);

        // The first tap creates the marker and later taps only move it; each tap also replaces
        // mCurLocation, which is what gets saved.
        mMapView.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mCurLocation = latLng;
                if (mMarker == null) {
                    MarkerOptions options = new MarkerOptions();
                    options.draggable(true);
                    options.position(mCurLocation);
                    mMarker = mMapView.getMap().addMarker(options);
                    mMarker.showInfoWindow();
                }
                mMarker.setPosition(latLng);
            }
        });

        // saved location from the cloud config
        double lat = 0.0;
        double lng = 0.0;
        String strLat = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamLatitudeDPName);
        String strLng = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamLongitudeDPName);
        // A null or empty stored value leaves that coordinate at 0.0.
        if (strLat != null && !strLat.isEmpty()) {
            lat = Double.parseDouble(strLat);
        }
        if (strLng != null && !strLng.isEmpty()) {
            lng = Double.parseDouble(strLng);
        }

        // Both values must be non-zero. With latitude "31.2" and an empty longitude, the longitude
        // stays 0.0, so the stored point is skipped and the device location is requested instead.
        if ((lat != 0.0) && (lng != 0.0)) {
            mCurLocation = new LatLng(lat, lng);
            MarkerOptions options = new MarkerOptions();
            options.draggable(true);
            options.position(mCurLocation);
            mMarker = mMapView.getMap().addMarker(options);
            mMarker.showInfoWindow();
            // Centers on the point at zoom 16 with no tilt and no bearing.
            mMapView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(mCurLocation, 16,0,0)
            ));
        } else {
            getCurrentLocation();
        }
    }

    /**
     * The first call builds the client and starts it when fine location is granted, else asks for
     * it; the location request then starts from onRequestPermissionsResult once granted. Later
     * calls reuse the client and start it directly.
     */
    public void getCurrentLocation() {
        // On later calls the existing client is simply started again, without checking the
        // permission a second time.
        if (mLocationClient != null) {
            Log.d(TAG,"getCurrentLocation...");
            mLocationClient.startLocation();
            return;
        } else {
            // init
            try {
                //初始化client
                mLocationClient = new AMapLocationClient(getApplicationContext());
                //设置定位回调监听
                mLocationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation amapLocation) {
                        if (amapLocation != null) {
                            if (amapLocation.getErrorCode() == 0) {
                                // Stopped after the first good fix, so each request gives one
                                // marker move and camera jump rather than ongoing tracking.
                                mLocationClient.stopLocation();
                                //可在其中解析amapLocation获取相应内容。
                                double lat = amapLocation.getLatitude();
                                double lng = amapLocation.getLongitude();
                                Log.d(TAG,"lat = "+lat+" lng = "+lng);

                                mCurLocation = new LatLng(lat, lng);
                                // The marker may already exist from a tap or the stored location;
                                // then it is only moved.
                                if (mMarker == null) {
                                    MarkerOptions options = new MarkerOptions();
                                    options.draggable(true);
                                    options.position(mCurLocation);
                                    mMarker = mMapView.getMap().addMarker(options);
                                    mMarker.showInfoWindow();
                                } else {
                                    mMarker.setPosition(mCurLocation);
                                }
                                mMapView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(
                                        new CameraPosition(mCurLocation, 16,0,0)
                                ));
                            } else {
                                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                                Log.e(TAG, "location Error, ErrCode:"
                                        + amapLocation.getErrorCode() + ", errInfo:"
                                        + amapLocation.getErrorInfo());
                            }
                        }
                    }
                });
                //初始化定位参数
                AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                //设置定位模式为Hight_Accuracy高精度模式。
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // The listener and the options are set before the client is started, whether that
                // start happens below or after the permission grant.
                mLocationClient.setLocationOption(mLocationOption);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached only on the first call. If the permission is denied, the request is made here
        // and the client starts from onRequestPermissionsResult; otherwise it starts at once,
        // provided it was built.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            RequestPower(Manifest.permission.ACCESS_FINE_LOCATION, ACCESS_FINE_LOCATION_ID,true);
        } else if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view's own state is saved along with the activity's.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        onReturnBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TopView.Interface = this;
        mMapView.onResume();
        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        // The map is paused before super.onPause, the reverse of the order used in onResume.
        mMapView.onPause();
        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        // The activity leaves the application's activity list before the framework tears it down;
        // the map view and the location client are released with it.
        lgApplication.getInstance().finishActivity(this);
        // The map view and, if it was built, the location client are torn down here, after the
        // activity has left the application's list.
        mMapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }


    /**
     * Looks up the top bar, map view and location button, and sets up the top bar with a title, a
     * left icon and the save label on the right. Tapping the location button asks for the device
     * location again.
     */
    private void lgFindView() {
        TopView = (lxTopView) findViewById(R.id.ActAPNConfigTopView);
        TopView.setTitle(getString(R.string.lu_status_location));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);
        TopView.setRightText(getString(R.string.SetTime_SaveBtn));

        mMapView = (MapView) findViewById(R.id.mapview);

        mLocationImgView = (ImageView) findViewById(R.id.location_imgview);
        mLocationImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCurrentLocation();
            }
        });
    }

    /**
     * The portrait layout is used whatever the current orientation.
     */
    private void lgSetLayout() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        lgSetLayoutPort(dm);
    }

    private void lgSetLayoutPort(DisplayMetrics dm) {
        // On notch screens the bar height is added to the display height, so the layout spans the
        // full screen height.
        boolean bNotch = lgUtil.isNotchScreen(this);
        float barHeight = lgUtil.getBarHeight(this);

        float width = dm.widthPixels;
        float height = dm.heightPixels;
        if (bNotch) {
            height += barHeight;
        }

        float titleBarHeight = height * titleBarHeightScale;
        float boxSize = 0.4f * height;
        float size = 0.7f * width;
        boxSize = Math.min(boxSize, size);

        lgUtil.setViewFLayout(0, 0, width, titleBarHeight, TopView);
        lgUtil.scaledWidth(width, 89);

        lgUtil.setViewFLayout(0, titleBarHeight, width, height - titleBarHeight, mMapView);
        // The location button is a square whose side is scaled from the screen width, placed 30 px
        // in from the right and bottom edges.
        size = lgUtil.scaledWidth(width, 120);

        lgUtil.setViewFLayout(width - size-30, height - size - 30,size,size,mLocationImgView);
    }


    @Override
    public void OnlxTopViewBtnClick(lxTopView topView, lxTopView.Type Btntype) {
        // The left button closes the screen without saving; the right button saves.
        if (Btntype == lxTopView.Type.Left) {
            onReturnBtn();
        } else if (Btntype == lxTopView.Type.Right) {
            if (mCurLocation == null) {
                lgUtil.lgShowMsg(mContext, getString(R.string.ShowMsg_SaveFail));
                return;
            }
            // Formatted with six decimals and the English locale, so the decimal separator is
            // always a dot: 31.2 becomes "31.200000".
            String strlat = String.format(Locale.ENGLISH, "%06f", mCurLocation.latitude);
            String strlng = String.format(Locale.ENGLISH, "%06f", mCurLocation.longitude);
            Log.d(TAG,"strlat = "+strlat+" strlng = "+strlng);

            final String mobile = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamMobileDPName);
            final String code = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamCountryCodeDPName);
            // A stored mobile number and country code are both needed, because the upload call
            // takes them as arguments.
            if (mobile.length() == 0 || code.length() == 0) {
                lgUtil.lgShowMsg(mContext,getString(R.string.lu_setting_need_mobile_tip));
                return;
            }
            // The chosen point goes into the shared model for the upload; the old one goes back if
            // the request fails.
            final String oldlat = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamLatitudeDPName);
            final String oldlng = ActivityHome.cloudModel.valueForDPName(lxCloudConfigModel.SuntekCamLongitudeDPName);
            ActivityHome.cloudModel.updateValueForDPName(strlat, lxCloudConfigModel.SuntekCamLatitudeDPName);
            ActivityHome.cloudModel.updateValueForDPName(strlng, lxCloudConfigModel.SuntekCamLongitudeDPName);
            // The dialog is shown on the UI thread before the background thread starts, and every
            // outcome of the request hides it again.
            showProgressDialog(R.string.ShowMsg_Loading);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Serialized after the coordinates are written into the model, so the uploaded
                    // config carries the new point, together with the current camera's password.
                    final String data = ActivityHome.cloudModel.configStringWithPwd(ActivityHome.CurIpc.getPwd());
                    lxIpc.Cloud.updateConfigParam(ActivityHome.CurIpc, data, mobile, code, new HttpRequest.RequestCbk() {
                        @Override
                        public void onHttpRequestCbk(Object obj, String result) {
                            Log.d(TAG, "onHttpRequestCbk: "+result);
                            try{
                                // A reply that does not parse or lacks either key ends up in the
                                // rollback below, the same as a non-zero retCode.
                                JSONObject json = new JSONObject(result);
                                int retCode= json.getInt("retCode");
                                String message = json.getString("message");
                                Thread.sleep(200);

                                if (retCode==0){
                                    // 保存设置参数
                                    ActivityHome.cloudModel.updateConfig(data);
                                    // 操作完成， 返回主页面
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            hideProgressDialog();
                                            lgUtil.lgShowMsg(mContext, getString(R.string.ShowMsg_SaveSuccess));
                                            onReturnBtn();
                                        }
                                    });
                                    // Returning here skips the rollback and the failure message.
                                    return;
                                }
                            } catch (Exception e){

                            }
                            // Reached on a non-zero retCode or any exception; the coordinates
                            // captured before the upload are put back into the model.
                            ActivityHome.cloudModel.updateValueForDPName(oldlat, lxCloudConfigModel.SuntekCamLatitudeDPName);
                            ActivityHome.cloudModel.updateValueForDPName(oldlng, lxCloudConfigModel.SuntekCamLongitudeDPName);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Log.d(TAG,".............11");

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
     * Closes the screen; any point the user picked but did not save is lost.
     */
    private void onReturnBtn() {
        finish();
    }


    /**
     * Returns true only if the permission is already granted, and in that case it starts the
     * location client at once. Otherwise it returns false and asks for the permission only when
     * isstart is true; the outcome arrives later in onRequestPermissionsResult.
     */
    public boolean RequestPower(String permissions,int requestCode,boolean isstart) {
        boolean result = false;
        // PackageManager.PERMISSION_GRANTED：有权限 ； PackageManager.PERMISSION_DENIED：无权限
        if (ContextCompat.checkSelfPermission(mContext, permissions)
                == PackageManager.PERMISSION_GRANTED) {
            //拥有权限，执行操作
            Log.e(TAG, "RequestPower: 拥有权限，执行操作");
            result = true;
            mLocationClient.startLocation();
        } else {
            //没有权限，向用户请求权限
            Log.e(TAG, "RequestPower: 没有权限，向用户请求权限");
            if(isstart){
                ActivityCompat.requestPermissions(this, new String[]{permissions},
                        requestCode);
            }
        }
        return result;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 给权限后的回调
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
            //用户答应了权限，可以调用相应的方法（因为你在请求权限的时候可能是请求了多个权限，所以这里在做回调监听）
                mLocationClient.startLocation();
            }
        }
    }
}
