package com.lgUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.garriDor.lxGridView.NativeImageLoader;
import com.wellebex.mykj.BuildConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** App-wide static helpers: layout, messages, navigation, files, sharing, preferences. */
public final class lgUtil {
    private static final String TAG = "lgUtil";

    /** Brand of this build, chosen by the product flavour. */
    public static final int g_current_oem = BuildConfig.g_current_oem;
    public static final int g_oem_eyecar = 0;
    public static final int g_oem_suntekcam = 1;
    public static final int g_oem_wellebex = 2;

    /** Preference key of the video player kernel last chosen in ActivityLcPlay. */
    public static final String lastMediaTypePrefence = "lastMediaType";

    private static final String PREFS_NAME = "lgUtil";
    private static final String FILE_PROVIDER = "com.wellebex.mykj.fileprovider";
    /** Width in px of the design draft that scaledWidth scales from. */
    private static final float DESIGN_WIDTH = 750f;

    private static Toast mToast = null;

    // ---------------------------------------------------------------- layout

    /** Places v at (x,y) with size w x h inside its (Frame)Layout parent; a view not found (null) is skipped. */
    public static void setViewFLayout(float x, float y, float w, float h, View v) {
        if (v == null) return;
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        ViewGroup.MarginLayoutParams mp;
        if (v.getParent() instanceof FrameLayout || !(lp instanceof ViewGroup.MarginLayoutParams)) {
            mp = new FrameLayout.LayoutParams((int) w, (int) h);
        } else {
            // Another parent type keeps its own params class, only size and margins change.
            mp = (ViewGroup.MarginLayoutParams) lp;
            mp.width = (int) w;
            mp.height = (int) h;
        }
        mp.leftMargin = (int) x;
        mp.topMargin = (int) y;
        v.setLayoutParams(mp);
    }

    /** Sizes a list or grid row; x and y are not used by AbsListView rows. */
    public static void setViewALLayout(float x, float y, float w, float h, View v) {
        v.setLayoutParams(new AbsListView.LayoutParams((int) w, (int) h));
    }

    /**
     * true: content is drawn from the top of the screen behind a transparent, visible status bar.
     * false: real full screen, the status bar is hidden (landscape players).
     */
    public static void setAttributes(Activity act, boolean statusBarShown) {
        Window w = act.getWindow();
        View decor = w.getDecorView();
        if (statusBarShown) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /** True when the display has a cutout (notch). */
    public static boolean isNotchScreen(Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return act.getWindowManager().getDefaultDisplay().getCutout() != null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets wi = act.getWindow().getDecorView().getRootWindowInsets();
            return wi != null && wi.getDisplayCutout() != null;
        }
        return false;
    }

    /** Status-bar height in px, from the framework dimen. */
    public static float getBarHeight(Context ctx) {
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Status-bar height from the window's visible frame; the dimen before the first layout. */
    public static int getStatusBarHeight1(Activity act) {
        Rect r = new Rect();
        act.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        return r.top > 0 ? r.top : (int) getBarHeight(act);
    }

    /** Status-bar height from the window insets; the dimen while the window is not attached. */
    public static int getStatusBarHeight3(Activity act) {
        WindowInsets wi = act.getWindow().getDecorView().getRootWindowInsets();
        return (wi != null && wi.getSystemWindowInsetTop() > 0) ? wi.getSystemWindowInsetTop() : (int) getBarHeight(act);
    }

    /** Scales a size taken from the 750 px wide design draft to the given screen width. */
    public static float scaledWidth(float screenWidth, float designPx) {
        return screenWidth * designPx / DESIGN_WIDTH;
    }

    /** Pixel width of the text as shown: its measured width, at most the view's inner width. */
    public static float RefitText(TextView tv) {
        float tw = tv.getPaint().measureText(tv.getText().toString());
        ViewGroup.LayoutParams lp = tv.getLayoutParams();
        int vw = tv.getWidth() > 0 ? tv.getWidth() : (lp != null ? lp.width : 0);
        int avail = vw - tv.getPaddingLeft() - tv.getPaddingRight();
        return (avail > 0 && tw > avail) ? avail : tw;
    }

    public static boolean isPad(Context ctx) {
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getColor(Context ctx, int colorResId) {
        return ContextCompat.getColor(ctx, colorResId);
    }

    /** Rounded background: fill colour, outline of strokeWidth px in strokeColor, corner radius px. */
    public static void setRadius(int fillColor, int strokeWidth, int strokeColor, float radius, View v) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setStroke(strokeWidth, strokeColor);
        gd.setCornerRadius(radius);
        v.setBackground(gd);
    }

    /** Text colour norClr, pressedClr while pressed. */
    public static void setTextClickClr(Context ctx, TextView tv, int norClr, int pressedClr) {
        tv.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedClr, norClr}));
    }

    /** Background norId, pressedId while pressed. */
    public static void setViewClickBg(Context ctx, View v, int norId, int pressedId) {
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(ctx, pressedId));
        sd.addState(new int[]{}, ContextCompat.getDrawable(ctx, norId));
        v.setBackground(sd);
    }

    // ---------------------------------------------------------------- messages and navigation

    /** Shows msg in the one app-wide toast, replacing the one still shown. */
    public static void lgShowMsg(final Context ctx, final String msg) {
        if (!isMainThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    lgShowMsg(ctx, msg);
                }
            });
            return;
        }
        if (mToast != null) mToast.cancel();
        mToast = Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void lgMsgCancel() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    public static void GotoActivity(Context ctx, Class<?> cls, Bundle bd) {
        Intent it = new Intent(ctx, cls);
        if (bd != null) it.putExtras(bd);
        if (!(ctx instanceof Activity)) it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(it);
    }

    // ---------------------------------------------------------------- strings, time, files

    /** Readable size of a byte count: "512B", "1.50KB", "2.25GB". */
    public static String getSizeStr(long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double v = size;
        int u = 0;
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        return u == 0 ? size + units[0] : String.format(Locale.ENGLISH, "%.2f%s", v, units[u]);
    }

    /** Formats a time in ms with the given SimpleDateFormat pattern. */
    public static String TimeLong2Str(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** True when the extension of path is one of exts (case-insensitive). */
    public static boolean checkFType(String path, String... exts) {
        String ext = getExtensionName(path);
        if (ext == null) return false;
        for (String e : exts) {
            if (ext.equalsIgnoreCase(e)) return true;
        }
        return false;
    }

    /** Extension without the dot, or null when the name has none. */
    public static String getExtensionName(String fileName) {
        if (fileName == null) return null;
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1 || dot < fileName.lastIndexOf('/')) return null;
        return fileName.substring(dot + 1);
    }

    /** Joins a folder and a child name with exactly one separator. */
    public static String getFolderPath(String dir, String name) {
        return dir.endsWith(File.separator) ? dir + name : dir + File.separator + name;
    }

    /** The phone's Wi-Fi IPv4 address, "" when there is none. */
    public static String getLocalIPAddress(Context ctx) {
        WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = (wm == null || wm.getConnectionInfo() == null) ? 0 : wm.getConnectionInfo().getIpAddress();
        if (ip == 0) return "";
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >>> 24) & 0xff);
    }

    /** Shareable content Uri of a local file, null when it is missing or outside the provider's paths. */
    public static Uri getPathOfSystem(Context ctx, String path) {
        File f = new File(path);
        if (!f.exists()) return null;
        try {
            return FileProvider.getUriForFile(ctx, FILE_PROVIDER, f);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getPathOfSystem: " + path + " " + e.getMessage());
            return null;
        }
    }

    public static void ShareImages(Context ctx, List<String> paths, String title) {
        Share(ctx, paths, "image/*", title);
    }

    public static void ShareVideos(Context ctx, String path, String title) {
        List<String> paths = new ArrayList<String>();
        paths.add(path);
        Share(ctx, paths, "video/*", title);
    }

    private static void Share(Context ctx, List<String> paths, String type, String title) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String p : paths) {
            Uri u = getPathOfSystem(ctx, p);
            if (u != null) uris.add(u);
        }
        if (uris.isEmpty()) {
            Log.e(TAG, "Share: no file to share");
            return;
        }
        Intent it;
        if (uris.size() == 1) {
            it = new Intent(Intent.ACTION_SEND);
            it.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            it = new Intent(Intent.ACTION_SEND_MULTIPLE);
            it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        it.setType(type);
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(it, title);
        if (!(ctx instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(chooser);
    }

    /** Writes bmp to path (PNG for ".png", JPEG otherwise), creating the folder. */
    public static boolean SaveBitmap(Bitmap bmp, String path) {
        File f = new File(path);
        File dir = f.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        boolean png = path.toLowerCase(Locale.ENGLISH).endsWith(".png");
        try {
            OutputStream out = new FileOutputStream(f);
            try {
                return bmp.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "SaveBitmap: " + path + " " + e.getMessage());
            return false;
        }
    }

    /**
     * Makes the album thumbnail of a finished recording in the background, where the album looks
     * for it (NativeImageLoader.getThumbPath).
     */
    public static void createVideoThumb(final String videoPath) {
        if (videoPath == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                if (bmp == null) {
                    Log.e(TAG, "createVideoThumb: no frame in " + videoPath);
                    return;
                }
                SaveBitmap(bmp, NativeImageLoader.getThumbPath(videoPath));
                bmp.recycle();
            }
        }).start();
    }

    // ---------------------------------------------------------------- web view, preferences, threads

    /** Enables script and local storage for the map page, installs client, then loads url. */
    public static void initMapView(WebView wv, String url, WebViewClient client) {
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setAllowFileAccess(true);
        wv.setWebViewClient(client);
        wv.loadUrl(url);
    }

    public static String getValueFromPrefrence(Context ctx, String key) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setValueToPrefrence(Context ctx, String key, String value) {
        SharedPreferences.Editor ed = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        ed.putString(key, value);
        ed.apply();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
