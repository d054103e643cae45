/*
 * Hosts the message fragment, offers a reusable spinner dialog, and computes the same FrgmViewH
 * and BotmViewH heights as the album screen with the same formula. A system back press is passed
 * to the superclass only when Interfadce is null or returns true.
 */
package com.activity.moreAct;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.wellebex.mykj.R;
import com.ralrira.FrgmMainMsg;
import com.lgUtil.lgUtil;

/**
 * Hosts FrgmMainMsg in content_fragment. Back from the fragment finishes the activity; the system's
 * back first goes to the fragment, which leaves its edit mode.
 */
public class ActivityMessageList extends lgBaseActivity {

    private ProgressDialog hudDialog;
    private FrgmMainMsg msgFrgm = null;

    public static float FrgmViewH;
    public static float BotmViewH;

    public interface onBackCbk {
        boolean onBackPressed();
    }

    public onBackCbk Interfadce = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this,true);

        msgFrgm = new FrgmMainMsg();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, msgFrgm).commit();

        msgFrgm.setAlbumFrgmBackCallBack(new FrgmMainMsg.FrgmMainMsgCallBack() {
            @Override
            public void onFrgmBackPressed() {
                onReturn();
            }
        });

        lgSetLayout();
    }

    private void onReturn() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Unlike the album screen, an unconsumed press goes to the superclass's onBackPressed
        // instead of calling finish directly.
        if (Interfadce == null || Interfadce.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Creates the dialog once and reuses it. A call while it is already showing changes nothing,
     * so the first message stays. The user cannot dismiss it; only hideProgressDialog closes it.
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

    public void hideProgressDialog() {
        Log.d("lgBaseActivity", ".............22");
        if (hudDialog != null && hudDialog.isShowing()) {
            Log.d("lgBaseActivity", ".............33");
            hudDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps a visible dialog from outliving its window.
        hideProgressDialog();
        super.onDestroy();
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
     * Portrait uses the landscape computation unchanged.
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

        int nMinW = 150;
        // With H 1334, _M is 98 and stays under the 150 cap, giving BotmViewH 98 + 98 / 15 × 2 ≈
        // 111.1.
        float _M = 49f * H / 667;
        float m = Math.min(_M, nMinW);
        {
            BotmViewH = m + m / 15 * 2;
            FrgmViewH = H;
        }

        Log.d("lgBaseActivity", "lgSetLayoutLand:" + isNotchScrren + " " + _M + "  " + BarH);
    }


}
