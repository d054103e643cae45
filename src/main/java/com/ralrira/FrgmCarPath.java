/*
 * Shows a list of lxIpc.lxFItem entries in a ListView backed by DLItemAdapter, sized from the
 * screen metrics and the album pager height. The host sets mAFTag and EvenCbk before the view is
 * created, and onLoadComplete tells it when the adapter is attached and ready to fill. A tap
 * toggles selection while the adapter is in edit mode and reports whether anything is still
 * selected; otherwise it is routed by mAFTag. Hiding is deferred through a weakly referenced
 * handler, so showing the fragment again in time cancels the pending hide.
 */
package com.ralrira;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.adapter.DLItemAdapter;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.lgUtil.lgUtil;

import java.lang.ref.WeakReference;

public class FrgmCarPath extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Margin as a fraction of screen height; a 2000 px tall screen gives a 50 px margin.
     */
    public static final float IndSl = 0.025F;
    private static final String TAG = "FrgmCarPath";
    public static final float TVHSl = 0.11F;

    private DisplayMetrics dmSize;
    private Activity mAct = null;
    /**
     * Read in onCreateView and on every click, so it must be set before the view is created to
     * take effect there.
     */
    public FrgmMainAlbum.eFTag mAFTag = FrgmMainAlbum.eFTag.eNil;
    /**
     * Host listener for load completion and for enabling the bottom buttons; when it is null, both
     * notifications are skipped.
     */
    public AlbumEvenCbk EvenCbk = null;

    //界面控件
    private FrameLayout MainView = null;
    private ListView mListView = null;
    public DLItemAdapter mAdapter = null;


    /**
     * Created with the fragment so onHiddenChanged can use it even before a view exists.
     */
    private MyHandler mHandler = new MyHandler(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mAct = getActivity();
    }

    private void findView(View view) {
        if (view == null) return;

        // onHiddenChanged and the handler use MainView directly, so this lookup must succeed
        // before the fragment is hidden or shown.
        MainView = (FrameLayout) view.findViewById(R.id.FrgmCatPathMainView);
        this.mListView = (ListView) view.findViewById(R.id.FrgmCatPathListView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e(TAG, "onCreateView: " );

        View view = inflater.inflate(R.layout.frgm_carpath, container, false);

        findView(view);

        dmSize = getResources().getDisplayMetrics();
        final float _Wd = dmSize.widthPixels;
        // With a 1080x2000 screen, _Mg is 50. The list is placed at 25,25 with width 1030 and
        // height VPagerH-50, leaving a 25 px margin on every side, and dividers are also 25 px.
        final float _Mg = dmSize.heightPixels * IndSl;
        final float _tvhM = FrgmMainAlbum.VPagerH;

        lgUtil.setViewFLayout(_Mg/2,_Mg/2,_Wd-_Mg,_tvhM-_Mg,this.mListView);

        //列表控件布置-------
        this.mListView.setDividerHeight((int)(_Mg/2));
        this.mListView.setOnItemClickListener(this);
        this.mListView.setVerticalScrollBarEnabled(true);

        this.mAdapter = new DLItemAdapter(mAct, mListView);

        switch (this.mAFTag) {
            case eLcRec:

                break;
            case eLcLoc:

                break;
        }
        this.mListView.setAdapter(mAdapter);

        // Fired only after setAdapter, so the host can fill the adapter in the callback.
        if (this.EvenCbk != null) this.EvenCbk.onLoadComplete(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hide waits 210 ms; the else branch removes that pending message, so a hide followed
        // quickly by a show leaves the view visible.
        if (hidden == true) {
            //延时隐藏视图
            this.mHandler.sendEmptyMessageDelayed(mHandler.elgHiddenView, 210);
        } else {
            this.mHandler.removeMessages(mHandler.elgHiddenView);
            this.MainView.setVisibility(View.VISIBLE);
        }
    }

    /*列表项点击回调*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the list's adapter is a DLItemAdapter, which holds because mAdapter is
        // set on it in onCreateView.
        DLItemAdapter _mDLtemAda = (DLItemAdapter) parent.getAdapter();
        int _id = parent.getId();
        switch (_id) {
            case R.id.FrgmCatPathListView:
                //条目为空则直接返回
                lxIpc.lxFItem _pFItem = (lxIpc.lxFItem) _mDLtemAda.getItem(position);
                if (_pFItem == null) return;

                //如果已经是编辑状态(可以选择)
                if (_mDLtemAda.isEdit()) {
                    // Toggles the flag in place and redraws only that row. The host is then told
                    // whether any item is still selected, so it can enable or disable its bottom
                    // actions.
                    _pFItem.IsSel = !_pFItem.IsSel;
                    _mDLtemAda.updataLvItem(position, this.mListView);

                    if (this.EvenCbk != null)
                        this.EvenCbk.onSetBtmViewEnable(this.mAdapter.hasSel());
                } else {
                    //不在编辑状态,点击list事件
                    this.onDlListItemClick(_pFItem);
                }
                // The log reads isEdit again after the branch, so it reports the mode the tap was
                // handled in.
                Log.i(TAG, "onItemClick: " + (_mDLtemAda.isEdit() ? "选中" : "点击") + "  " + this.mAFTag + " " + _pFItem.toString());
                break;

            default:
                break;
        }
    }
    private void onDlListItemClick(lxIpc.lxFItem pFItem) {
        if (pFItem == null) return;

        switch (this.mAFTag) {
            case eLcRec:
                break;
            case eLcLoc:
                break;

            case eLcPat:
                Log.e(TAG, "onDlListItemClick: 未实现" );

                break;
            default: break;
        }

    }
    /**
     * Removes every selected item and then leaves edit mode. Before onCreateView has run, mAdapter
     * is null and this does nothing.
     */
    public void onDelete() {
        Log.i(TAG, "onDelete: " );
        if (this.mAdapter == null) return;
        this.mAdapter.delSelItem();
        this.mAdapter.setEdit(false);
    }
    public void onShear() {
        Log.i(TAG, "onShear: ");
    }
    /**
     * Only repeats the load notification; refilling the adapter is left to the host's
     * onLoadComplete.
     */
    public void onReLoad() {
        if (this.mAdapter == null) return;
        Log.w(TAG, "onReLoad: 重载列表");
        if (this.EvenCbk != null) this.EvenCbk.onLoadComplete(this);
    }

    /**
     * Holds the fragment weakly, so a pending delayed hide does not keep a destroyed fragment
     * alive; such messages are dropped once it is collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<FrgmCarPath> FrgmObj = null;
        private final static String BundleBufKey = "lxBuf[]";
        private final static int elgHiddenView = 0x03;

        private MyHandler(FrgmCarPath main) {
            this.FrgmObj = new WeakReference<FrgmCarPath>(main);
        }

        //发送消息，可附带字节缓存
        public void lxSendMessage(int _what, int _arg1, int _arg2, Object _pObj, byte[] _lpBuf) {
            Message msg = new Message();
            msg.what = _what;
            msg.arg1 = _arg1;
            msg.arg2 = _arg2;
            msg.obj = _pObj;
            if (_lpBuf != null && _lpBuf.length > 0) {
                Bundle _b = new Bundle();
                _b.putByteArray(BundleBufKey, _lpBuf);
                msg.setData(_b);
            } else {
                msg.setData(new Bundle());
            }
            this.sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FrgmCarPath mainObj = this.FrgmObj.get();
            if (mainObj == null) return;
            if (msg == null) return;

            //判断是否为主线程
            boolean _isMain = (Looper.myLooper() == Looper.getMainLooper());
            Log.d(TAG, "handleMessage: 是否主线程:" + (_isMain ? 1 : 0) + "   msg.what:" + msg.what);
            Bundle _b = msg.getData();
            byte[] _lpBuf = null;
            if (_b != null) _lpBuf = _b.getByteArray(BundleBufKey);

            switch (msg.what) {
                case elgHiddenView:
                    // GONE rather than INVISIBLE, so the hidden frame takes no layout space until
                    // onHiddenChanged(false) sets it visible.
                    mainObj.MainView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
