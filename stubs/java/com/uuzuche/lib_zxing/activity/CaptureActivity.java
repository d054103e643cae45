// Stand-in for com.uuzuche.lib_zxing (android-zxingLibrary) CaptureActivity, the QR scanner. It stands in
// for the camera too: the "camera picture" is the image file whose path is the setting "capture_picture"
// (SharedPreferences "lxIpc"). It shows that picture under the scan frame, decodes it and returns
// RESULT_OK with CodeUtils.RESULT_TYPE (RESULT_SUCCESS + RESULT_STRING, or RESULT_FAILED); with no
// picture it returns RESULT_CANCELED and no data.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uuzuche.lib_zxing.view.ViewfinderView;

import java.io.File;

public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";
    private static final String ePrefName = "lxIpc";
    private static final String ePictureKey = "capture_picture";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getSharedPreferences(ePrefName, MODE_PRIVATE).getString(ePictureKey, null);
        if (path == null || !new File(path).isFile()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ImageView picture = new ImageView(this);
        picture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        picture.setImageURI(Uri.fromFile(new File(path)));
        root.addView(picture, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        int frame = Math.min(ZXingLibrary.sScreenW, ZXingLibrary.sScreenH) * 2 / 3;
        root.addView(new ViewfinderView(this), new FrameLayout.LayoutParams(frame, frame, Gravity.CENTER));
        setContentView(root);
        // Decoded once the scanner has been shown.
        root.post(new Runnable() {
            @Override
            public void run() {
                CodeUtils.analyzeBitmap(path, new CodeUtils.AnalyzeCallback() {
                    @Override
                    public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                        finishWith(CodeUtils.RESULT_SUCCESS, result);
                    }

                    @Override
                    public void onAnalyzeFailed() {
                        finishWith(CodeUtils.RESULT_FAILED, "");
                    }
                });
            }
        });
    }

    private void finishWith(int type, String text) {
        Bundle bundle = new Bundle();
        bundle.putInt(CodeUtils.RESULT_TYPE, type);
        bundle.putString(CodeUtils.RESULT_STRING, text);
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
