/*
 * Lays out an image and a label by hand as one centred block, but only after setLayoutParams has
 * given a fixed pixel width and height. Set and setTextScl redo the layout from that stored size.
 * Until a positive size is known, updateFrame does nothing and the inflated layout stands. Taps
 * land on the inner MainView and must pass the enable flag and a short repeat filter before they
 * reach Interface along with this button.
 */
package com.elveNia;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.mykj.R;
import com.lgUtil.lgUtil;

/**
 * Button with an image left of a text label, centred together in the frame. Set gives the normal
 * look and the pressed look.
 */
public class lxHTextBtn extends FrameLayout implements View.OnClickListener
{
    private static final String TAG = "lxHTextBtn";
    ///////////////////////////////////////////////////////////////////////////
    //public
    public interface OnClick{ void lxHTextBtnOnClick(lxHTextBtn btn); }

    public OnClick Interface = null;
    ///////////////////////////////////////////////////////////////////////////
    //private
    private Context Cntx = null;

    private View MainView = null;
    private ImageView BtnImg = null;
    private TextView TxView = null;

    private int NorImgId = 0;
    private int SelImgId = 0;

    private boolean EnableTouch = true;
    private float TextScl = 1f;
    /**
     * Side of the square image as a part of the frame height.
     */
    private float ImgSel = 0.5f;
    private float VW = 0f;
    private float VH = 0f;

    /**
     * Time of the last accepted click in milliseconds; any click within TimeOut of it is dropped.
     */
    private long CikTimes = 0;
    private long TimeOut = 10;//ms
    ///////////////////////////////////////////////////////////////////////////
    //function
    public lxHTextBtn(Context context)
    {
        super(context);
        Init(context);
    }
    public lxHTextBtn(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init(context);
    }
    public lxHTextBtn(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Init(context);
    }
    private void Init(Context context)
    {
        Cntx = context;
        View view = LayoutInflater.from(context).inflate(R.layout.lx_h_text_btn, this, true);
        MainView = view.findViewById(R.id.lxHTextBtnView);
        BtnImg = (ImageView)view.findViewById(R.id.lxHTextBtnImg);
        TxView = (TextView)view.findViewById(R.id.lxHTextBtnText);
        MainView.setOnClickListener(this);
    }
    public String GetText() { return TxView.getText().toString(); }

    /**
     * (iImgResid, iColor) is the normal look, (iImgSel, iColorSel) the pressed look. Called again
     * on every list bind, so the images are only rebuilt when they change.
     */
    public void Set(int iImgResid, int iImgSel, String string, int iColor, int iColorSel)
    {
        // When both ids match the last call, the image background is left as it is.
        if(iImgResid != NorImgId || iImgSel != SelImgId)
        {
            NorImgId = iImgResid;
            SelImgId = iImgSel;
            // A pressed id of 0 or less falls back to the normal image. A normal id of 0 or less
            // removes the background.
            if(NorImgId > 0) { lgUtil.setViewClickBg(Cntx, BtnImg, NorImgId, SelImgId > 0 ? SelImgId : NorImgId); }
            else { BtnImg.setBackgroundResource(0); }
        }
        // The pressed state is listed first because the first matching entry wins. The empty set
        // matches any state, so it gives the normal colour.
        TxView.setTextColor(new ColorStateList(
                new int[][]{ new int[]{ android.R.attr.state_pressed }, new int[]{} },
                new int[]{ iColorSel, iColor }));
        TxView.setText(string);
        // New text changes the measured label width, so the block is centred again.
        updateFrame(VW, VH);
    }
    /**
     * Factor on the text size, 1 by default.
     */
    public void setTextScl(float scl)
    {
        TextScl = scl;
        updateFrame(VW, VH);
    }
    /**
     * A disabled button takes no clicks and shows no pressed look.
     */
    public void setEnableTouch(boolean enable)
    {
        EnableTouch = enable;
        MainView.setEnabled(enable);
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
        if(w <= 0 || h <= 0) { return; }
        // For example h = 150: image 75 px, gap 22.5 px, text size 42 px; image and text are
        // centred as one block.
        float Imgwh = h * ImgSel;
        float Gap = Imgwh * 0.3f;
        TxView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.28f * TextScl);
        // Width the label needs at the new text size, plus 2 px.
        float Txw = TxView.getPaint().measureText(GetText()) + 2f;
        // A label that is too wide is cut to the width left after the image and the gap, and never
        // below 0. For example w = 300 and h = 150 leave at most 202.5 px, and x then comes out as
        // 0.
        if(Txw > w - Imgwh - Gap) { Txw = Math.max(0f, w - Imgwh - Gap); }
        float x = (w - (Imgwh + Gap + Txw)) / 2f;
        // The image is centred vertically; the label spans the full height so its own gravity
        // places the text.
        lgUtil.setViewFLayout(x, (h - Imgwh) / 2f, Imgwh, Imgwh, BtnImg);
        lgUtil.setViewFLayout(x + Imgwh + Gap, 0, Txw, h, TxView);
    }
    @Override
    public void onClick(View v)
    {
        if(!EnableTouch) { return; }
        long cik = System.currentTimeMillis();
        // With TimeOut at 10, a second click 10 ms or less after the last accepted one is ignored.
        if(cik - CikTimes <= TimeOut) { return; }
        CikTimes = cik;
        switch (v.getId())
        {
            case R.id.lxHTextBtnView:
            {
                if(Interface != null) { Interface.lxHTextBtnOnClick(this); }
                break;
            }
        }
    }
}
