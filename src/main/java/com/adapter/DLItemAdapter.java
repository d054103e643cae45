/*
 * Backs a ListView of file entries that can be downloaded, deleted, locked or shown as track rows,
 * and keeps each entry's selection and download state. Every method that reads or changes the
 * entries locks on mItemList, so worker threads and the UI can share it. The cloud delete reply is
 * posted to a Handler bound to the constructing thread before any rows are removed. getView sizes
 * a new or recycled row through ViewHolde.setFrame and then binds it with setView, which picks the
 * panel by item type and the button icons by download and lock state. Button taps come back
 * through lxHTextBtnOnClick, which forwards the row position and button kind to Callback.
 */
package com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.ixviVan.lxIpc.lxFItem;
import com.lgUtil.HttpRequest;
import com.lgUtil.LgFile;
import com.lgUtil.lgUtil;
import com.garriDor.lxGridView.NativeImageLoader;
import com.elveNia.lgRoundedImgView;
import com.elveNia.lxHTextBtn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter also acts as a small download queue: setSelDlState marks entries Wait, getDlWait and
 * getDlIng find the next or current one, and stopDlIng and resetDlState return entries to Null.
 */
public class DLItemAdapter  extends BaseAdapter implements lxHTextBtn.OnClick {
    private final String TAG = "DLItemAdapter";

    /**
     * Used to inflate rows, read colors and strings, and show the failure toast.
     */
    private Context Ctx = null;
    private LayoutInflater inflater;
    /**
     * Handed to each ViewHolde so an asynchronously loaded thumbnail can find its ImageView by its
     * path tag.
     */
    private ListView mListView=null;
    /**
     * This list is also the lock object. It is never replaced, only cleared and refilled, so every
     * synchronized block guards the same instance.
     */
    private final List<lxFItem> mItemList = new ArrayList<>();
    /**
     * When true, rows show selection marks instead of the action buttons; see ViewHolde.setView.
     */
    private boolean isEdit=false;

    /**
     * Receives left and right button taps; while it is null, taps are ignored.
     */
    public Callback Interface = null;
    
    /**
     * Returns the live backing list, not a copy; callers that change it should lock on it as this
     * class does.
     */
    public List<lxFItem> getList(){
        return mItemList;
    }
    
    public boolean isEdit(){
        return isEdit;
    }
    
    /**
     * Maps an int mode to edit state: 0 turns edit off, 1 turns it on, and any other value flips
     * it. Each path ends in setEdit(boolean), so the selection is cleared and the list redrawn.
     */
    public boolean setEdit(int set){

        if(set==0||set==1)
            setEdit(set==1);
        else
            turnEdit();
        
        return isEdit;
    }

    /**
     * Setting the mode, even to its current value, clears every selection, so rows chosen in one
     * session do not carry into the next.
     */
    public void setEdit(boolean set){
        isEdit=set;
        
        setSelAll(false);
        
        notifyDataSetChanged();
    }
    
    /**
     * Flips the flag, then writes it again through setEdit so the selection reset and the redraw
     * still happen.
     */
    public boolean turnEdit(){
        
        isEdit=!isEdit;
        setEdit(isEdit);
        
        return isEdit;
    }

    /**
     * Queues the selected entries. Only entries in Null move to Wait; entries already waiting,
     * downloading or done are left alone. This method does not redraw the list.
     */
    public boolean setSelDlState(){
        synchronized (mItemList) {
            for (lxIpc.lxFItem fi : mItemList) {
                if (null == fi)
                    continue;
                
                if (!fi.IsSel)
                    continue;

                if (fi.getDlSate() != lxIpc.lxFItem.DlSt.Null)
                    continue;

                fi.setDlSate(lxIpc.lxFItem.DlSt.Wait);
            }
        }
        
        return false;
    }

    /**
     * True as soon as one non-null entry is selected; an empty list or a list of only null entries
     * gives false.
     */
    public boolean hasSel(){
        synchronized (mItemList){
            for (lxIpc.lxFItem fi : mItemList) {
                if (null == fi)
                    continue;
                
                if (!fi.IsSel)
                    continue;
                
                return true;
            }
        }
        
        return false;
    }

    /**
     * Mirror of hasSel: true if any non-null entry is unselected. setAllSel(3) uses this to choose
     * between selecting all and clearing all.
     */
    public boolean hasNotSel(){
        synchronized (mItemList){
            for (lxIpc.lxFItem fi : mItemList) {
                if (null == fi)
                    continue;
                
                if (fi.IsSel)
                    continue;
                
                return true;
            }
        }
        return false;
    }
    
    /**
     * Does not redraw; setEdit calls notifyDataSetChanged after it.
     */
    public void setSelAll(boolean set){
        synchronized (mItemList){
            for (lxIpc.lxFItem fi : mItemList) {
                if (null == fi)
                    continue;

                fi.IsSel = set;
            }
        }
    }

    /**
     * Removes the selected entries through the iterator so the list can shrink during the walk,
     * calling fi.delItem() before each removal. Nothing is sent to a device or the cloud.
     */
    public void delSelItem(){
        synchronized (mItemList) {
            Iterator<lxIpc.lxFItem> ite = mItemList.iterator();

            while (ite.hasNext()) {
                lxIpc.lxFItem fi = ite.next();
                if (null == fi)
                    continue;

                if (!fi.IsSel)
                    continue;

                fi.delItem();
                ite.remove();
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * For cloud files, rows are removed only after the HTTP callback, on the list view's thread,
     * and only when the cloud reports the files deleted. If delFileAtHtml returns -1 (no ipc or
     * empty did), that callback never runs and nothing is removed.
     */
    public void delSelItem(lxIpc ipc,int fType,boolean isCloud){
        if(isCloud) {
            // Snapshot of the rows selected now, kept for the callback in case their IsSel flags
            // are cleared before the reply comes, for example by leaving edit mode.
            List<lxIpc.lxFItem> DelList = new ArrayList<>();
            DelList.clear();
            
            synchronized (mItemList) {
                for (lxIpc.lxFItem fi : mItemList) {
                    if (fi.IsSel) {
                        DelList.add(fi);
                    }
                }
            }

            delFileAtHtml(ipc, new HttpRequest.RequestCbk() {
                @Override
                public void onHttpRequestCbk(Object Obj, String Data) {
                    // The reply text is parsed into a result code. Any code other than 0 shows a
                    // failure toast and keeps every row.
                    final lxIpc.Cloud.HttpRet ret = new lxIpc.Cloud.HttpRet().init(Data);

                    // The callback may arrive off the thread that owns the list view, so the rows
                    // are removed and redrawn on the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ret.retCode != 0) {
                                lgUtil.lgShowMsg(Ctx, Ctx.getString(R.string.ShowMsg_Fail));
                                return;
                            }
                            synchronized (mItemList) {
                                // The list for fType is looked up at callback time so each removed
                                // entry is also dropped from it. With no ipc, only the adapter
                                // rows are removed.
                                lxIpc.lxFList fl = (null == ipc) ? null : ipc.getlxFList(fType);
                                Iterator<lxIpc.lxFItem> ite = mItemList.iterator();
                                while (ite.hasNext()) {
                                    lxIpc.lxFItem fi = ite.next();

                                    if (fi == null)
                                        continue;

                                    // A row is removed if it is selected now or was selected when
                                    // the request was sent.
                                    if (!(fi.IsSel || DelList.contains(fi))) {
                                        continue;
                                    }

                                    if (fl != null)
                                        fl.delItem(fi);

                                    fi.delItem();
                                    ite.remove();
                                }

                                DelList.clear();
                            }

                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }
        else {
            // The device delete is sent first because the loop below removes the selected rows,
            // after which no paths would be left to send.
            delSelItemAtSdCar(ipc);

            lxIpc.lxFList fl = (null == ipc) ? null : ipc.getlxFList(fType);
            synchronized (mItemList) {// 加锁

                Iterator<lxIpc.lxFItem> ite = mItemList.iterator();
                while (ite.hasNext()) {
                    lxIpc.lxFItem fi = ite.next();
                    if (null == fi)
                        continue;

                    if (!fi.IsSel)
                        continue;

                    if (fl != null)
                        fl.delItem(fi);

                    fi.delItem();
                    ite.remove();
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the adapter; the cloud delete callback posts its row removal here. A message with what 10
     * only redraws the list.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            if (msg.what == 10) {
                notifyDataSetChanged();
            }
        }
    };
    
    /**
     * Locking moves each selected entry's match from list 1 to list 2 with its lock flag set;
     * unlocking moves it from list 2 back to list 1 with the flag cleared. Either way, every
     * selected row leaves this adapter with its selection cleared. With no ipc, only the adapter
     * rows are removed.
     */
    public void setLockFile(lxIpc ipc,boolean lockFile){

        lxIpc.lxFList flAll = (null == ipc) ? null : ipc.getlxFList(1);
        lxIpc.lxFList flEvent = (null == ipc) ? null : ipc.getlxFList(2);

        // Runs before the loop because the loop clears IsSel and removes the rows, which would
        // leave no paths to send.
        setLockSelItemAtSdCar(ipc, lockFile);

        synchronized (mItemList){// 加锁

            Iterator<lxFItem> ite=mItemList.iterator();
            while (ite.hasNext()){
                lxFItem fi=ite.next();
                if(null==fi)
                    continue;

                if(!fi.IsSel)
                    continue;

                fi.IsSel=false;
                if(lockFile){
                    // The move uses the entry found in the source list. If no match is found, both
                    // lists stay unchanged, but the row is still removed below.
                    lxIpc.lxFItem findFi = (null == flAll) ? null : flAll.getItem(fi);
                    if (findFi != null &&flEvent != null) {
                        findFi.setLock(true);
                        flEvent.add(findFi);
                    }
                    if (findFi != null) {
                        flAll.delItem(fi);
                    }
                }
                else {

                    lxIpc.lxFItem findFi = (null == flEvent) ? null : flEvent.getItem(fi);
                    if (findFi != null && flAll != null) {
                        findFi.setLock(false);
                        flAll.add(findFi);
                    }
                    if (findFi != null) {
                        flEvent.delItem(fi);
                    }
                }

                if (flAll != null)
                    Log.d(TAG, "setLockFile: " + lockFile + " " + flAll.mList.size() + "  " + flEvent.mList.size() + "  " + fi.toString());
                
                ite.remove();
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Collects the download paths of the selected entries and sends them in one SdFileLock call
     * while holding the list lock. It does nothing when there is no ipc or its did is empty.
     */
    public void setLockSelItemAtSdCar(lxIpc ipc, boolean lock){
        if (ipc == null || TextUtils.isEmpty(ipc.getDid()))
            return;

        synchronized (mItemList){
            List<String> PathList = new ArrayList<>();
            for (lxFItem fi : mItemList) {
                if (null == fi)
                    continue;

                if (!fi.IsSel)
                    continue;

                PathList.add(fi.getDlPath());
            }

            ipc.SdFileLock(lock,PathList);
        }
    }
    
    /**
     * Same path collection as setLockSelItemAtSdCar, but sent with SdFileDel. It only talks to the
     * device and leaves the rows in place.
     */
    public void delSelItemAtSdCar(lxIpc ipc){
        if(ipc==null|| TextUtils.isEmpty(ipc.getDid()))
            return;

        synchronized (mItemList){
            List<String> PathList = new ArrayList<>();
            for (lxFItem fi : mItemList) {
                if (null == fi)
                    continue;

                if (!fi.IsSel)
                    continue;
                
                PathList.add(fi.getDlPath());
            }
            
            ipc.SdFileDel(PathList);
        }
    }

    /**
     * Joins the fids of the selected entries with commas (fids 3, 7 and 9 give "3,7,9") and passes
     * the string with the callback to the cloud call. Returns -1 without calling when there is no
     * ipc or its did is empty; otherwise returns the cloud call's own result.
     */
    public int delFileAtHtml(lxIpc ipc, HttpRequest.RequestCbk acb) {
        if (ipc == null || TextUtils.isEmpty(ipc.getDid()))
            return -1;

        int iCt = 0;
        StringBuffer sb = new StringBuffer("");
        synchronized (mItemList) {
            for (lxIpc.lxFItem fi : mItemList) {
                if (null == fi)
                    continue;

                if (!fi.IsSel)
                    continue;

                // iCt counts the ids appended so far, so only the first id is written without a
                // leading comma.
                sb.append((iCt++) == 0 ? "" : ",");
                sb.append(fi.getFid());
            }
        }

        return lxIpc.Cloud.delFileAtHtml(ipc, sb.toString(), acb);
    }

    /**
     * Download paths of all entries in list order, skipping null entries and null or empty paths.
     */
    public String[] getPathArray(){
        List<String> lst=new ArrayList<>();
        synchronized (mItemList){// 加锁
            for (lxFItem fi : mItemList) {
                String ph = (null == fi) ? null : fi.getDlPath();

                if (TextUtils.isEmpty(ph))
                    continue;

                lst.add(ph);
            }
        }
        
        return lst.toArray(new String[0]);
    }
    
    /**
     * Local save paths, taken only from entries in state Ed; every other entry yields null and is
     * skipped.
     */
    public String[] getDledPathArray(){
        List<String> lst=new ArrayList<>();
        synchronized (mItemList){// 加锁
            for (lxFItem fi : mItemList) {
                String ph = (null == fi||fi.getDlSate() != lxIpc.lxFItem.DlSt.Ed) ? null : fi.getSavePath();

                if (TextUtils.isEmpty(ph))
                    continue;

                lst.add(ph);
            }
        }
        
        return lst.toArray(new String[0]);
    }

    
    
    /**
     * Replaces the contents with the given list and sorts by fName in reverse order, so names a,
     * c, b end up as c, b, a. This does not redraw; callers must call notifyDataSetChanged.
     */
    public void setList(List<lxFItem> list){
        synchronized (mItemList) {
            mItemList.clear();
            mItemList.addAll(list);

            Collections.sort(mItemList, new Comparator<lxFItem>() {
                @Override
                public int compare(lxFItem lxF1, lxFItem lxF2) {
                    return lxF2.fName.compareTo(lxF1.fName);
                }
            });
        }
    }
    
    /**
     * Empties the list without redrawing.
     */
    public void clean(){
        synchronized (mItemList) {
            mItemList.clear();
        }
    }
    
    /**
     * Null entries are ignored. New entries go to the end and are not placed in the order setList
     * applies.
     */
    public void add(lxFItem fi){
        synchronized (mItemList) {
            if (null == fi)
                return;
            mItemList.add(fi);
        }
    }
    
    /**
     * set 0 clears every entry and 1 selects every entry. set 3 selects all if any entry is
     * unselected and otherwise clears all; any other value inverts each entry. Returns whether any
     * entry ends selected. Example with set 3 on three entries, one unselected: hasNotSel gives
     * true, all three become selected and true is returned; a second call clears all three and
     * returns false.
     */
    public boolean setAllSel(int set){
        boolean ret = false;

        ret = hasNotSel();
        synchronized (mItemList) {
            if (set == 3) {
                for (lxFItem fi : mItemList) {
                    if (null == fi)
                        continue;

                    fi.IsSel = ret;
                    if (fi.IsSel)
                        ret = true;
                }
            } else {
                ret = false;
                for (lxFItem fi : mItemList) {
                    if (null == fi)
                        continue;

                    if (set == 0 || set == 1)
                        fi.IsSel = (set == 1);
                    else
                        fi.IsSel = !fi.IsSel;

                    if (fi.IsSel)
                        ret = true;
                }
            }
        }
        notifyDataSetChanged();
        return  ret;
    }
    
    /**
     * Matches by reference, not equals, so a different object that describes the same file gives
     * -1.
     */
    public int getIndex(lxFItem fi){
        synchronized (mItemList) {
            
            for (int i = 0; i < mItemList.size(); i++) {
                lxFItem fi2 = mItemList.get(i);
                if (null == fi2)
                    continue;
                
                if (fi == fi2)
                    return i;
            }
        }
        
        return -1;
    }
    
    /**
     * First entry in list order whose download fid equals fid, or null if there is none.
     */
    public lxFItem getDlAtFid(int fid){
        synchronized (mItemList) {
            
            for (int i = 0; i < mItemList.size(); i++) {
                lxFItem fi2 = mItemList.get(i);
                if (null == fi2)
                    continue;
                
                if (fi2.getDownloadFid()==fid)
                    return fi2;
            }
        }
        
        return null;
    }
    
    /**
     * Same lookup as getDlAtFid: the first entry whose download fid equals fid.
     */
    public lxFItem getDlAtDlInFo(int fid){
        synchronized (mItemList) {
            
            for (int i = 0; i < mItemList.size(); i++) {
                lxFItem fi2 = mItemList.get(i);
                if (null == fi2)
                    continue;
                
                if (fi2.getDownloadFid()==fid)
                    return fi2;
            }
        }
        
        return null;
    }

    /**
     * Returns the first Wait entry in list order, so queued downloads are taken from top to
     * bottom.
     */
    public lxFItem getDlWait(){
        synchronized (mItemList) {

            for (int i = 0; i < mItemList.size(); i++) {
                lxFItem fi2 = mItemList.get(i);
                if (null == fi2)
                    continue;

                if (fi2.getDlSate()== lxIpc.lxFItem.DlSt.Wait)
                    return fi2;
            }
        }

        return null;
    }

    /**
     * Sets every entry to Null without redrawing.
     */
    public void resetDlState(){
        synchronized (mItemList) {

            for (int i = 0; i < mItemList.size(); i++) {
                lxFItem fi2 = mItemList.get(i);
                if (null == fi2)
                    continue;

                if (fi2.getDlSate()!= lxIpc.lxFItem.DlSt.Null)
                    fi2.setDlSate(lxIpc.lxFItem.DlSt.Null);
            }
        }
    }
    
    /**
     * First entry in state Ing, or null when nothing is downloading.
     */
    public lxFItem getDlIng(){
        synchronized (mItemList) {
            
            for (int i = 0; i < mItemList.size(); i++) {
                lxFItem fi2 = mItemList.get(i);
                if (null == fi2)
                    continue;
                
                if (fi2.getDlSate()== lxIpc.lxFItem.DlSt.Ing)
                    return fi2;
            }
        }
        
        return null;
    }

    /**
     * Moves every Ing entry back to Null. The list is redrawn only when at least one entry
     * changed, and the return value says whether any did.
     */
    public boolean stopDlIng(){
        boolean ret=false;
        synchronized (mItemList) {

            for (int i = 0; i < mItemList.size(); i++) {
                lxFItem fi2 = mItemList.get(i);
                if (null == fi2)
                    continue;

                if (fi2.getDlSate()!= lxIpc.lxFItem.DlSt.Ing)
                    continue;

                fi2.setDlSate(lxIpc.lxFItem.DlSt.Null);
                ret=true;
            }
        }

        if(ret)
            notifyDataSetChanged();
        return ret;
    }

    /**
     * The list view is kept for thumbnail lookups. The Handler field is also created during this
     * constructor, on the calling thread.
     */
    public DLItemAdapter(Context ctx,ListView lv) {
        this.Ctx = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.mListView=lv;
    }
    
    @Override
    public int getCount() {
        return mItemList.size();
    }
    
    @Override
    public Object getItem(int pos) {
        return (pos >= 0 && pos < mItemList.size()) ? mItemList.get(pos) : null;
    }

    /**
     * The row position doubles as the id, so ids change when rows are removed or the list is
     * re-sorted.
     */
    @Override
    public long getItemId(int pos) {
        return pos;
    }
    
    /**
     * A row is sized from the parent width: min(30% of width, 360) px high. For example, width
     * 1080 gives 324 and width 1440 is capped at 360. A recycled view is sized again for the item
     * it now shows, so type 2 gets the halved height and types 0 and 1 the full one.
     */
    @Override
    public View getView(int pos, View v, ViewGroup vg /*parent*/) {
        
        // fi is null for an out-of-range position; the setView call below is skipped in that case.
        lxIpc.lxFItem fi = (pos >= 0 && pos < mItemList.size()) ? mItemList.get(pos) : null;
        
        ViewHolde vHolde = null;
        if (v == null) {
            
            // Inflated without attaching to a parent. The holder is stored in the view's tag so a
            // recycled view skips the findViewById work.
            v = inflater.inflate(R.layout.dlitem_adapter, null);
            
            vHolde = new ViewHolde();
            v.setTag(vHolde);

            vHolde.findView(Ctx, mListView, v);

            // The adapter handles taps on both buttons and turns them into Callback calls.
            vHolde.LBtn.Interface=this;
            vHolde.RBtn.Interface=this;
        }
        else {
            vHolde = (ViewHolde) v.getTag();
        }
        // a new row and a recycled one alike are sized for the item they now show
        float Iw = vg.getWidth();
        float dIw = Math.min(Iw * 0.3f, 360.0f);
        vHolde.setFrame(Ctx, Iw, dIw, v, fi);
        
        // 给View添加一个格外的标识
        vHolde.setBtnTag(pos);

        // setView runs after setFrame so that VSize, the thumbnail size handed to the loader,
        // already matches this row.
        if (pos >= 0 && pos < mItemList.size())
            vHolde.setView(Ctx, this, mItemList.get(pos));

        return v;
    }
    
    /**
     * Rebinds any visible row whose holder currently shows fi, matched by reference. Rows that are
     * off screen get the new content the next time getView binds them.
     */
    public void updataRlvItem(lxIpc.lxFItem fi,ListView lv) {
        int count = lv.getChildCount();
        int fIndx = lv.getFirstVisiblePosition();
        int eIndx = lv.getLastVisiblePosition();

        for (int i=0; i<count; i++) {
            View vi = lv.getChildAt(i);
            if(null==vi)
                continue;
            
            Object Obj=vi.getTag();
            if(null==Obj||!(Obj instanceof ViewHolde))
                continue;

            ViewHolde tHolde=(ViewHolde)Obj;
            if(tHolde.mItem!=fi){
                continue;
            }

            tHolde.setView(Ctx,this,fi);
            
        }
    }

    /**
     * Rebinds the row at list position post only if it is on screen. The child index is post minus
     * the first visible position: first visible 5 and post 7 give child 2.
     */
    public void updataLvItem(int post,ListView lv) {
        int fIndx = lv.getFirstVisiblePosition();
        int eIndx = lv.getLastVisiblePosition();

        if (post < fIndx || post > eIndx)
            return;
        
        View vi = lv.getChildAt(post - fIndx);
        if(null==vi)
            return;
        
        Object Obj=vi.getTag();
        if(null==Obj||!(Obj instanceof ViewHolde))
            return;
        ViewHolde tHolde=(ViewHolde)Obj;
        tHolde.setView(Ctx, this,(lxFItem) getItem(post));
    }

    /**
     * Identifies which row button was tapped; this adapter itself only reports LBtn and RBtn.
     */
    public enum BtnTy{
        Null,
        LBtn,
        RBtn,
        
    }
    public interface Callback{
        void onDLItemAdapterClick(DLItemAdapter adpt, int indx, BtnTy ty);
    }
    
    /**
     * The row position comes from the button tag set in getView. A tag that is not an Integer
     * fails the cast, and the tap is dropped with a log line.
     */
    @Override
    public void lxHTextBtnOnClick(lxHTextBtn btn) {

        int pos=0;
        try {
            pos=(int)btn.getTag();
        }catch (Exception e){
            Log.e(TAG, "Error: v.getTag()");
            return;
        }

        // The list may have shrunk since the row was bound, so out-of-range positions are rejected
        // before the callback.
        if (pos < 0 || pos >= mItemList.size()) {
            Log.e(TAG, "onClick: " + pos);
            return;
        }
        
        switch (btn.getId()){
            case R.id.DLItemDlLBtn:{
                if (null != Interface)
                    Interface.onDLItemAdapterClick(this,pos,BtnTy.LBtn);
            }break;
            case R.id.DLItemDlRBtn:{
                if (null != Interface)
                    Interface.onDLItemAdapterClick(this,pos,BtnTy.RBtn);
            }break;
        }
    }
    
    /**
     * Holds one row's child views plus the sizes computed for it. One instance lives in each
     * inflated row's tag and is rebound whenever that row is recycled.
     */
    static class ViewHolde {
        private static final String TAG = "ViewHolde";
        /**
         * The entry this row currently shows, set by setView; updataRlvItem compares against it by
         * reference.
         */
        public lxIpc.lxFItem mItem=null;
        private ListView mListView=null;
        /**
         * Square thumbnail size, set by setFrame to the row height on both sides and passed to the
         * image loader.
         */
        private Point VSize=new Point(0,0);

        private lgRoundedImgView ThImg=null;
        private ImageView TyImg = null;
        private ImageView DlSelImg=null;
        private FrameLayout DlView=null;
        private TextView   Title = null;
        private TextView   SizeText = null;
        private TextView   DlStText = null;
        private ProgressBar Progress=null;
        private FrameLayout BtnView=null;
        private View HLine =null;
        private View VLine =null;
        private lxHTextBtn LBtn=null;
        private lxHTextBtn RBtn=null;

        /**
         * DlStTextH keeps the state label height so setVType can round the label into a pill with
         * a radius of half that height. Rw is the corner radius, 5% of the row height.
         */
        private float DlTh=0;
        private float Rw=0;
        private float DlStTextH=0;
        private int  SizeClr=0;
        private int  DlWaitClr=0;
        private int  DlIngClr=0;
        
        private Context Ctx=null;

        private FrameLayout CPView=null;//CarPath
        private ImageView RImg=null;
        private ImageView TImg=null;
        private ImageView BImg=null;
    
        private TextView  TText=null;
        private TextView  BText=null;
        private ImageView CPVSelImg=null;
    
        /**
         * Looks up every child view once and gives both buttons their default delete and download
         * look. Both panels start hidden until setVType picks one by item type.
         */
        public void findView(Context ctx, ListView lv, View v){
            Ctx=ctx;
            mListView=lv;
            
            ThImg=v.findViewById(R.id.DLItemAptThImg);
            TyImg=v.findViewById(R.id.DLItemAptTyImg);
            DlSelImg=v.findViewById(R.id.DLItemDlSelImg);
            DlView=v.findViewById(R.id.DLItemDlView);
    
            Title = v.findViewById(R.id.DLItemDlTitle);
            SizeText = v.findViewById(R.id.DLItemDlSizeText);
            DlStText = v.findViewById(R.id.DLItemDlStateText);
            Progress = v.findViewById(R.id.DLItemDlProgressBar);
            BtnView = v.findViewById(R.id.DLItemDlBtnView);
            HLine = v.findViewById(R.id.DLItemDlHLine);
            VLine = v.findViewById(R.id.DLItemDlVLine);
            LBtn = v.findViewById(R.id.DLItemDlLBtn);
            RBtn = v.findViewById(R.id.DLItemDlRBtn);
    
            CPVSelImg=v.findViewById(R.id.DLItemCarPathSelImg);
            CPView=v.findViewById(R.id.DLItemCarPathView);
            RImg=v.findViewById(R.id.DLItemCarPathRImg);
            TImg=v.findViewById(R.id.DLItemCarPathTImg);
            BImg=v.findViewById(R.id.DLItemCarPathBImg);
            TText=v.findViewById(R.id.DLItemCarPathTText);
            BText=v.findViewById(R.id.DLItemCarPathBText);
            
            SizeClr= lgUtil.getColor(Ctx,R.color.TextColorSel);
            DlWaitClr= lgUtil.getColor(Ctx,R.color.TextColor64);
            DlIngClr= lgUtil.getColor(Ctx,R.color.TextColor6B);
            int SelColor= lgUtil.getColor(Ctx,R.color.TextColor3);
            int UnSelColor= lgUtil.getColor(Ctx,R.color.TextColorSel);
            LBtn.Set(R.mipmap.file_delete,R.mipmap.file_delete_pssed,Ctx.getString(R.string.DLItemApt_Del),SelColor,UnSelColor);
            RBtn.Set(R.mipmap.file_download,R.mipmap.file_download_pressed,Ctx.getString(R.string.DLItemApt_Dl),SelColor,UnSelColor);

            LBtn.setTextScl(0.8f);
            RBtn.setTextScl(0.8f);
    
            DlView.setVisibility(View.GONE);
            CPView.setVisibility(View.GONE);
        }
        
        /**
         * Types 0 and 1 show the download panel, with the type badge only on type 1; type 2 shows
         * the track panel; any other type hides both panels.
         */
        public void setVType(lxIpc.lxFItem fi){
            if(null==fi)
                return;
    
            int type = fi.getType();
            DlView.setVisibility((type == 0
                    ||type == 1) ? View.VISIBLE : View.GONE);
            CPView.setVisibility((type==2) ?View.VISIBLE:View.GONE);
            TyImg.setVisibility((type==1)?View.VISIBLE:View.GONE);
            int SelColor= lgUtil.getColor(Ctx,R.color.TextColor3);
            int UnSelColor= lgUtil.getColor(Ctx,R.color.TextColorSel);
            switch (type){
                case 1:
                case 0: {
                    // The thumbnail view is tagged with its path so the async callback can find it
                    // with findViewWithTag. If the row has since been rebound to another path, no
                    // view matches and the late bitmap is dropped.
                    ThImg.setTag(fi.getSavePath());
                    Bitmap thBitmap = NativeImageLoader.getInstance().loadNativeImage(fi.getSavePath(), VSize, new NativeImageLoader.NativeImageCallBack() {
                        @Override
                        public void onImageLoader(Bitmap bitmap, String path) {
                            ImageView iv = (null == mListView) ? null : (ImageView) mListView.findViewWithTag(path);
                            if (null == bitmap || null == iv)
                                return;

                            iv.setImageBitmap(bitmap);
                        }
                    });

                    // A bitmap the loader already has is shown right away; otherwise the default
                    // icon stays until the callback fills it in.
                    if (null != thBitmap)
                        ThImg.setImageBitmap(thBitmap);
                    else
                        ThImg.setImageResource(R.mipmap.file_video_def);
                    
                    // Percent downloaded: 512 received of 2048 gives 25. A zero size or a negative
                    // count leaves 0, which also avoids dividing by zero.
                    int Pg=0;
                    if(fi.RecvLen>=0
                    &&0!=fi.fSize) {
                        Pg=(int) (fi.RecvLen * 100 / fi.fSize);
                    }
                    
                    Log.d(TAG, "setVType: "+fi.RecvLen+"/"+fi.fSize+" "+Pg);
                    
                    Progress.setProgress(Pg);

                    // The save file on disk decides completion. An existing file marks the entry
                    // Ed, and an Ed entry whose file is gone returns to Null so it can be
                    // downloaded again; binding a row can therefore change the item's state.
                    if (LgFile.IsExists(fi.getSavePath()))
                        fi.setDlSate(lxIpc.lxFItem.DlSt.Ed);
                    else if (fi.getDlSate() == lxIpc.lxFItem.DlSt.Ed)
                        fi.setDlSate(lxIpc.lxFItem.DlSt.Null);

                    Progress.setVisibility((fi.getDlSate()== lxIpc.lxFItem.DlSt.Ing)? View.VISIBLE:View.GONE);

                    Title.setText(fi.fName);
                    SizeText.setText(lgUtil.getSizeStr(fi.fSize));
                    DlStText.setText(fi.dlSteStr(Ctx));
                    DlStText.setVisibility(fi.getDlSate()!= lxIpc.lxFItem.DlSt.Ed ? View.VISIBLE : View.GONE);

                    // Only type 1 entries that are not from the cloud get a lock or unlock button,
                    // chosen by the current lock flag; all others get delete. The button is set on
                    // every bind because rows are recycled.
                    if(type!=0 &&!fi.isCloud()){
                        if(fi.isLock()){//FileLock:
                            LBtn.Set(R.mipmap.file_open, R.mipmap.file_open_pressed, Ctx.getString(R.string.ActDL_UnLock), SelColor, UnSelColor);
                        }else {
                            LBtn.Set(R.mipmap.file_shut, R.mipmap.file_shut_pressed, Ctx.getString(R.string.ActDL_Lock), SelColor, UnSelColor);
                        }
                    }
                    else {
                        LBtn.Set(R.mipmap.file_delete, R.mipmap.file_delete_pssed,Ctx.getString(R.string.DLItemApt_Del), SelColor, UnSelColor);
                    }
                    // The right button follows the download state: download for Null, cancel for
                    // Wait and Ing, and a fixed done icon for Ed. The state label's border and
                    // text color follow the same state, and a literal fallback label is used when
                    // Ctx is null.
                    switch (fi.getDlSate()) {
                        case Null: {
                            String Str = (null == Ctx) ? "下载" : Ctx.getString(R.string.DLItemApt_Dl);
                            RBtn.Set(R.mipmap.file_download, R.mipmap.file_download_pressed, Str, SelColor, UnSelColor);
                            lgUtil.setRadius(0, 2, DlWaitClr, DlStTextH / 2, DlStText);
                            DlStText.setTextColor(DlWaitClr);
                        }
                        break;
                        case Wait:
                        case Ing: {
                            String Str = (null == Ctx) ? "取消" : Ctx.getString(R.string.DLItemApt_Cancel);
                            RBtn.Set(R.mipmap.file_cancel, R.mipmap.file_cancel_pressed, Str, SelColor, UnSelColor);
                            lgUtil.setRadius(0, 2, DlIngClr, DlStTextH / 2, DlStText);
                            DlStText.setTextColor(DlIngClr);
                        }
                        break;
                        case Ed: {
                            String Str = (null == Ctx) ? "已下载" : Ctx.getString(R.string.DLItemApt_DlEd);
                            RBtn.Set(R.mipmap.file_has, R.mipmap.file_has, Str, SelColor, SelColor);
                        }
                        break;
                    }
                }
                break;
                case 2:{
                    ThImg.setImageResource(R.mipmap.file_orbit_img);
                    TText.setText(fi.fName);
                }
                break;
            }
        }
        
        public void setBtnTag(Object Tag) {
            LBtn.setTag(Tag);
            RBtn.setTag(Tag);
        }
        
        /**
         * Lays out a row lw wide and lh high; a null context or view, or a zero or negative size,
         * leaves the layout untouched. Type 2 rows use half the height. Worked for lw 1080 and lh
         * 324: ph 108, pw 86.4, Rw 16.2, dpw 756, dph 97.2, eh 58.32 and bh 118.8, so the title,
         * info row and button row stack to exactly 324.
         */
        public void setFrame(Context ctx, float lw, float lh, View v, lxIpc.lxFItem fi) {
            if(null==ctx||null==v)
                return;
            if(lw<=0||lh<=0)
                return;

            if(fi.getType()==2)
                lh=lh/2;
    
            float pw = 0, ph = 0;
    
            float dpw = 0, dph = 0;
    
            ph = lh / 3;
            pw = ph * 0.8f;
            Rw = lh * 5 / 100;
    
            // The thumbnail is an lh-by-lh square at the left, and the right panel takes the
            // remaining width.
            dpw = lw - lh;

            VSize.set((int)lh,(int)lh);

            //v 背景
            lgUtil.setViewALLayout(0, 0, lw, lh, v);
            lgUtil.setRadius(Color.WHITE,0, 0,Rw, v);
            //ThImg 左封皮
            lgUtil.setViewFLayout(0, 0, lh, lh, ThImg);
            ThImg.setCornerRadiiPx(Rw,0,Rw,0);
            //TyImg 左封皮
            lgUtil.setViewFLayout((lh-ph)/2, (lh-ph)/2, ph, ph, TyImg);
            //DlView 右边
            lgUtil.setViewFLayout(lh, 0, dpw, lh, DlView);

            // es is the side margin and sw the size label width, 20% of the panel; for the example
            // above they are 36 and 151.2.
            float es=ph/3;
            float sw=dpw*0.2f;
            dph = ph * 0.9f;
            float eh=dph*0.6f;
            // height of the button row below the progress bar
            float bh=(lh-ph)-dph;
            float vm=ph*0.15f;
            // sm insets the selection mark from the panel's bottom-right corner by the button row
            // height minus the mark size, 32.4 in the example.
            float sm=bh-pw;
            //Title 右一
            lgUtil.setViewFLayout(0, 0, dpw, ph, Title);
            //SizeText 右二 DlStText 右二
            lgUtil.setViewFLayout(es, (dph-eh)/4+ph, sw, eh, SizeText);
            // WRAP_CONTENT lets the state label size to its text, kept between sw and 2.5 * sw.
            lgUtil.setViewFLayout(es*2+sw, (dph-eh)/4+ph, ViewGroup.LayoutParams.WRAP_CONTENT, eh, DlStText);
    
            DlStText.setMinWidth((int)sw);
            DlStText.setMaxWidth((int)(sw*2.5f));
            //Progress 右三进度条
            lgUtil.setViewFLayout(es, ph+dph-2, dpw-es*2, 4, Progress);
            //DlSelImg 选择图标
            lgUtil.setViewFLayout((dpw-pw)-sm,(lh-pw)-sm, pw, pw, DlSelImg);
            //BtnView 右四边框
            lgUtil.setViewFLayout(0, ph+dph, dpw, bh, BtnView);
            //HLine 右四上边
            lgUtil.setViewFLayout(es, 0, dpw-es*2, 2, HLine);
            //VLine 右四中间
            lgUtil.setViewFLayout(dpw/2-1, vm, 2, bh-vm*2, VLine);
            //LBtn 右四左
            lgUtil.setViewFLayout(0, 0, dpw/2, bh, LBtn);
            //RBtn 右四右
            lgUtil.setViewFLayout(dpw/2, 0, dpw/2, bh, RBtn);
            
            // Both values are kept for later binds; setVType uses DlStTextH for the state label's
            // corner radius.
            DlTh = dph;
            DlStTextH = eh;

            // Horizontal padding of half the label height leaves room for the rounded ends.
            DlStText.setPadding((int)(eh/2),0,(int)(eh/2),0);
            Title.setTextSize(TypedValue.COMPLEX_UNIT_PX,(ph/2.5f));
            SizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,eh/2);
            lgUtil.setRadius(0,2,SizeClr, eh/2, SizeText);
            DlStText.setTextSize(TypedValue.COMPLEX_UNIT_PX,eh/2);
            lgUtil.setRadius(0,2,DlWaitClr, eh/2, DlStText);
            
            //CarPath
            float ctph=lh*0.6f;
            // Track panel sizing: the icon box is 60% of the row height (194.4 for lh 324), its
            // inner padding is 15% of that, and the left inset is ph/2.
            float cpRw=ph/2;
            int cpd=(int)((ctph)*0.15f);
            //CPView
            lgUtil.setViewFLayout(lh, 0, dpw, lh, CPView);
            //RImg
            lgUtil.setViewFLayout(dpw-ph,0,ph, lh,RImg);
            //CPVSelImg 选择图标
            lgUtil.setViewFLayout((dpw-pw)-cpRw/2,(lh-pw)/2, pw, pw, CPVSelImg);
            //TImg
            lgUtil.setViewFLayout(cpRw,(lh-ctph)/2,ctph,ctph,TImg);
            TImg.setPadding(cpd,cpd,cpd,cpd);
            //TText
            lgUtil.setViewFLayout(cpRw+ctph,(lh-ctph)/2,dpw,ctph,TText);
            TText.setTextSize(TypedValue.COMPLEX_UNIT_PX,ctph/2.3f);
            // The lower icon and text of the track panel are always hidden.
            BImg.setVisibility(View.GONE);
            BText.setVisibility(View.GONE);
            
        }
    
        /**
         * Records the entry before binding so updataRlvItem can find this row; with a null
         * context, adapter or entry, the row keeps its old content. Edit mode hides the buttons
         * and the right image and shows the selection mark, drawn checked when IsSel is set.
         */
        public void setView(Context ctx, DLItemAdapter adpt, lxIpc.lxFItem fi) {
            if (null == ctx || null == fi || null == adpt)
                return;

            mItem=fi;
            setVType(fi);

            BtnView.setVisibility(adpt.isEdit()?View.GONE:View.VISIBLE);
            RImg.setVisibility(adpt.isEdit()?View.GONE:View.VISIBLE);
            DlSelImg.setVisibility(adpt.isEdit()?View.VISIBLE:View.GONE);
            CPVSelImg.setVisibility(adpt.isEdit()?View.VISIBLE:View.GONE);
            DlSelImg.setBackgroundResource(fi.IsSel?R.mipmap.album_icon_checked:R.mipmap.playback_select_default);
            CPVSelImg.setBackgroundResource(fi.IsSel?R.mipmap.album_icon_checked:R.mipmap.playback_select_default);
        }
    }
    
}
