/*
 * A FrameLayout that inflates lx_empty_view into itself and shows an image with a caption below
 * it. Every constructor runs Init to find both children. setLayoutParams then centres the pair
 * from explicit pixel sizes, and set, setImage and setText change what they show.
 */
package com.elveNia;

import android.content.Context;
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

public class lxEmptyView extends FrameLayout {
    private static final String TAG = "lxEmptyView";
    private Context Cntx = null;

    private View MView = null;

    private ImageView Image = null;
    private TextView Text = null;

    private float MvX = 0, MvY = 0;
    private float TbH = 0;
    private float BtH = 0;

    public enum Type {Nil, Left, Right}

    public interface Callback {
        void OnlxEmptyViewBtnClick(lxEmptyView view, Type type);
    }

    public Callback Interface = null;

    public lxEmptyView(Context context) {
        super(context);
        Init(context);
    }

    public lxEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lxEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context) {
        Cntx = context;
        MView = LayoutInflater.from(context).inflate(R.layout.lx_empty_view, this, true);//layout文件映射
        Image = (ImageView) MView.findViewById(R.id.lxEmptyViewimg);
        Text = (TextView) MView.findViewById(R.id.lxEmptyViewText);
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {//在设置父类时被调用，设置本身大小
        super.setLayoutParams(params);
        // MATCH_PARENT and WRAP_CONTENT are negative, so only explicit sizes reposition the
        // children.
        if (params.width < 0 || params.height < 0) return;
        MvX = params.width;
        MvY = params.height;
        TbH = lgUtil.getBarHeight(Cntx);
        {
            float ImgX = MvX * 0.33066666f;//124/375        填0.33066666f就是375宽度
            // The caption is a fifth of the image height, and its side margin is half the caption
            // height.
            float ImgH = ImgX * 116 / 124;//116/124
            float TxtH = ImgH * 0.2f;
            float Margin = TxtH / 2;
            // For a 375 by 600 view, the image is about 124 by 116 and the caption 23.2 high. The
            // pair starts at top 230.4, the image left edge is 125.5, and the caption sits at left
            // 11.6, top 346.4, width 351.8.
            lgUtil.setViewFLayout((MvX - ImgX) / 2, (MvY - ImgH - TxtH) / 2, ImgX, ImgH, Image);
            lgUtil.setViewFLayout(Margin, (MvY - ImgH - TxtH) / 2 + ImgH, MvX - 2 * Margin, TxtH, Text);
            Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, lgUtil.scaledWidth(MvX, 30));
        }
    }

    public void setImage(int Id) {
        Image.setBackgroundResource(Id);
    }

    public void setText(String text) {
        Text.setText(text);
    }

    public void set(int Id, String text) {
        setImage(Id);
        setText(text);
    }
}
