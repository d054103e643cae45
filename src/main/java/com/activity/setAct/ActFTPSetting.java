/*
 * Lets the user edit five FTP upload settings (server, port, username, password and path) that are
 * kept in the shared cloud config model on ActivityHome. onCreate reads each value from that model
 * into a string field, builds five setting rows inside a scroll view, and then fills the rows'
 * right-hand text through updateConfigParam. Tapping a row opens a one-field input dialog whose id
 * is the row's Uid. Committing that dialog copies the typed text into the matching field and
 * refreshes the rows. The fields are written back to the model only when the top bar's right
 * (Save) button is pressed, and back or the left button just finish without saving.
 */
package com.activity.setAct;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.activity.ActivityHome;
import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc.lxCloudConfigModel;
import com.ixviVan.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lgInputView;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActFTPSetting extends lgBaseActivity  implements lxTopView.Callback, lxSetItem.Callback, lxDialog.Callback
{
    private static final String TAG = "ActEmailSetting";


    /**
     * Fractions of screen height: the top bar is 11% and the gap before a header row is 2.5%, so a
     * 1920 px tall screen gives a 211.2 px bar and a 48 px gap.
     */
    public static final float TVHSl = 0.11f;
    public final static float IndSl = 0.025f;

    /**
     * Row ids, which are also passed as dialog ids so that onlxDialogCommit can route a result to
     * its field; they must stay distinct.
     */
    private static final int eUidFTPServer = 1;
    private static final int eUidFTPPort = 2;
    private static final int eUidFTPUsername = 3;
    private static final int eUidFTPPwd = 4;
    private static final int eUidFTPPath = 5;
    /**
     * Working copies of the settings, edited by dialog commits and saved to the model only on
     * Save; each is empty when the model holds the literal text "(null)".
     */
    String ftpServer, ftpUsername, ftpPwd, ftpPort,ftpPath;

    private lxManager IpcMange = lxManager.getInstance();
    public Context mContext = ActFTPSetting.this;
    private FrameLayout MainView = null;
    private lxTopView TopView = null;
    private lxDialog mDialog = lxDialog.getInstance();
    private ScrollView mScrollV = null;
    private FrameLayout ItemView = null;
    /**
     * Style marks passed to lxSetItem; every row built here uses MarksNRText.
     */
    private final static int MarksNRText = 6;
    private final static int MarksRText = 7;
    private final static int MarksBNew = 15;
    private final static int MarksNOnOff = 16;
    private final static int MarksOnOff = 17;

    /**
     * Rows in display order, filled by lgFindView and walked by layout, updateConfigParam and
     * getSetItemByid.
     */
    private final List<lxSetItem> ItemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle StateBundle) {
        super.onCreate(StateBundle);

        setContentView(R.layout.activity_email_setting);


        lgApplication.getInstance().addActivity(this);


        lgUtil.setAttributes(this,true);

        // The literal text "(null)" is swapped for an empty string so the row and the input dialog
        // show a blank value instead of that text.
        ftpServer=ActivityHome.cloudModel.localDescribForDPName( mContext,lxCloudConfigModel.SuntekCamFileUploadFTPServerDPName);
        if(ftpServer.equals("(null)"))
        {
            ftpServer="";
        }

        ftpUsername=ActivityHome.cloudModel.localDescribForDPName(mContext,lxCloudConfigModel.SuntekCamFileUploadFTPPUsernameDPName);
        if(ftpUsername.equals("(null)"))
        {
            ftpUsername="";
        }

        ftpPwd=ActivityHome.cloudModel.localDescribForDPName(mContext,lxCloudConfigModel.SuntekCamFileUploadFTPPwdDPName);
        if(ftpPwd.equals("(null)"))
        {
            ftpPwd="";
        }

        ftpPort=ActivityHome.cloudModel.localDescribForDPName(mContext,lxCloudConfigModel.SuntekCamFileUploadFTPPortDPName);
        if(ftpPort.equals("(null)"))
        {
            ftpPort="";
        }

        ftpPath=ActivityHome.cloudModel.localDescribForDPName(mContext,lxCloudConfigModel.SuntekCamFileUploadFTPPathDPName);
        if(ftpPath.equals("(null)"))
        {
            ftpPath="";
        }


        // Order matters: the rows must exist before updateConfigParam writes their text.
        lgFindView();
        updateConfigParam();
    }
    @Override
    public void onBackPressed() {

        onReturnBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the reset in onPause, so the top bar is only wired to this activity while it
        // is in the foreground.
        TopView.Interface = this;


        Log.i(TAG, "onResume: ");
    }


    @Override
    protected void onPause() {
        TopView.Interface = null;

        super.onPause();
        Log.i(TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the application list it joined in onCreate.
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    private void lgFindView() {
        MainView = (FrameLayout) findViewById(R.id.FrgmMainView);
        TopView = (lxTopView) findViewById(R.id.FrgmMyTopView);
        mScrollV =(ScrollView)findViewById(R.id.FrgmMyScrollView);
        ItemView = (FrameLayout) findViewById(R.id.FrgmMyItemView);

        TopView.setTitle(getString(R.string.lu_setting_cellular_upload_ftp));
        TopView.setRightText(getString(R.string.SetTime_SaveBtn));

        // The list and the container are both cleared first, so running this method again does not
        // duplicate rows.
        ItemList.clear();
        ItemList.add(new lxSetItem(ActFTPSetting.this, eUidFTPServer, MarksNRText, R.mipmap.more_icon_on, getString(R.string.lu_setting_ftp_server), true, true));
        ItemList.add(new lxSetItem(ActFTPSetting.this, eUidFTPPort, MarksNRText, R.mipmap.more_icon_on, getString(R.string.lu_setting_ftp_port), false, true));
        ItemList.add(new lxSetItem(ActFTPSetting.this, eUidFTPUsername, MarksNRText, R.mipmap.more_icon_on, getString(R.string.lu_setting_ftp_username), false, true));
        ItemList.add(new lxSetItem(ActFTPSetting.this, eUidFTPPwd, MarksNRText, R.mipmap.more_icon_on, getString(R.string.lu_setting_ftp_pwd), false, true));
        ItemList.add(new lxSetItem(ActFTPSetting.this, eUidFTPPath, MarksNRText, R.mipmap.more_icon_on, getString(R.string.lu_setting_ftp_path), false, true));


        // The scroll view gets ActivityHome.FrgmViewH minus the bar height; rows are stacked
        // inside ItemView starting at y 0.
        DisplayMetrics dm=getResources().getDisplayMetrics();

        float ScrW=dm.widthPixels;
        float ScrH=dm.heightPixels;

        float TVH=ScrH*TVHSl;
        float IndHSpace=ScrH*IndSl;
        float ScrollH=ActivityHome.FrgmViewH-TVH;

        lgUtil.setViewFLayout(0,0,ScrW,TVH,TopView);
        lgUtil.setViewFLayout(0,TVH,ScrW,ScrollH,mScrollV);

        // Row height is the screen width scaled from a base of 89 by lgUtil.scaledWidth.
        float ItemH=lgUtil.scaledWidth(ScrW,89);
        float NewBaseY=0.0f;
        ItemView.removeAllViews();
        for(lxSetItem item:ItemList)
        {
            if(item==null) continue;
            ItemView.addView(item);
            item.setInterface(this);

            if(item.getId()==eUidFTPPwd)
            {
                // The password row is masked here, and updateConfigParam masks it again each time
                // it sets the text.
                item.setRTextSecurity(true);
            }


            if(item.bHasBottomLine)
            {
                item.HidBLine(true);
            }

            if(item.bHasHeader)
            {
                // Only the server row is built with the header flag, so only that row is pushed
                // down by the gap. The cast truncates the gap, for example 47.9 becomes 47, and
                // the next row starts directly below the previous one.
                NewBaseY+=(int)IndHSpace;
            }
            lgUtil.setViewFLayout(0,NewBaseY,ScrW,ItemH,item);
            NewBaseY+=ItemH;
        }
    }


    /**
     * Copies the five fields into the row matching each Uid; it runs after onCreate and after
     * every dialog commit.
     */
    public void updateConfigParam() {
        for (lxSetItem item : ItemList) {
            switch (item.Uid) {
                case eUidFTPServer:
                    item.setRText(ftpServer);
                    break;
                case eUidFTPPort:
                    item.setRText(ftpPort);
                    break;
                case eUidFTPUsername:
                    item.setRText(ftpUsername);
                    break;

                case eUidFTPPwd:
                    item.setRText(ftpPwd);
                    item.setRTextSecurity(true);
                    break;

                case eUidFTPPath:
                    item.setRText(ftpPath);
                    break;
            }
        }


    }

    /*接口回调*/
    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type eType) {
        if (eType == lxTopView.Type.Left) {
            onReturnBtn();
        } else if (eType == lxTopView.Type.Right) {
            // Every field is saved, changed or not, and the activity then closes; the shown code
            // reports no result from the model.
            ActivityHome.cloudModel.updateValueForDPName(ftpServer, lxCloudConfigModel.SuntekCamFileUploadFTPServerDPName);
            ActivityHome.cloudModel.updateValueForDPName(ftpPort, lxCloudConfigModel.SuntekCamFileUploadFTPPortDPName);
            ActivityHome.cloudModel.updateValueForDPName(ftpUsername, lxCloudConfigModel.SuntekCamFileUploadFTPPUsernameDPName);
            ActivityHome.cloudModel.updateValueForDPName(ftpPwd, lxCloudConfigModel.SuntekCamFileUploadFTPPwdDPName);
            ActivityHome.cloudModel.updateValueForDPName(ftpPath, lxCloudConfigModel.SuntekCamFileUploadFTPPathDPName);


            finish();
        }
    }

    private void onReturnBtn() {
        finish();
    }

    /**
     * Linear search by Uid; returns null when no row has that id.
     */
    public lxSetItem getSetItemByid(int Id) {
        for (lxSetItem It : ItemList) {
            if (It.Uid == Id) {
                return It;
            }
        }

        return null;
    }




    @Override
    public void onlxSetItemCallback(lxSetItem It) {
        // Each case opens an input dialog pre-filled with the current value, using the row Uid as
        // the dialog id. The port uses PHONE input and the password uses PASW input.
        switch (It.Uid) {
            case eUidFTPServer:
                List<lxDialog.IptInFo> ListServer = new ArrayList<lxDialog.IptInFo>();
                ListServer.add(new lxDialog.IptInFo(lgInputView.Type.TEXT, "", ftpServer));
                mDialog.showIpt(mContext, this, It.Uid, getString(R.string.lu_setting_ftp_server), ListServer);
                break;
            case eUidFTPPort:
                List<lxDialog.IptInFo> ListPort = new ArrayList<lxDialog.IptInFo>();
                ListPort.add(new lxDialog.IptInFo(lgInputView.Type.PHONE, "", ftpPort));
                mDialog.showIpt(mContext, this, It.Uid, getString(R.string.lu_setting_ftp_port), ListPort);
                break;
            case eUidFTPUsername:
                List<lxDialog.IptInFo> ListUsername = new ArrayList<lxDialog.IptInFo>();
                ListUsername.add(new lxDialog.IptInFo(lgInputView.Type.TEXT, "",ftpUsername));
                mDialog.showIpt(mContext, this, It.Uid, getString(R.string.lu_setting_ftp_username), ListUsername);
                break;

            case eUidFTPPwd:
                List<lxDialog.IptInFo> ListPwd = new ArrayList<lxDialog.IptInFo>();
                ListPwd.add(new lxDialog.IptInFo(lgInputView.Type.PASW, "", ftpPwd));
                mDialog.showIpt(mContext, this, It.Uid, getString(R.string.lu_setting_ftp_pwd), ListPwd);
                break;
            case eUidFTPPath:
                List<lxDialog.IptInFo> ListPath = new ArrayList<lxDialog.IptInFo>();
                ListPath.add(new lxDialog.IptInFo(lgInputView.Type.TEXT, "", ftpPath));
                mDialog.showIpt(mContext, this, It.Uid, getString(R.string.lu_setting_ftp_path), ListPath);
                break;

        }
    }

    @Override
    public void onlxDialogCommit(int Id) {
        switch (Id)
        {
            case eUidFTPServer:
                // Only one input was given to the dialog, so its first string is the new value.
                ftpServer=mDialog.getIptStrs().get(0);
                break;
            case eUidFTPPort:
                ftpPort=mDialog.getIptStrs().get(0);
                break;
            case eUidFTPUsername:
                ftpUsername=mDialog.getIptStrs().get(0);
                break;
            case eUidFTPPwd:
                ftpPwd=mDialog.getIptStrs().get(0);
                break;
            case eUidFTPPath:
                ftpPath=mDialog.getIptStrs().get(0);
                break;


        }
        // Any id, known or not, refreshes the rows and then closes the dialog.
        updateConfigParam();
        mDialog.close();
    }


    /**
     * Cancel, dismiss and timeout change nothing, so the fields keep their earlier values.
     */
    @Override
    public void onlxDialogCancel(int Id) {

    }

    @Override
    public void onlxDialogDismiss(int Id) {

    }

    @Override
    public void onlxDialogTimeOut(int Id) {

    }

    @Override
    public void onlxDialotChose(int Id, Map.Entry<String, Integer> mEntry) {

    }
}
