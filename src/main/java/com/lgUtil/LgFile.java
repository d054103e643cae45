package com.lgUtil;

import android.text.TextUtils;

import java.io.File;

/** Static file helpers. */
public class LgFile {
    private static final String TAG = "LgFile";

    /** True when the file or folder exists; false for a null or empty path. */
    public static boolean IsExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean createDir(String dirPath) {
        File f = new File(dirPath);
        return f.isDirectory() || f.mkdirs();
    }

    /** Deletes a file; false for a null path, a folder or a missing file. */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        File f = new File(path);
        return f.isFile() && f.delete();
    }
}
