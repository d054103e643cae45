/*
 * Shows the privacy policy in a WebView under a top bar, keeping the screen on. onCreate sizes
 * both views, keeps link navigation inside the WebView, and loads a page chosen by
 * lgUtil.g_current_oem. For eyecar, the stored language also picks the page. Back steps through
 * the page history before leaving, while the top bar's left button closes at once.
 */
package com.activity.moreAct;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.wellebex.mykj.R;
import com.lgUtil.lgUtil;
import com.elveNia.lxTopView;
import com.uuzuche.lib_zxing.activity.zxingLocal;

public class ActivityPrivacyWebview extends lgBaseActivity implements lxTopView.Callback {

    private final static String TAG = "ActivityPrivacyWebview";


    public static final float TVHSl = 0.11f;
    public static final float IndSl = 0.025f;
    //title
    private lxTopView TopView = null;

    /*--------------------------------------------------*/
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_privacy_webview);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this,true);
        /*--------------------------------------------------*/
        TopView = findViewById(R.id.ActAboutTopView);
        webView = findViewById(R.id.privacy_webview);
        TopView.setTitle(getString(R.string.lu_privacy_dialog_tip3));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);
        {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float W = dm.widthPixels;
            float H = dm.heightPixels;
            // Using the longer screen side gives the top bar the same height in either
            // orientation: on a 1080 × 2000 screen it is 220 both ways, and the WebView fills the
            // remaining H - tbH.
            float tbH = Math.max(dm.heightPixels, dm.widthPixels) * TVHSl;
            {
                lgUtil.getStatusBarHeight3(this);
                Math.max(W / 4.0f, tbH * 1.3f);
            }
            {
                lgUtil.setViewFLayout(0, 0,
                               W, tbH, TopView);
                lgUtil.setViewFLayout(0, tbH,
                               W, H - tbH, webView);
            }
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Sets the activity's own title, not the text on TopView.
                ActivityPrivacyWebview.this.setTitle(title);
            }
        });
        // If the OEM matches none of the three branches, no URL is loaded and the WebView stays
        // empty.
        if(lgUtil.g_current_oem == lgUtil.g_oem_wellebex)
        {
            webView.loadUrl("https://www.brand-one.example/app/privacy_policy.html");
        }
        else if(lgUtil.g_current_oem == lgUtil.g_oem_suntekcam)
        {
            webView.loadUrl("https://brand-two.example/app-privacy-policy-2");
        }
        else if(lgUtil.g_current_oem == lgUtil.g_oem_eyecar)
        {
            String language = zxingLocal.getLanguage(this);
            Log.d(TAG, "language is "+language);
            // Only the exact code "zh" gets the Chinese page; every other stored code gets the
            // English one.
            if(language.equals("zh"))
                webView.loadUrl("http://www.brand-three.example/download/privacy.html");
            else
                webView.loadUrl("http://www.brand-three.example/download/privacy_en.html");
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        TopView.Interface = this;
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page while history exists and leaves only from the first
        // page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void OnlxTopViewBtnClick(lxTopView sender, lxTopView.Type opt) {
        if (opt == lxTopView.Type.Left) {
            // Finishes regardless of WebView history, unlike the system back.
            finish();
        }
    }
}
