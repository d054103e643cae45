/*
 * Lists scanned networks by polling rather than being handed a list. The first registered observer
 * starts mRefresh on the main looper. mRefresh copies the camera's list into mList only when the
 * two differ, and reposts itself every 500 ms. The last unregistered observer stops it. getView
 * reads only mList, so rows change on the main thread, together with notifyDataSetChanged.
 */
package com.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.lgUtil;
import com.wellebex.mykj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The networks the current camera (lxManager.mIpc) found with GetCfg(0), one row of itH px each:
 * the SSID, and a lock when it needs a password. The screen never hands over a list, so while a
 * list view shows this adapter it compares its copy with the camera's mWiFiList every 500 ms and
 * refreshes itself when a scan brought a new list.
 */
public class lxWiFiApt extends BaseAdapter {
    private static final String TAG = "lxWiFiApt";
    private static final long eRefreshMs = 500;

    private static class ViewHolde {
        private TextView mText;
    }

    private final Context Cntx;
    private final LayoutInflater inflater;
    /**
     * Read once at construction; if no camera is open then, this adapter's list stays empty.
     */
    private final lxIpc mIpc = lxManager.getInstance().mIpc;
    private final List<lxIpc.lxWiFiItem> mList = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts registered observers, so polling runs only while some list view is attached.
     */
    private int mObservers = 0;
    /** Row height in px. */
    public int itH = 60;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            // List.equals compares element by element with the items' own equals; a refresh and
            // notify happen only when that finds a difference.
            if (mIpc != null && !mIpc.mWiFiList.equals(mList)) {
                mList.clear();
                mList.addAll(mIpc.mWiFiList);
                notifyDataSetChanged();
            }
            mHandler.postDelayed(this, eRefreshMs);
        }
    };

    public lxWiFiApt(Context ctx) {
        Cntx = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Only the step from 0 to 1 posts the loop, so two observers never start two loops.
        if (mObservers++ == 0) mHandler.post(mRefresh);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // At 0, removing the callback ends the self-reposting runnable.
        if (--mObservers == 0) mHandler.removeCallbacks(mRefresh);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position < 0 || position >= mList.size() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde holde;
        if (convertView == null) {
            // Gravity and padding depend on itH and are set only on a newly inflated row; a
            // recycled row gets only the layout and text size below.
            convertView = inflater.inflate(R.layout.menu_list_item, null);
            holde = new ViewHolde();
            holde.mText = convertView.findViewById(R.id.MenuListItemText);
            holde.mText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            holde.mText.setPadding(itH / 4, 0, itH / 4, 0);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }
        lgUtil.setViewALLayout(0, 0, parent.getWidth(), itH, convertView);
        holde.mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, itH / 2.5f);
        lxIpc.lxWiFiItem item = mList.get(position);
        holde.mText.setText(item.Ssid);
        Drawable lock = null;
        if (item.IsPwd) {
            // setCompoundDrawables needs explicit bounds: half the row height, e.g. 30 px for itH
            // 60.
            lock = Cntx.getResources().getDrawable(android.R.drawable.ic_lock_lock, null);
            lock.setBounds(0, 0, itH / 2, itH / 2);
        }
        // Passing null clears a lock left over from a recycled row.
        holde.mText.setCompoundDrawables(null, null, lock, null);
        return convertView;
    }
}
