/*
 * Implements a button that draws an image above a text label, each with a normal and a selected
 * look chosen by Select. The image and label are placed by hand from the size given through
 * setLayoutParams. Later padding or ratio changes redo that layout from the stored size, and
 * layoutByTextheight is an alternative layout with a fixed text strip. Taps on the inner main view
 * are throttled by a time window before reaching the OnClick listener.
 */
package com.elveNia;

import android.content.Context;
import android.graphics.Color;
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

public class lxVTextBtn extends FrameLayout implements  View.OnClickListener
{
    private static final String TAG = "lxVTextBtn";
    ///////////////////////////////////////////////////////////////////////////
    //public

    public interface OnClick{ void lxVTextBtnOnClick(lxVTextBtn btn); }

    ///////////////////////////////////////////////////////////////////////////
    //private
    private Context Cntx = null;
    
    private View MainView = null;
    private ImageView BtnImg = null;
    private TextView TxView = null;

    private boolean Select = false;

    /**
     * Drawable ids for the normal and selected states. A value of 0 or less draws a transparent
     * background instead.
     */
    private int NorImgId = -1;
    private int SelImgId = -1;
    private int NorTCol = 0;
    private int SelTCol = 0;
    public OnClick Interface = null;

    /**
     * Top and bottom insets subtracted from the shorter side before the image and text are sized.
     */
    private float TPd = 0;
    private float BPd = 0;
    /**
     * Share of the remaining side given to the image; the rest goes to the text.
     */
    private float ImgSel = 0.6f;
    /**
     * Last non-negative size from setLayoutParams. It stays 0 until then, which makes updateFrame
     * return early.
     */
    private float VW = 0f;
    private float VH = 0f;
    
    /**
     * Time of the last accepted click in milliseconds.
     */
    private long CikTimes = 0;

    private long TimeOut = 10;//ms
    ///////////////////////////////////////////////////////////////////////////
    //function
    public lxVTextBtn(Context context)
    {
        super(context);
        Init(context);
    }
    public lxVTextBtn(Context context,AttributeSet attrs)
    {
        super(context, attrs);
        Init(context);
    }
    public lxVTextBtn(Context context,AttributeSet attrs,int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Init(context);
    }
    private void Init(Context context)
    {
        Cntx = context;
        View view = LayoutInflater.from(context).inflate(R.layout.lx_v_text_btn, this, true);
        MainView = view.findViewById(R.id.lxVTextBtn_mainView);
        BtnImg = (ImageView)view.findViewById(R.id.lxVTextBtn_img);
        TxView = (TextView)view.findViewById(R.id.lxVTextBtn_text);
        // The listener sits on the inner view, so onClick's id switch matches lxVTextBtn_mainView.
        MainView.setOnClickListener(this);
    }
    public String GetText() { return TxView == null ? "" : TxView.getText().toString(); }
    public void Set( int iImgResid, int iImgSel, String string, int iColor, int iColorSel )
    {
        if(BtnImg == null || TxView == null) { return; }

        NorImgId = iImgResid;
        SelImgId = iImgSel;
        NorTCol = iColor;
        SelTCol = iColorSel;

        TxView.setText(string);

        // Re-applies the current selection so the new images and colours show right away.
        Select( Select );
    }
    public boolean isSelect() { return Select; }
    public void Select( boolean select )
    {
        Select = select;
        
        int use_img = NorImgId;
        int use_col = NorTCol;
        if(Select)
        {
            use_img = SelImgId;
            use_col = SelTCol;
        }
        // The image is drawn as the view background, so a resource id of 0 or less gives a
        // transparent view.
        if(use_img > 0) { BtnImg.setBackgroundResource(use_img); }
        else { BtnImg.setBackgroundColor(Color.TRANSPARENT); }

        TxView.setTextColor(use_col);
    }
    public void setTBPading(float t,float b)
    {
        TPd = t;
        BPd = b;

        // Re-lays out only if a positive size has already been stored.
        updateFrame(VW, VH);
    }
    public void setImgSel(float sel)
    {
        ImgSel = sel;
        updateFrame(VW, VH);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        // Negative values such as MATCH_PARENT or WRAP_CONTENT keep the previous size.
        if(params.width < 0 || params.height < 0) { return; }

        VW = params.width;
        VH = params.height;

        updateFrame(VW, VH);
    }
    private void updateFrame(float w,float h)
    {
        if(w <= 0 || h <= 0) { return; }
        // For w = 200, h = 160 and 10 px insets at top and bottom: base = 140 and Imgwh = 84 with
        // the default 0.6. The image sits at x = 58, y = 10. The text takes y = 94 with height 56
        // and a size of about 37.3 px.
        float base = Math.min(w, h) - (TPd + BPd);
        float Imgwh = base * ImgSel;
        float BtnY = (h - base) / 2f;
        lgUtil.setViewFLayout( (w - Imgwh) / 2f, BtnY, Imgwh, Imgwh, BtnImg );
        base -= Imgwh;
        lgUtil.setViewFLayout( 0, BtnY + Imgwh, w, base, TxView );
        TxView.setTextSize(TypedValue.COMPLEX_UNIT_PX, base / 1.5f);
    }
    @Override
    public void onClick(View v)
    {
        long cik = System.currentTimeMillis();
        // Drops taps within TimeOut ms of the last accepted one. Rejected taps do not move
        // CikTimes, so the window does not keep extending.
        if(cik - CikTimes <= TimeOut) { return; }
        CikTimes = cik;
        switch (v.getId())
        {
            case R.id.lxVTextBtn_mainView:
            {
                if(Interface != null) { Interface.lxVTextBtnOnClick(this); }
                break;
            }
        }
    }

    /**
     * Uses the stored size, so it must run after setLayoutParams. The text takes a txh strip at
     * the bottom, and the image is a square of min - 4 centred in the space above it, min being
     * the smaller of the width and that space's height.
     */
    public void layoutByTextheight(float txh)
    {
        // For VW = 200, VH = 160 and txh = 40: min = 120 and base = 116. The text sits at y = 120
        // with size 20 px, and the image is a 116 px square at x = 42, y = 2.
        float min = Math.min(VW, VH - txh);
        float base = min - 4;
        lgUtil.setViewFLayout(0, VH - txh, VW, txh, TxView);
        TxView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txh / 2f);
        lgUtil.setViewFLayout( (VW-base)/2f, (VH - txh - min) / 2f, base, base, BtnImg );
    }

    public void setClickTimeOut(long _timeOut)
    {
        // Sets the debounce window in milliseconds. A value of 0 or less still drops a second tap
        // in the same millisecond.
        TimeOut = _timeOut;
    }

    public void resetCikTimes()
    {
        // Treats now as the last click, so any tap in the next TimeOut ms is ignored.
        CikTimes = System.currentTimeMillis();
    }
}
