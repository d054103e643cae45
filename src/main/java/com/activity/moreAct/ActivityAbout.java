/*
 * Shows an About screen with a top bar, a logo and a version line, placed by hand from the screen
 * size. The back key and the top bar's left button both finish the activity. Touch and top-bar
 * callbacks are attached only between onPostResume and onPause. Pressing the logo posts a message
 * delayed by 10 s, which the handler logs as a long press. Moving outside the logo, lifting the
 * finger or cancelling removes that message before it fires, and onStop removes it as well.
 */
package com.activity.moreAct;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.wellebex.mykj.R;
import com.lgUtil.lgUtil;
import com.elveNia.lxTopView;

import java.lang.ref.WeakReference;

public class ActivityAbout extends lgBaseActivity implements lxTopView.Callback, View.OnTouchListener {
    private static final String TAG = "ActivityAbout";
    /**
     * Height of the top bar as a fraction of the longer screen side.
     */
    public static final float TVHSl = 0.11f;
    /**
     * Horizontal margin of the version text as a fraction of the longer screen side.
     */
    public static final float IndSl = 0.025f;

    private lxTopView TopView = null;
    private ImageView ImgView = null;
    private TextView VerText = null;

    /**
     * True from ACTION_DOWN until a move leaves the logo's bounds, so the pending message is
     * removed only once per press.
     */
    private boolean isSendMsg = false;

    /**
     * Created with a weak reference to this activity, so queued messages do not keep a finished
     * activity alive.
     */
    private final MyHandler mHandler = new MyHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_about);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);
        TopView = findViewById(R.id.ActAboutTopView);
        ImgView = findViewById(R.id.ActAboutLogo);
        VerText = findViewById(R.id.ActAboutText);
        TopView.setTitle(getString(R.string.About_LText_on));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float ScW = dm.widthPixels;
        float ScH = dm.heightPixels;

        // Sizes use the longer side, so they do not change with rotation. On a 1080x1920 screen
        // this gives lsel 48, TvH 211.2, ImgLen max(270, 274.56) = 274.56 and TxtH 91.52.
        float Hxx = Math.max(dm.heightPixels, dm.widthPixels);
        float lsel = IndSl * Hxx;
        float TvH = (TVHSl * Hxx);
        float SBHeight = lgUtil.getStatusBarHeight3(this);
        float ImgLen = Math.max(ScW/4.0f,TvH*1.3f);
        float TxtH = ImgLen/3.0f;

        lgUtil.setViewFLayout(0,0,ScW,TvH,TopView);

        // The logo starts 0.85 logo heights below the top bar and is centred horizontally. On
        // 1080x1920 it sits at x 402.72, y 444.576.
        TvH += ImgLen*0.85f;
        lgUtil.setViewFLayout((ScW-ImgLen)/2.0f,TvH,ImgLen,ImgLen,ImgView);
        // The text starts 1.4 logo heights below the logo's top edge. On 1080x1920 that is y
        // 828.96, with a width of 984 and a text size of 45.76 px, half its row height.
        TvH += ImgLen * 1.4f;
        lgUtil.setViewFLayout(lsel,TvH,ScW-2*lsel,TxtH,VerText);

        VerText.setText(getString(R.string.About_LText_new) + " v1.8.7(20240927)");
        VerText.setTextSize(TypedValue.COMPLEX_UNIT_PX , TxtH/2);
    }

    @Override
    public void onBackPressed() {
        onReturn();
    }

    private void onReturn() {
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        TopView.Interface = this;
        ImgView.setOnTouchListener(this);
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        ImgView.setOnTouchListener(null);
        super.onPause();
    }

    @Override
    protected void onStop() {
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
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type type) {
        if (type == lxTopView.Type.Left) {
            onReturn();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isSendMsg = true;
                // Fires only if the finger stays on the logo for 10 s. The MOVE, UP and CANCEL
                // cases remove it otherwise.
                mHandler.sendEmptyMessageDelayed(MyHandler.elxMsgLongClick, 10000);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isSendMsg) {
                    // Event coordinates are relative to the logo view, so any value below 0 or
                    // beyond its width or height means the finger has left it.
                    if (x < 0 || y < 0 || x > ImgView.getWidth() || y > ImgView.getHeight()) {
                        Log.d(TAG, "onTouch: " + x + "/" + y +"  " + ImgView.getWidth() + "/" + ImgView.getHeight() + " 越界");
                        isSendMsg = false;
                        mHandler.removeMessages(MyHandler.elxMsgLongClick);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                Log.d(TAG, "onTouch: " + x + "/" + y +"  " + ImgView.getWidth() + "/" + ImgView.getHeight() + " 弹起");
                mHandler.removeMessages(MyHandler.elxMsgLongClick);
                break;
            }
        }
        // Returning true consumes every event, so this listener receives the MOVE and UP events of
        // the same press.
        return true;
    }
    private static class MyHandler extends Handler {
        public static final int elxMsgLongClick = 0x1001;

        private static final String elxBufKey = "elxBufKey";
        private static final String elxLongKey = "elxLongKey";
        private WeakReference<ActivityAbout> mObj = null;

        private MyHandler(ActivityAbout tObj) {
            mObj = new WeakReference<>(tObj);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns without acting if the activity has been collected or the message is null.
            ActivityAbout Act = mObj.get();
            if (Act == null || msg == null) {
                return;
            }
            Bundle b = msg.getData();
            byte[] elxBuf = null;
            if (null != b) {
                // Reads the optional byte payload stored by lxSendMessage under elxBufKey. It is
                // null when none was attached.
                elxBuf = b.getByteArray(elxBufKey);
            }
            switch (msg.what) {
                case elxMsgLongClick: {
                    Log.w(TAG, "handleMessage: 长按" );
                    break;
                }
            }
        }

        /**
         * Copies what, arg1, arg2 and obj into a pooled Message. It always attaches a Bundle but
         * stores the byte array only when it is non-null and non-empty, then sends the message at
         * once.
         */
        public void lxSendMessage(int what,int arg1, int arg2, Object obj, byte[] elxBuf) {
            Message message = Message.obtain();
            message.what = what;
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = obj;
            Bundle bundle = new Bundle();
            if (null != elxBuf) {
                if (elxBuf.length > 0) {
                    bundle.putByteArray(elxBufKey, elxBuf);
                }
            }
            message.setData(bundle);
            sendMessage(message);
        }
    }
}
