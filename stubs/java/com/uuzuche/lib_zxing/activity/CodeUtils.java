// Stand-in for com.uuzuche.lib_zxing (android-zxingLibrary) CodeUtils: QR image creation and picture
// decoding, handed on to zxing core. The RESULT_* names are the extras CaptureActivity returns.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

public class CodeUtils {
    private static final String TAG = "CodeUtils";

    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    /** Longest side a picture is decoded at; larger pictures are sampled down first. */
    private static final int MAX_SIDE = 1600;

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);
        void onAnalyzeFailed();
    }

    /** Decodes the code in the picture file at path; the callback is called before this returns. */
    public static void analyzeBitmap(String path, AnalyzeCallback analyzeCallback) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        opt.inSampleSize = 1;
        while (Math.max(opt.outWidth, opt.outHeight) / opt.inSampleSize > MAX_SIDE) opt.inSampleSize *= 2;
        opt.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, opt);
        String text = bmp == null ? null : decode(bmp);
        if (text == null) analyzeCallback.onAnalyzeFailed();
        else analyzeCallback.onAnalyzeSuccess(bmp, text);
    }

    /** Text of the first code found in bmp, or null. */
    private static String decode(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))), hints).getText();
        } catch (Exception e) {
            Log.d(TAG, "decode: no code found " + e);
            return null;
        }
    }

    /** A w x h black-on-white QR image of text, with logo (when given) drawn in its middle at a fifth of the width. */
    public static Bitmap createImage(String text, int w, int h, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
        } catch (Exception e) {
            Log.e(TAG, "createImage: " + e);
            return null;
        }
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) px[y * w + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
        Bitmap bmp = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
            int lw = w / 5, lh = lw * logo.getHeight() / logo.getWidth();
            new Canvas(bmp).drawBitmap(logo, null, new Rect((w - lw) / 2, (h - lh) / 2, (w + lw) / 2, (h + lh) / 2), null);
        }
        return bmp;
    }
}
