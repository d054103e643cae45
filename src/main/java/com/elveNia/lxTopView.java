/*
 * Implements a title bar with a centred title and a left and a right button slot. Each slot holds
 * either an image button or a text button, and setting one form hides the other. Clicks on either
 * form of a slot go to a Callback as Left or Right. Top padding and title size are kept in static
 * fields, so a value set on one bar carries over to bars built or retitled afterwards.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellebex.mykj.R;

public class lxTopView extends FrameLayout implements View.OnClickListener
{
    private static final String TAG = "lxTopView";
    
    ImageButton btn_left_img;
    Button btn_left_text;
    ImageButton btn_right_img;
    Button btn_right_text;
    
    TextView tv_title;
    View rootView;

    ///////////////////////////////////////////////////////////////////////////
    public interface Callback{ void OnlxTopViewBtnClick(lxTopView topView, Type lr); }
    public enum Type{ Nil, Left, Right, Right2 }
    ///////////////////////////////////////////////////////////////////////////
    //private
    private Context Cntx = null;
    
    public Callback Interface = null;
    ///////////////////////////////////////////////////////////////////////////
    //function
    public lxTopView(Context context)
    {
        super(context);
        Init(context);
    }
    public lxTopView(Context context,AttributeSet attrs)
    {
        super(context, attrs);
        Init(context);
    }
    public lxTopView(Context context,AttributeSet attrs,int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context)
    {
        Cntx = context;
        
        View view = LayoutInflater.from(context).inflate( R.layout.lx_top_view, this, true );
        
        btn_left_img = (ImageButton)view.findViewById( R.id.btn_left_img );
        btn_left_img.setOnClickListener(this);
        btn_left_text = (Button) view.findViewById( R.id.btn_left_text );
        btn_left_text.setOnClickListener(this);

        btn_right_img = (ImageButton) view.findViewById( R.id.btn_right_img );
        btn_right_img.setOnClickListener(this);
        btn_right_text = (Button) view.findViewById( R.id.btn_right_text );
        btn_right_text.setOnClickListener(this);

        tv_title = (TextView) view.findViewById( R.id.tv_title );

        rootView = view;
        // Reuses the static padding last set on any instance, so new bars match earlier ones.
        rootView.setPadding(0,topPadding,0,0);

        // Only the left image button keeps the visibility it has in the layout; the right slot
        // starts empty.
        btn_right_text.setVisibility(View.GONE);
        btn_right_img.setVisibility(View.GONE);
        btn_left_text.setVisibility(View.GONE);
    }
    /**
     * Shared by every lxTopView. setTopPadding writes it, and Init reads it for each new bar.
     */
    static int topPadding = 0;
    static float titleSize = 0;
    public void setTitle( String title )
    {
        tv_title.setText(title);
        // A size stored earlier by any instance is reapplied here, so a fresh bar takes it on its
        // first setTitle.
        if (titleSize != 0)
            setTitleTextSize(titleSize);
    }

    public void setTitleTextSize(float textSize) {
        titleSize = textSize;
        // The size is in pixels, not scaled units.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTopPadding( float top )
    {
        // Truncates toward zero, so 24.9 becomes 24. It also changes the default for bars created
        // later.
        topPadding = (int)top;
        rootView.setPadding(0,topPadding,0,0);
    }

    public void setLeftText( String text )
    {
        btn_left_text.setText(text);
        btn_left_text.setVisibility(View.VISIBLE);
        btn_left_img.setVisibility(View.GONE);
    }

    public void setLeftImage( int resid )
    {
        btn_left_img.setImageResource(resid);
        btn_left_img.setVisibility( View.VISIBLE);
        btn_left_text.setVisibility(View.GONE);
    }

    public void setRightText(String text)
    {
        btn_right_text.setText(text);
        btn_right_text.setVisibility(View.VISIBLE);
        btn_right_img.setVisibility(View.GONE);
    }
    public void setRightImage( int resid )
    {
        btn_right_img.setImageResource(resid);
        btn_right_img.setVisibility( View.VISIBLE);
        btn_right_text.setVisibility(View.GONE);
    }

    public void showLeftImgBtn( boolean show )
    {
        btn_left_img.setVisibility( show ? View.VISIBLE : View.GONE );
    }
    public void showLeftTextBtn( boolean show )
    {
        btn_left_text.setVisibility( show ? View.VISIBLE : View.GONE );
    }
    public void showRightImgBtn( boolean show )
    {
        btn_right_img.setVisibility( show ? View.VISIBLE : View.GONE );
    }
    public void showRightTextBtn( boolean show )
    {
        btn_right_text.setVisibility( show ? View.VISIBLE : View.GONE );
    }

    /**
     * Affects both right buttons whichever one is visible.
     */
    public void setRightEnable(boolean b)
    {
        btn_right_text.setEnabled(b);
        btn_right_img.setEnabled(b);
    }

    @Override
    public void onClick(View v)
    {
        // Both forms of a side report the same Type, so listeners cannot tell image from text.
        // onClick only ever sends Left or Right.
        switch (v.getId())
        {
            case R.id.btn_left_img:
            case R.id.btn_left_text:
            {
                if(Interface != null) { Interface.OnlxTopViewBtnClick( this, Type.Left ); }
                break;
            }
            case R.id.btn_right_img:
            case R.id.btn_right_text:
            {
                if(Interface != null) { Interface.OnlxTopViewBtnClick( this, Type.Right ); }
                break;
            }
        }
        
        
    }

}
