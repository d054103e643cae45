/*
 * Holds the most recent video frame as a Bitmap under the object's lock and repaints it on the UI
 * thread. Subclasses feed frames through showBitmap, showJpeg or showI420; the last two decode
 * into a Bitmap and end in showBitmap, which swaps the reference and calls postInvalidate. onDraw
 * reads the frame through getFrame, scales it to fit and applies the pinch zoom. onTouchEvent
 * passes each event to the scale detector and then to onTouchAction.
 */
package com.lxGlView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Base of the video views: keeps the last frame (a Bitmap, a JPEG or I420 bytes) and draws it
 * fitted into the view, on black, aspect kept. Pinch zooms (1x to 4x around the fingers). Frames
 * may be handed over from any thread.
 */
abstract class lgFrameView extends View {
    private static final String TAG = "lgFrameView";
    private static final float eMaxScale = 4.0f;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mDst = new Rect();
    private Bitmap mFrame = null;
    private int[] mArgb = null;
    /**
     * mScale stays within 1 to eMaxScale. mPivotX and mPivotY hold the last pinch focus in view
     * pixels; at scale 1 the pivot has no effect.
     */
    private float mScale = 1.0f, mPivotX, mPivotY;
    private ScaleGestureDetector mScaleDetector = null;

    lgFrameView(Context context) {
        super(context);
        Init(context);
    }

    lgFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    lgFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The new scale is the old one times the gesture factor, clamped: 3.0 × 1.5 = 4.5
                // becomes 4.0, and 1.2 × 0.5 = 0.6 becomes 1.0, so the frame never shrinks below
                // its fitted size.
                mScale = Math.max(1.0f, Math.min(eMaxScale, mScale * d.getScaleFactor()));
                mPivotX = d.getFocusX();
                mPivotY = d.getFocusY();
                invalidate();
                onScaleChanged();
                return true;
            }
        });
    }

    /** Every touch action (MotionEvent.getActionMasked()). */
    protected abstract void onTouchAction(int action);

    protected abstract void onScaleChanged();

    protected void showBitmap(Bitmap bmp) {
        if (bmp == null) return;
        synchronized (this) {
            mFrame = bmp;
        }
        postInvalidate();
    }

    protected void showJpeg(byte[] jpg) {
        // A JPEG that fails to decode gives null, which showBitmap ignores, so the previous frame
        // stays on screen.
        showBitmap(BitmapFactory.decodeByteArray(jpg, 0, jpg.length));
    }

    /** I420: the w*h Y plane, then U and V planes of ((w+1)/2)*((h+1)/2) each; shorter buffers are dropped. */
    protected void showI420(byte[] yuv, int w, int h) {
        int cw = (w + 1) / 2, ch = (h + 1) / 2;
        int uo = w * h, vo = uo + cw * ch;
        // For example, w=5 and h=3 give cw=3 and ch=2, with U at offset 15 and V at 21, so at
        // least 27 bytes are needed.
        if (yuv == null || w <= 0 || h <= 0 || yuv.length < vo + cw * ch) return;
        Bitmap bmp;
        synchronized (this) {
            // The pixel buffer is reused while the frame size stays the same, and the lock keeps
            // two threads from filling it at once.
            if (mArgb == null || mArgb.length != w * h) mArgb = new int[w * h];
            for (int j = 0, k = 0; j < h; j++) {
                int cr = (j >> 1) * cw;
                for (int i = 0; i < w; i++, k++) {
                    int y = Math.max(0, (yuv[k] & 0xff) - 16) * 1192;
                    int u = (yuv[uo + cr + (i >> 1)] & 0xff) - 128;
                    int v = (yuv[vo + cr + (i >> 1)] & 0xff) - 128;
                    int r = clamp(y + 1634 * v), g = clamp(y - 833 * v - 400 * u), b = clamp(y + 2066 * u);
                    // clamp keeps each channel within 18 bits, and the shifts move its top 8 bits
                    // into the red, green and blue bytes, with alpha fixed at opaque.
                    mArgb[k] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
                }
            }
            bmp = Bitmap.createBitmap(mArgb, w, h, Bitmap.Config.ARGB_8888);
        }
        showBitmap(bmp);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 262143 ? 262143 : c);
    }

    /** The frame shown now, or null before the first one. */
    protected synchronized Bitmap getFrame() {
        return mFrame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        Bitmap f = getFrame();
        if (f == null || getWidth() <= 0 || getHeight() <= 0) return;
        // This is the fit scale. For a 1920×1080 frame in a 1080×1920 view, s=0.5625, dw=1080 and
        // dh=608, so mDst runs from y 656 to 1264 with black above and below.
        float s = Math.min((float) getWidth() / f.getWidth(), (float) getHeight() / f.getHeight());
        int dw = Math.round(f.getWidth() * s), dh = Math.round(f.getHeight() * s);
        mDst.set((getWidth() - dw) / 2, (getHeight() - dh) / 2, (getWidth() + dw) / 2, (getHeight() + dh) / 2);
        canvas.save();
        // Zoom is applied around the pinch focus on top of the fit, so mDst itself never depends
        // on the zoom.
        canvas.scale(mScale, mScale, mPivotX, mPivotY);
        canvas.drawBitmap(f, null, mDst, mPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        onTouchAction(event.getActionMasked());
        // Returning true keeps the rest of the gesture coming to this view, so the second finger
        // of a pinch reaches the detector.
        return true;
    }
}
