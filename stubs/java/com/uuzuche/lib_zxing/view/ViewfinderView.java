// Stand-in for com.uuzuche.lib_zxing (android-zxingLibrary) ViewfinderView: the scan frame drawn over the
// scanner's picture; its look comes from the two static fields callers set before starting the scanner.
package com.uuzuche.lib_zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewfinderView extends View {
    private static final String TAG = "ViewfinderView";

    /** Colour of the frame's corners. */
    public static int innercornercolor = 0xFF00FF00;
    /** Drawable resource of the scan line drawn across the frame; 0 for none. */
    public static int scanLightDefaultRes = 0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), t = w / 40f, l = w / 8f;
        mPaint.setColor(innercornercolor);
        canvas.drawRect(0, 0, l, t, mPaint);         canvas.drawRect(0, 0, t, l, mPaint);
        canvas.drawRect(w - l, 0, w, t, mPaint);     canvas.drawRect(w - t, 0, w, l, mPaint);
        canvas.drawRect(0, h - t, l, h, mPaint);     canvas.drawRect(0, h - l, t, h, mPaint);
        canvas.drawRect(w - l, h - t, w, h, mPaint); canvas.drawRect(w - t, h - l, w, h, mPaint);
        if (scanLightDefaultRes != 0) {
            Drawable line = getContext().getDrawable(scanLightDefaultRes);
            line.setBounds((int) t, (int) (h / 2 - t), (int) (w - t), (int) (h / 2 + t));
            line.draw(canvas);
        }
    }
}
