/*
 * Describes one media file shown in a grid: its paths, title and name, time text, section header
 * id, selection flag and a type taken from the file extension. Items sort by title in reverse
 * order. An item can check for or delete its file, and for video items it also removes the
 * thumbnail. Static helpers classify extensions, delete files, format epoch seconds in Shanghai
 * time and join folder paths.
 */
package com.garriDor.lxGridView;

import android.text.TextUtils;
import android.util.Log;

import com.lgUtil.lgUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class lgGridItem implements Comparable<lgGridItem> {

    private static final String TAG = "lgGridItem";

    /**
     * Extension groups assigned by getFileType; NULL covers anything unmatched.
     */
    public enum lgFType {
        NULL,
        PIC,        // .jpg .jpeg .png
        REC,        // .mov .avi .mp4 .st
        CAR,        // .raw
        TMP        // .tmp
    }

    public long fId;
    public String previewPath = null;
    public String savePath = null;
    public String path = null;
    public String Name = null;
    public String timeStr = null;
    public lgFType FType = lgFType.NULL;
    public String title;
    public boolean IsSel = false;
    /**
     * Section id, printed by toString.
     */
    public long headerId = 0;


    public lgGridItem(long fId, String path, String previewPath, String savePath, String title, String name, String timeStr, long headerId, lgFType type) {
        this.fId = fId;
        this.previewPath = previewPath;
        this.savePath = savePath;
        this.path = path;
        this.Name = name;
        this.FType = type;
        this.title = title;
        this.headerId = headerId;
        this.timeStr = timeStr;
    }

    /**
     * Leaves FType as NULL, so checkExists and delete skip the thumbnail step.
     */
    public lgGridItem(String path, String title) {
        this.path = path;
        this.title = title;
    }


    @Override
    public int compareTo(lgGridItem other) {
        String str;
        if (other != null && null != other.title && null != this.title) {
            str = other.title;
        } else {
            return 0;
        }
        // The argument's title is compared against this one, which reverses natural order: "b"
        // sorts before "a". If either title is null the result is 0, so those items count as
        // equal.
        return str.compareTo(this.title);
    }

    public String getThumbPath() {
        return NativeImageLoader.getThumbPath(path);
    }

    /**
     * Returns true only for an existing regular file. When a video's file is gone, its thumbnail
     * is deleted as a side effect, so the check also changes files.
     */
    public boolean checkExists() {
        if (TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        boolean exist = file.isFile() && file.exists();
        if (!exist && FType == lgFType.REC)
            lgDeleteFile(getThumbPath());
        return exist;
    }

    /**
     * Deletes the file, and the thumbnail too for video items; the results of the deletes are not
     * checked.
     */
    public void delete() {
        if (TextUtils.isEmpty(path))
            return;
        lgDeleteFile(path);
        if (this.FType == lgFType.REC)
            lgDeleteFile(getThumbPath());
    }

    /**
     * @return 返回年月日字符串
     */
    public static String TimeToYMD(long secTime, String format) {
        // Formats in Shanghai time; the process-wide default time zone is left as it is.
        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
        SimpleDateFormat fm = new SimpleDateFormat(format, Locale.ENGLISH);
        fm.setTimeZone(tz);
        // The input is seconds since the epoch, so it is converted to milliseconds for Date.
        return fm.format(new Date(secTime * 1000L));
    }

    @Override
    public String toString() {
        // Fixed-width fields: the selection flag right-aligned in 4 columns and headerId
        // left-aligned in 3.
        return String.format(Locale.ENGLISH, "[%4b] %-3d  %s  %s", IsSel, headerId, title, path);
    }

    /**
     * Directories and missing paths return false without deleting anything.
     */
    public static boolean lgDeleteFile(String strPath) {
        File file = new File(strPath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static lgFType getFileType(String f) {
        lgFType ft = lgFType.NULL;
        // The groups are tested in order, and the first match sets the type.
        if (lgUtil.checkFType(f, "jpg", "jpeg", "png"))
            ft = lgFType.PIC;
        else if (lgUtil.checkFType(f, "mov", "avi", "mp4", "st"))
            ft = lgFType.REC;
        else if (lgUtil.checkFType(f, "raw"))
            ft = lgFType.CAR;
        else if (lgUtil.checkFType(f, "tmp"))
            ft = lgFType.TMP;
        return ft;
    }

    /**
     * The size comes from available(), which for a freshly opened local file gives the bytes left
     * to read. A missing file gives 0 and is logged.
     */
    private static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        } else {
            Log.e(TAG, "获取文件大小" + "不存在!");
        }
        return size;
    }

    /**
     * Unlike checkExists, directories also count as existing; a null or empty path returns false.
     */
    public static boolean FileIsExists(String path) {
        if (path == null || path.equals("")) {
            return false;
        }
        boolean isExist;
        try {
            File f = new File(path);
            isExist = f.exists();
        } catch (Exception e) {
            return false;
        }

        return isExist;
    }

    /**
     * Adds a slash only when folder does not already end with one: "a/b" and "c" give "a/b/c", and
     * so do "a/b/" and "c". An empty folder makes substring throw.
     */
    public static String getFolderPath(String folder, String FName) {
        String temp = folder.substring(folder.length() - 1, folder.length());
        String path = folder + "/" + FName;
        if (temp.equals("/"))
            path = folder + FName;
        return path;
    }
}
