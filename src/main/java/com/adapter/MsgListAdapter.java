/*
 * Shows a sorted list of lxIpc.Cloud.MsgItem rows and handles their selection in an edit mode. The
 * adapter keeps its own list, filled by setList and add, and each method that changes the list or
 * scans it for selection holds the list's lock. In edit mode SetItemView replaces the right-hand
 * image with a check mark that follows each item's IsSel. setAllSel and delSelItem change the
 * selection or remove selected items, then refresh. updataLvItem and updataRlvItem rebind a single
 * visible row.
 */
package com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MsgListAdapter extends BaseAdapter {
    private static final String TAG = "MoreListAdapter";

    private Context Ctx = null;
    /**
     * The caller's list is copied in, so later changes to that list are not seen here.
     */
    private final List<lxIpc.Cloud.MsgItem> mList = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean isEdit = false;

    public boolean IsEdit(){
        return isEdit;
    }

    public MsgListAdapter(Context context){
        Ctx = context;
        inflater =LayoutInflater.from(context);
    }

    /**
     * Only stores the flag; rows switch mode on the next redraw.
     */
    public void setEdit(boolean edit){
        isEdit = edit;
    }

    /**
     * A null or empty list leaves the adapter empty; the contents are sorted by MsgItem's natural
     * order.
     */
    public void setList(List<lxIpc.Cloud.MsgItem> list) {
        synchronized (mList){
            mList.clear();
            if(list != null && list.size() > 0){
                mList.addAll(list);
            }
            Collections.sort(mList);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without sorting or notifying, so the item shows at the end only after the next
     * refresh; null is ignored.
     */
    public void add(lxIpc.Cloud.MsgItem item) {
        synchronized (mList){
            if(item != null)
                mList.add(item);
        }
    }

    /**
     * Each selected item is marked through delItem, passed to the ipc's qrMsgInFo when one exists,
     * and dropped through the iterator, which permits removal during the loop. With a null ipc,
     * items are only marked and removed here.
     */
    public void delSelItem(lxIpc ipc) {
        synchronized (mList){
            lxIpc.Cloud.qrMsgInFo qrMsgInFo = (ipc == null ? null : ipc.mCloud.mQrMsgInFo);
            for (Iterator<lxIpc.Cloud.MsgItem> it = mList.iterator(); it.hasNext(); ) {
                lxIpc.Cloud.MsgItem mc = it.next();
                if (mc != null && mc.IsSel) {
                    mc.delItem(); //置为删除
                    if (qrMsgInFo != null) {
                        qrMsgInFo.delItem(mc, ipc); //删除
                    }
                    it.remove();
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list of the selected items in display order; it is empty when none are
     * selected.
     */
    public List<lxIpc.Cloud.MsgItem> getSelectedItems(lxIpc ipc) {
        List<lxIpc.Cloud.MsgItem> msgList = new ArrayList<>();
        synchronized (mList){
            lxIpc.Cloud.qrMsgInFo qrMsgInFo = (ipc == null ? null : ipc.mCloud.mQrMsgInFo);
            for (Iterator<lxIpc.Cloud.MsgItem> it = mList.iterator(); it.hasNext(); ) {
                lxIpc.Cloud.MsgItem mc = it.next();
                if (mc != null && mc.IsSel) {
                    msgList.add(mc);
                }
            }
            return msgList;
        }
    }

    /**
     * hasSel and hasNotSel both skip null entries and return false for an empty list.
     */
    public boolean hasSel() {
        synchronized (mList){
            for (Iterator<lxIpc.Cloud.MsgItem> it = mList.iterator(); it.hasNext(); ) {
                lxIpc.Cloud.MsgItem mc = it.next();
                if (mc != null && mc.IsSel) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean hasNotSel() {
        synchronized (mList){
            for (Iterator<lxIpc.Cloud.MsgItem> it = mList.iterator(); it.hasNext(); ) {
                lxIpc.Cloud.MsgItem mc = it.next();
                if (mc != null && !mc.IsSel) {
                    return true;
                }
            }
            return false;
        }
    }

    /// selFlg: 0，不选， 1，全选， 3，有未选则全选否则全不选， 其它，取反
    public boolean setAllSel(int selFlg) {
        // Read before any item changes, so mode 3 works from the prior state. [selected,
        // unselected] with mode 3 selects both and returns true; with both selected it clears both
        // and returns false; mode 2 flips [selected, unselected] to [unselected, selected].
        boolean hasNot = hasNotSel();

        boolean has = false;
        synchronized (mList){
            if (selFlg == 3) {
                for (Iterator<lxIpc.Cloud.MsgItem> it = mList.iterator(); it.hasNext(); ) {
                    lxIpc.Cloud.MsgItem mc = it.next();
                    if (mc != null) {
                        mc.IsSel = (hasNot);
                        if (mc.IsSel) has = true;
                    }
                }
            } else {
                for (Iterator<lxIpc.Cloud.MsgItem> it = mList.iterator(); it.hasNext(); ) {
                    lxIpc.Cloud.MsgItem mc = it.next();
                    if (mc != null) {
                        mc.IsSel = (selFlg == 0 || selFlg == 1 ? (selFlg == 1) : !mc.IsSel);
                        if (mc.IsSel) has = true;
                    }
                }
            }
        }
        notifyDataSetChanged();
        return has;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return (position < 0 || position >= mList.size() ? null : mList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sizes and backgrounds are set only when a row is first inflated; recycled rows keep them.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde viewHolde = null;
        float sizes = parent.getWidth();
        if(convertView == null){
            convertView = inflater.inflate(R.layout.msg_list_item,null);
            viewHolde = new ViewHolde();
            viewHolde.CardView = (FrameLayout) convertView.findViewById(R.id.HoemMsgView);
            viewHolde.LImg = (ImageView) convertView.findViewById(R.id.HoemMsgLImg);
            viewHolde.TText = (TextView) convertView.findViewById(R.id.HoemMsgTText);
            viewHolde.BText = (TextView) convertView.findViewById(R.id.HoemMsgBText);
            viewHolde.RImg = (ImageView) convertView.findViewById(R.id.HoemMsgRImg);
            viewHolde.SelImg = (ImageView) convertView.findViewById(R.id.HoemMsgSelImg);

            convertView.setTag(viewHolde); //设置tag
            // Row height equals the left image width, a fifth of the parent width capped at 200
            // px: 720 px gives 144 and 1080 px gives 200.
            float w = sizes*0.2f,  h = w;
            if (w > 200) {
                h = 200;
                w = 200;
            }
            // rw is the right column width and szw the text line height: about 82.3 and 48 when w
            // is 144.
            float rw = w * 80.0f / 140.0f;
            float szw = w / 3.0f;
            //设置大小位置
            setViewALLayout(0, 0, sizes, h, convertView);
            setRadius(0x1A989898, w/8, convertView); ///边框颜色
            // The card sits 1 px inside the row's top-left and is 3 px smaller each way, so the
            // grey row fill shows as a border.
            setViewFLayout((sizes-sizes)/2+1, 1, sizes-2-1, h-2-1, viewHolde.CardView);
            setRadius(Color.WHITE, w / 8, viewHolde.CardView); //背景色，矩形

            setViewFLayout(0,0, w, h, viewHolde.LImg);
            // TText ends at the vertical middle and BText starts there, both between the left
            // image and the right column: y 24 and 72 when h is 144.
            setViewFLayout(w,h/2-szw,sizes-w-rw, szw, viewHolde.TText);
            setViewFLayout(w,h/2,sizes-w-rw, szw, viewHolde.BText);
            setViewFLayout(sizes-rw,0, rw, h, viewHolde.RImg);
            setViewFLayout(sizes-rw+(rw-szw)/2,(h-szw)/2, szw, szw, viewHolde.SelImg);

            int pd = (int)(w/4);
            viewHolde.LImg.setPadding(pd, pd, pd, pd);

            // Pixel sizes tied to szw: 24 px and 30 px when szw is 48.
            viewHolde.TText.setTextSize(TypedValue.COMPLEX_UNIT_PX, szw/2);
            viewHolde.BText.setTextSize(TypedValue.COMPLEX_UNIT_PX, szw/1.6f);

        }else{
            viewHolde = (ViewHolde) convertView.getTag(); //从缓存取
        }

        SetItemView(position,viewHolde);
        return convertView;
    }

    private void setViewALLayout(float x, float y, float w, float h, View v) {
        AbsListView.LayoutParams para = new AbsListView.LayoutParams((int)w, (int)h);
        v.setLayoutParams(para);
    }
    private void setViewFLayout(float x, float y, float w, float h, View v) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)w, (int)h);
        params.setMargins((int)x, (int)y, 0, 0);
        v.setLayoutParams(params);
    }
    private void setRadius(int color, float r, View v) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(r);
        v.setBackground(d);
    }

    private float refitText(String text) {
        float rtc = 0;
        if (text != null && !text.equals("") && text.length() > 0) {
            Paint paint = new Paint();
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, 1, rect);
            rtc = rect.width();
        }
        return rtc;
    }

    /**
     * An out-of-range pos or a null item leaves the row unchanged.
     */
    private void SetItemView(int pos, ViewHolde vd) {
        if (pos < 0 || pos >= mList.size())
            return;
        lxIpc.Cloud.MsgItem mip = mList.get(pos);
        if(mip == null) return;

        vd.TText.setText(mip.Utime);
        vd.BText.setText(mip.getType(Ctx));

        // Both branches set visibility so a recycled row never keeps the other mode's image.
        if(isEdit){
            vd.RImg.setVisibility(View.GONE);
            vd.SelImg.setVisibility(View.VISIBLE);
            vd.SelImg.setBackgroundResource(mip.IsSel ? R.mipmap.album_icon_checked :
                    R.mipmap.playback_select_default);
        }else{
            vd.RImg.setVisibility(View.VISIBLE);
            vd.SelImg.setVisibility(View.GONE);
        }

        // Items not flagged IsNew are drawn at 40% opacity.
        vd.CardView.setAlpha(mip.IsNew ? 1.0f :0.4f); //透明度
    }

    //在更新ListView控件的某一项时调用，防止整个View的刷新
    public void updataRlvItem(int pos, ListView listView){
        //第一个可见的位置
        int visibleFirstPosi = listView.getFirstVisiblePosition();
        //最后一个可见的位置
        int visibleLastPosi = listView.getLastVisiblePosition();
        if(pos >= visibleFirstPosi && pos <= visibleLastPosi) {
            // Same as updataLvItem except that the child index is one higher; a missing child or a
            // tag that is not a ViewHolde is skipped.
            View view = listView.getChildAt(pos - visibleFirstPosi + 1);
            if (view != null) {
                if((view.getTag() instanceof ViewHolde)){
                    ViewHolde vd = (ViewHolde) view.getTag();
                    SetItemView(pos, vd);
                }
            }
        }
    }
    public void updataLvItem(int pos, ListView listView){
        //第一个可见的位置
        int visibleFirstPosi = listView.getFirstVisiblePosition();
        //最后一个可见的位置
        int visibleLastPosi = listView.getLastVisiblePosition();
        if(pos >= visibleFirstPosi && pos <= visibleLastPosi) {
            // The child index is pos minus the first visible position, so pos 12 with first
            // visible 10 is child 2; views without a ViewHolde tag are skipped.
            View view = listView.getChildAt(pos - visibleFirstPosi);
            if (view != null) {
                if((view.getTag() instanceof ViewHolde)){
                    ViewHolde vd = (ViewHolde) view.getTag();
                    SetItemView(pos, vd);
                }
            }
        }
    }

    /**
     * Child views cached on each row's tag so rebinding skips findViewById.
     */
    private static class ViewHolde{
        private FrameLayout CardView;
        private ImageView LImg;
        private TextView TText;
        private TextView BText;
        private ImageView RImg;
        private ImageView SelImg;

    }
}
