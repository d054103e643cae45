/*
 * Shows a recorded driving track on a map page loaded in a WebView, with start and end time,
 * duration, average and top speed and distance below it. The GPS file path comes from the Intent.
 * A file already on disk is parsed on a worker thread. Otherwise it is first downloaded, over HTTP
 * or through the device manager's IPC link. Parsing and the map page's loading race each other,
 * and whichever finishes second sends the track to the page, guarded by flags on the shared
 * mGpsInFo. Leaving the screen saves a snapshot of the map next to the track file.
 */
package com.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.HttpRequest;
import com.lgUtil.LgFile;
import com.lgUtil.lgUtil;
import com.elveNia.lxBtn;
import com.elveNia.lxTopView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONObject;

public class ActivityCarPath extends lgBaseActivity implements lxTopView.Callback, View.OnClickListener,
		lxIpc.Callback {
	private static final String TAG = "ActivityCarPath";
	/**
	 * Intent extra keys read in onCreate: source path, file id, download offset and local save
	 * path.
	 */
	public static final String eDlPathKey = "eDlPathKey";
	public static final String eDlFidKey = "eDlFidKey";
	public static final String eDlOfsetKey = "eDlOfsetKey";
	public static final String eSavePathKey = "eSavePathKey";

	/**
	 * Both fractions scale by screen height in portrait; with h = 2000 px the title bar is 220 px
	 * and the margin 50 px.
	 */
	public static final float TVHSl = 0.11f;							//TopView高度缩放
	public static final float IndSl = 0.0250f;

	public String DlPath = null;
	public int DlFid = 0;
	public long DlOfset = 0;
	public String SavePath = null;					//文件保存路径
	/**
	 * Written by the loading thread and read on the UI thread; isLoadOK and isLoad2Webview
	 * coordinate the two paths that can draw the track.
	 */
	private final lxIpc.lxGpsInFo mGpsInFo = new lxIpc.lxGpsInFo();		//gps文件信息
	private lxManager		Manager = lxManager.getInstance();
	private lxTopView 		TopView = null;
	private ImageView		MainImg = null;
	private WebView 		mWebView = null;
	private View 			WebViewMark = null;

	private lxBtn			GpsImg = null;
	private lxBtn			PhoImg = null;
	private FrameLayout 	BtmView = null;

	private ImageView		CarImg = null;
	private TextView		StText = null;
	private TextView		EnText = null;
	private TextView		DuText = null;
	private View			Line = null;
	private TextView		PjTitle = null;
	private TextView		MaxTitle = null;
	private TextView		DisTitle = null;
	private TextView		PjText = null;
	private TextView		MaxText = null;
	private TextView		DisText = null;

	/**
	 * Set only in onPageFinished; onPreGpsInFo checks it before injecting JavaScript so it never
	 * calls a page that is not ready.
	 */
	private boolean			isMapInited = false;				//webview是否初始化完成

	//屏幕切换回调
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged: " + (getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT));
		// The view sizes are absolute pixels computed from the screen, so they must be recomputed
		// whenever orientation changes.
		lgSetLayout();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Activity _Act = this;
		// Keeps the screen on and lets the activity turn the display on and appear over the lock
		// screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		setContentView(R.layout.activity_carpath);			//设置关联的布局文件
		lgApplication.getInstance().addActivity(_Act);					//添加到Activity堆栈
		lgUtil.setAttributes(_Act, true);					//设置为无标题全屏

		//加载Intent带入的参数
		Bundle eBundle = getIntent().getExtras();
		// Without extras all four fields keep null or 0.
		if(eBundle != null) {
			DlPath = eBundle.getString(eDlPathKey, null);
			DlFid = eBundle.getInt(eDlFidKey, 0);
			DlOfset = eBundle.getLong(eDlOfsetKey, 0);
			SavePath = eBundle.getString(eSavePathKey, null);
		}
		//控件初始化
		TopView = findViewById(R.id.ActCarPathTopView);
		TopView.setTitle(getString(R.string.ActCarPath_Title));
		TopView.setLeftImage(R.mipmap.equipment_nav_jian);
		MainImg = findViewById(R.id.ActCarPathMainImg);
		GpsImg = findViewById(R.id.ActCarPathGpsImg);
		PhoImg = findViewById(R.id.ActCarPathPhoImg);
		GpsImg.Init(false, R.mipmap.equipment_all_photo_def, R.mipmap.equipment_all_photo_pressed);
		GpsImg.setOnClickListener(this);
		PhoImg.Init(false, R.mipmap.equipment_all_photo_def, R.mipmap.equipment_all_photo_pressed);
		PhoImg.setOnClickListener(this);
		// Both buttons are hidden, and their handlers only log.
		GpsImg.setVisibility(View.GONE);
		PhoImg.setVisibility(View.GONE);

		BtmView = findViewById(R.id.ActCarPathBtmView);

		mWebView = findViewById(R.id.ActCarPathWebView);
		WebViewMark = findViewById(R.id.ActCarPathWebViewMark);
		CarImg = findViewById(R.id.ActCarPathIcon);
		StText = findViewById(R.id.ActCarPathStText);
		EnText = findViewById(R.id.ActCarPathEnText);
		DuText = findViewById(R.id.ActCarPathDuText);
		Line = findViewById(R.id.ActCarPathLine);
		PjTitle = findViewById(R.id.ActCarPathPJTitle);
		MaxTitle = findViewById(R.id.ActCarPathMaxTitle);
		DisTitle = findViewById(R.id.ActCarPathJLTitle);
		PjText = findViewById(R.id.ActCarPathPJText);
		MaxText = findViewById(R.id.ActCarPathMaxText);
		DisText = findViewById(R.id.ActCarPathJLText);

		// Layout runs before setUidata so the statistic texts, filled from the still-empty track
		// info, already have their sizes.
		lgSetLayout();
		setUidata();
		//加载百度地图
		lgUtil.initMapView(mWebView, "file:///android_asset/baiduMap.html", new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isMapInited = true;
				// Covers the page finishing after the data; if parsing is not done yet,
				// onPreGpsInFo draws the track later. Setting isLoad2Webview first keeps the track
				// from being drawn twice.
				if(mGpsInFo.isLoadOK && !mGpsInFo.isLoad2Webview) {
					mGpsInFo.isLoad2Webview = true;
					final String gpsJs = mGpsInFo.getGpsJsStr(true);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "lxGpsInFo: did init map");
							// Passes the track as a JavaScript literal, a line colour and 0 to the
							// page's initGPSLine function.
							mWebView.loadUrl("javascript:initGPSLine("+ gpsJs +", '#5298ff', 0)");
						}
					});
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}
		});

		// Started after the WebViewClient is set, so either finishing order is handled.
		onLoadGpsFile(SavePath);
	}

	/**
	 * 加载gps文件对象
	 * @param filepath   本地保存的文件路径
	 */
	private void onLoadGpsFile(final String filepath) {
		Log.d(TAG, "onCreate: DlPath:[" +
				(LgFile.IsExists(filepath) ? 1 : 0) + "]  " + DlPath);
		// A file already saved locally is parsed at once, off the UI thread.
		if(LgFile.IsExists(filepath)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					onPreGpsInFo(filepath);
				}
			}).start();
		} else if(!TextUtils.isEmpty(filepath) && !TextUtils.isEmpty(DlPath)) {
			if (Manager.mIpc != null) {
				// Registers for IPC callbacks so onlxDlStateCbk can parse the file when a device
				// download completes; onDestroy removes this registration.
				Manager.mIpc.Interface = this;
				if (lxIpc.lxFItem.isCloud(DlPath)) {
					new HttpRequest().Download(DlPath, filepath, Manager.mIpc,
							new HttpRequest.DownloadCbk() {
								@Override
								public void onHttpDownloadCbk(Object tag, int state, double fraction) {
									// Only state 1 with the IPC object as tag triggers parsing,
									// which then runs on the thread delivering the download
									// callback.
									if (state == 1 && tag instanceof lxIpc) {
										lxIpc ipc = (lxIpc) tag;
										Log.d(TAG, "onHttpDownloadCbk: " + state);
										onPreGpsInFo(filepath);
									}
								}
							});
				} else {
					// A positive return means the device download started, and its result arrives
					// later through onlxDlStateCbk.
					if (Manager.mIpc.SdDlStart(DlPath, DlFid, DlOfset, filepath) > 0) {
						lgUtil.lgShowMsg(this, getString(R.string.DLItemApt_DlIng));
					} else {
						lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
					}
				}
			} else {
				lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_Fail));
			}
		}
	}

	/**
	 * Fills the statistic texts from mGpsInFo; Locale.ENGLISH keeps a dot as decimal separator.
	 * Distance is divided by 1000 for the KM label, so 15300 shows as "15.30KM".
	 */
	private void setUidata() {
		DuText.setText(mGpsInFo.getDtTimeStr());
		StText.setText(lgUtil.TimeLong2Str("yyyy-MM-dd\nHH:mm:ss", mGpsInFo.StTime));
		EnText.setText(lgUtil.TimeLong2Str("yyyy-MM-dd\nHH:mm:ss", mGpsInFo.EnTime));
		PjText.setText(String.format(Locale.ENGLISH, "%.2fKM/H", mGpsInFo.getMidSpeed()));
		MaxText.setText(String.format(Locale.ENGLISH, "%.2fKM/H", mGpsInFo.MaxSpeed));
		DisText.setText(String.format(Locale.ENGLISH, "%.2fKM",
				mGpsInFo.Distance / 1000));
	}

	/**
	 * Parses on the calling thread, a worker or callback thread, then moves to the UI thread to
	 * touch views.
	 */
	private void onPreGpsInFo(final String filepath) {
		if(TextUtils.isEmpty(filepath)) {
			return;
		}
		mGpsInFo.loadGpsInFo(filepath);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This covers the data finishing first. If the map page is still loading,
				// onPageFinished draws the track instead; isLoad2Webview tells whether it did.
				if(mWebView != null && isMapInited && !mGpsInFo.isLoad2Webview) {
					mGpsInFo.isLoad2Webview = true;
					Log.d(TAG, "lxGpsInFo: did init map 33333");
					final String gpsJs = mGpsInFo.getGpsJsStr(true);
					Log.d(TAG, "lxGpsInFo: did init map 2222");
					mWebView.loadUrl("javascript:initGPSLine("+ gpsJs +", '#5298ff', 0)");
				}
				// Runs whether or not the track was drawn, so the statistics update even if the
				// page is still loading.
				setUidata();
			}
		});
	}

	@Override
	public void onBackPressed() {
		onReturn();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Title-bar callbacks are delivered only between onResume and onPause.
		TopView.Interface = this;		//设置标题栏回调
		Log.w(TAG, "界面 onResume");
	}

	@Override
	protected void onPause() {
		TopView.Interface = null;
		Log.w(TAG, "界面 onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.w(TAG, "界面 onStop");
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		Log.w(TAG, "界面 onDestroy");
		lgApplication.getInstance().finishActivity(this);
		// Clears the IPC callback only if it still points here, so a screen that has since
		// registered keeps its own.
		if (Manager.mIpc != null && Manager.mIpc.Interface == this) {
			Manager.mIpc.Interface = null;
		}
		super.onDestroy();
	}

	/**
	 * 设置布局
	 */
	private void lgSetLayout() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		boolean isPort = (getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT);
		if(isPort) {
			lgSetLayoutPort(dm);
		} else {
			lgSetLayoutLand(dm);
		}
	}
	/**
	 * Worked sizes for w = 1080 and h = 2000 with no notch: title 220, bottom panel 400, map 1380,
	 * button 132, time text min(270, 304) = 270 by 160, icon 89.1, stat column 360, stat title 80,
	 * stat value 120.
	 */
	private void lgSetLayoutPort(DisplayMetrics dm) {
		final boolean isNotch = lgUtil.isNotchScreen(this);
		final float mBarHeight = lgUtil.getBarHeight(this);
		final float w  = dm.widthPixels;
		// On a notch screen the bar height is added back to the reported height before all
		// proportions are taken.
		final float h  = dm.heightPixels + (isNotch ? mBarHeight : 0);

		final float TVTH = h * TVHSl;						//标题栏高度
		final float IndH = h * IndSl;						//边距
		final float BtmH = h * 0.2f;						//底部视图高度
		final float MapH = h - TVTH - BtmH;					//地图高度
		final float Btn = TVTH * 0.6f;						//按钮大小
		final float MaxTmW = BtmH * 0.76f;
		final float TmW = Math.min(w * 0.25f, MaxTmW);		//时间文本宽度
		final float HalfH = BtmH / 2f;						//底部视图半高
		final float TmH = HalfH * 0.8f;						//时间文本高度
		final float IconW = TmW * 0.33f;					//车辆图标宽度
		final float TitleH = BtmH / 4f * 0.8f;				//统计标题高度
		final float DuH = HalfH * 0.35f;					//时长文本高度
		final float ValH = HalfH - TitleH;					//统计数值高度
		final float MarkH = MapH * 0.08f;
		final float DtW = w / 3f;							//底部视图列宽
		final float DuW = TmW * 0.8f;						//时长文本宽度
		Log.i(TAG, "lgSetLayoutPort: " + TmW + "  " + BtmH + "  " + MaxTmW);

		//参数设置
		lgUtil.setViewFLayout(0.0f, 0.0f, w, TVTH, TopView);
		lgUtil.setViewFLayout(0.0f, TVTH, w, MapH, MainImg);
		lgUtil.setViewFLayout(0.0f, TVTH, w, MapH, mWebView);
		final float MapBtm = TVTH + MapH;					//地图底边
		// The mark sits on the map's bottom-left corner, 22% of the width and 8% of the map's
		// height.
		lgUtil.setViewFLayout(0.0f, MapBtm - MarkH, 0.22f * w, MarkH, WebViewMark);

		final float BtnStep = IndH + Btn;
		// Buttons stack upward from the map's bottom edge, the photo button one step up and the
		// GPS button two steps, each step a margin plus a button.
		lgUtil.setViewFLayout(IndH, MapBtm - BtnStep, Btn, Btn, PhoImg);
		lgUtil.setViewFLayout(IndH, MapBtm - BtnStep * 2f, Btn, Btn, GpsImg);

		lgUtil.setViewFLayout(0.0f, h - BtmH, w, BtmH, BtmView);
		// Centres the time row in the panel's upper half: (200 - 160) / 2 = 20 px in the example.
		final float TmY = (HalfH - TmH) / 2f;
		lgUtil.setViewFLayout(IndH, TmY, TmW, TmH, StText);
		lgUtil.setViewFLayout(IndH + TmW, TmY, IconW, TmH, CarImg);
		lgUtil.setViewFLayout(IndH + TmW + IconW, TmY, TmW, TmH, EnText);

		lgUtil.setViewFLayout(w - IndH - DuW, (HalfH - DuH) / 2f, DuW, DuH, DuText);
		// A 2 px divider straddling the middle of the bottom panel, separating the time row from
		// the three statistic columns.
		lgUtil.setViewFLayout(IndH / 2f, HalfH - 1, w - IndH, 2, Line);

		lgUtil.setViewFLayout(0, HalfH, DtW, TitleH, PjTitle);
		lgUtil.setViewFLayout(DtW, HalfH, DtW, TitleH, MaxTitle);
		lgUtil.setViewFLayout(DtW * 2f, HalfH, DtW, TitleH, DisTitle);

		lgUtil.setViewFLayout(0, HalfH + TitleH, DtW, ValH, PjText);
		lgUtil.setViewFLayout(DtW, HalfH + TitleH, DtW, ValH, MaxText);
		lgUtil.setViewFLayout(DtW * 2f, HalfH + TitleH, DtW, ValH, DisText);

		int TitleBgColor = lgUtil.getColor(this, R.color.TitleBgColor);
		// Corner radius of half the time-text height rounds the duration label's ends.
		lgUtil.setRadius(TitleBgColor, 0, 0, TmH / 2f,  DuText);

		// Text sizes are in raw pixels derived from the computed heights, so they follow screen
		// size instead of the user's font scale.
		StText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DuH / 1.5f);
		EnText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DuH / 1.5f);
		DuText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DuH / 1.5f);

		PjTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TitleH / 2f);
		MaxTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TitleH / 2f);
		DisTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, TitleH / 2f);

		PjText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ValH / 2.3f);
		MaxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ValH / 2.3f);
		DisText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ValH / 2.3f);

		lgSetLayoutLand(dm);
	}
	private void lgSetLayoutLand(DisplayMetrics dm) {
		final float	w  = dm.widthPixels;
		final float TvWid = Math.min(dm.heightPixels * 49f / 667f, 150);
	}

	/**
	 * Saves a snapshot only when the track reached the map, and only if no image exists yet for
	 * this file, then closes the screen.
	 */
	private void onReturn() {
		if(mGpsInFo.isLoad2Webview) {
			if(!new File(SavePath + ".png").exists()) {
				viewShot(mWebView, SavePath + ".png");
			}
		}
		finish();
	}

	/**
	 * 截取webView
	 */
	private Bitmap captureWebView(WebView webView){
		Picture snapShot = webView.capturePicture();
		Bitmap bmp = null;
		int w = snapShot.getWidth();
		int h = snapShot.getHeight();
		if(w > 0 && h > 0) {
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bmp);
			snapShot.draw(canvas);
		}
		return bmp;
	}

	/**
	 * Draws the view at its current size into a bitmap and writes it as JPEG at quality 70; write
	 * errors are logged, and the bitmap is recycled in every case.
	 */
	public void viewShot(View view, String filename) {
		// 创建位图
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// 创建画布
		Canvas canvas = new Canvas(bitmap);
		// 将view画在画布上
		view.draw(canvas);
		Log.d(TAG, "bitmap--" + bitmap);
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	//TopView事件
	@Override
	public void OnlxTopViewBtnClick(lxTopView view, lxTopView.Type type) {
		// The title bar's left button leaves the same way as the back key, including the snapshot.
		if (type == lxTopView.Type.Left) {			//左按钮被按下
			onReturn();
		}
	}

	private void onGpsBtn() {
		Log.i(TAG, "onGpsBtn: ");

	}
	private void onPhoBtn() {
		Log.i(TAG, "onPhoBtn: ");
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id, so each button must keep the id its case expects.
		if(v == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.ActCarPathGpsImg:
				onGpsBtn();
				break;
			case R.id.ActCarPathPhoImg:
				onPhoBtn();
				break;
			default:
				break;
		}
	}

	//Ipc接口回调
	@Override
	public void onlxCmdCbk(lxIpc ipc, int result, lxIpc.Cmd.Cid Type) {

	}

	@Override
	public void onlxStreamCbk(lxIpc ipc, lxIpc.lxFrameInFo inFo) {

	}

	@Override
	public void onlxCntStateCbk(lxIpc ipc, int State) {

	}

	@Override
	public void onlxDlStateCbk(lxIpc ipc, int State, lxIpc.lxDlState inFo) {
		Log.e(TAG, "lxDlStateCbk: 刷新：" + State + "   " + (inFo == null ? "null" : inFo.toString()));
		// State 0 is ignored, state 1 parses the saved file, and every other state shows a timeout
		// message.
		switch (State) {
			case 0:
				break;
			case 1:
				onPreGpsInFo(SavePath);
				break;
			default:
				lgUtil.lgShowMsg(this, getString(R.string.ShowMsg_DlTimeOut));
				break;
		}

	}

	@Override
	public void onJsonCmdCallback(lxIpc ipc, JSONObject cmd) {

	}
}
