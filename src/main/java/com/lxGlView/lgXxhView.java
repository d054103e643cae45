package com.lxGlView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Player picture: shows the frames the player hands over, either a JPEG (starts with FF D8) or an
 * I420 frame of w x h, fitted into the view. Touches and pinch zoom are reported through Interface.
 */
public class lgXxhView extends lgFrameView {
    private static final String TAG = "lgXxhView";

    public interface onCallback {
        void lgXxhViewTouchEvenCbk(lgXxhView v, int actionType);

        void lgXxhViewScaleChangeCbk(lgXxhView v);
    }

    public onCallback Interface = null;

    public lgXxhView(Context context) {
        super(context);
    }

    public lgXxhView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lgXxhView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onDrawFrame(byte[] data, int w, int h) {
        if (data.length > 1 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8) showJpeg(data);
        else showI420(data, w, h);
    }

    @Override
    protected void onTouchAction(int action) {
        if (Interface != null) Interface.lgXxhViewTouchEvenCbk(this, action);
    }

    @Override
    protected void onScaleChanged() {
        if (Interface != null) Interface.lgXxhViewScaleChangeCbk(this);
    }
}
