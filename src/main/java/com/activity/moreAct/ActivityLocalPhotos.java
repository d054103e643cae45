/*
 * Hosts the album fragment with the screen kept on, and works out two heights that it publishes as
 * public static fields. onCreate attaches the fragment and wires its back callback to finish the
 * activity, then computes FrgmViewH and BotmViewH. A system back press asks the optional
 * Interfadce first and finishes only if it returns true. A weakly held handler receives a
 * long-click message, which it only logs.
 */
package com.activity.moreAct;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.wellebex.mykj.R;
import com.ralrira.FrgmMainAlbum;
import com.lgUtil.lgUtil;
import com.elveNia.lxTopView;

import java.lang.ref.WeakReference;

/**
 * Hosts FrgmMainAlbum in content_fragment. The system's back first goes to the fragment, which leaves
 * its edit mode; otherwise back finishes the activity.
 */
public class ActivityLocalPhotos extends lgBaseActivity implements lxTopView.Callback {

    private static final String TAG = "ActivityLocalPhotos";
    /**
     * These statics are written by lgSetLayoutLand during onCreate, so they hold the last computed
     * values for the whole process, not per instance.
     */
    public static float FrgmViewH;
    public static float BotmViewH;
    public static final float TVHSl = 0.11f;
    public static final float IndSl = 0.025f;

    private FrgmMainAlbum albumFrgm = null;
    public onBackCbk Interfadce = null;
    private final MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_localphotos);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this,true);

        albumFrgm = new FrgmMainAlbum();
        // The back callback below is set on the fragment instance itself, which does not depend on
        // this commit having run yet.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, albumFrgm).commit();

        albumFrgm.setAlbumFrgmBackCallBack(new FrgmMainAlbum.AlbumFrgmBackCallBack() {
            @Override
            public void onFrgmBackPressed() {
                onReturn();
            }
        });

        lgSetLayout();
    }

    public interface onBackCbk {
        boolean onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A true return means the callback did not consume the press, so the activity finishes;
        // false keeps it open. With no callback registered, back always finishes.
        if (Interfadce == null || Interfadce.onBackPressed()) {
            onReturn();
        }
    }

    private void onReturn() {
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Dropping queued long-click messages on stop keeps them from being handled while the
        // activity is not visible.
        mHandler.removeMessages(MyHandler.elxMsgLongClick);
        lgUtil.lgMsgCancel();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView sender, lxTopView.Type opt) {
        if (opt == lxTopView.Type.Left) {
            onReturn();
        }
    }

    private void lgSetLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean port = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        if (port) {
            lgSetLayoutPort(dm);
        } else {
            lgSetLayoutLand(dm);
        }
    }

    /**
     * Portrait uses the same computation as landscape.
     */
    private void lgSetLayoutPort(DisplayMetrics dm) {
        int W = dm.widthPixels;
        int H = dm.heightPixels;
        lgSetLayoutLand(dm);
    }

    private void lgSetLayoutLand(DisplayMetrics dm) {

        boolean isNotchScrren = lgUtil.isNotchScreen(this);
        float BarH = lgUtil.getBarHeight(this);
        float NBarH = isNotchScrren ? BarH : 0.0f;

        int W = dm.widthPixels;
        float H = dm.heightPixels + NBarH;

        // The bottom height scales with screen height and is capped: _M = 49 × H / 667, limited to
        // 150. For H 2000 with no notch, m ≈ 146.9 and BotmViewH ≈ 146.9 + 19.6 = 166.5. For H
        // 2400, _M ≈ 176.3 is capped to 150 and BotmViewH is 170.
        int nMinW = 150;
        float _M = 49f * H / 667;
        float m = Math.min(_M, nMinW);
        {
            BotmViewH = m + m / 15 * 2;
            // FrgmViewH is the whole screen height, including the bar height on notch screens.
            FrgmViewH = H;
        }

        Log.d(TAG, "lgSetLayoutLand:" + isNotchScrren + " " + _M + "  " + BarH);
    }


    /**
     * The handler is static with a weak reference, so messages waiting in the queue do not keep a
     * finished activity from being collected; handleMessage returns early once the activity is
     * gone.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ActivityLocalPhotos> mObj = null;
        public static final int elxMsgLongClick = 0x1001;

        private static final String elxBufKey = "elxBufKey";
        private static final String elxLongKey = "elxLongKey";


        private MyHandler(ActivityLocalPhotos obj) {
            mObj = new WeakReference<>(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityLocalPhotos act = mObj.get();
            if (act == null || msg == null) {
                return;
            }
            {
                Bundle data = msg.getData();
                byte[] Buf = null;
                if (data != null) {
                    Buf = data.getByteArray(elxBufKey);
                }
                switch (msg.what) {
                    case elxMsgLongClick: {
                        Log.w(TAG, "handleMessage: 长按");
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }

        @SuppressWarnings("SameParameterValue")
        public void lxSendMessage(int what, int arg1, int arg2, Object obj, byte[] Buf) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;

            Bundle data = new Bundle();
            if (Buf != null && Buf.length > 0) {
                data.putByteArray(elxBufKey, Buf);
            }
            msg.setData(data);

            this.sendMessage(msg);
        }
    }
}
