package com.elveNia;

import android.content.Context;
import android.text.InputType;
import android.text.method.ReplacementTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.wellebex.mykj.R;
import com.lgUtil.lgUtil;

/**
 * Input field with an optional image on its left. Sized by setViewFLayout it lays out its
 * children by hand; sized by XML it keeps the layout of lg_input_view.
 */
public class lgInputView extends FrameLayout
{
    private static final String TAG = "lgInputView";
    ///////////////////////////////////////////////////////////////////////////
    //public
    /**
     * TEXT: plain text; PASW: masked password; PHONE: phone keyboard; ONLYSHOW: read only.
     */
    public enum Type{ TEXT, PASW, PHONE, ONLYSHOW }

    /**
     * Shows a-z as A-Z; the text itself keeps what was typed.
     */
    public static class lgAutoCase extends ReplacementTransformationMethod
    {
        private static final char[] Lower = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        private static final char[] Upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        @Override
        protected char[] getOriginal() { return Lower; }
        @Override
        protected char[] getReplacement() { return Upper; }
    }
    ///////////////////////////////////////////////////////////////////////////
    //private
    private Context Cntx = null;
    private ImageView LImg = null;
    private EditText Edit = null;

    private Type mType = Type.TEXT;
    /**
     * Flags from setIptType (e.g. TYPE_TEXT_FLAG_CAP_CHARACTERS); kept for TEXT, also when
     * setType comes later.
     */
    private int IptFlags = 0;
    private boolean LImgEnable = false;
    private float VW = 0f;
    private float VH = 0f;
    ///////////////////////////////////////////////////////////////////////////
    //function
    public lgInputView(Context context)
    {
        super(context);
        Init(context);
    }
    public lgInputView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init(context);
    }
    public lgInputView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Init(context);
    }
    private void Init(Context context)
    {
        Cntx = context;
        View view = LayoutInflater.from(context).inflate(R.layout.lg_input_view, this, true);
        LImg = (ImageView)view.findViewById(R.id.lgInputViewLImg);
        Edit = (EditText)view.findViewById(R.id.lgInputViewEdit);
    }
    /**
     * text null keeps the current text.
     */
    public void setType(Type type, String text, String hint)
    {
        mType = type;
        boolean edit = type != Type.ONLYSHOW;
        Edit.setFocusable(edit);
        Edit.setFocusableInTouchMode(edit);
        Edit.setCursorVisible(edit);
        updateIptType();
        Edit.setHint(hint);
        if(text != null) { Edit.setText(text); }
    }
    public void setIptType(int inputType)
    {
        IptFlags = inputType;
        updateIptType();
    }
    private void updateIptType()
    {
        switch (mType)
        {
            case PASW:
                // A password input type also sets the masking transformation.
                Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case PHONE:
                Edit.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case ONLYSHOW:
                Edit.setInputType(InputType.TYPE_NULL);
                break;
            default:
                // A bare flag gets the text class, so CAP_CHARACTERS alone still gives a text field.
                int t = IptFlags;
                if((t & InputType.TYPE_MASK_CLASS) == 0) { t |= InputType.TYPE_CLASS_TEXT; }
                Edit.setInputType(t);
                break;
        }
    }
    /**
     * Never null.
     */
    public String getText() { return Edit.getText().toString(); }
    public void setText(String text) { Edit.setText(text); }

    public void setLImgSrc(int resId) { LImg.setImageResource(resId); }
    public void setLImg(int l, int t, int r, int b) { LImg.setPadding(l, t, r, b); }
    public void setLimgEnable(boolean b)
    {
        LImgEnable = b;
        LImg.setVisibility(b ? View.VISIBLE : View.GONE);
        updateFrame(VW, VH);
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
        // The image is a square of the full height; the field takes the rest of the width.
        float x = LImgEnable ? h : 0f;
        lgUtil.setViewFLayout(0, 0, h, h, LImg);
        lgUtil.setViewFLayout(x, 0, w - x, h, Edit);
        Edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 3f);
    }
}
