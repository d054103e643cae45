/*
 * Shows album files in a sectioned grid, with mAFTag choosing the folders to read, the file type,
 * the empty-view text and what a tap opens. onCreateView runs InitGridView, which builds the
 * adapter, fills it through onLoadFileItem and getFolderPaths, lays out the views and reports
 * onLoadComplete to EvenCbk. In edit mode, taps and section buttons change the selection and
 * report onSetBtmViewEnable. onDelete and onShear act on the selected items, then leave edit mode.
 * mAFTag and EvenCbk are read while the view is built, so set them before the fragment creates its
 * view.
 */
package com.ralrira;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.activity.ActivityCarPath;
import com.activity.ActivityLcPlay;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.LgFile;
import com.lgUtil.lgUtil;
import com.torsavik.ActPhoto;
import com.garriDor.lxGridLib.sghGridView;
import com.garriDor.lxGridView.lgGridApt;
import com.garriDor.lxGridView.lgGridItem;
import com.elveNia.lxDialog;
import com.elveNia.lxEmptyView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

/**
 * 本地文件 与 云端资源
 * 图片分类       (SDCARD, 手机)
 */
public class FrgmAlbumPic extends Fragment implements lxDialog.Callback, lgGridApt.SectionBtnCbk, sghGridView.OnHeaderClickListener, AdapterView.OnItemClickListener {
    /**
     * Stays eNil unless the host sets it; with eNil, onLoadFileItem loads nothing and the empty
     * view shows the default text.
     */
    public FrgmMainAlbum.eFTag mAFTag = FrgmMainAlbum.eFTag.eNil;

    public static final int eRequestNull = 0x00;
    /**
     * Request code for the photo viewer; onActivityResult refreshes the adapter only when this
     * code comes back.
     */
    public static final int eRequestCode = 0x0100;

    public AlbumEvenCbk EvenCbk = null;//回调

    private lxEmptyView EmptyView = null; //空视窗
    public sghGridView mGridView = null;

    /**
     * Fraction of screen height used as the margin, e.g. 2000 px tall gives 50 px, split 25 px per
     * side and used as the grid's column spacing.
     */
    public static final float IndSl = 0.025f;//上下左右边距 的 缩放

    private static final String TAG = "FrgmAlbumPic";
    public static final float TVHSl = 0.110f; //顶部 ：提示高度 缩放

    /**
     * Message id passed to the prompt, so that onlxDialogCommit knows a commit means delete.
     */
    private static final int eDialogMsgDel = 101;

    private Activity mAct = null;
    private lxDialog mDialog = lxDialog.getInstance();


    @Override
    public void onCreate(Bundle bd)
    {
        super.onCreate(bd);
        // Cached for the adapter, the pad check, sharing and activity launches; it is null until
        // onCreate has run.
        mAct = getActivity();
    }


    //重新排布 GrdvView 高度
    public void layoutSubviews()
    {
        // Example: 1080 by 2000 px and VPagerH 1500 give margin 50 and vHeight 1450, so the empty
        // view gets 25, 25, 1030, 1450 and the grid gets 25, 0, 1030, 1500.
        DisplayMetrics mt = getResources().getDisplayMetrics();
        float VWidth    = mt.widthPixels*1.0f;
        float BtmMargin = mt.heightPixels*IndSl;
        float vHeight = FrgmMainAlbum.VPagerH - BtmMargin;
        // Cloud pictures take their height from FrgmMainCloud instead of FrgmMainAlbum.
        if (mAFTag == FrgmMainAlbum.eFTag.eClPic)
        {
            vHeight = FrgmMainCloud.VPagerH - BtmMargin;
        }

        lgUtil.setViewFLayout(BtmMargin/2, BtmMargin/2, VWidth-BtmMargin, vHeight, EmptyView);
        lgUtil.setViewFLayout(BtmMargin/2, 0, VWidth-BtmMargin, vHeight + BtmMargin, mGridView);
    }

    private void InitGridView(View v, float VWidth, float VHeight)
    {
        DisplayMetrics mt = getResources().getDisplayMetrics();
        float BtmMargin = mt.heightPixels*IndSl;

        EmptyView = v.findViewById(R.id.FrgmAlbumPicEmptyView);
        int sid = 0;
        // Cloud pictures share the local-picture empty text; any other tag falls back to the
        // generic text.
        switch (mAFTag)
        {
            case eClPic:
            case eLcPic: sid = R.string.HMsg_EmptyImgText; break;
            case eLcPat: sid = R.string.HMsg_EmptyPatText; break;
            case eLcLoc: sid = R.string.HMsg_EmptyLokText; break;
            case eLcRec: sid = R.string.HMsg_EmptyRecText; break;
            default : sid = R.string.HMsg_EmptyText;
        }
        EmptyView.set(R.mipmap.blank_photo_bg, getString(sid));

        // 平板显示 4 列, 其余 3 列
        int nCount = 3;
        if (lgUtil.isPad(this.mAct))
        {
            nCount = 4;
        }

        mGridView = v.findViewById(R.id.FrgmAlbumGridView);
        mGridView.setNumColumns(nCount);
        // Columns are spaced by half the margin, and rows have no gap.
        mGridView.setHorizontalSpacing((int)(BtmMargin/2));
        mGridView.setVerticalSpacing(0);
        //填充适配器
        GridAdp = new lgGridApt(this.mAct, mGridView);
        //加载文件
        onLoadFileItem();
        // Set before setAdapter, so that section-button presses reach onlgGridAptSectionBtnCbk.
        GridAdp.Interface = this;

        mGridView.setAdapter(GridAdp);
        mGridView.setOnHeaderClickListener(this);
        mGridView.setOnItemClickListener(this);

        Log.w(TAG, "InitGridView: [" + mAFTag + "] 加载列表:" + GridAdp.getCount());

        // Runs only after both EmptyView and mGridView are found, because layoutSubviews sizes
        // both.
        layoutSubviews();

        if (EvenCbk != null)
        {
            // Sent after the adapter is attached, so the host can call getItemCount and get the
            // loaded count.
            EvenCbk.onLoadComplete(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,Bundle savedInstanceState)
    {
        View vView = inflater.inflate(R.layout.frgm_album_pic, parent, false);

        DisplayMetrics mt = getResources().getDisplayMetrics();
        float VWidth = mt.widthPixels*1.0f;
        float VHeight= mt.heightPixels*1.0f;

        Log.i(TAG, "onCreateView: " + TVHSl +"  " + VHeight * TVHSl);

        InitGridView(vView, VWidth, VHeight);
        return vView;
    }

    @Override
    public void onAttach(Context cnxt){
        super.onAttach(cnxt);
    }
    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: " + hidden);
    }

    public void onDelete()
    {
        Log.i(TAG, "onDelete: " );
        // Only asks for confirmation; the deletion happens in onlxDialogCommit when eDialogMsgDel
        // is committed.
        mDialog.showPrompt(mAct, this, eDialogMsgDel,
                getString(R.string.lgDPrompt_MakeSureDelFile));
    }

    public void onShear()
    {
        Log.i(TAG, "onShear: " + mAFTag);

        // Does nothing before the view exists or when the list is empty, and edit mode is left
        // unchanged in that case.
        if (GridAdp == null || GridAdp.getCount() < 1) return;

        // For recordings and locked videos, only the first selected item whose file exists is
        // shared; with none, the method returns and stays in edit mode.
        if (mAFTag == FrgmMainAlbum.eFTag.eLcRec || mAFTag == FrgmMainAlbum.eFTag.eLcLoc)
        {
            //仅分享一个
            String path = null;
            for (lgGridItem item : GridAdp.getList())
            {
                if (item != null && item.IsSel && LgFile.IsExists(item.path))
                {
                    path = item.path;
                    break;
                }
            }

            if(path == null) return;
            lgUtil.ShareVideos(this.mAct, path, getString(R.string.AlbumChooserTitle_Share));
        }

        else if (mAFTag == FrgmMainAlbum.eFTag.eLcPic)
        {
            // Pictures share every selected path without an existence check, so the list passed on
            // may be empty.
            ArrayList<String> list = new ArrayList<String>();
            for (lgGridItem item : GridAdp.getList())
            {
                if (item != null && item.IsSel)
                {
                    list.add(item.path);
                }
            }
            lgUtil.ShareImages(this.mAct, list, getString(R.string.AlbumChooserTitle_Share));
        }

        // Runs for any other tag too, so edit mode is left even when nothing was shared.
        if (GridAdp != null)
        {
            GridAdp.setEdit(false);
        }
        if (EvenCbk != null)
        {
            EvenCbk.onSetListEditEnable(true);
        }
    }

    @Override
    public void onlxDialogCancel(int msg)
    {

    }

    @Override
    public void onlxDialogCommit(int msg)
    {
        // Commits for other message ids are ignored and leave the dialog open.
        if (msg == eDialogMsgDel)
        {
            if (GridAdp != null)
            {
                GridAdp.delSelItem();
                GridAdp.setEdit(false);
            }
            if (EvenCbk != null)
            {
                EvenCbk.onSetListEditEnable(true);
            }
            mDialog.close();
        }
    }

    @Override
    public void onlxDialogTimeOut(int msg)
    {

    }

    @Override
    public void onlxDialogDismiss(int msg)
    {

    }

    @Override
    public void onlxDialotChose(int msg, Map.Entry<String, Integer> entry)
    {

    }

    //加载 Grid view
    private lgGridApt GridAdp = null; //GRIDvIEW 适配器

    public void onReLoad(){
        // Does nothing before InitGridView has created the adapter.
        if (GridAdp == null) return;
        onLoadFileItem();
        GridAdp.notifyDataSetChanged();
        Log.w(TAG, "onReLoad: [" + mAFTag + " ]重载列表" + GridAdp.getCount());
        if (EvenCbk != null)
        {
            EvenCbk.onLoadComplete(this);
        }
    }

    private void onLoadFileItem()
    {
        // Each branch lists the entries of its SD and Cu folders; recordings, locked videos and
        // pictures then append the local folder path itself rather than its entries.
        if (this.mAFTag == FrgmMainAlbum.eFTag.eLcRec) //分类：本地 录像
        {
            List<String> alist = this.getFolderPaths(lxIpc.SdRecPath, lxIpc.CuRecPath);
            if (alist != null)
            {
                alist.add(lxIpc.LcRecPath);
                GridAdp.LoadFileItem(alist, lgGridItem.lgFType.REC);
            }
        }
        else if(this.mAFTag == FrgmMainAlbum.eFTag.eLcLoc)
        {
            List<String> tmps = this.getFolderPaths(lxIpc.SdLokPath);
            if (tmps != null)
            {
                tmps.add(lxIpc.LcRecPath);
                GridAdp.LoadFileItem(tmps, lgGridItem.lgFType.REC);
            }
        }
        else if (this.mAFTag == FrgmMainAlbum.eFTag.eLcPic)
        {
            List<String> alist = this.getFolderPaths(lxIpc.SdPicPath, lxIpc.CuPicPath);
            if (alist != null)
            {
                alist.add(lxIpc.LcPicPath);
                GridAdp.LoadFileItem(alist, lgGridItem.lgFType.PIC);
            }
        }
        else if (this.mAFTag == FrgmMainAlbum.eFTag.eLcPat)
        {
            // Car paths add no local folder.
            List<String> alist = this.getFolderPaths(lxIpc.SdCarPath, lxIpc.CuCarPath);
            if (alist != null)
            {
                GridAdp.LoadFileItem(alist, lgGridItem.lgFType.CAR);
            }
        }
    }

    public void setList(lxIpc.lxFList fscls)
    {
        // Assumes the view exists, because GridAdp is null before InitGridView.
        GridAdp.setList(fscls);
    }

    public int getItemCount()
    {
        // Besides counting, it shows the empty view at zero and hides it otherwise, so calling it
        // also refreshes that view.
        int count = 0;
        if (GridAdp != null) count = GridAdp.getCount();

        if (EmptyView != null) EmptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        return count;
    }

    public boolean setAllSel(int ms)
    {
        return( GridAdp != null && GridAdp.setAllSel(ms));
    }

    public boolean hasNotSel()
    {
        return GridAdp != null && GridAdp.hasNotSel();
    }

    public boolean IsContiue()
    {
        // True when no adapter exists or it is not in edit mode.
        return GridAdp == null || !GridAdp.isEdit();
    }

    public boolean setEdit(int ms)
    {
        return (GridAdp != null && GridAdp.setEdit(ms));
    }

    //转换 文件夹列表
    private List<String> getFolderPaths(String ... args)
    {
        // Returns null only when given no folders; otherwise it returns a list that may be empty.
        if (args == null || args.length < 1) return null;

        List<String> alist = new ArrayList<String>();
        for (String itm : args)
        {
            // Missing paths, non-directories and folders whose listing fails are skipped with a
            // log, so one bad folder doesn't stop the others.
            if (!lgGridItem.FileIsExists(itm))
            {
                Log.e(TAG, "件夹路径 异常/不存在："+itm);
                continue;
            }

            File file = new File(itm);
            if (!file.isDirectory())
            {
                Log.e(TAG, "不是文件夹路径："+itm);
                continue;
            }

            String[] array = null;
            array = file.list();
            if (array == null) continue;
            Log.i(TAG, "加载路径: ["+array.length+"] : " + itm);
            // Order follows File.list, which gives no guaranteed order; empty names are dropped
            // and each other entry is joined to its folder by lgUtil.getFolderPath.
            for (String name : array)
            {
                if (name == null || name.equals("")) continue;
                alist.add( lgUtil.getFolderPath(itm, name));
            }
        }
        return alist;
    }
//=========[FrgmAlbumGridView 回调 ] ========================

    //回调 云端查看 删除文件
    @Override
    public boolean onDeleteCloudFile(StringBuffer fsc)
    {
        // Reports success without doing anything.
        return true;
    }

    //转换 ID
    private List<lgGridItem> generateHeaderId(List<lgGridItem> list) {
        // Numbers titles in first-seen order from 1, and each repeat reuses its number, e.g.
        // titles A, B, A give header ids 1, 2, 1.
        Map<String, Integer> sidFintTable = new HashMap<>();
        int headerId = 1;
        ListIterator<lgGridItem> it = list.listIterator();  //判断头
        while (it.hasNext()) {
            lgGridItem item = it.next();
            // 单Section改换需要检测
            String title = item.title;
            if (!sidFintTable.containsKey(title)) {
                item.headerId = headerId;
                sidFintTable.put(title, headerId);
                headerId++;
            } else {
                item.headerId = sidFintTable.get(title);
            }
        }
        return list;
    }

    //////[[lgGridApt.SectionBtnCbk ]]=====================
    @Override
    public void onlgGridAptSectionBtnCbk(lgGridApt apt, lgGridApt.HvHolder hv) {
        // Ignored outside edit mode.
        if (GridAdp != null && GridAdp.isEdit())
        {
            if (hv != null)
            {
                // Selects the whole section (1) unless it is already fully selected, in which case
                // it clears the section (0).
                GridAdp.setSectionSel(hv.Section, !GridAdp.sectionIsAllSel(hv.Section) ? 1:0);
                GridAdp.notifyDataSetChanged();
                // Reports whether anything remains selected, so the host can enable or disable its
                // bottom actions.
                if (EvenCbk != null) EvenCbk.onSetBtmViewEnable(GridAdp.hasSel());
            }
        }
    }
    //sghGridView.OnHeaderClickListener 点击 TITLE
    @Override
    public void onHeaderClick(AdapterView<?> parent, View view, long headerId)
    {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (GridAdp == null) return;

        lgGridApt.VHolder holder = (lgGridApt.VHolder)view.getTag();
        Log.w(TAG, "onItemClick V: " + holder.toString());
        // A null result is treated as an out-of-range position and logged.
        lgGridItem item = (lgGridItem)GridAdp.getItem(position);
        if (item == null)
        {
            Log.e(TAG, "onItemClick: " + position + "越界, " + GridAdp.getCount());
            return;
        }
        if (GridAdp.isEdit())
        {
            // In edit mode a tap only toggles the selection and reports whether any item is still
            // selected.
            item.IsSel = !item.IsSel;
            GridAdp.notifyDataSetChanged();
            boolean hasSel = GridAdp.hasSel();
            if (EvenCbk != null)  EvenCbk.onSetBtmViewEnable(hasSel);
        }
        else
        {
            Bundle bundle = null;
            switch (mAFTag)
            {
                case eClPic:
                case eLcPic: {

                    Intent intent = null;
                    try {
                        // Passes the tapped path and the adapter's full path array; if a put
                        // throws, the bundle keeps the extras added before it.
                        bundle = new Bundle();
                        bundle.putBoolean("eHasBtmBtnKey", true);
                        bundle.putString("eCurSelItem", item.path);
                        bundle.putSerializable("ePathListKey", GridAdp.getPathArray());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    intent = new Intent(mAct, ActPhoto.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (bundle != null) {
                        intent.putExtras(bundle);
                    }
                    // Started for a result, so that onActivityResult refreshes the grid when the
                    // viewer returns.
                    startActivityForResult(intent, eRequestCode);
                    break;
                }

                // Locked videos and recordings open the same player with the item's path.
                case eLcLoc: {
                    bundle = new Bundle();
                    bundle.putString("eVideoPathKey", item.path);
                    lgUtil.GotoActivity(mAct, ActivityLcPlay.class, bundle);
                    break;
                }
                case eLcRec: {
                    bundle = new Bundle();
                    bundle.putString("eVideoPathKey", item.path);
                    lgUtil.GotoActivity(mAct, ActivityLcPlay.class, bundle);
                    break;
                }
                case eLcPat: {
                    bundle = new Bundle();
                    // Clears the manager's mIpc before opening; the download keys get empty or
                    // zero values, and only eSavePathKey carries the item's file.
                    lxManager.getInstance().mIpc = null;
                    bundle.putString("eDlPathKey", "");//文件路径
                    bundle.putInt("eDlFidKey", 0);
                    bundle.putLong("eDlOfsetKey", 0);
                    bundle.putString("eSavePathKey", item.path);

                    lgUtil.GotoActivity(mAct, ActivityCarPath.class, bundle);
                    break;
                }
            }
        }
    }
    //Activity.startActivityForResult
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes only log, e.g. 0x100 for this code.
        if (requestCode == eRequestCode && GridAdp != null)
        {
            GridAdp.Updata();
        }

        Log.w(TAG, String.format(Locale.ENGLISH, "图片浏览 返回: 0x%x", requestCode));
    }
}
