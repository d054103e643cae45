package com.lgUtil;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * HTTP client: file downloads (one worker thread each, cancelled by DownloadCancel) and
 * form POSTs for the cloud API.
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;
    /** Least time in ms between two progress callbacks of one download. */
    private static final long PROGRESS_INTERVAL = 200;

    /** Answer of a request: the body, or null when the request failed. Called on a worker thread. */
    public interface RequestCbk {
        void onHttpRequestCbk(Object tag, String response);
    }

    /**
     * Download state, called on the UI thread: 0 progress (fraction 0..1), 1 done (the file is
     * complete at savePath), -1 failed, -2 cancelled by DownloadCancel().
     */
    public interface DownloadCbk {
        void onHttpDownloadCbk(Object tag, int state, double fraction);
    }

    private final List<DlTask> mTasks = new CopyOnWriteArrayList<DlTask>();

    /**
     * Downloads url to savePath on a worker thread. The data goes to savePath + ".tmp", which is
     * renamed only when complete, so savePath exists only as a whole file.
     */
    public void Download(String url, String savePath, Object tag, DownloadCbk cbk) {
        DlTask t = new DlTask(url, savePath, tag, cbk);
        mTasks.add(t);
        t.start();
    }

    /** Cancels the downloads this instance is running; each reports -2. */
    public void DownloadCancel() {
        for (DlTask t : mTasks) t.cancel = true;
    }

    private class DlTask extends Thread {
        private final String url, savePath;
        private final Object tag;
        private final DownloadCbk cbk;
        volatile boolean cancel = false;

        DlTask(String url, String savePath, Object tag, DownloadCbk cbk) {
            this.url = url;
            this.savePath = savePath;
            this.tag = tag;
            this.cbk = cbk;
        }

        @Override
        public void run() {
            int st = -1;
            File dst = new File(savePath);
            File tmp = new File(savePath + ".tmp");
            HttpURLConnection con = null;
            try {
                File dir = dst.getParentFile();
                if (dir != null && !dir.exists()) dir.mkdirs();
                con = (HttpURLConnection) new URL(url).openConnection();
                con.setConnectTimeout(CONNECT_TIMEOUT);
                con.setReadTimeout(READ_TIMEOUT);
                int code = con.getResponseCode();
                if (code / 100 == 2) {
                    long len = con.getContentLengthLong(), got = 0, last = 0;
                    InputStream in = con.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buf = new byte[16384];
                        int n;
                        while (!cancel && (n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            got += n;
                            long now = SystemClock.uptimeMillis();
                            if (len > 0 && now - last >= PROGRESS_INTERVAL) {
                                last = now;
                                post(0, (double) got / len);
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (cancel) st = -2;
                    else if ((len < 0 || got == len) && tmp.renameTo(dst)) st = 1;
                } else {
                    Log.e(TAG, "Download: HTTP " + code + " " + url);
                }
            } catch (Exception e) {
                Log.e(TAG, "Download: " + url + " " + e);
                if (cancel) st = -2;
            } finally {
                if (con != null) con.disconnect();
            }
            if (st != 1) tmp.delete();
            mTasks.remove(this);
            post(st, st == 1 ? 1.0 : 0.0);
        }

        private void post(final int state, final double fraction) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cbk.onHttpDownloadCbk(tag, state, fraction);
                }
            });
        }
    }

    /** POSTs the form params on a worker thread; cbk always gets called there (null on failure). */
    public static void Post(final String url, final Map<String, String> params, final Object tag, final RequestCbk cbk) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                cbk.onHttpRequestCbk(tag, PostSync(url, params));
            }
        }).start();
    }

    /** POSTs the form params (UTF-8, x-www-form-urlencoded) and returns the body; null on failure. */
    public static String PostSync(String url, Map<String, String> params) {
        HttpURLConnection con = null;
        try {
            StringBuilder sb = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (sb.length() > 0) sb.append('&');
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            }
            byte[] body = sb.toString().getBytes("UTF-8");
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            con.setFixedLengthStreamingMode(body.length);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
            int code = con.getResponseCode();
            if (code / 100 != 2) {
                Log.e(TAG, "Post: HTTP " + code + " " + url);
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
            in.close();
            return bo.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Post: " + url + " " + e);
            return null;
        } finally {
            if (con != null) con.disconnect();
        }
    }
}
