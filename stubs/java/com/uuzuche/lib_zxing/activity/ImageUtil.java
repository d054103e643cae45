// Stand-in for the zxing module's ImageUtil: a readable file path for a picked picture's Uri.
package com.uuzuche.lib_zxing.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /** A file Uri's own path; any other Uri's content is copied into the cache and that copy's path returned (null when unreadable). */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        File out = new File(context.getCacheDir(), "picked_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            return out.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "getImageAbsolutePath: " + uri + " " + e);
            return null;
        }
    }
}
