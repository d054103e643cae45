/*
 * Shows three image settings of the current device held by lxManager: WDR on or off, exposure and
 * frequency, all read from the device's mExtern data. onCreate and onNewIntent fill the rows from
 * mExtern and then lay them out, hiding exposure or frequency when its current value is -1.
 * Tapping WDR sends the opposite state right away, while exposure and frequency open a choice
 * dialog and send the value that is picked. A send that is accepted shows a 15 second loading
 * dialog; the SetExtern command callback closes it, shows the result and finishes the activity.
 * The device, top bar and row callbacks are attached in onResume and cleared in onPause.
 */
package com.activity.setAct;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.lgUtil;
import com.elveNia.lxDialog;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;

import java.util.Map;

import org.json.JSONObject;

public class ActOther extends lgBaseActivity implements lxTopView.Callback , lxDialog.Callback, lxSetItem.Callback, lxIpc.Callback{
	private final static String TAG = "ActOther";
	/**
	 * Style marks passed to setType: the WDR row uses Marks_B and the other two rows use Marks_TI.
	 */
	private static final int Marks_T = 2;
	private static final int Marks_TI = 6;
	private static final int Marks_ITI =7;
	private static final int Marks_B = 16;


	/**
	 * Row ids given by setType and read back with getUid in onlxSetItemCallback.
	 */
	private static final int eUidWdr = 1;
	private static final int eUidExposure = 2;
	private static final int eUidFrequency = 3;



	private lxManager IpcMange = lxManager.getInstance();

	private lxTopView TopView=null;
	private lxSetItem WdrIt=null;
	private lxSetItem ExposureIt=null;
	private lxSetItem FrequencyIt=null;


	private lxDialog mDialog =lxDialog.getInstance();
	/**
	 * Dialog ids: 100 marks the loading dialog, while 101 and 102 mark choice dialogs that
	 * onlxDialotChose routes to a send.
	 */
	private final static int DialogMsgSeting = 100;
	private final static int DialogMsgFrequencySel = 101;
	private final static int DialogMsgExposureSel = 102;


	private final static float TVHSl = 0.11f;
	private final static float IndSl = 0.025f;


	/* 生命周期 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Stores the latest intent so later getIntent calls return it.
			this.setIntent(intent);
		}

		if(IpcMange.mIpc!=null)
		{
			UpdataUi(IpcMange.mIpc.mExtern);
		}
		// Rows UpdataUi made visible are placed only by the layout.
		lgSetLayout();
	}

	@Override
	public void onBackPressed() {
		onReturnBtn();
	}


	/*横竖屏转换处理*/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		lgSetLayout();

		boolean bPort = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		Log.d(TAG, "onConfigurationChanged: " + bPort);
	}


	@Override
	protected void onCreate(Bundle StateBundle) {
		super.onCreate(StateBundle);


		// Keeps the screen on while this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.act_other);

		lgApplication.getInstance().addActivity(this);

		lgUtil.setAttributes(this,true);


		lgFindView();

		// With no current device the rows keep their layout defaults and all three stay placed.
		if(IpcMange.mIpc!=null)
		{
			UpdataUi(IpcMange.mIpc.mExtern);
		}

		lgSetLayout();
	}


	@Override
	protected void onResume() {
		super.onResume();
		if(IpcMange.mIpc!=null)
		{
			IpcMange.mIpc.Interface=this;
		}
		TopView.Interface = this;

		// Rows report taps only while the activity is resumed; onPause sets their callbacks back
		// to null.
		WdrIt.setInterface(this);
		ExposureIt.setInterface(this);
		FrequencyIt.setInterface(this);

		Log.i(TAG, "onResume: ");
	}

	@Override
	protected void onPause() {
		TopView.Interface = null;
		if(IpcMange.mIpc!=null)
		{
			IpcMange.mIpc.Interface=null;
		}
		WdrIt.setInterface(null);
		ExposureIt.setInterface(null);
		FrequencyIt.setInterface(null);

		super.onPause();
		Log.i(TAG, "onPause: ");
	}

	@Override
	protected void onStop() {
		// Closes any loading or choice dialog once the activity is no longer visible.
		mDialog.close();
		super.onStop();
		Log.i(TAG, "onStop: ");
	}

	@Override
	protected void onDestroy() {
		lgApplication.getInstance().finishActivity(this);
		super.onDestroy();
		Log.d(TAG, "onDestroy: ");
	}

	private void lgFindView()
	{
		TopView = (lxTopView) findViewById(R.id.ActOtherTopView);
		TopView.setTitle(getString(R.string.SetUpLText_OtherSet));
		TopView.setLeftImage(R.mipmap.equipment_nav_jian);
		WdrIt= (lxSetItem) findViewById(R.id.ActOtherWdr);
		ExposureIt= (lxSetItem) findViewById(R.id.ActOtherExposure);
		FrequencyIt= (lxSetItem) findViewById(R.id.ActOtherfrequency);

		WdrIt.setType(eUidWdr,Marks_B,-1,getString(R.string.SetOther_Wdr));
		ExposureIt.setType(eUidExposure,Marks_TI,-1,getString(R.string.SetOther_Exposure));
		FrequencyIt.setType(eUidFrequency,Marks_TI,-1,getString(R.string.SetOther_Frequency));
	}

	/*更新界面*/
	private void UpdataUi(lxIpc.Extern Ext)
	{
		// A null Extern leaves the rows unchanged.
		if(Ext==null)
		{
			return;
		}

		ExposureIt.setRText(Ext.exposure.getCurKey());
		FrequencyIt.setRText(Ext.frequency.getCurKey());
		WdrIt.setOnOff(Ext.Wdr != 0);
		// A current value of -1 hides that row, and the layout then skips it.
		boolean bExpo=Ext.exposure.curVl!=-1;
		boolean bFreq=Ext.frequency.curVl!=-1;
		ExposureIt.setVisibility(bExpo?View.VISIBLE: View.GONE);
		FrequencyIt.setVisibility(bFreq?View.VISIBLE: View.GONE);
	}

	private void lgSetLayout() {
		boolean bPort=false;
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			bPort = true;
		}

		android.util.DisplayMetrics dm = getResources().getDisplayMetrics();

		if(bPort)
		{
			lgSetLayoutPort(dm);
		}
		else
		{
			lgSetLayoutLand(dm);
		}
	}

	private void lgSetLayoutPort(android.util.DisplayMetrics dm)
	{
		boolean bNoth=lgUtil.isNotchScreen(this);
		// On notch screens the bar height is added, so every height derived from ScrH grows with
		// it.
		float ScrH=dm.heightPixels+(bNoth? lgUtil.getBarHeight(this):0);
		float ScrW=dm.widthPixels;

		float IndHSpace=ScrH*IndSl;
		float TVH=ScrH*TVHSl;
		float ItHSl=0.6f;
		// For ScrH 2000: TVH is 220, the gap is 50 and ItH is 132, so WDR sits at y 270, exposure
		// at 402 and frequency at 534 when both are visible.
		float ItH=TVH*ItHSl;


		float MaxScrW=ScrW*0.7f;
		float MaxScrH=ScrH*0.4f;
		float ValidSl=Math.min(MaxScrH,MaxScrW);
		float VSideW=ValidSl;

		lgUtil.setViewFLayout(0, 0, ScrW, TVH, TopView);

		//WdrIt

		float NextBaseY=TVH+IndHSpace;
		float NextBaseX=0;
		lgUtil.setViewFLayout(NextBaseX, NextBaseY, ScrW, ItH, WdrIt);
		NextBaseY+=ItH;
		if(ExposureIt.getVisibility()==View.VISIBLE)
		{
			lgUtil.setViewFLayout(NextBaseX, NextBaseY, ScrW, ItH, ExposureIt);
			NextBaseY+=ItH;
		}

		if(FrequencyIt.getVisibility()==View.VISIBLE)
		{
			lgUtil.setViewFLayout(NextBaseX, NextBaseY, ScrW, ItH, FrequencyIt);
			// HidBLine(true) goes to the last visible row: frequency, or exposure when frequency
			// is hidden. If both are hidden, WDR is left alone.
			FrequencyIt.HidBLine(true);
		}
		else
		{
			if(ExposureIt.getVisibility()==View.VISIBLE)
			{
				ExposureIt.HidBLine(true);
			}
		}
	}

	private void lgSetLayoutLand(android.util.DisplayMetrics dm)
	{
		float ScrH=dm.heightPixels;
		float ScrW=dm.widthPixels;

		float VSideW=Math.min(ScrH/8,150);
		// Landscape reuses the portrait placement as it is.
		lgSetLayoutPort(dm);
	}


	/*接口回调*/
	@Override
	public void onlxDialogCommit(int Id) {

    }

    @Override
    public void onlxDialogCancel(int Id) {

    }

    @Override
    public void onlxDialogDismiss(int Id) {

    }

	@Override
	public void onlxDialogTimeOut(int Id) {
		// A timed-out loading dialog is just closed, with no message.
		mDialog.close();
	}

	@Override
	public void onlxDialotChose(int Id, Map.Entry<String, Integer> mEntry) {
		boolean bRet=false;
		switch (Id)
		{
			case DialogMsgFrequencySel:
				// A null device or a return of 0 or less counts as failure: a fail message is
				// shown and the chooser is closed. On success the chooser is replaced by the
				// loading dialog.
				bRet=IpcMange.mIpc!=null&&IpcMange.mIpc.setFrequency(mEntry.getValue())>0;
				if(bRet)
				{
					mDialog.showLoad(this, this, DialogMsgSeting, 15000, getString(R.string.ShowMsg_Setting));
				}
				else
				{
					lgUtil.lgShowMsg(this,getString(R.string.ShowMsg_Fail));
					mDialog.close();
				}

				break;
			case DialogMsgExposureSel:
				bRet=IpcMange.mIpc!=null&&IpcMange.mIpc.setExposure(mEntry.getValue())>0;
				if(bRet)
				{
					mDialog.showLoad(this, this, DialogMsgSeting, 15000, getString(R.string.ShowMsg_Setting));
				}
				else
				{
					lgUtil.lgShowMsg(this,getString(R.string.ShowMsg_Fail));
					mDialog.close();
				}
				break;
			// Any other id, including the loading dialog's id, just closes the dialog.
			default:
				mDialog.close();
				break;
		}
	}

	@Override
	public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type eType) {
		if(eType==lxTopView.Type.Left)
		{
			onReturnBtn();
		}
	}
	private void onReturnBtn(){finish();}

	@Override
	public void onlxSetItemCallback(lxSetItem It) {
		if(It==null||IpcMange.mIpc==null)
		{
			return;
		}
		int nUid=It.getUid();
		switch (nUid)
		{
			case eUidWdr:
				// Sends the opposite of the current state: a Wdr of 0 sends true, and any other
				// value sends false.
				boolean bRet= IpcMange.mIpc.setWdr(IpcMange.mIpc.mExtern.Wdr==0)>0;
				if(bRet)
				{
					mDialog.showLoad(this, this, DialogMsgSeting, 15000, getString(R.string.ShowMsg_Setting));
				}
				else
				{
					lgUtil.lgShowMsg(this,getString(R.string.ShowMsg_Fail));
				}

				break;
			case eUidExposure:
				// The chooser lists the setting's map and preselects the current key; the picked
				// entry's value comes back through onlxDialotChose.
				mDialog.showChose(this, this, DialogMsgExposureSel, IpcMange.mIpc.mExtern.exposure.mMap,IpcMange.mIpc.mExtern.exposure.getCurKey());
				break;
			case eUidFrequency:
				mDialog.showChose(this, this, DialogMsgFrequencySel, IpcMange.mIpc.mExtern.frequency.mMap,IpcMange.mIpc.mExtern.frequency.getCurKey());
				break;
		}
	}

	/*Cmd回调*/
	@Override
	public void onlxCmdCbk(lxIpc ipc,int ret,lxIpc.Cmd.Cid cid)
	{
		switch(cid)
		{
			case SetExtern:
				mDialog.close();
				// A ret of 0 shows the success string and anything else shows the fail string; the
				// activity finishes either way.
				lgUtil.lgShowMsg(this,getString(ret==0?R.string.ShowMsg_SyncTimeSuccess:R.string.ShowMsg_Fail));
				finish();
			break;
		}
	}

	@Override
	public void onlxStreamCbk(lxIpc ipc, lxIpc.lxFrameInFo mFInFo) {

	}

	@Override
	public void onlxDlStateCbk(lxIpc ipc, int state, lxIpc.lxDlState eDlsta) {

	}

	@Override
	public void onlxCntStateCbk(lxIpc ipc, int nCnted) {

	}

	@Override
	public void onJsonCmdCallback(lxIpc ipc, JSONObject jsonReq) {

	}
}
