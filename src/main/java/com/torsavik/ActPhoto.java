/*
 * A full-screen photo pager that shows a list of image paths passed in through Intent extras. It
 * opens on a chosen item and keeps an "n/total" title in step with the current page. An optional
 * bottom bar deletes or shares the current photo. For cloud files, deleting calls a remote
 * endpoint first, and sharing downloads to a temporary folder behind a cancellable spinner. For
 * local files, deleting only updates the pager's adapter, and sharing goes through the system
 * chooser. The title bar, bottom buttons and prompt dialog report back through the callback
 * interfaces this activity implements.
 */
package com.torsavik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.activity.ActivityHome;
import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.wellebex.mykj.R;
import com.ralrira.FrgmMainCloud;
import com.ixviVan.lxIpc;
import com.lgUtil.HttpRequest;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxTopView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActPhoto extends lgBaseActivity implements lxTopView.Callback ,lxHTextBtn.OnClick, lxDialog.Callback{
    private static final String TAG = "ActPhoto";
    private ProgressDialog hudDialog;
    /**
     * Intent extra keys read once in onCreate; callers must use these constants so the values are
     * picked up.
     */
    public static final String  eHasBtmBtnKey = "eHasBtmBtnKey";
    public static final String  eSaveFolderKey = "eSaveFolderKey", eCurSelItem = "eCurSelItem", ePathListKey = "ePathListKey";
    public static final String  eCloudFileIdsKey = "eCloudFileIdsKey";//云端文件ids
    public static final String  eIsCloudFileKey = "eIsCloudFileKey";//是否为云端文件
    public static final String eIPCClassKey = "eIPCClassKey";
    private boolean  HasBtmBtn = false;

    private String CurSelItem = null, SaveFolder = null, PathList[] = null;
    /**
     * Cloud file ids kept index-aligned with the adapter's list; a cloud delete removes the same
     * index from both, so the two must stay the same length and order.
     */
    private List<String> fIdList = new ArrayList<>();//文件ids
    public boolean isCloudFile = false;
    /**
     * Taken from ActivityHome's static field at creation and passed to the cloud delete request.
     */
    public lxIpc CurIpc = null;
    private Activity    mAct = null;

    /**
     * Fraction of screen height given to the title bar in portrait layout.
     */
    private static final float  TitleViewHeightRatio = 0.11f, GridSpacingRatio = 0.025f;
    private lxTopView           TopView = null;
    private lgPicViewPager mViewPager = null;
    private lgPhotoAdapter      mAdapter = null;
    //LeftBtm
    private FrameLayout         BtmView = null;
    private View                TLine = null;
    private lxHTextBtn          LBtn = null, RBtn = null;
    private static final int eDialogMsgDel = 101;
    /**
     * Set when the user cancels the spinner, so a later failure callback from the aborted download
     * shows no error.
     */
    private boolean isCancelDownload = false;
    /**
     * One request object is reused for every share download, which lets the cancel listener abort
     * whichever download is running.
     */
    private HttpRequest downloadRequest = new HttpRequest();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        lgSetLayout();
        Log.d(TAG, "onConfigurationChanged: "+(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if(intent != null) {
            setIntent(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_photo);
        lgApplication.getInstance().addActivity( this);

        mAct = this;
        lgUtil.setAttributes( this, true);

        Intent T_Intent = getIntent();
        // A missing Intent falls back to no bottom bar, local mode and an empty list.
        HasBtmBtn   = T_Intent == null ?  false : T_Intent.getBooleanExtra( eHasBtmBtnKey, false);

        isCloudFile   = T_Intent == null ?  false : T_Intent.getBooleanExtra( eIsCloudFileKey, false);

        SaveFolder  = T_Intent == null ?  null  : T_Intent.getStringExtra(  eSaveFolderKey);
        CurSelItem  = T_Intent == null ?  null  : T_Intent.getStringExtra(  eCurSelItem);
        PathList    = T_Intent == null ?  null  : T_Intent.getStringArrayExtra(  ePathListKey);
        String[] ids = T_Intent == null ?  null  : T_Intent.getStringArrayExtra(  eCloudFileIdsKey);
        if (ids != null) fIdList.addAll(Arrays.asList(ids));

        CurIpc = ActivityHome.CurIpc;

        lgFindView();
        InitBtmView();
        lgSetLayout();

        Log.i( TAG, "CurSelItem:" + CurSelItem + "  " + (PathList == null ?  0 : PathList.length));

        if(PathList != null && PathList.length > 0) {
            // The save folder is handed to the adapter with the paths.
            mAdapter.setList(Arrays.asList(PathList),SaveFolder);

            int Pos = mAdapter.getIndex(CurSelItem);
            // The index from getIndex is clamped into range. For example, if the selected item is
            // not found and getIndex returns -1 on a 5-item list, Pos becomes 0 and the title
            // reads "1/5".
            Pos = Pos < 0 ? 0 : (Pos >= PathList.length ? PathList.length-1 : Pos);
            // Set here directly because jumping to a page may not fire onPageSelected, for example
            // when Pos is 0 and already current.
            TopView.setTitle(""+(Pos+1)+"/"+PathList.length);
            mViewPager.setCurrentItem( Pos);
        }

        // With an empty list, both bottom buttons ignore touches, so delete and share cannot act
        // on a missing item.
        setBtmViewEnable( (mAdapter.getCount() <= 0) ? false : true);
    }

    @Override
    public void onBackPressed() {
        onReturnBtn();
    }

    //==============================================================================================================================================
    protected void onResume() {
        // The title bar's callback is attached only while resumed, so button taps are delivered to
        // this activity only in the foreground.
        super.onResume();
        TopView.Interface = this;
    }

    protected void onPause() {
        TopView.Interface = null;
        super.onPause();
    }

    protected void onStop(){
        super.onStop();
    }

    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Removes this activity from the application's tracked list before the superclass tears it
        // down.
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    //==============================================================================================================================================
    private void lgFindView() {
        TopView = findViewById(R.id.ActPhotoTopView);
        // Placeholder until onCreate sets the real position, and the value kept when the list is
        // empty.
        TopView.setTitle( "0/0");
        TopView.setLeftImage(R.mipmap.equipment_nav_jian);
        TopView.setRightImage(R.mipmap.setup_shear_nor);

        mViewPager = (lgPicViewPager) findViewById(R.id.ActPhotoViewPager);
        mAdapter = new lgPhotoAdapter(this);
        mViewPager.setAdapter(mAdapter);
        // Keeps the title's position count in step with swipes.
        mViewPager.addOnPageChangeListener(mPageChangeListener);
    }

    private void InitBtmView() {
        BtmView = findViewById(R.id.ActPhotoBtmView);
        TLine   = findViewById(R.id.ActPhotoBtmTLine);
        LBtn = findViewById(R.id.ActPhotoBtmLBtn);
        RBtn = findViewById(R.id.ActPhotoBtmRBtn);

        // Must run before lgSetLayout, which gives the bar zero height when it is GONE.
        BtmView.setVisibility(HasBtmBtn ? View.VISIBLE : View.GONE);

        int LNormal = lgUtil.getColor( this, R.color.TextColor3);
        int LEnable = lgUtil.getColor( this, R.color.TextColorSel);
        LBtn.Set( R.mipmap.icon_delete_def, R.mipmap.yun_icon_delete_pressed, getString( R.string.lxFrgmBotmView_Del), LNormal, LEnable);
        RBtn.Set( R.mipmap.icon_enjoy_def,  R.mipmap.icon_enjoy_press,  getString( R.string.lxFrgmBotmView_Shear),LNormal, LEnable);

        // Both buttons report to lxHTextBtnOnClick, which tells them apart by reference.
        LBtn.Interface = RBtn.Interface = this;
    }

    private void lgSetLayout() {
        DisplayMetrics      dm = getResources().getDisplayMetrics();
        boolean             isP = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if(isP) {
            lgSetLayoutPort(dm);
        } else {
            lgSetLayoutLand(dm);
        }
    }

    /**
     * The screen is stacked vertically: title bar, pager, then the bottom bar. For example, with
     * H=2000 the title takes 220 px, and the pager fills 1780 px minus the bottom bar height, or
     * all 1780 px when the bar is hidden.
     */
    private void lgSetLayoutPort( DisplayMetrics dm) {
        float W = dm.widthPixels, H = dm.heightPixels;
        float H0 = H*TitleViewHeightRatio;
        float H2 = Math.min( H*0.4f, 0.7f*W ), H1 = H-H2-H0;
        float BtmViewHeight = BtmView.getVisibility() == View.VISIBLE ? ActivityHome.BotmViewH : 0;

        lgUtil.setViewFLayout( 0, 0, W, H0, TopView);
        lgUtil.setViewFLayout( 0, H0, W, H - H0 - BtmViewHeight, mViewPager);
        lgUtil.setViewFLayout( 0, H - BtmViewHeight, W, BtmViewHeight, BtmView);

        // One-pixel divider at the top of the bottom bar; the buttons start at y=1 below it.
        lgUtil.setViewFLayout( 0, 0, W, 1, TLine);

        // The bar width is halved so delete and share sit side by side at equal width.
        W /= 2;
        lgUtil.setViewFLayout( 0, 1, W, BtmViewHeight, LBtn);
        lgUtil.setViewFLayout( W, 1, W, BtmViewHeight, RBtn);
    }

    /**
     * Landscape currently uses the same vertical stacking as portrait.
     */
    private void lgSetLayoutLand( DisplayMetrics dm) {
        int W = dm.widthPixels;
        float H = Math.min( dm.heightPixels/8.0f, 150.0f);

        lgSetLayoutPort( dm);
    }

    /**
     * The dialog is created lazily and reused. Cancelling it with back or an outside tap sets the
     * cancel flag and aborts the running download. A message is only set when the dialog is not
     * already showing, so repeated calls do not reset the text.
     */
    public void showProgressDialog(int msg_id) {
        if(hudDialog == null) {
            hudDialog = new ProgressDialog(this);
            hudDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            hudDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCancelDownload = true;
                    downloadRequest.DownloadCancel();
                }
            });
        }

        if (!hudDialog.isShowing()) {
            hudDialog.setMessage(getString(msg_id));
            hudDialog.setCancelable(true);
            hudDialog.show();
        }
    }

    public void hideProgressDialog() {
        Log.d(TAG, ".............22");
        if (hudDialog != null && hudDialog.isShowing()) {
            Log.d(TAG, ".............33");
            hudDialog.dismiss();
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            if(mAdapter == null) return;

            // Locale.ENGLISH keeps the digits ASCII regardless of the device language.
            String  TitleStr = String.format( Locale.ENGLISH, "%d/%d", position+1, mAdapter.getCount());
            TopView.setTitle(TitleStr);

            Log.w( TAG, "onPageSelected: " + mAdapter.getList().get(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    @Override
    public void OnlxTopViewBtnClick(lxTopView V, lxTopView.Type type) {
        // Only the left (back) button is handled; the right button's tap does nothing here.
        switch( type) {
            case Left:
                onReturnBtn();
                break;
        }
    }

    private void onReturnBtn() {
        this.finish();
    }
//==========================================================================================================================================================

    private lxDialog        mDialog = lxDialog.getInstance();
    /**
     * Null checks allow this to be called before InitBtmView has found the buttons.
     */
    private void setBtmViewEnable( boolean isEnable) {
        if(LBtn != null) LBtn.setEnableTouch( isEnable);
        if(RBtn != null) RBtn.setEnableTouch( isEnable);
    }
    @Override
    public void lxHTextBtnOnClick( lxHTextBtn Sender) {
        if( Sender == null) return;
        Log.i( TAG, "lxHTextBtnOnClick:   " + Sender.GetText());
        if( Sender == LBtn) {//删除
            // Nothing is deleted yet; the prompt's confirm arrives in onlxDialogCommit with
            // eDialogMsgDel, which deletes whatever page is current then.
            mDialog.showPrompt( this, this, eDialogMsgDel, getString( R.string.lgDPrompt_MakeSureDelFile));

        } else if( Sender == RBtn) {//分享
            if(mAdapter == null || mViewPager  == null) return;
            int     CurIdx = mViewPager.getCurrentItem();
            String  FullPath = mAdapter.GetItem(CurIdx);

            Log.i( TAG, "分享: " + CurIdx + "  " + FullPath);
            if (isCloudFile) {
                // The last path segment of the remote path, with its leading slash, is appended to
                // the temp folder. A file already downloaded once is found by the exists check and
                // shared without downloading again.
                String tmpPath = lxIpc.DlTmpPath+"/"+FullPath.substring(FullPath.lastIndexOf("/"));
                if (new File(tmpPath).exists()) {
                    ArrayList<String> uris = new ArrayList<>();
                    uris.add(tmpPath);
                    lgUtil.ShareImages(ActPhoto.this, uris, this.getString(R.string.AlbumChooserTitle_Share));
                } else {
                    showProgressDialog(R.string.ShowMsg_Loading);
                    // Cleared before each download so an earlier cancel does not hide this
                    // download's failure message.
                    isCancelDownload = false;
                    downloadRequest.Download(FullPath, tmpPath, FullPath, new HttpRequest.DownloadCbk() {
                        @Override
                        public void onHttpDownloadCbk(Object tag, final int state, final double fraction) {
                            // The download callback is moved to the UI thread because it touches
                            // the dialog and starts the share chooser.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "event is "+state+" psen = "+fraction);
                                    if (state == 1) {//下载完成
                                        hideProgressDialog();
                                        ArrayList<String> uris = new ArrayList<>(); uris.add(tmpPath);
                                        lgUtil.ShareImages(mAct, uris, ActPhoto.this.getString(R.string.AlbumChooserTitle_Share));
                                    } else if (state == 0) {//下载进度
                                        // fraction 0.37 shows as "(37%)"; %% prints
                                        // a literal percent sign.
                                        hudDialog.setMessage(String.format(Locale.ENGLISH, "%s(%d%%)", ActPhoto.this.getString(R.string.ShowMsg_Loading), (int) (fraction * 100)));
                                    } else if (state != 0 && !isCancelDownload) {
                                        hideProgressDialog();
                                        lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Fail));
                                    }
                                }
                            });
                        }
                    });
                }
            } else {//读取本地文件
                // Converts the path into a content Uri that other apps can open; if that fails,
                // the user gets a failure message and nothing is shared.
                Uri fileUri = lgUtil.getPathOfSystem( this, FullPath);
                if( fileUri == null) {
                    lgUtil.lgShowMsg( this, getString(R.string.ShowMsg_Fail));
                    return;
                }

                Intent shareIntent = new Intent( Intent.ACTION_SEND);
                shareIntent.setType( "image/*");
                shareIntent.putExtra( Intent.EXTRA_STREAM, fileUri);
                startActivity( Intent.createChooser( shareIntent, getString(R.string.AlbumChooserTitle_Share)));
            }
        }
    }

    @Override
    public void onlxDialogTimeOut(int eventId) {//事件发生，未选择
        // Closes the prompt when it times out without a choice, so no delete happens.
        mDialog.close();
    }

    @Override
    public void onlxDialotChose(int dialogId, Map.Entry<String, Integer> entry) {//选择
    }

    @Override
    public void onlxDialogCommit(int id) {//弹出窗事件操作
        switch (id) {
            case eDialogMsgDel://删除
                if(mViewPager == null) return;
                final int index = mViewPager.getCurrentItem();
                if (isCloudFile) {
                    // Read before the request because the list is changed only after the server
                    // reports success.
                    final String ids = fIdList.get(index);
                    lxIpc.Cloud.delFileAtHtml(CurIpc, ids, new HttpRequest.RequestCbk() {
                        @Override
                        public void onHttpRequestCbk(Object tag, String data) {
                            final lxIpc.Cloud.HttpRet bean = new lxIpc.Cloud.HttpRet();
                            bean.init(data);
                            // Moved to the UI thread before touching the adapter, pager and title.
                            mAct.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A nonzero retCode leaves the list, adapter and ids
                                    // unchanged, so a failed delete can be retried.
                                    if (bean.retCode != 0) {
                                        lgUtil.lgShowMsg(mAct, getString(R.string.ShowMsg_Fail));
                                        return;
                                    }
                                    fIdList.remove(index);
                                    // Records the removed id in FrgmMainCloud's static list.
                                    FrgmMainCloud.gRemovedList.add(ids);
                                    mAdapter.delItem(index);
                                    // The adapter is set again so the pager rebuilds its pages
                                    // after the removal.
                                    mViewPager.setAdapter(mAdapter);

                                    int count = mAdapter.getCount();
                                    if( count > 0) {
                                        // Stays on the same index unless it was the last one. For
                                        // example, deleting index 4 of 5 leaves count 4, so the
                                        // pager moves to 3 and the title reads "4/4".
                                        int curPos = index >= count ? count-1 : index;
                                        mViewPager.setCurrentItem( curPos);
                                        if(TopView != null) TopView.setTitle(""+(curPos+1)+"/"+count);
                                    } else {
                                        if(TopView != null)  TopView.setTitle( "0/0");
                                    }

                                    setBtmViewEnable( (count <= 0) ? false : true);
                                    // Closes the viewer once nothing is left to show.
                                    if (count == 0) ActPhoto.this.finish();
                                }
                            });
                        }
                    });
                } else {
                    // Local delete acts on the adapter only and needs no server round trip, so the
                    // update runs at once.
                    mAdapter.delItem(index);
                    mViewPager.setAdapter(mAdapter);

                    int count = mAdapter.getCount();
                    if( count > 0) {
                        int curPos = index >= count ? count-1 : index;
                        mViewPager.setCurrentItem( curPos);
                        if(TopView != null) TopView.setTitle(""+(curPos+1)+"/"+count);
                    } else {
                        if(TopView != null)  TopView.setTitle( "0/0");
                    }

                    setBtmViewEnable( (count <= 0) ? false : true);
                    if (count == 0) ActPhoto.this.finish();
                }
                // Runs straight after the cloud request is sent, so the prompt closes before the
                // server answers.
                mDialog.close();
                break;
        }
    }

    @Override
    public void onlxDialogDismiss(int id) {//弹出窗消失
    }

    @Override
    public void onlxDialogCancel(int id) {//弹出窗取消
    }

}
