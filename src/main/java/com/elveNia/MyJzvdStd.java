package com.elveNia;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.jzvd.JzvdStd;

/**
 * JzvdStd that reports progress and the end of playback through Interface, hands the fullscreen
 * button to Interface (the screen rotates itself instead of the player's own fullscreen), and
 * gives the thumbnail view and the current picture.
 */
public class MyJzvdStd extends JzvdStd {
    private static final String TAG = "MyJzvdStd";

    public interface Callback {
        void onProgress(int progress, long position, long duration);

        void onStateAutoComplete();

        void willEnterFullscreen();
    }

    public Callback Interface = null;
    /** The poster image shown before playback. No initializer: Jzvd's constructor runs init() first. */
    public ImageView thumbImageView;

    public MyJzvdStd(Context context) {
        super(context);
        thumbImageView = posterImageView;
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = posterImageView;
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        if (Interface != null) Interface.onProgress(progress, position, duration);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (Interface != null) Interface.onStateAutoComplete();
    }

    @Override
    protected void clickFullscreen() {
        if (Interface != null) Interface.willEnterFullscreen();
    }

    /** The picture shown now, or null before the video surface exists. */
    public Bitmap getBitmap() {
        return textureView != null ? textureView.getBitmap() : null;
    }
}
