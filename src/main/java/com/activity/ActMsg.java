/*
 * Shows one stored event message and fetches its attachments strictly one at a time. onCreate
 * loads the item and seeds one empty state per attachment. downloadNext skips files already saved
 * and starts a single download, and each finished HttpRequest callback advances mDlIdx and calls
 * downloadNext again, so mDlIdx is the one cursor shared by the loop and the callback. onFileReady
 * marks an attachment done and puts the first decodable type-0 file into the picture view.
 * Deleting runs from the right button to the confirm prompt to onDelete, then a cloud request
 * whose answer is handled on the UI thread before the screen closes.
 */
package com.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveNia.lxDialog;
import com.elveNia.lxTopView;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.LgFile;
import com.lgUtil.lgUtil;
import com.wellebex.mykj.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One event message of the device in lxManager.mIpc, read from its database by the id in
 * "eMsgIdKey": time, kind and place, and its attachments, downloaded one after the other into the
 * folder in "eSaveFolderKey" (files already there are not fetched again). The first picture is
 * shown; each attachment's state is listed below it. The right button deletes the message on the
 * cloud and marks it deleted in the database.
 */
public class ActMsg extends lgBaseActivity implements lxTopView.Callback, lxDialog.Callback, HttpRequest.DownloadCbk {
    private static final String TAG = "ActMsg";
    /**
     * Fraction of the longer screen side used as the top bar height; each text row is half of it.
     */
    public static final float TVHSl = 0.11f;
    /**
     * Fraction of the longer screen side used as the side margin; half of it separates the blocks
     * vertically.
     */
    public static final float IndSl = 0.025f;
    /**
     * Ids passed to lxDialog so the commit and timeout callbacks can tell the delete prompt from
     * the loading dialog.
     */
    private static final int eDialogMsgDel = 101;
    private static final int eDialogDeleting = 102;

    private lxTopView TopView = null;
    private TextView TimeText = null, TypeText = null, PlaceText = null, FileText = null;
    private ImageView Img = null;

    private final lxDialog mDialog = lxDialog.getInstance();
    private final HttpRequest mHttp = new HttpRequest();
    private lxIpc mIpc = null;
    /**
     * Null when there is no device, it has no database, or QueryMsgId finds nothing; then no texts
     * are filled, no download starts and the right button does nothing.
     */
    private lxIpc.Cloud.MsgItem mItem = null;
    private String mSaveFolder = null;
    /**
     * One entry per attachment at the same index as mItem.FList, so setFileState can rebuild the
     * whole list text.
     */
    private final List<String> mFileStates = new ArrayList<>();
    private int mDlIdx = 0;             // the attachment being downloaded
    /**
     * Stops a later image from replacing the first one shown; later image attachments only update
     * their state.
     */
    private boolean mImgShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg);
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this, true);
        TopView = findViewById(R.id.ActMsgTopView);
        TimeText = findViewById(R.id.ActMsgTimeText);
        TypeText = findViewById(R.id.ActMsgTypeText);
        PlaceText = findViewById(R.id.ActMsgPlaceText);
        Img = findViewById(R.id.ActMsgImg);
        FileText = findViewById(R.id.ActMsgFileText);
        TopView.setTitle(getString(R.string.ActMain_TitleMsg));
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);

        Bundle bd = getIntent().getExtras();
        // Stays 0 when there are no extras, and is still passed to QueryMsgId.
        long msgId = 0;
        if (bd != null) {
            mSaveFolder = bd.getString("eSaveFolderKey");
            msgId = bd.getLong("eMsgIdKey");
        }
        mIpc = lxManager.getInstance().mIpc;
        if (mIpc != null && mIpc.mlgDb != null) mItem = mIpc.mlgDb.QueryMsgId(msgId);
        Log.d(TAG, "onCreate: " + msgId + " " + mItem);
        // Runs before downloadNext, because onFileReady decodes against the picture view's
        // layout-param width.
        lgSetLayout();
        if (mItem != null) {
            TopView.setRightImage(R.mipmap.icon_delete_def);
            TimeText.setText(mItem.Utime);
            TypeText.setText(mItem.getType(this));
            if (!TextUtils.isEmpty(mItem.lat) && !TextUtils.isEmpty(mItem.lon)) {
                PlaceText.setText(getString(R.string.lu_status_location) + ": " + mItem.lat + ", " + mItem.lon);
            }
            // States must exist first: setFileState uses set(idx), which throws on a list shorter
            // than FList.
            for (int i = 0; i < mItem.FList.size(); i++) mFileStates.add("");
            // Starts the chain at mDlIdx 0; it ends right here if every file is already saved.
            downloadNext();
        }
    }

    /**
     * Sizes scale with the longer screen side: top bar 0.11, three text rows of half its height,
     * the picture 3:4 of the width, the attachment list below it.
     */
    private void lgSetLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float W = dm.widthPixels, H = dm.heightPixels;
        // The longer side gives the same sizes in portrait and landscape. For example, 1080x1920
        // gives Hxx 1920, TvH 211.2, margin 48 and RowH 105.6.
        float Hxx = Math.max(W, H);
        float TvH = TVHSl * Hxx, margin = IndSl * Hxx, RowH = TvH / 2;
        float curH = 0;
        lgUtil.setViewFLayout(0, curH, W, TvH, TopView);
        curH += TvH + margin / 2;
        for (TextView tv : new TextView[]{TimeText, TypeText, PlaceText}) {
            lgUtil.setViewFLayout(margin, curH, W - 2 * margin, RowH, tv);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, RowH / 2);
            curH += RowH;
        }
        curH += margin / 2;
        // The picture is 3:4 of the width, but at most two thirds of the height left. With
        // 1080x1920, curH is 211.2+24+316.8+24 = 576, so ImgH = min(810, 896) = 810.
        float ImgH = Math.min(W * 3 / 4, (H - curH) * 2 / 3);
        lgUtil.setViewFLayout(0, curH, W, ImgH, Img);
        curH += ImgH + margin / 2;
        // The list takes what is left, clamped to 0 on short screens.
        lgUtil.setViewFLayout(margin, curH, W - 2 * margin, Math.max(0, H - curH), FileText);
        FileText.setTextSize(TypedValue.COMPLEX_UNIT_PX, RowH / 2.5f);
    }

    //region 附件
    private String getSavePath(lxIpc.lxFItem f) {
        return lgUtil.getFolderPath(mSaveFolder, f.fName);
    }

    /** Starts the next attachment not yet in the folder; those already there are shown at once. */
    private void downloadNext() {
        // Loops only over files already saved. A missing one returns after starting its download,
        // and onHttpDownloadCbk re-enters here after moving mDlIdx on.
        while (mDlIdx < mItem.FList.size()) {
            lxIpc.lxFItem f = mItem.FList.get(mDlIdx);
            String path = getSavePath(f);
            if (!LgFile.IsExists(path)) {
                setFileState(mDlIdx, getString(R.string.DLItemApt_DlIng));
                // f is the tag handed back to the callback, which rebuilds the save path from it.
                mHttp.Download(f.getDlPath(), path, f, this);
                return;
            }
            onFileReady(mDlIdx, path);
            mDlIdx++;
        }
    }

    private void onFileReady(int idx, String path) {
        setFileState(idx, getString(R.string.DLItemApt_DlEd));
        // Only type 0 attachments are decoded for the picture, and only until one decode succeeds.
        if (mImgShown || mItem.FList.get(idx).getType() != 0) return;
        // Keeps w positive so the doubling loop in decodeFitted reaches an end.
        Bitmap bmp = decodeFitted(path, Math.max(1, Img.getLayoutParams().width));
        if (bmp != null) {
            Img.setImageBitmap(bmp);
            mImgShown = true;
        }
    }

    /** Decodes a picture at the power-of-two reduction closest to width w (never narrower). */
    private static Bitmap decodeFitted(String path, int w) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // The first pass reads only the size into op.outWidth, without allocating pixels.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        int s = 1;
        while (op.outWidth / (s * 2) >= w) s *= 2;
        op.inJustDecodeBounds = false;
        op.inSampleSize = s;
        return BitmapFactory.decodeFile(path, op);
    }

    private void setFileState(int idx, String state) {
        mFileStates.set(idx, state);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mItem.FList.size(); i++) {
            sb.append(mItem.FList.get(i).fName).append("  ").append(mFileStates.get(i)).append('\n');
        }
        // trim drops the final newline and any trailing blanks of an empty last state.
        FileText.setText(sb.toString().trim());
    }

    /** HttpRequest answers on the UI thread. A cancel (-2) comes only from onDestroy. */
    @Override
    public void onHttpDownloadCbk(Object tag, int state, double fraction) {
        // Any state other than 0, 1 and -2 counts as a failure below.
        if (state == -2) return;
        if (state == 0) {
            // State 0 is progress; a fraction of 0.374 shows 37%.
            setFileState(mDlIdx, getString(R.string.DLItemApt_DlIng) + " " + (int) (fraction * 100) + "%");
            return;
        }
        // The path comes from the tag, not from mDlIdx, but both name the same attachment because
        // only one download runs at a time.
        if (state == 1) onFileReady(mDlIdx, getSavePath((lxIpc.lxFItem) tag));
        else setFileState(mDlIdx, getString(R.string.ShowMsg_Fail));
        // Moves past this attachment on success and on failure alike, so one failed file does not
        // stop the rest.
        mDlIdx++;
        downloadNext();
    }
    //endregion

    //region 删除
    private void onDelete() {
        // Closes the confirm prompt before the loading dialog replaces it. The loading dialog
        // times out after 15000 ms into onlxDialogTimeOut.
        mDialog.close(false);
        mDialog.showLoad(this, this, eDialogDeleting, 15000, getString(R.string.ShowMsg_Loading));
        lxIpc.Cloud.deleteMsgAtHtml(mIpc, Collections.singletonList(mItem), new HttpRequest.RequestCbk() {
            @Override
            public void onHttpRequestCbk(Object tag, String response) {
                int code = -1;
                try {
                    // An unparsable answer or a missing retCode leaves code at -1, which counts as
                    // failure.
                    code = new JSONObject(response).getInt("retCode");
                } catch (Exception e) {
                    Log.w(TAG, "deleteMsgAtHtml: " + response);
                }
                final boolean ok = code == 0;
                // The answer is switched to the UI thread before the dialog or views are touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.close(false);
                        if (!ok) {
                            lgUtil.lgShowMsg(ActMsg.this, getString(R.string.lu_net_error));
                            return;
                        }
                        // Only retCode 0 reaches here: the item is marked locally, then stored,
                        // then the screen closes.
                        mItem.delItem();
                        mIpc.mCloud.mQrMsgInFo.delItem(mItem, mIpc);   // stores IsDel in the database
                        finish();
                    }
                });
            }
        });
    }
    //endregion

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The top bar reports clicks only while the screen is resumed; onPause clears the callback
        // again.
        TopView.Interface = this;
    }

    @Override
    protected void onPause() {
        TopView.Interface = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels a running download. Its -2 callback is ignored, so the chain does not continue
        // after this.
        mHttp.DownloadCancel();
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type type) {
        if (type == lxTopView.Type.Left) {
            finish();
        } else if (type == lxTopView.Type.Right && mItem != null) {
            mDialog.showPrompt(this, this, eDialogMsgDel, getString(R.string.lgDPrompt_MakeSureDelMsg));
        }
    }

    @Override
    public void onlxDialogCommit(int which) {
        if (which == eDialogMsgDel) onDelete();
    }

    @Override
    public void onlxDialogCancel(int which) {
    }

    @Override
    public void onlxDialogDismiss(int which) {
    }

    @Override
    public void onlxDialogTimeOut(int which) {
        // Only the loading dialog of a delete reports a timeout; the prompt id gets no message.
        if (which == eDialogDeleting) lgUtil.lgShowMsg(this, getString(R.string.lu_net_error));
    }

    @Override
    public void onlxDialotChose(int which, Map.Entry<String, Integer> E) {
    }
}
