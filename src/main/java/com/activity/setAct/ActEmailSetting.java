/*
 * Lets the user edit the email settings used for uploads: server, port, encryption protocol,
 * authentication, sender, password and receiver. onCreate reads each value from the shared cloud
 * config model into fields and builds a list of server presets. It then creates one row per
 * setting and fills the rows from those fields. Tapping a row opens a text-input or choice dialog,
 * and the dialog callbacks write the answer back into the fields and refresh every row. Nothing is
 * stored until the right top-bar button writes all seven fields back to the model and closes the
 * screen.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActEmailSetting extends lgBaseActivity implements lxTopView.Callback,
        lxSetItem.Callback,lxDialog.Callback{
    private static final String TAG="ActEmailSetting";
    /**
     * Fractions of the screen height: the top bar's height, and the extra gap added above each row
     * that has a header.
     */
    public static final float TVHSl =0.110f, IndSl=0.025f;
    public Context mContext;
    private FrameLayout MainView;
    private lxTopView TopView;
    private ScrollView mScrollV;
    /**
     * A single shared dialog instance serves every row, and each dialog is opened with the row's
     * Uid so its callback can be routed back to that row.
     */
    private lxDialog mDialog = lxDialog.getInstance();
    private FrameLayout ItemView;
    private final List<lxSetItem> ItemList=new ArrayList<>();

    private final static int MarksRText =7;
    private final static int MarksNRText =6;
    private final static int MarksOnOff =17;
    private final static int MarksNOnOff =16;
    private final static int MarksBNew =15;

    /**
     * Row ids. Each row's Uid picks its case in updateConfigParam, onlxSetItemCallback,
     * onlxDialotChose and onlxDialogCommit.
     */
    private final static int eUidEmailserver =1;
    private final static int eUidEntype =2;
    private final static int eUidSMTPPort =3;
    private final static int eUidSMTPServer =4;
    private final static int eUidSenderEmail =5;
    private final static int eUidSenderPwd =6;
    private final static int eUidReceiverEmail =7;
    private final static int eUidAuth =8;

    private lxManager IpcMange = lxManager.getInstance();

    public ActEmailSetting() {
        mContext = this;
    }

    /**
     * Protocol and authentication each come as a pair: entype and emailAuth hold the translated
     * text shown in the row, and entypeValue and emailAuthValue hold the codes that are saved.
     */
    String entype,entypeValue;
    String emailPort;
    String emailServer;
    String emailSender;
    String emailPwd;
    String emailReceiver;
    String emailAuth;
    String emailAuthValue;

    /**
     * Each entry maps "title", "server", "port", "protocol" and "auth". otherServerInfo is added
     * to this list as the same object, so later puts into it also change the list entry.
     */
    List<Map<String, String>> serverInfoList = new ArrayList<>();
    Map<String, String> otherServerInfo = new HashMap<String, String>();

    /**
     * Index into serverInfoList of the selected entry. Callbacks compare it with the last index to
     * tell whether the custom entry is active.
     */
    int serverIndex = 0;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_setting);
        lgApplication.getInstance().addActivity(this);

        lgUtil.setAttributes(this, true);

        // The model returns the text "(null)" when nothing is stored, so each read below swaps
        // that text for a default. Protocol falls back to "NO SSL" with code "0", and
        // authentication to "LOGIN" with code "0".
        entype = ActivityHome.cloudModel.localDescribForDPName(mContext, lxCloudConfigModel.SuntekCamFileUploadEmailProtocolDPName);
        entypeValue = ActivityHome.cloudModel.valueForKey(entype, lxCloudConfigModel.SuntekCamFileUploadEmailProtocolDPName);
        if(entype.equals("(null)")){
            entype = "NO SSL";
            entypeValue = "0";
        }

        emailPort = ActivityHome.cloudModel.localDescribForDPName(mContext, lxCloudConfigModel.SuntekCamFileUploadEmailPortDPName);
        if(emailPort.equals("(null)")){
            emailPort = "";
        }
        emailServer = ActivityHome.cloudModel.localDescribForDPName(mContext, lxCloudConfigModel.SuntekCamFileUploadEmailServerDPName);
        if(emailServer.equals("(null)")){
            emailServer= "";
        }
        emailSender = ActivityHome.cloudModel.localDescribForDPName(mContext, lxCloudConfigModel.SuntekCamFileUploadEmailSenderDPName);
        if(emailSender.equals("(null)")){
            emailSender= "";
        }
        emailPwd = ActivityHome.cloudModel.localDescribForDPName(mContext, lxCloudConfigModel.SuntekCamFileUploadEmailPwdDPName);
        if(emailPwd.equals("(null)")){
            emailPwd= "";
        }
        emailReceiver = ActivityHome.cloudModel.localDescribForDPName(mContext, lxCloudConfigModel.SuntekCamFileUploadEmailReceiverDPName);
        if(emailReceiver.equals("(null)")){
            emailReceiver= "";
        }

        emailAuth = ActivityHome.cloudModel.localDescribForDPName(mContext, lxCloudConfigModel.SuntekCamFileUploadEmailAuthDPName);
        emailAuthValue = ActivityHome.cloudModel.valueForKey(emailAuth, lxCloudConfigModel.SuntekCamFileUploadEmailAuthDPName);
        if(emailAuth.equals("(null)")){
            emailAuth = "LOGIN";
            emailAuthValue = "0";
        }

      //此处追加当前配置信息
      otherServerInfo.put("title", getString(R.string.lu_setting_email_server_other));
      otherServerInfo.put("server", emailServer);
      otherServerInfo.put("port", emailPort);
      otherServerInfo.put("protocol", entypeValue);
      otherServerInfo.put("sender", emailSender);
      otherServerInfo.put("pwd", emailPwd);
      otherServerInfo.put("receiver", emailReceiver);
      otherServerInfo.put("auth", emailAuthValue);

        // In this branch the list is a preset (port 465, protocol "1") followed by the custom
        // entry.
        if (lgUtil.g_current_oem != lgUtil.g_oem_wellebex) {

          Map<String, String> item0 = new HashMap<String, String>();
          item0.put("title", "gmail");
          item0.put("server", "smtp.gmail.com");
          item0.put("port", "465");
          item0.put("protocol", "1");
          item0.put("auth", "0");
          serverInfoList.add(item0);

          serverInfoList.add(otherServerInfo);

          // The last entry is selected by default, and it holds the current config. The loop
          // below moves the selection to a preset whose server matches. A blank server matches no
          // preset and lands on that last entry.
          serverIndex = serverInfoList.size() -1;
          for(int i=0; i<serverInfoList.size(); ++i){
            Map<String, String> value = serverInfoList.get(i);
            if(emailServer != null && emailServer.equals(value.get("server"))){
              serverIndex = i;
              break;
            }
          }

          // When the saved server matched a preset, the custom entry is reset to blank server and
          // port with codes "0". For example, a stored server equal to the preset's gives index 0,
          // so choosing the custom entry later starts empty instead of copying the preset.
          if(serverIndex != serverInfoList.size()-1){
            otherServerInfo.clear();
            otherServerInfo.put("title", getString(R.string.lu_setting_email_server_other));
            otherServerInfo.put("server", "");
            otherServerInfo.put("port", "");
            otherServerInfo.put("protocol", "0");
            otherServerInfo.put("auth", "0");
          }
        } else {

          Map<String, String> item0 = new HashMap<String, String>();
          item0.put("title", "Provider");
          item0.put("server", "mailservice.provider.example");
          item0.put("port", "8587");
          item0.put("protocol", "0");
          item0.put("auth", "0");
          serverInfoList.add(item0);

          // The list has one entry here, so the index is fixed at 0, and the preset's server,
          // port, protocol and auth are the ones saved.
          serverIndex = 0;
          emailServer = item0.get("server");
          emailPort = item0.get("port");
          entypeValue = item0.get("protocol");
          emailAuthValue = item0.get("auth");
        }

        // lgFindView must run first, because it creates the rows that updateConfigParam fills.
        lgFindView();
        updateConfigParam();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the left top-bar button: it closes without saving.
        onReturnBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The top bar's callback is set on resume and cleared on pause, so button clicks reach
        // this activity only while it is in the foreground.
        TopView.Interface=this;
        Log.i(TAG, "onResume: ");
    }

    @Override
    protected void onPause() {
        TopView.Interface=null;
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
        // Removes the registration made with addActivity in onCreate.
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");

    }
    private void lgFindView(){
        MainView =findViewById(R.id.FrgmMainView);
        TopView =findViewById(R.id.FrgmMyTopView);
        mScrollV =findViewById(R.id.FrgmMyScrollView);
        ItemView =findViewById(R.id.FrgmMyItemView);

        TopView.setTitle(getString(R.string.lu_setting_cellular_upload_email));
        TopView.setRightText(getString(R.string.SetTime_SaveBtn));

        // Rows depend on the same OEM check as onCreate: that branch shows only the server picker
        // and the receiver, and every other build shows all eight rows.
        ItemList.clear();
        ItemList.add(new lxSetItem(this,eUidEmailserver, MarksNRText, R.mipmap.more_icon_push, getString(R.string.lu_setting_email_select_server), true,false));

        if (lgUtil.g_current_oem == lgUtil.g_oem_wellebex) {
          ItemList.add(new lxSetItem(this,eUidReceiverEmail, MarksNRText, R.mipmap.more_icon_on,getString(R.string.lu_setting_email_receiver),true, false));
        } else {
          ItemList.add(new lxSetItem(this,eUidSMTPServer, MarksNRText, R.mipmap.more_icon_on,getString(R.string.lu_setting_email_server),true, true));
          ItemList.add(new lxSetItem(this,eUidSMTPPort, MarksNRText , R.mipmap.more_icon_on, getString(R.string.lu_setting_email_port),false, true));
          ItemList.add(new lxSetItem(this,eUidEntype, MarksNRText , R.mipmap.more_icon_on, getString(R.string.lu_setting_email_protocol),false, true));
          ItemList.add(new lxSetItem(this,eUidAuth, MarksNRText , R.mipmap.more_icon_on, getString(R.string.lu_setting_email_auth),false, true));
          ItemList.add(new lxSetItem(this,eUidSenderEmail, MarksNRText , R.mipmap.more_icon_on, getString(R.string.lu_setting_email_sender),false, true));
          ItemList.add(new lxSetItem(this,eUidSenderPwd, MarksNRText , R.mipmap.more_icon_on, getString(R.string.lu_setting_email_pwd),false, true));
          ItemList.add(new lxSetItem(this,eUidReceiverEmail, MarksNRText , R.mipmap.more_icon_on, getString(R.string.lu_setting_email_receiver), false,false));
        }


        // Layout in pixels: the top bar is scrH*0.110 tall and the scroll view fills the rest of
        // the frame height from ActivityHome. For example, scrH = 2000 gives a 220 px bar and a 50
        // px header gap.
        DisplayMetrics DM = this.getResources().getDisplayMetrics();
        float scrW = DM.widthPixels, scrH = DM.heightPixels, TVH = scrH * TVHSl, InvH = scrH *IndSl;
        float scrMH = ActivityHome.FrgmViewH;
        float scrViewH = scrMH - TVH;
        float top = 0;
        float SvTp = TVH;
        float tvItemHight;

        lgUtil.setViewFLayout(0, 0, scrW, TVH, TopView);
        lgUtil.setViewFLayout(0, SvTp, scrW, scrViewH, mScrollV);
        tvItemHight = lgUtil.scaledWidth(scrW, 89.0f);
        ItemView.removeAllViews();
        top = 0;

        // Rows are stacked top-down, each tvItemHight tall. A row with a header is pushed down by
        // InvH first, so `top` is the running y offset inside ItemView.
        for (lxSetItem item : ItemList) {
            if (null == item)
                continue;
            ItemView.addView(item);
            item.setInterface(this);
            // The password row is masked here and masked again every time updateConfigParam sets
            // its text.
            if(item.getId() == eUidSenderPwd) {
                item.setRTextSecurity(true);
            }
            if (item.bHasBottomLine) {
                item.HidBLine(true);
            }

            if (item.bHasHeader) {
                top += (int) InvH;
            }
            lgUtil.setViewFLayout(0, top, scrW, tvItemHight, item);
            top += tvItemHight;
        }
    }

    public void updateConfigParam() {
        // Pushes the current field values into the rows' right-hand text, matched by Uid. An id
        // that has no row in ItemList is simply not touched. The server row shows the title of the
        // selected entry, not its host.
        for (lxSetItem item : ItemList) {
            switch (item.Uid) {
                case eUidEmailserver:
                    item.setRText(serverInfoList.get(serverIndex).get("title"));
                    break;
                case eUidSMTPServer:
                    item.setRText(emailServer);
                    break;
                case eUidSMTPPort:
                    item.setRText(emailPort);
                    break;
                case eUidEntype:
                    item.setRText(entype);
                    break;
                case eUidSenderEmail:
                    item.setRText(emailSender);
                    break;
                case eUidSenderPwd:
                    item.setRText(emailPwd);
                    item.setRTextSecurity(true);
                    break;
                case eUidReceiverEmail:
                    item.setRText(emailReceiver);
                    break;
                case eUidAuth:
                    item.setRText(emailAuth);
                    break;
            }
        }
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type type) {
        // Left closes without saving. Right saves all seven fields, including those with no
        // visible row, using the codes rather than the display text for protocol and
        // authentication.
        if (type==lxTopView.Type.Left){
            onReturnBtn();
        }else if(type==lxTopView.Type.Right){
            ActivityHome.cloudModel.updateValueForDPName(emailServer, lxCloudConfigModel.SuntekCamFileUploadEmailServerDPName);
            ActivityHome.cloudModel.updateValueForDPName(entypeValue,lxCloudConfigModel.SuntekCamFileUploadEmailProtocolDPName);
            ActivityHome.cloudModel.updateValueForDPName(emailPort, lxCloudConfigModel.SuntekCamFileUploadEmailPortDPName);
            ActivityHome.cloudModel.updateValueForDPName(emailSender, lxCloudConfigModel.SuntekCamFileUploadEmailSenderDPName);
            ActivityHome.cloudModel.updateValueForDPName(emailPwd, lxCloudConfigModel.SuntekCamFileUploadEmailPwdDPName);
            ActivityHome.cloudModel.updateValueForDPName(emailReceiver, lxCloudConfigModel.SuntekCamFileUploadEmailReceiverDPName);
            ActivityHome.cloudModel.updateValueForDPName(emailAuthValue, lxCloudConfigModel.SuntekCamFileUploadEmailAuthDPName);

            finish();
        }
    }

    private void onReturnBtn(){
        finish();
    }

    /**
     * Linear search that returns the first row whose Uid matches, or null when none does.
     */
    public lxSetItem getSetItemByid(int id){
        for(lxSetItem setItem : ItemList){
            if(setItem.Uid == id){
                return setItem;
            }
        }
        return null;
    }

    @Override
    public void onlxSetItemCallback(lxSetItem Item) {
        // A non-empty key after the switch sends the row to the generic choice dialog below. Rows
        // that open an input dialog leave key empty, so that block is skipped for them.
        String key = "";
        List<String> values = new ArrayList<String>();
        switch (Item.Uid){
            case eUidReceiverEmail:
                List<lxDialog.IptInFo> mIptInFos = new ArrayList<>();
                mIptInFos.add(new lxDialog.IptInFo(lgInputView.Type.TEXT, "", emailReceiver));
                mDialog.showIpt(mContext,this,Item.Uid,getString(R.string.lu_setting_email_receiver),mIptInFos);
                break;
            case eUidSenderPwd:
                mIptInFos = new ArrayList<>();
                // The password row opens a PASW-type input and the port row a PHONE-type input.
                // Each dialog is prefilled with the current field value.
                mIptInFos.add(new lxDialog.IptInFo(lgInputView.Type.PASW, "", emailPwd));
                mDialog.showIpt(mContext,this,Item.Uid,getString(R.string.lu_setting_email_pwd),mIptInFos);
                break;
            case eUidSenderEmail:
                mIptInFos = new ArrayList<>();
                mIptInFos.add(new lxDialog.IptInFo(lgInputView.Type.TEXT, "", emailSender));
                mDialog.showIpt(mContext,this,Item.Uid,getString(R.string.lu_setting_email_sender),mIptInFos);
                break;
            case eUidSMTPPort:
                mIptInFos = new ArrayList<>();
                mIptInFos.add(new lxDialog.IptInFo(lgInputView.Type.PHONE, "", emailPort));
                mDialog.showIpt(mContext,this,Item.Uid,getString(R.string.lu_setting_email_port),mIptInFos);
                break;
            case eUidSMTPServer:
                mIptInFos = new ArrayList<>();
                mIptInFos.add(new lxDialog.IptInFo(lgInputView.Type.TEXT, "", emailServer));
                mDialog.showIpt(mContext,this,Item.Uid,getString(R.string.lu_setting_email_server),mIptInFos);
                break;
            case eUidEntype:
                key = lxCloudConfigModel.SuntekCamFileUploadEmailProtocolDPName;
                break;
            case eUidAuth:
                key = lxCloudConfigModel.SuntekCamFileUploadEmailAuthDPName;
                break;
            // Choice values are the list indices as strings ("0", "1") and the labels are the
            // entry titles. onlxDialotChose parses the chosen value back into serverIndex.
            case eUidEmailserver:
                List<String> titles = new ArrayList<String>();
                String selectValue = "";
                for(int i=0; i<serverInfoList.size(); ++i) {
                    Map<String, String> value = serverInfoList.get(i);
                    titles.add(value.get("title"));
                    values.add(Integer.toString(i));
                    if(i == serverIndex){
                        selectValue = value.get("title");
                    }
                }
                mDialog.showChose(mContext,this,Item.getUid(), null, values, titles, selectValue);
                break;
        }

        // Options for protocol and authentication come from the model for the current device type.
        // Their keys are translated for display, and the currently stored choice is preselected.
        if(key.length() > 0) {
            values = ActivityHome.cloudModel.localDescribKeysForDPName(key, ActivityHome.CurIpc.getDevtype());
            List<String> titles = new ArrayList<String>();
            for (String value : values) {
                titles.add(ActivityHome.cloudModel.translateValueForKey(mContext, value));
            }
            String selectValue = ActivityHome.cloudModel.localDescribForDPName(mContext, key, ActivityHome.CurIpc.getDevtype());
            mDialog.showChose(mContext,this,Item.getUid(), null, values, titles, selectValue);
        }
    }

    @Override
    public void onlxDialotChose(int uid, Map.Entry<String, Integer> object) {
        switch (uid){
            case eUidAuth:
                // The chosen key is turned into a saved code and into display text. When the
                // custom entry is active the code is also stored in it, so switching to the preset
                // and back keeps the edit.
                emailAuthValue = ActivityHome.cloudModel.valueForKey(object.getKey(), lxCloudConfigModel.SuntekCamFileUploadEmailAuthDPName);
                emailAuth = ActivityHome.cloudModel.translateValueForKey(mContext,object.getKey());
                if(serverIndex == serverInfoList.size()-1 ){
                    otherServerInfo.put("auth", emailAuthValue);
                }
                break;
            case eUidEntype:
                entypeValue = ActivityHome.cloudModel.valueForKey(object.getKey(), lxCloudConfigModel.SuntekCamFileUploadEmailProtocolDPName);
                entype = ActivityHome.cloudModel.translateValueForKey(mContext,object.getKey());
                if(serverIndex == serverInfoList.size()-1 ) {
                    otherServerInfo.put("protocol", entypeValue);
                }
                break;
            case eUidEmailserver:
                // Switching entries copies that entry's server, port, protocol code and auth code
                // into the fields. Each code is mapped back to a key and translated for display.
                // Sender, password and receiver are left as they are.
                serverIndex = Integer.parseInt(object.getKey());
                Map<String, String> server = serverInfoList.get(serverIndex);
                emailPort = server.get("port");
                emailServer = server.get("server");
                entypeValue = server.get("protocol");
                entype =  ActivityHome.cloudModel.translateValueForKey(mContext,
                        ActivityHome.cloudModel.keyForValue(entypeValue, lxCloudConfigModel.SuntekCamFileUploadEmailProtocolDPName));
                emailAuthValue = server.get("auth");
                emailAuth = ActivityHome.cloudModel.translateValueForKey(mContext,
                        ActivityHome.cloudModel.keyForValue(emailAuthValue, lxCloudConfigModel.SuntekCamFileUploadEmailAuthDPName));
                break;
            default:
                // An unknown uid returns here without refreshing the rows or closing the dialog.
                return;
        }
        updateConfigParam();
        mDialog.close();
    }

    @Override
    public void onlxDialogCommit(int uid) {
        switch (uid){
            case eUidReceiverEmail:
                // Only the first input string is used, since each input dialog is opened with a
                // single field.
                emailReceiver = mDialog.getIptStrs().get(0);
                break;
            case eUidSenderPwd:
                emailPwd = mDialog.getIptStrs().get(0);
                break;
            case eUidSenderEmail:
                emailSender = mDialog.getIptStrs().get(0);
                break;
            case eUidSMTPPort:
                emailPort = mDialog.getIptStrs().get(0);
                // Port and server edits are mirrored into the custom entry only while it is
                // selected. Editing them while a preset is selected changes the fields but leaves
                // the preset entry as it was.
                if(serverIndex == serverInfoList.size()-1 ) {
                    otherServerInfo.put("port", emailPort);
                }
                break;

            case eUidSMTPServer:
                emailServer = mDialog.getIptStrs().get(0);
                if(serverIndex == serverInfoList.size()-1 ) {
                    otherServerInfo.put("server", emailServer);
                }
                break;
        }
        // This runs for every uid, including ones without a case, so the rows are refreshed and
        // the dialog is closed after any commit.
        updateConfigParam();
        mDialog.close();
    }

    @Override
    public void onlxDialogDismiss(int uid) {

    }

    @Override
    public void onlxDialogCancel(int uid) { }

    @Override
    public void onlxDialogTimeOut(int uid) { }
}
