/*
 * A Button that keeps a selected flag and switches between two background resources when that flag
 * changes. Init stores the normal and selected ids and then applies the starting state through
 * setSel. Until Init has given both ids non-zero values, setSel only updates Sel and CikTimes and
 * leaves the background alone.
 */
package com.elveNia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lgUtil.lgUtil;

public class lxBtn extends Button {
    private static final String TAG = "lxBtn";

    private boolean Sel = false;

    private Context Cntx = null;
    private int NorId = 0;
    private int SelId = 0;

    //判断点击多次用，点击变true才记录
    public long CikTimes = 0;

    public lxBtn(Context context) {
        super(context);
        Cntx = context;
    }

    public lxBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        Cntx = context;
    }

    public lxBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Cntx = context;
    }

    public void Init(
            boolean SetSel,//初始值是否选中
            int norId, //原本背景图
            int selId//选中背景图
    ) {
        NorId = norId;
        SelId = selId;
        setSel(SetSel);
    }

    public boolean getSel() {
        return Sel;
    }

    public void setSel(boolean sel) {
        Sel = sel;
        // Holds the time of the last switch to selected, in milliseconds, and drops back to 0 on
        // deselect, so a non-zero value means selected since that moment.
        CikTimes = Sel ? System.currentTimeMillis() : 0;
        if (Cntx != null && NorId != 0 && SelId != 0) {
            // The id for the current state is passed first and the other id second.
            if (Sel)
                lgUtil.setViewClickBg(Cntx, this, SelId, NorId);
            else lgUtil.setViewClickBg(Cntx, this, NorId, SelId);
        }
    }
}
