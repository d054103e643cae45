/*
 * Checks the crash-log folder at startup, offers to email any logs it finds, then opens
 * ActivityHome after a short delay. LoadCrashLogFile collects .txt and .dmp paths into
 * LogPathList. onCreate then either starts the worker thread at once or shows a prompt with the
 * first text log (or the first dump path). The prompt's callbacks lead to the worker thread in one
 * of three ways: dismiss, email completion or send timeout. The worker deletes every listed file,
 * waits until a minimum time has passed and the activity is resumed, then switches to ActivityHome
 * on the UI thread.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.wellebex.mykj.R;
import com.lgUtil.LgFile;
import com.lgUtil.lgEmail;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActivityStart extends lgBaseActivity implements lxDialog.Callback, lgEmail.Callback{
    private static final String TAG = "ActivityStart";
    /**
     * Set true in onPostResume and false in onPause. The worker thread polls it and only navigates
     * while the activity is in the foreground. It is volatile because a background thread reads
     * it.
     */
    private volatile boolean IsStart = true;
    /**
     * Decides whether dismissing the log prompt starts the worker. Committing the prompt clears
     * it, so a later dismiss does not start a second path to navigation.
     */
    private static boolean IsDelete = true;
    private static final int DalgMsgShowLog = 0x0100;
    private static final int DalgMsgSending = 0x0101;
    /**
     * Holds full paths of the found .txt and .dmp files. The email call sends it as the list of
     * files, and onProcess deletes every entry.
     */
    private final List<String> LogPathList = new ArrayList<>();
    private String logTxt = null;
    private String logDmp = null;

    private MyThread mThread = null;
    private lxDialog mDialog = lxDialog.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_start);
        lgApplication.getInstance().addActivity(this);
        // A return of 0 means the folder was scanned. Negative codes mean the scan was skipped,
        // and the list is then empty or unchanged.
        int iLoadLog = LoadCrashLogFile(LogPathList);
        Log.w(TAG, "LogList: " + iLoadLog + "   " + LogPathList.size());

        // Stays true unless at least one .txt or .dmp path is found. In that case no prompt is
        // shown and the worker starts with its default delay.
        boolean IsSkip = true;
        if (0 == iLoadLog && LogPathList.size() > 0) {
            for (String itemPath:LogPathList) {
                if (TextUtils.isEmpty(itemPath)) {
                    continue;
                }
                String sExtension = lgUtil.getExtensionName(itemPath);
                if (null == sExtension) {
                    continue;
                }
                if (sExtension.equals("txt")) {
                    // Only the first .txt file is loaded into logTxt. Later ones stay in
                    // LogPathList, so they are still sent as files and deleted.
                    if (null == logTxt) {
                        logTxt = loadFileString(itemPath);
                        IsSkip = false;
                    }
                } else if (sExtension.equals("dmp")) {
                    if (null == logDmp) {
                        // The dump is not read. Only its path, prefixed with "file:", is kept for
                        // display and for the email body.
                        logDmp = "file:" + itemPath;
                        IsSkip = false;
                    }
                }
                Log.w(TAG, "Log: "  +  itemPath);
            }
        }
        if (IsSkip) {
            startMThread(-1);
        } else {
            // A text log takes priority for the prompt. The dump path is shown only when no .txt
            // file was found.
            if (null != logTxt) {
                IsDelete = true;
                mDialog.showPrompt1(this, this,DalgMsgShowLog,"App has crashed before. Do you send crash logs to developers?",logTxt);
            } else if (null != logDmp) {
                IsDelete = true;
                mDialog.showPrompt1(this, this,DalgMsgShowLog,"App has crashed before. Do you send crash logs to developers?",logDmp);
            } else {
                startMThread(-1);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart:");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume:");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        IsStart = true;
        Log.d(TAG, "onPostResume:");
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause:");
        IsStart = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: 销毁");
        stopMThread();
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    /**
     * Returns 0 after a successful scan. It returns -1 when the list or logForder is null or
     * empty, -2 when the folder does not exist, -3 when it is not a directory and -4 when listing
     * fails. The list is cleared only after the first check passes.
     */
    private int LoadCrashLogFile(List<String> pLogList) {
        if (null == pLogList || null == lgApplication.logForder || lgApplication.logForder.equals("")) {
            return -1;
        }
        pLogList.clear();
        if (!LgFile.IsExists(lgApplication.logForder)) {
            Log.e(TAG, "件夹路径 异常/不存在：" + lgApplication.logForder);
            return -2;
        }

        File fo = new File(lgApplication.logForder);
        if (!fo.isDirectory()) {
            Log.e(TAG, "不是文件夹路径：" + lgApplication.logForder);
            return -3;
        }

        String tLogName[] = fo.list();
        if (null == tLogName) {
            return -4;
        }

        for (String item : tLogName) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }

            String itemExten = lgUtil.getExtensionName(item);
            if (null == itemExten) {
                continue;
            }
            if (itemExten.equals("txt") || itemExten.equals("dmp")) {
                // The path is built by joining the folder and file name directly, with no
                // separator added, so logForder must already end with one.
                pLogList.add(lgApplication.logForder + item);
            }
        }
        return 0;
    }

    /**
     * Returns "" for a directory, for a name not ending in "txt" or on a read error. Otherwise it
     * returns the file as UTF-8 text with each line ending in "\n".
     */
    private String loadFileString(String path) {
        String res = "";
        File file = new File(path);
        if (file.isDirectory()) {
            return res;
        }

        if (!file.getName().endsWith("txt")) {
            return res;
        }

        try {
            InputStream inputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = "";

            while ((line = reader.readLine()) != null) {
                res += line + "\n";
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            Log.d("TestFile", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("TestFile", e.getMessage());
        }
        return res;
    }


    /**
     * Deletes each listed log file and returns the time spent in milliseconds. MyThread subtracts
     * this time from its minimum delay.
     */
    private long onProcess() {
        long StartTime = System.currentTimeMillis();

        // 删除文件
        for (String item:LogPathList) {
            if (null == item || item.equals("")) {
                continue;
            }
            File fo = new File(item);
            if (fo.exists()) {
                boolean isCk = fo.delete();
                Log.w(TAG, "删除日志:[" + isCk + "] " + fo.getPath());
            }
        }
        return System.currentTimeMillis() - StartTime;
    }


    private class MyThread extends Thread {
        /**
         * Default minimum time from the start of the thread to navigation. startMThread(-1) keeps
         * it, because the constructor ignores negative values.
         */
        private final static long TIME_OUT_MS = 1500;
        public boolean IsExit = false;
        private long TimeOutMs = TIME_OUT_MS;

        public MyThread() {
        }
        public MyThread(long time_outMs) {
            if (time_outMs >= 0) {
                TimeOutMs = time_outMs;
            }
        }

        @Override
        public void run() {
            long dTime = onProcess();
            long delayTime = 0;
            // The thread sleeps only for the time left. For example, with 1500 ms and a deletion
            // taking 200 ms it sleeps 1300 ms. With a timeout of 0, delayTime stays 0.
            if (dTime <= TimeOutMs) {
                delayTime = TimeOutMs - dTime;
            }
            Log.d(TAG, "dTime: " + dTime + "  delayTime:" + delayTime);

            if (delayTime > 0) {
                try {
                    Thread.sleep(delayTime);
                } catch (InterruptedException e) {
                    Log.e(TAG, "run: 退出线程 0");
                    this.IsExit = true;
                }
            }

            // Polls every 2 ms until onPostResume sets IsStart. This way startActivity never runs
            // while the activity is paused. An interrupt ends the wait and prevents navigation.
            while(!IsStart) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    Log.e(TAG, "run: 退出线程 1");
                    this.IsExit = true;
                    break;
                }
            }

            if (!IsExit) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(ActivityStart.this, ActivityHome.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing ActivityHome and removes
                        // the activities above it, instead of stacking a new copy.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ActivityStart.this.startActivity(i);
                        ActivityStart.this.finish();
                    }
                });
            }
        }
    }

    /**
     * Does nothing while a worker already exists. Prompt dismiss, send timeout and email callback
     * can all call it, but at most one thread starts.
     */
    private void startMThread(long timeOut){
        if (null == mThread) {
            mThread = new MyThread(timeOut);
            mThread.start();
        }
    }

    /**
     * Sets IsExit and interrupts the thread so its sleeps end and run skips the navigation.
     * Clearing mThread then allows a new worker to start.
     */
    private void stopMThread() {
        if (null != mThread) {
            mThread.IsExit = true;
            mThread.interrupt();
            mThread = null;
        }
    }

    @Override
    public void onlxDialogTimeOut(int i) {
        // Reacts only to the loading dialog shown while sending. On timeout it continues to
        // ActivityHome without waiting for the email result.
        if (DalgMsgSending == i) {
            Log.w(TAG, "发送超时");
            startMThread(0);
        }
    }

    @Override
    public void onlxDialotChose(int i, Map.Entry<String, Integer> entry) {

    }

    @Override
    public void onlxDialogDismiss(int i) {
        if (DalgMsgShowLog == i) {
            if (IsDelete) {
                Log.w(TAG, "删除文件");
                startMThread(0);
            }
        }
    }

    @Override
    public void onlxDialogCommit(int i) {
        if (DalgMsgShowLog == i) {
            Log.w(TAG, "发邮件: " + i);
            // Clearing IsDelete stops a later dismiss of the prompt from starting the worker. The
            // send callback or the loading timeout starts it instead.
            IsDelete = false;
            mDialog.showLoad(ActivityStart.this,ActivityStart.this,DalgMsgSending,15000, "Sending...");
            // The body holds the text log and the dump reference, either of which may be empty.
            // The files in LogPathList are passed as a separate list.
            new lgEmail().lgSendEmail(this,(logTxt == null ? "" : logTxt) + "\n" + (logDmp == null ? "" : logDmp), LogPathList, this);
        }
    }

    @Override
    public void onlxDialogCancel(int i) {

    }

    @Override
    public void onSendEailCbk(boolean b) {
        // The callback may arrive off the main thread, so closing the dialog and starting the
        // worker are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "邮件发送xxxh : " + b + "   " + lgUtil.isMainThread());
                try {
                    // Any exception from closing the dialog is swallowed so that startMThread
                    // still runs and the app does not stay on this screen.
                    mDialog.close(false);
                } catch (Exception e) {

                }
                startMThread(0);
            }
        });
    }
}
