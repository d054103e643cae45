/*
 * Keeps a row of tabs as TextViews inside MainView. They match the items in mList by index, and
 * SelIdx marks the selected one, or -1 for none. Add and setList build the tabs. updateSel sets
 * the text colours and shows or hides the colour block. updateFrame places tabs and block using
 * the size stored by setLayoutParams. A tap finds its index through the view's tag, selects it and
 * calls Interface; a tap on the tab already selected does nothing.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellebex.mykj.R;
import com.lgUtil.lgUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of equal tabs with a colour block under the selected one. A tap selects the tab and calls
 * back; setSelect only selects.
 */
public class lxSelBarView extends FrameLayout implements View.OnClickListener
{
    private static final String TAG = "lxSelBarView";
    ///////////////////////////////////////////////////////////////////////////
    //public
    public static class lxSelBar
    {
        public String Text = null;
        /**
         * Compared with equals, so boxed numbers and enums both work.
         */
        public Object Uid = null;
        public lxSelBar(String text, Object uid)
        {
            Text = text;
            Uid = uid;
        }
    }
    public interface OnClick{ void lxSelBarViewClick(lxSelBarView view, lxSelBar item); }

    public OnClick Interface = null;
    ///////////////////////////////////////////////////////////////////////////
    //private
    private Context Cntx = null;
    private FrameLayout MainView = null;
    private View IndView = null;

    private final List<lxSelBar> mList = new ArrayList<>();
    private final List<TextView> TabList = new ArrayList<>();
    /**
     * Index into both mList and TabList, or -1 when nothing is selected and the block is hidden.
     */
    private int SelIdx = -1;
    private int SelTCol = 0xffffffff;
    private int IndCol = 0xffffffff;
    private boolean EnableTouch = true;
    /**
     * Height of the colour block as a part of the bar height.
     */
    private float IndSl = 0.06f;
    private float VW = 0f;
    private float VH = 0f;
    ///////////////////////////////////////////////////////////////////////////
    //function
    public lxSelBarView(Context context)
    {
        super(context);
        Init(context);
    }
    public lxSelBarView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init(context);
    }
    public lxSelBarView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Init(context);
    }
    private void Init(Context context)
    {
        Cntx = context;
        View view = LayoutInflater.from(context).inflate(R.layout.lx_sel_bar_view, this, true);
        MainView = (FrameLayout)view.findViewById(R.id.lxSelBarViewMain);
        IndView = view.findViewById(R.id.lxSelBarViewInd);
    }
    public void Add(lxSelBar bar)
    {
        mList.add(bar);
        TextView tv = new TextView(Cntx);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setText(bar.Text);
        // The tag is the tab's index, equal to its place in TabList and mList; onClick reads it
        // back.
        tv.setTag(TabList.size());
        tv.setOnClickListener(this);
        MainView.addView(tv);
        TabList.add(tv);
        // The new tab gets the unselected colour, and the layout then spreads all tabs over the
        // width again.
        updateSel();
        updateFrame(VW, VH);
    }
    /**
     * Replaces all tabs; the list is copied.
     */
    public void setList(List<lxSelBar> list)
    {
        // Removes only the tab views, so the colour block stays in MainView.
        for(TextView tv : TabList) { MainView.removeView(tv); }
        TabList.clear();
        mList.clear();
        // After setList nothing is selected until setSelect is called or a tab is tapped.
        SelIdx = -1;
        for(lxSelBar bar : list) { Add(bar); }
    }
    /**
     * Returns the internal list itself, not a copy.
     */
    public List<lxSelBar> getList() { return mList; }
    /**
     * c1 is the text colour of the selected tab (the others show it at 60 %), c2 the colour
     * block.
     */
    public void setSelColor(int c1, int c2)
    {
        SelTCol = c1;
        IndCol = c2;
        IndView.setBackgroundColor(IndCol);
        updateSel();
    }
    public int getIndx(Object uid)
    {
        for(int i = 0; i < mList.size(); i++)
        {
            Object u = mList.get(i).Uid;
            // A null Uid matches only a null uid. Otherwise equals decides, and the first match
            // wins.
            if(u == null ? uid == null : u.equals(uid)) { return i; }
        }
        return -1;
    }
    /**
     * Selects without calling back, so a pager can follow with it.
     */
    public void setSelect(Object uid)
    {
        int idx = getIndx(uid);
        // An unknown uid leaves the selection as it was.
        if(idx < 0) { return; }
        SelIdx = idx;
        updateSel();
        updateFrame(VW, VH);
    }
    public int getSelIdx() { return SelIdx; }
    public lxSelBar getSelItem() { return getItem(SelIdx); }
    public lxSelBar getItem(int index)
    {
        if(index < 0 || index >= mList.size()) { return null; }
        return mList.get(index);
    }
    public void setEnableTouch(boolean enable) { EnableTouch = enable; }

    private void updateSel()
    {
        // Same colour with alpha 0x99, which is 153 of 255, about 60 %: 0xffffffff gives
        // 0x99ffffff.
        int norCol = (SelTCol & 0x00ffffff) | 0x99000000;
        for(int i = 0; i < TabList.size(); i++)
        {
            TabList.get(i).setTextColor(i == SelIdx ? SelTCol : norCol);
        }
        IndView.setVisibility(SelIdx < 0 ? View.GONE : View.VISIBLE);
    }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        if(params.width < 0 || params.height < 0) { return; }
        VW = params.width;
        VH = params.height;
        updateFrame(VW, VH);
    }
    private void updateFrame(float w, float h)
    {
        int n = TabList.size();
        // With no tabs there is nothing to divide the width by.
        if(w <= 0 || h <= 0 || n == 0) { return; }
        // For example w = 1080, h = 160 and 4 tabs: each tab 270 wide, text 45.7 px, and a
        // 135 x 9.6 block centred under the selected tab.
        float tw = w / n;
        float ih = h * IndSl;
        for(int i = 0; i < n; i++)
        {
            TextView tv = TabList.get(i);
            // Each tab stops above the strip for the block, so text and block don't overlap.
            lgUtil.setViewFLayout(tw * i, 0, tw, h - ih, tv);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 3.5f);
        }
        // The block is half a tab wide and starts a quarter of a tab in. In the example above, tab
        // 2 gives x = 540 + 67.5 = 607.5.
        if(SelIdx >= 0) { lgUtil.setViewFLayout(tw * SelIdx + tw / 4f, h - ih, tw / 2f, ih, IndView); }
    }
    @Override
    public void onClick(View v)
    {
        if(!EnableTouch) { return; }
        // The Integer tag set in Add unboxes to the tab index.
        int idx = (int)v.getTag();
        if(idx == SelIdx) { return; }
        SelIdx = idx;
        updateSel();
        updateFrame(VW, VH);
        // The callback comes after selection and layout, so getSelItem already returns the tapped
        // item.
        if(Interface != null) { Interface.lxSelBarViewClick(this, mList.get(idx)); }
    }
}
