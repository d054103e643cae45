/*
 * Shows the current device's QR code full-screen and lets the user share it as a JPEG. onCreate
 * binds the views, sizes them from the screen metrics and fills them through onDevZxing, using the
 * lxIpc taken from lxManager when the activity is built. The static flags chargeUrl and
 * isChargeQRCode switch the screen between device mode, which shows the IMEI, and charge mode,
 * which shows a charge tip and the charge URL. Sharing hides the title bar, captures the content
 * layout into a ".tmp" file next to the saved QR path, and hands that file to a system chooser.
 */
package com.activity.setAct;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxTopView;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActQRCorde extends lgBaseActivity implements lxTopView.Callback{

    /**
     * QR content for charge mode. It is read only when no saved QR image can be decoded; otherwise
     * the stored image is shown.
     */
    public static String chargeUrl = "";
    private static final String TAG = "ActQRCorde";
    /**
     * Fractions of the screen height: IndSl gives the side margin and TVHSl gives the title and
     * tip height.
     */
    private static final float IndSl = 0.025f;
    private static final float TVHSl = 0.11f;
    /**
     * Read in onCreate (title, tip text, QR content) and on every relayout (tip position), so it
     * must be set before this activity starts; a later change reaches only the layout.
     */
    public static boolean isChargeQRCode = false;

    private lxManager IpcMange = lxManager.getInstance();
    /**
     * Captured once when the activity is built, so a later change to the manager's mIpc is not
     * seen here.
     */
    private lxIpc mIpc = IpcMange.mIpc;
    private lxTopView TopView = null;
    private TextView TipText = null;
    private ImageView QrCorde = null;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Layout positions come only from the current metrics and orientation, so they are
        // recomputed whenever the configuration changes.
        lgSetLayout();
        Log.d(TAG, "onConfigurationChanged: " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so getIntent returns it; the QR image and tip are not reloaded.
        if (intent != null)
            setIntent(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while the code is on display, so it stays visible long enough to
        // be scanned.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.act_qrcorde);                                  //界面绑定
        lgApplication.getInstance().addActivity(this);                              //将当前Activity推入栈中
        lgUtil.setAttributes(this, true);                                                //界面显示属性
        // lgFindView must run before lgSetLayout and onDevZxing, because both of them use the view
        // fields it assigns.
        lgFindView();                                                               //界面资源寻找
        lgSetLayout();                                                              //设置该界面的布局
        onDevZxing(mIpc);
    }

    @Override
    public void onBackPressed() {
        // Back follows the same exit path as the title bar's left button.
        onReturnBtn();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Title-bar clicks reach OnlxTopViewBtnClick only while this screen is in the foreground;
        // onPause clears the link again.
        TopView.Interface = this;
    }
    @Override
    protected void onPause() {
        TopView.Interface = null;
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Takes this activity back out of the application's list before the base class tears it
        // down.
        lgApplication.getInstance().finishActivity(this);                           //将当前Activity推出栈
        super.onDestroy();
    }

    //**************************************************************************************************************************************************************//
    private void lgFindView() {
        //找到界面标题控件
        TopView = (lxTopView) findViewById(R.id.ActQrCordeTopView);
        // The title depends on the mode flag, which is read only here, once per creation.
        if (isChargeQRCode) TopView.setTitle(getString(R.string.lu_setting_charge));
        else TopView.setTitle(getString(R.string.SetUpTitle_ShareDevQRCode));     //设置界面标题
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);         //设置左边功能按钮图片
        TopView.setRightImage(R.mipmap.setup_shear_nor);
        //找到提示标题
        TipText = (TextView) findViewById(R.id.ActQrCordeTipText);
        //找到二维码图片显示控件
        QrCorde = (ImageView) findViewById(R.id.ActQrCordeImgView);
    }
    //**************************************************************************************************************************************************************//
    private void lgSetLayout() {
        //获取屏幕资源
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //判读当前是否竖屏
        boolean bver = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        // Landscape also ends in the portrait routine, so both orientations use the same
        // height-based formulas.
        if (bver) lgSetLayoutPort(dm);
        else lgSetLayoutLand(dm);
    }

    /***************************************************************************************************
     *	功能：	竖屏界面的布局
     *	传入参数：	dm	--	手机分辨率信息
     **************************************************************************************************/
    private void lgSetLayoutPort(DisplayMetrics dm) {
        //判断手机是否为刘海屏
        boolean bNotch = lgUtil.isNotchScreen(this);
        //获取状态栏高度
        float StatusBarH = lgUtil.getBarHeight(this);
        //获取屏幕的宽和高
        float ww = dm.widthPixels;
        // On a notch screen the status-bar height is added, so the layout fractions are taken of
        // the full physical height.
        float hh = dm.heightPixels + (bNotch ? StatusBarH : 0);
        //设置间隔长度
        float ll = IndSl * hh;
        //设置标题控件的高度
        float th = TVHSl * hh;
        //设置图片的宽和搞
        float wh = Math.min(hh * 0.4f, ww * 0.7f);
        //设置界面标题的资源位置
        lgUtil.setViewFLayout(0, 0, ww ,th, TopView);
        //设置二维码
        float ypos = (hh - wh) / 2f;
        // The QR square is centred on both axes. For example, on a 1080x1920 screen without a
        // notch, wh = min(768, 756) = 756, so x = 162 and ypos = 582.
        lgUtil.setViewFLayout((ww - wh) / 2f, ypos, wh, wh, QrCorde);
        //设置提示文本位置
        if(isChargeQRCode){
            // In charge mode the tip sits 40 px below the QR code; with the numbers above, that
            // puts its top at 582 + 756 + 40 = 1378.
            lgUtil.setViewFLayout(ll, ypos + wh + 40f, ww - 2.0f * ll, th, TipText);
        }else{
            // Centres the tip in the gap between the title and the QR code. With th = 211.2 and
            // ypos = 582, the top is (582 − 422.4)/2 + 211.2 ≈ 291, so its middle is at 396.6,
            // halfway between 211.2 and 582.
            lgUtil.setViewFLayout(ll, (ypos - th - th) / 2f + th, ww - 2.0f * ll, th, TipText);
        }
    }

    /***************************************************************************************************
     *	功能：	横屏界面的布局
     *	传入参数：	dm	--	手机分辨率信息
     **************************************************************************************************/
    private void lgSetLayoutLand(DisplayMetrics dm) {
        //获取屏幕分辨率信息
        int ww = dm.widthPixels;
        int hh = dm.heightPixels;
        //设置界面的间隔
        float ll = Math.min( hh / 8.0f, 150.0f);
        lgSetLayoutPort(dm);
    }

    //**************************************************************************************************************************************************************//
    private void onDevZxing(lxIpc Ipc){
        // Without a device nothing is filled in, so the tip and the image keep whatever the layout
        // file gives them.
        if(Ipc == null) return;
        //获取设备IMEI号
        String DevImei = Ipc.getIMEI();
        // In device mode the tip shows the IMEI; in charge mode it shows a fixed string.
        if(isChargeQRCode) TipText.setText(getString(R.string.lu_setting_charge_tip));
        else TipText.setText(DevImei);                                       //设置提示信息
        //根据路径将二维码图片读出
        Bitmap map = BitmapFactory.decodeFile(Ipc.getQRCodePath());
        //如果没有二维码图片文件
        if (map == null){
            // The payload is chosen only when the saved file is missing or cannot be decoded.
            String url = isChargeQRCode?chargeUrl:DevImei;
            // Asks the device object to produce its QR file from the IMEI and payload; the bitmap
            // shown on screen is generated separately on the next line.
            Ipc.CreateQRCode(DevImei, url, lxIpc.QRCordePath);
            // Renders the payload as an 800x800 bitmap with no logo overlay, so the screen never
            // waits on the saved file.
            map = CodeUtils.createImage(url, 800, 800, null);
        }
        //设置二维码到控件
        QrCorde.setImageBitmap(map);
    }
    //**************************************************************************************************************************************************************//
    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type type) {
        //判断点击的是左按钮还是右按钮
        switch (type) {
            // Left closes the screen and Right shares the code; any other button type is ignored.
            case Left: onReturnBtn(); break;
            case Right: onShearBtn(); break;
            default: break;
        }
    }
    //点击左按钮
    private void onReturnBtn() {
        finish();
    }
    //点击分享按钮
    private void onShearBtn(){
        // A device is needed, because the capture path is derived from its QR path.
        if(mIpc == null) return;
        Log.d(TAG, "分享二维码");
        // Hides the title bar during capture so the shared image holds only the code and the tip;
        // it is shown again right after.
        findViewById(R.id.ActQrCordeTopView).setVisibility(View.GONE);
        // Captures synchronously, so the file exists, or has been removed on failure, before the
        // Uri lookup on the next lines.
        viewShot(findViewById(R.id.contentlayout), mIpc.getQRCodePath() + ".tmp");
        // The file path is turned into a Uri the chooser's target apps can open; a null result
        // ends sharing with just a log line.
        Uri uri = lgUtil.getPathOfSystem(this, mIpc.getQRCodePath() + ".tmp");
        findViewById(R.id.ActQrCordeTopView).setVisibility(View.VISIBLE);
        if (uri == null) {
            Log.d(TAG, "qrcode file is null");
            return;
        } else {
            // The MIME type matches the JPEG written by compressAndGenImage.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, getString(R.string.AlbumChooserTitle_Share)));
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap the size of the view and saves it to strSaveFile
     * through compressAndGenImage.
     */
    public void viewShot(View view, String strSaveFile) {
        if (view == null) {
            Log.d(TAG, "view is null");
            return;
        }
        Log.d(TAG, "viewShot");
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //重新填充bitmap背景为白色, 如若不填充,图片不透明背景会被填充为黑色
        int clr = ContextCompat.getColor(this, R.color.colorWhite);
        // Presets every pixel one at a time; the cost grows with width × height.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                bitmap.setPixel(x, y, clr);
            }
        }
        Canvas canvas = new Canvas(bitmap);
        // Draws the view over the white background, so only the parts the view itself paints
        // replace the white.
        view.draw(canvas);
        // A failed write leaves no file, so onShearBtn finds none to share.
        try {
            compressAndGenImage(bitmap, strSaveFile);
            Log.d(TAG, "--->截图保存地址：" + strSaveFile);
        } catch (IOException e) {
            e.printStackTrace();
            new File(strSaveFile).delete();
        }
    }

    /**
     * Encodes the whole image into memory before opening the file, so a compress step that throws
     * happens before any file is created.
     */
    public void compressAndGenImage(Bitmap image, String strFile) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //调整图片质量，将图片压缩
        int rate = 70;
        // Quality 70 of 100 trades some detail for a smaller file; the encoded size is logged
        // below.
        image.compress(Bitmap.CompressFormat.JPEG, rate, baos);
        FileOutputStream fos = new FileOutputStream(strFile);
        // The stream is closed in finally even when the write fails; the IOException still reaches
        // viewShot, which then deletes the partial file.
        try {
            fos.write(baos.toByteArray());
            Log.d(TAG, "compressAndGenImage--->文件大小：" + baos.size() + "，压缩比例：" + rate);
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
