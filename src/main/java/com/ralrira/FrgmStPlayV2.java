/*
 * Shows a map page in a WebView that spans the screen width and the pager height, with a small
 * mark view in its corner, and moves a car marker on it as GPS fixes arrive. onGpsUpdata filters
 * and stores each fix, then doUpdateGPS passes it to the page's script. The page-finished callback
 * sends the stored fix again. Hiding the fragment goes through a Handler that holds the fragment
 * weakly, while showing it is immediate.
 */
package com.ralrira;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.lgUtil.lgUtil;
import com.lgUtil.lxGps;
import com.elveNia.lxSetItem;

import java.lang.ref.WeakReference;

public class FrgmStPlayV2 extends LuBasicFragment implements lxSetItem.Callback {
    private static final String TAG = "FrgmStPlayV2";

    private Activity mAct = null;
    public int StpVTag = -1;
    public StPlayVxCbk EvenCbk = null;
    public static final float TVHSl = 0.110f;
    public static final float IndSl = 0.025f;

    private FrameLayout MainView = null;
    private WebView MapWebView = null;
    private View MapWebViewMark = null;

    /**
     * Last accepted raw fix; null until the first valid one, and read by doUpdateGPS and the
     * page-load callback.
     */
    private lxGps.lxLoc m_lastPt = null;
    private long oldTime = 0;
    private MyHandler mHandler = null;

    public FrgmStPlayV2() {
        mHandler = new MyHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
        mAct = getActivity();
    }

    private void findView(View view) {
        if (view == null) {
            return;
        }
        MainView = view.findViewById(R.id.FrgmStPlayV2MainView);
        MapWebView = view.findViewById(R.id.FrgmStPlayV2MapWebView);
        MapWebViewMark = view.findViewById(R.id.StPlayV2MapWebViewMark);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: ");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.frgm_stplayv2, container, false);
        findView(rootView);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidth = dm.widthPixels, screenHeight = dm.heightPixels;
        // The map starts at the top-left and fills the screen width and the pager height shared by
        // FrgmMainLiveview.
        float ViewWidth = screenWidth, ViewHeight = FrgmMainLiveview.VPagerH;
        float ViewTop = 0, ViewLeft = 0;
        lgUtil.setViewFLayout(ViewTop, ViewLeft, ViewWidth, ViewHeight, MapWebView);
        // The mark sits at the bottom-left corner of the map
        ViewHeight = FrgmMainLiveview.VPagerH * 0.125f;
        // With VPagerH 800 the mark is 100 high and offset 700, so it ends at the map's bottom;
        // its width is 22% of the screen, about 238 px on a 1080 px screen.
        ViewTop = FrgmMainLiveview.VPagerH - ViewHeight;
        lgUtil.setViewFLayout(ViewLeft, ViewTop, screenWidth * 0.22f, ViewHeight, MapWebViewMark);
        lgUtil.initMapView(MapWebView, "file:///android_asset/baiduMap.html", new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view == MapWebView) {
                    Log.d(TAG, "MapWebView onPageFinished: ");
                    // A fix that arrived while the page loaded is sent again now that it is ready;
                    // with no fix yet nothing is sent.
                    if(m_lastPt != null) {
                        doUpdateGPS();
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A retained instance outlives its activity, so the reference is refreshed on every
        // attach, not only in onCreate.
        mAct = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    //当Fragment被隐藏或显示时调用该方法
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Hiding waits 210 ms via message 3 (elgHiddenView), but showing is immediate and drops
            // a hide still pending.
            mHandler.sendEmptyMessageDelayed(MyHandler.elgHiddenView, 210);
        } else {
            mHandler.removeMessages(MyHandler.elgHiddenView);
            MainView.setVisibility(View.VISIBLE);
        }
    }

    private double getRandom(double s, double e) {
        // Uniform in [s, e) because Math.random is in [0, 1); s 2, e 4 and a draw of 0.5 give 3.
        return s + Math.random() * (e - s);
    }

    public void onButtonPressed(Uri uri) {

    }

    /**
     * Holds the fragment weakly so a pending delayed message does not keep it alive; messages
     * handled after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private static final String BundleBufKey = "lxBuf[]";
        private WeakReference<FrgmStPlayV2> FrgmObj = null;
        private static final int elgHiddenView = 3;

        private MyHandler(FrgmStPlayV2 _Obj) {
            FrgmObj = new WeakReference<>(_Obj);
        }

        /**
         * A non-empty Buf travels in the data Bundle under BundleBufKey; a null or empty one gives
         * an empty Bundle.
         */
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] Buf) {
            Message msg = new Message();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            if (Buf != null && Buf.length > 0) {
                Bundle bundle = new Bundle();
                bundle.putByteArray(BundleBufKey, Buf);
                msg.setData(bundle);
            } else {
                msg.setData(new Bundle());
            }
            this.sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FrgmStPlayV2 frgm = FrgmObj.get();
            if (frgm == null || msg == null) {
                return;
            }
            Log.d(TAG, "handleMessage: 是否主线程:" + (Looper.myLooper() == Looper.getMainLooper() ? 1 : 0) + "   msg.what:" + msg.what);
            byte[] ureBuf = null;
            Bundle BD = msg.getData();
            if (BD != null) {
                ureBuf = BD.getByteArray(BundleBufKey);
            }
            switch (msg.what) {
                // Only code 3 acts; other codes pass through the switch with no effect.
                case elgHiddenView:
                    frgm.MainView.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onlxSetItemCallback(lxSetItem sItem) {

    }

    public void onGpsUpdata(double lat, double lon) {
        // Accepts only latitude within ±90 and longitude within ±180; NaN fails these comparisons
        // too, so (91, 10) or (NaN, 0) returns before anything is stored.
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) {
            return; //WGS-84 Invalid Value
        }
        if(m_lastPt != null) {
            // Exact double comparison: a repeated fix skips the redraw, while any change in either
            // coordinate counts as new.
            if (lat == m_lastPt.lat && lon == m_lastPt.lon) {
                return; //没变化
            }
        }
        m_lastPt = new lxGps.lxLoc(lat, lon);
        doUpdateGPS();
    }

    public void doUpdateGPS() {
        // Expects m_lastPt to be set; both callers here assign or check it first. The page gets
        // the point lxIpc.getGpsStr returns for the stored coordinates.
        lxGps.lxLoc lldt = lxIpc.getGpsStr(true, m_lastPt.lat, m_lastPt.lon);
        if (MapWebView != null) {
            //BaiDu ShowCarPos(point, pointColor)
            MapWebView.loadUrl("javascript:showCarPos({lng:" + lldt.lon + ",lat:" + lldt.lat + "},'#5298ff')");
            Log.d(TAG, "did onGpsUpdata: " + lldt.lon + "  " + lldt.lat);
        }
    }
}
