/*
 * Builds one row of a settings list as a FrameLayout whose children come from an inflated layout
 * and are placed by hand at absolute positions rather than by the layout. The Marks bitmask picks
 * which children show: left icon, left text, right text, right icon, status icon, a "new" badge,
 * an on/off image, a progress bar or a five-bar signal meter. Call order matters: setType stores
 * the contents, but setFrame only sizes and shows children once setLayoutParams has supplied a
 * positive width and height. Clicks reach an optional Callback, and the setters change text,
 * switch image, badge and meter values after layout.
 */
package com.elveNia;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellebex.mykj.R;
import com.lgUtil.lgUtil;

import java.util.Locale;

public class lxSetItem extends FrameLayout implements View.OnClickListener
{
    private static final String TAG = "lxSetItem";
    
    public static final int         NOVIEW = 0;
    
    /**
     * Bit flags ORed into Marks. setFrame tests LIMG, RTEXT, RIMG, BNEW, ONOFF, STIMG, PROGRESS
     * and SIGNAL_PROGRESS to choose which children are visible, so a row with LIMG | RTEXT (value
     * 3) shows the left icon and right text.
     */
    public static final int         LIMG = 1;
    public static final int         RTEXT = 1 << 1;
    public static final int         RIMG = 1 << 2;
    public static final int         ONOFF = 1 << 4;
    public static final int         STIMG = 1 << 5;

    /**
     * Share of the row width, up to the end of the left icon, that is left empty before the right
     * text starts (see Padding in setFrame).
     */
    private static final float      RTEXT_SCL = 0.35f;

    public static final int         SECTION_TITLE = 1 << 6;

    public static final int         BNEW  = 1 << 3;
    public static final int         PROGRESS = 1<<7;
    public static final int         SIGNAL_PROGRESS = 1<<8;
    ///////////////////////////////////////////////////////////////////////////
    public int              Uid = -1;
    /**
     * Drawable for the left icon. Only values above 0 are loaded, and only while LIMG is set.
     */
    private int             LRid = -1;
    private String          LStr = "";
    /**
     * Bitmask of the flags above. It is replaced as a whole by setType and read on every setFrame
     * and setNew.
     */
    private int             Marks = NOVIEW;

    public interface Callback
    {
        void onlxSetItemCallback( lxSetItem item );
    }

    private Callback Interface = null;

    //bottomLine
    public boolean bHasHeader = false;
    public boolean bHasBottomLine = false;

    ///////////////////////////////////////////////////////////////////////////
    //private
    private boolean bInit = false;
    private Context Cntx = null;
    private View MainView = null;
    private ImageView LImg = null;
    private TextView LText = null;
    private TextView RText = null;
    private ImageView RImg = null;
    private ImageView StImg = null;
    private ImageView NewImg = null;
    private ImageView OnOffImg = null;
    private FrameLayout TLine = null;
    private FrameLayout BLine = null;

    private ProgressBar _progressBar = null;

    /**
     * Holds the five signal bars, which setFrame lays out inside it side by side.
     */
    private FrameLayout _signalView = null; // 信号
    private ProgressBar _signalProgressBar1 = null;
    private ProgressBar _signalProgressBar2 = null;
    private ProgressBar _signalProgressBar3 = null;
    private ProgressBar _signalProgressBar4 = null;
    private ProgressBar _signalProgressBar5 = null;

    /**
     * Last non-negative size taken from setLayoutParams. It stays 0 until then, which keeps
     * setFrame from acting.
     */
    private int             width = 0;
    private int             height = 0;

    private boolean         OnOff = false;
    /**
     * Badge state. It only changes while BNEW is in Marks, and the badge shows only when both are
     * true.
     */
    private boolean         IsNew = false;

    ///////////////////////////////////////////////////////////////////////////
    //function
    public lxSetItem(Context context,AttributeSet attrs)
    {
        super(context, attrs);
        Init(context);
    }
    public lxSetItem(Context context,AttributeSet attrs,int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Init(context);
    }
    /**
     * Used when building rows in code. setType runs before any layout size is known, so nothing is
     * positioned until setLayoutParams is called.
     */
    public lxSetItem(Context context, int uid, int marks, int rdrawableid, String lstr, boolean bHasHeader, boolean bHasBottomLine)
    {
        super(context);
        Init(context);
        setType( uid, marks, rdrawableid, lstr );
        this.bHasBottomLine = bHasBottomLine;
        this.bHasHeader = bHasHeader;
    }
    public void setInterface(Callback interf)
    {
        Interface = interf;
        // Forwarding to the callback goes through onClick on the whole row. A null callback
        // removes the listener.
        setOnClickListener(interf == null ? null : this);
    }
    @Override
    public void onClick(View v)
    {
        if(Interface != null) { Interface.onlxSetItemCallback(this); }
    }
    @Override
    public String toString()
    {
        return String.format(Locale.ENGLISH, "lxSetItem: %s  %s  onoff:%b", getLText(), getRText(), getOnOff());
    }
    private void Init(Context context)
    {
        // With no context nothing is inflated and bInit stays false, so setFrame, HidTLine and
        // HidBLine return at once.
        if(context == null) { return; }
        Cntx = context;
        
        // Attaches the layout to this view, so every child looked up below is a descendant of this
        // row.
        MainView = LayoutInflater.from(context).inflate( R.layout.lx_set_item, this, true );
        
        LImg = (ImageView)MainView.findViewById(R.id.lxSetItemLImg);
        LText = (TextView)MainView.findViewById(R.id.lxSetItemLText);
        RText = (TextView)MainView.findViewById(R.id.lxSetItemRText);
        NewImg = (ImageView) MainView.findViewById(R.id.lxSetItemNewImg);
        StImg = (ImageView)MainView.findViewById(R.id.lxSetItemStImg);
        RImg = (ImageView)MainView.findViewById(R.id.lxSetItemRImg);
        OnOffImg = (ImageView) MainView.findViewById(R.id.lxSetItemOnOffImg);
        TLine = (FrameLayout)MainView.findViewById(R.id.lxSetItemTLine);
        BLine = (FrameLayout)MainView.findViewById(R.id.lxSetItemBLine);

        _progressBar = (ProgressBar) MainView.findViewById(R.id.lxSetItemProgressBar);
        lgUtil.setRadius(-1315861, 1, -1315861, 5.0f, _progressBar);

        _signalView = (FrameLayout) MainView.findViewById(R.id.lxSetItemSignalView);
        _signalProgressBar1 = (ProgressBar) MainView.findViewById(R.id.lxSetItemSignalBar1);
        lgUtil.setRadius(-1315861, 1, -1315861, 5.0f, _signalProgressBar1);
        _signalProgressBar2 = (ProgressBar) MainView.findViewById(R.id.lxSetItemSignalBar2);
        lgUtil.setRadius(-1315861, 1, -1315861, 5.0f, _signalProgressBar2);
        _signalProgressBar3 = (ProgressBar) MainView.findViewById(R.id.lxSetItemSignalBar3);
        lgUtil.setRadius(-1315861, 1, -1315861, 5.0f, _signalProgressBar3);
        _signalProgressBar4 = (ProgressBar) MainView.findViewById(R.id.lxSetItemSignalBar4);
        lgUtil.setRadius(-1315861, 1, -1315861, 5.0f, _signalProgressBar4);
        _signalProgressBar5 = (ProgressBar) MainView.findViewById(R.id.lxSetItemSignalBar5);
        lgUtil.setRadius(-1315861, 1, -1315861, 5.0f, _signalProgressBar5);


        // The top line starts hidden; only HidTLine(false) shows it. setFrame positions it but
        // never changes its visibility.
        TLine.setVisibility( View.GONE );
        NewImg.setBackgroundResource( R.mipmap.set_new );
        bInit = true;
    }
    public void setType( int uid, int marks, int lrid, String lstr )
    {
        Uid = uid;
        Marks = marks;
        LRid = lrid;
        LStr = lstr;
        
        // Uses the stored size. Before setLayoutParams this returns without doing anything;
        // afterwards it re-lays the row for the new contents.
        setFrame( width, height );
    }
    public int getH() { return height; }
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so such params keep the previous size and
        // trigger no layout.
        if(params.width < 0 || params.height < 0) { return; }
        width = params.width;
        height = params.height;
        setFrame(params.width, params.height);
    }
    private void setFrame(int w,int h)
    {
        // Needs inflated children and a real size. A zero or negative width or height skips the
        // whole pass, including the label text.
        if(!bInit || w <= 0 || h <= 0) { return; }
        
        boolean bLImg = (Marks & LIMG) == LIMG;
        boolean bRText = (Marks & RTEXT) == RTEXT;
        boolean bRImg = (Marks & RIMG) == RIMG;
        boolean bNew = (Marks & BNEW) == BNEW;
        boolean bOnOff = (Marks & ONOFF) == ONOFF;
        boolean bStImg = (Marks & STIMG) == STIMG;
        boolean bProgress = (Marks & PROGRESS) == PROGRESS;
        boolean bSignal = (Marks & SIGNAL_PROGRESS) == SIGNAL_PROGRESS;
        
        LText.setText( LStr );
        
        // Resource 0 clears the icon, so turning LIMG off or passing an id of 0 or less leaves no
        // stale image.
        if(bLImg && LRid > 0)LImg.setImageResource(LRid);
        else LImg.setImageResource(0);

        LImg.setVisibility(bLImg ? View.VISIBLE : View.GONE);
        RText.setVisibility(bRText ? View.VISIBLE : View.GONE);
        // The badge needs both the BNEW mark and a prior setNew(true).
        NewImg.setVisibility(bNew && IsNew ? View.VISIBLE : View.GONE);
        StImg.setVisibility( bStImg ? View.VISIBLE : View.GONE );
        RImg.setVisibility( bRImg ? View.VISIBLE : View.GONE );
        OnOffImg.setVisibility( bOnOff ? View.VISIBLE : View.GONE );
        // PROGRESS and SIGNAL_PROGRESS force the right text visible even without RTEXT, since it
        // carries the value label.
        if (bProgress)
        {
            _progressBar.setVisibility(VISIBLE);
            RText.setVisibility(VISIBLE);
        }
        else
        {
            _progressBar.setVisibility(GONE);
        }
        if (bSignal)
        {
            _signalView.setVisibility(VISIBLE);
            RText.setVisibility(VISIBLE);
        }
        else
        {
            _signalView.setVisibility(GONE);
        }

        // right image width (integer arithmetic before widening)
        float sizeR = h * 80 / 140;
        // For h = 100 and w = 1080: sizeR above is 8000 / 140 = 57 after integer division. sizeL =
        // 100, New = 81.4, OnOffX = 980, RTextW = 923, Padding = 378 - 100 = 278 and ispd = 25.
        float sizeL = h;
        float New = h * 0.814f;
        float OnOffX = w - sizeL;
        float RTextW = OnOffX - sizeR;
        // The left label and both lines start after the left icon when it is shown, otherwise at
        // the narrower sizeR inset.
        float BLtX = bLImg ? sizeL : sizeR;
        float Padding = (RTEXT_SCL * w) - sizeL;
        int ispd = h / 4;

        lgUtil.setViewFLayout(0f, 0f, sizeL, sizeL, LImg);
        // A quarter of the row height on each side shrinks the icon inside its square cell, for
        // example 25 px when h = 100.
        LImg.setPadding(ispd, ispd, ispd, ispd);

        float BRttx = w - sizeR;
        // Continuing h = 100, w = 1080: the right icon sits at x = 1023 and is 57 wide, and the
        // right text spans x = 378 with width 645.
        lgUtil.setViewFLayout( BRttx, 0f, sizeR, sizeL, RImg );
        lgUtil.setViewFLayout( sizeL + Padding, 0f, RTextW - Padding, sizeL, RText );

        // The status icon and the badge sit just left of the right icon, at x = 923 and 941.6 in
        // the same example. The on/off image takes the last full square at x = 980.
        lgUtil.setViewFLayout(BRttx - sizeL, 0f, sizeL, sizeL, StImg);
        lgUtil.setViewFLayout(BRttx - New, 0f, sizeL, sizeL, NewImg);
        lgUtil.setViewFLayout(OnOffX, 0f, sizeL, sizeL, OnOffImg);

        //progress
        if (bProgress || bSignal)
        {
            float progressW = lgUtil.scaledWidth(w, 80f);
            float progressBarW = lgUtil.scaledWidth(w, 160f);
            float progressH = lgUtil.scaledWidth(w, 50f);

            float ix = w - progressW - ispd;
            float iy = (sizeL - progressH) / 2f;
            // In progress or signal mode this replaces the earlier right-text box with a narrow
            // one at the right edge, inset by ispd. The bar or meter then goes directly to its
            // left.
            lgUtil.setViewFLayout(ix, 0f, progressW, sizeL, RText);

            if (bProgress)
            {
                lgUtil.setViewFLayout(ix - progressBarW, iy, progressBarW, progressH, _progressBar);
            }
            if (bSignal)
            {
                lgUtil.setViewFLayout(ix - progressBarW, iy, progressBarW, progressH, _signalView);
                int margin = 2;
                // Five equal bars fill the meter width minus a scaled allowance, each followed by
                // a 2 px gap. The x offsets are relative to _signalView.
                float barW = (progressBarW - lgUtil.scaledWidth(w, 8f)) / 5f;
                float signIx = 0;
                lgUtil.setViewFLayout(signIx, 0, barW, progressH, _signalProgressBar1);

                signIx = signIx + barW + margin;
                lgUtil.setViewFLayout(signIx, 0, barW, progressH, _signalProgressBar2);

                signIx = signIx + barW + margin;
                lgUtil.setViewFLayout(signIx, 0, barW, progressH, _signalProgressBar3);

                signIx = signIx + barW + margin;
                lgUtil.setViewFLayout(signIx, 0, barW, progressH, _signalProgressBar4);

                signIx = signIx + barW + margin;
                lgUtil.setViewFLayout(signIx, 0, barW, progressH, _signalProgressBar5);
            }
        }

        //left
        float BLtw = w - BLtX;
        // The label stops sizeR short of the right edge, so without progress it can overlap the
        // right-side children.
        lgUtil.setViewFLayout( BLtX, 0f, BLtw - sizeR, sizeL, LText );

        lgUtil.setViewFLayout( BLtX, 0f, BLtw, 2f, TLine );
        // Two-pixel lines along the top and bottom edges, covering the same span as the label
        // start to the row end.
        lgUtil.setViewFLayout( BLtX, h - 2, BLtw, 2f, BLine );

        // Text sizes in pixels follow the row height. For h = 100 the label is about 33.3 px and
        // the right text 31.25 px.
        LText.setTextSize( TypedValue.COMPLEX_UNIT_PX, h / 3f );
        RText.setTextSize( TypedValue.COMPLEX_UNIT_PX, h / 3.2f );
    }
    ///////////////////////////////////////////////////////////////////////////
    public boolean getOnOff() { return OnOff; }
    public void setOnOff( boolean on )
    {
        OnOff = on;
        // Only the image changes here. Whether the switch is visible still depends on ONOFF at the
        // last setFrame.
        OnOffImg.setBackgroundResource( on ? R.mipmap.set_open : R.mipmap.set_off );
    }
    public String getLText()
    {
        return LText.getText().toString();
    }
    public String getRText() { return RText.getText().toString(); }
    public void setRText(String text)
    {
        RText.setText(text);
    }
    public boolean getNew() { return IsNew; }
    /**
     * Ignored when BNEW is absent from Marks, so IsNew stays false for such rows.
     */
    public void setNew( boolean b )
    {
        boolean bNew = (Marks & BNEW) == BNEW;
        if(!bNew) { return; }
        IsNew = b;
        
        // Reserves 80% of the row height on the right of the right text while the badge shows.
        // With height = 100 that is 80 px.
        RText.setPadding(0, 0, IsNew ? (int)(height * 0.8f)  : 0, 0);
        NewImg.setVisibility(IsNew ? View.VISIBLE : View.GONE);
    }
    public ImageView getStImg() { return StImg; }

    public void HidBLine(boolean b)
    {
        if(!bInit) { return; }
        BLine.setVisibility( b ? View.GONE : View.VISIBLE );
    }
    public void HidTLine(boolean b)
    {
        if(!bInit) { return; }
        TLine.setVisibility( b ? View.GONE : View.VISIBLE );
    }
    public int getUid()
    {
        return Uid;
    }

    public void setRTextSecurity(boolean b)
    {
        if (b)
        {
            // Masks the displayed right text, as a password field does; null restores plain
            // display.
            RText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        else
        {
            RText.setTransformationMethod(null);
        }
    }

    public void setProgressValue(int value, String text)
    {
        _progressBar.setProgress(value);

        RText.setText(text);
    }

    public void setSignalvalue(int value, String text)
    {
        // value is the number of lit bars: each bar is either full (100) or empty. For example, 3
        // fills bars 1 to 3, 0 or less fills none, and 5 or more fills all.
        _signalProgressBar1.setProgress(value>=1 ? 100 : 0);
        _signalProgressBar2.setProgress(value >= 2 ? 100 : 0);
        _signalProgressBar3.setProgress(value >= 3 ? 100 : 0);
        _signalProgressBar4.setProgress(value >= 4 ? 100 : 0);
        _signalProgressBar5.setProgress(value >= 5 ? 100 : 0);

        RText.setText(text);
    }

    public void setRightImg( int rImgResId )
    {
        RImg.setBackgroundResource(0);
        // -1 hides the right icon. A later setFrame still resets its visibility from the RIMG
        // flag.
        if( rImgResId == -1)
        {
            RImg.setVisibility(View.GONE);
        }
        else
        {
            RImg.setVisibility(View.VISIBLE);
            RImg.setImageResource(rImgResId);
        }
    }
}
