/*
 * Draws the ImageView picture inside a rounded-rectangle clip whose four corner radii are set in
 * pixels by setCornerRadiiPx. With no positive radius it draws just as a plain ImageView does.
 */
package com.elveNia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is clipped to a rectangle with its own radius at each corner.
 */
public class lgRoundedImgView extends ImageView
{
    private static final String TAG = "lgRoundedImgView";

    private final Path ClipPath = new Path();
    private final RectF ClipRect = new RectF();
    /**
     * x/y pairs in Path order: top-left, top-right, bottom-right, bottom-left.
     */
    private final float[] Radii = new float[8];
    /**
     * False when no radius is above zero; onDraw then skips building and applying the clip.
     */
    private boolean HasRadius = false;

    public lgRoundedImgView(Context context)
    {
        super(context);
    }
    public lgRoundedImgView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public lgRoundedImgView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Radii in pixels, in the order top-left, top-right, bottom-left, bottom-right.
     */
    public void setCornerRadiiPx(float topLeft, float topRight, float bottomLeft, float bottomRight)
    {
        // Reorders the caller's corners into Path order. For example (8, 8, 0, 0) puts 8 in the
        // four top values and 0 in the bottom ones, so only the top corners round.
        Radii[0] = Radii[1] = topLeft;
        Radii[2] = Radii[3] = topRight;
        Radii[4] = Radii[5] = bottomRight;
        Radii[6] = Radii[7] = bottomLeft;
        HasRadius = topLeft > 0 || topRight > 0 || bottomLeft > 0 || bottomRight > 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(!HasRadius)
        {
            super.onDraw(canvas);
            return;
        }
        // The path is rebuilt from the current width and height on every draw, so a size change
        // needs no extra call.
        ClipPath.reset();
        ClipRect.set(0, 0, getWidth(), getHeight());
        ClipPath.addRoundRect(ClipRect, Radii, Path.Direction.CW);
        // Restoring to the saved count drops the clip once the picture is drawn, so drawing after
        // onDraw is not clipped.
        int save = canvas.save();
        canvas.clipPath(ClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
