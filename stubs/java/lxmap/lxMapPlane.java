// The tile-less map plane shared by the two map stand-ins (com.google.android.gms.maps and
// com.amap.api.maps): markers drawn as dots and taps turned back into coordinates. Projection: Web
// Mercator, 256 dp per world at zoom 0, doubling with each zoom level, camera target at the view's centre.
package lxmap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Locale;

public final class lxMapPlane {
    private final View mView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private float mDownX, mDownY;

    /** Paints view's background as the empty map. */
    public lxMapPlane(View view) {
        mView = view;
        view.setBackgroundColor(0xFFE8E6DF);
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    private double worldPx(float zoom) {
        return 256 * mView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double mercX(double lng) {
        return (lng + 180) / 360;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /** Draws a marker at (lat, lng) for the camera on (tLat, tLng, zoom); label writes its coordinates above. */
    public void drawMarker(Canvas canvas, double tLat, double tLng, float zoom, double lat, double lng, boolean label) {
        double world = worldPx(zoom);
        float r = 8 * mView.getResources().getDisplayMetrics().density;
        float x = (float) ((mercX(lng) - mercX(tLng)) * world + mView.getWidth() / 2.0);
        float y = (float) ((mercY(lat) - mercY(tLat)) * world + mView.getHeight() / 2.0);
        mPaint.setTextSize(2 * r);
        mPaint.setColor(Color.RED);
        canvas.drawCircle(x, y, r, mPaint);
        if (label) {
            mPaint.setColor(Color.BLACK);
            String s = String.format(Locale.ENGLISH, "%.6f, %.6f", lat, lng);
            canvas.drawText(s, x - mPaint.measureText(s) / 2, y - 2 * r, mPaint);
        }
    }

    /** Follows the view's touches; {lat, lng} under a tap that ends with e, else null. */
    public double[] tapAt(MotionEvent e, double tLat, double tLng, float zoom) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(e.getX() - mDownX, e.getY() - mDownY) < mTouchSlop) {
            double world = worldPx(zoom);
            double wx = mercX(tLng) + (e.getX() - mView.getWidth() / 2.0) / world;
            double wy = mercY(tLat) + (e.getY() - mView.getHeight() / 2.0) / world;
            return new double[]{Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180};
        }
        return null;
    }
}
