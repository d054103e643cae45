/*
 * Shows one card per lxIpc item in a ListView, sizing each card from the parent's width and
 * turning taps into callbacks. getView inflates a row once, lays out its children against a 440 by
 * 300 design frame and caches them in a ViewHolde. On every call it then tags the clickable
 * children with the row position and fills in the item's state through SetItemView. The shared
 * devAptBtnClick listener reads that tag back to find the item and reports an Even to the Callback
 * held in Interface. updataView reruns SetItemView for a single visible row.
 */
package com.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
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
import com.lgUtil.LgFile;
import com.lgUtil.lgUtil;
import com.elveNia.lgRoundedImgView;
import com.elveNia.lxBtn;

import java.util.List;

/**
 * 设备列表适配
 */
public class DevAdapter extends BaseAdapter {
    private final String TAG = "DevAdapter";

    /**
     * Every size below is given in these design units and scaled by parentWidth/440, so on an 880
     * px parent each value doubles.
     */
    private final float designWidth = 440;
    private final float designHeight = 300;
    private final float TextIxy = 20;
    private final float Textw = 120;
    private final float Texth = 30;
    private final float Playh = 65;
    private final float BtnTarh = 50;
    private Point VSize = new Point(0, 0); //大小

    private Context Ctx = null;
    private List<lxIpc> mItemList = null;
    private ListView mListView = null;
    private LayoutInflater inflater;
    /**
     * Receives card taps; while it is null, taps do nothing.
     */
    public Callback Interface = null;

    public enum Even {
        Nil, Del, Vod, Set, Play
    }

    public interface Callback {
        public void onDevAdapterItemClick(lxIpc item, Even event);
    }

    //电量图标
    private int[] ElectricRid = new int[]{
            R.mipmap.home_icon_off, R.mipmap.home_icon_online, R.mipmap.home_icon_online,
            R.mipmap.home_icon_online, R.mipmap.home_icon_online
    };
    private int[] WiFiRid = new int[]{
            R.mipmap.home_icon_off, R.mipmap.home_icon_online, R.mipmap.home_icon_online,
            R.mipmap.home_icon_online
    };

    /**
     * The list is kept by reference, not copied, so changes to it show after notifyDataSetChanged;
     * getCount and getItem read it directly.
     */
    public DevAdapter(Context Ctx, ListView mListView, List<lxIpc> list) {
        this.Ctx = Ctx;
        this.inflater = LayoutInflater.from(Ctx);
        this.mItemList = list;
        this.mListView = mListView;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Layout, colors, padding and listeners are applied only when a row is first inflated; a
     * recycled convertView keeps them, so only the tags and SetItemView run on each call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde viewHolde = null;
        // The card spans the parent's full width; if the parent reports 0, every size computed
        // below is 0.
        float sizes = parent.getWidth();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dev_adapter, null);
            viewHolde = new ViewHolde();
            viewHolde.BgView = convertView.findViewById(R.id.devAptBgView);
            viewHolde.ImgView = (FrameLayout) convertView.findViewById(R.id.devAptImgView);
            viewHolde.BgImg = (lgRoundedImgView) convertView.findViewById(R.id.devAptBgImg);
            viewHolde.BgImg.setVisibility(View.GONE);
            viewHolde.xxhImg = (ImageView) convertView.findViewById(R.id.devAptxxhImg);
            viewHolde.Title = (TextView) convertView.findViewById(R.id.devAptTitle);
            viewHolde.PlyBtn = (lxBtn) convertView.findViewById(R.id.devAptPlyBtn);
            viewHolde.StText = (TextView) convertView.findViewById(R.id.devAptStText);
            viewHolde.StImg = (ImageView) convertView.findViewById(R.id.devAptStImg);
            viewHolde.EleImg = (ImageView) convertView.findViewById(R.id.devAptEleImg);
            viewHolde.WiFiImg = (ImageView) convertView.findViewById(R.id.devAptWiFiImg);
            viewHolde.DelBtn = (ImageView) convertView.findViewById(R.id.devAptDelBtn);
            viewHolde.VodBtn = (ImageView) convertView.findViewById(R.id.devAptVodBtn);
            viewHolde.SetBtn = (ImageView) convertView.findViewById(R.id.devAptSetBtn);
            convertView.setTag(viewHolde);

            // Keeps the 300:440 aspect ratio, so a 440 px parent gives h 300.
            float h = sizes * designHeight / designWidth;

            // On a 440 px card: zm 20 px margin, texth 30, bth 50 for the bottom bar, imgh 250 for
            // the image area, plyw 65 for the play button, sw 55 per right-hand button.
            float zm = (TextIxy * h) / designHeight, texth = (Texth * h) / designHeight, bth = (BtnTarh * h) / designHeight;
            float imgh = h - bth, plyw = (Playh * h) / designHeight, sw = 1.1f * bth;

            VSize.set((int) sizes, (int) imgh);
            // The root gets AbsListView params because its parent is the list; the children get
            // FrameLayout params whose left and top margins act as x and y.
            setViewALLayout(0, 0, sizes, h, convertView);
            // The white BgView is inset 2 px at each side and is 4 px shorter, so the grey fill
            // set on convertView below shows as a thin edge.
            setViewFLayout(2, 0, sizes - 4, h - 4, viewHolde.BgView);

            setViewFLayout(0, 0, sizes, imgh, viewHolde.ImgView);
            setViewFLayout(0, 0, sizes, imgh, viewHolde.BgImg);
            setViewFLayout(0, 0, sizes, imgh, viewHolde.xxhImg);
            setViewFLayout(zm, zm, ViewGroup.LayoutParams.WRAP_CONTENT, texth, viewHolde.Title);
            // Centers the play button in the image area: at (187.5, 92.5) on a 440 px card,
            // truncated to 187 and 92.
            setViewFLayout((sizes - plyw) / 2.0f, (imgh - plyw) / 2.0f, plyw, plyw, viewHolde.PlyBtn);
            viewHolde.Title.setMaxWidth((int) (sizes - zm * 2.0f));

            //底部图标和按钮
            setViewFLayout(0, imgh, bth, bth, viewHolde.StImg);
            setViewFLayout(0 + bth, imgh, bth * 2.0f, bth, viewHolde.StText);
            setViewFLayout(0 + bth + bth, imgh, bth, bth, viewHolde.EleImg);
            setViewFLayout(0 + bth + bth + bth, imgh, bth, bth, viewHolde.WiFiImg);
            // SetBtn sits flush right and DelBtn just left of it: x 385 and 330 on a 440 px card.
            setViewFLayout(sizes - sw, imgh, sw, bth, viewHolde.SetBtn);
            setViewFLayout(sizes - sw - sw, imgh, sw, bth, viewHolde.DelBtn);

            // Pixel units make the text follow the card's scale rather than the system font scale:
            // 15 px title and 20 px StText on a 440 px card.
            viewHolde.Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, texth / 2.0f);
            viewHolde.StText.setTextSize(TypedValue.COMPLEX_UNIT_PX, texth / 1.5f);

            viewHolde.StText.setVisibility(View.GONE);

            // The tappable views share one listener, which tells them apart by view id and finds
            // the item through the position tag.
            viewHolde.ImgView.setOnClickListener(devAptBtnClick);
            viewHolde.PlyBtn.setOnClickListener(devAptBtnClick);
            viewHolde.DelBtn.setOnClickListener(devAptBtnClick);
            viewHolde.SetBtn.setOnClickListener(devAptBtnClick);
            viewHolde.VodBtn.setOnClickListener(devAptBtnClick);
            viewHolde.PlyBtn.Init(false, R.mipmap.home_icon_play_def, R.mipmap.home_icon_play_pressed);

            // The radius is a fifth of texth, 6 px on a 440 px card. It rounds the top corners of
            // BgImg and every corner of the three backgrounds below.
            float tr = texth / 5f;
            viewHolde.BgImg.setCornerRadiiPx(tr, tr, 0, 0);

            setRadius(0x50000000, tr, viewHolde.Title);
            setRadius(lgUtil.getColor(Ctx, R.color.colorWhite), tr, viewHolde.BgView);
            setRadius(0x1A989898, tr, convertView);

            // bth scaled by 8/40, giving 10 px when bth is 50, shrinks each icon inside its square
            // slot.
            int pd = (int) (bth * 8.0f / 40.0f);
            viewHolde.StImg.setPadding(pd, pd, pd, pd);
            viewHolde.StImg.setVisibility(View.GONE);

            viewHolde.EleImg.setPadding(pd, pd, pd, pd);
            viewHolde.EleImg.setVisibility(View.GONE);

            viewHolde.WiFiImg.setPadding(pd, pd, pd, pd);
            viewHolde.WiFiImg.setVisibility(View.GONE);

            viewHolde.DelBtn.setPadding(pd, pd, pd, pd);
            viewHolde.SetBtn.setPadding(pd, pd, pd, pd);

            viewHolde.VodBtn.setPadding(pd, pd, pd, pd);
            viewHolde.VodBtn.setVisibility(View.GONE);
        } else {
            viewHolde = (ViewHolde) convertView.getTag();
        }

        // Rewritten on every bind because a recycled row may now show a different position.
        viewHolde.setBtnTag(position);
        SetItemView(position, viewHolde);

        return convertView;
    }

    /**
     * Negative resource ids leave that state without a drawable. StateListDrawable uses the first
     * entry that matches, so the pressed entry must come before the enabled entry and the empty
     * catch-all.
     */
    public void setViewClickBg(Context context, View view, int ColorNull, int Colorpress) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable Snull = null;
        if (ColorNull >= 0) {
            Snull = context.getResources().getDrawable(ColorNull);
        }
        Drawable Spress = null;
        if (Colorpress >= 0) {
            Spress = context.getResources().getDrawable(Colorpress);
        }

        //当点击时的背景
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, Spress);
        //可用时背景
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, Snull);
        //默认背景
        stateListDrawable.addState(new int[]{}, Snull);
        view.setBackground(stateListDrawable);
    }


    /**
     * A missing or non-Integer tag makes the cast throw, which is logged and ignored, and an
     * out-of-range position is likewise ignored. Play and Vod go out only for a connected item;
     * Del and Set go out whenever a callback is set, even when the item is null.
     */
    View.OnClickListener devAptBtnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = 0;
            try {
                tag = (int) v.getTag();
            } catch (Exception e) {
                Log.e(TAG, "Error: v.getTag()");
                return;
            }

            if (tag < 0 || tag >= mItemList.size()) {
                Log.e(TAG, "onClick: " + tag);
                return;
            }
            lxIpc mip = mItemList.get(tag);
            boolean isCnted = false;

            if (mip != null)
                isCnted = mip.IsCnted();

            switch (v.getId()) {
                case R.id.devAptImgView:
                case R.id.devAptPlyBtn:
                    if (Interface != null && isCnted) {
                        Interface.onDevAdapterItemClick(mItemList.get(tag), Even.Play);
                    }
                    break;
                case R.id.devAptVodBtn: //录像
                    if (Interface != null && isCnted) {
                        Interface.onDevAdapterItemClick(mItemList.get(tag), Even.Vod);
                    }
                    break;
                case R.id.devAptDelBtn:
                    if (Interface != null) {
                        Interface.onDevAdapterItemClick(mItemList.get(tag), Even.Del);
                    }
                    break;
                case R.id.devAptSetBtn:
                    if (Interface != null) {
                        Interface.onDevAdapterItemClick(mItemList.get(tag), Even.Set);
                    }
                    break;
            }
        }
    };

    //设置布局参数
    private void setViewFLayout(float x, float y, float w, float h, View v) {
        // Floats are truncated to pixels; a negative size such as WRAP_CONTENT keeps its meaning,
        // as for the title.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) w, (int) h);
        params.setMargins((int) x, (int) y, 0, 0);
        v.setLayoutParams(params);
    }

    /**
     * Only w and h apply, since AbsListView.LayoutParams has no margins.
     */
    private void setViewALLayout(float x, float y, float w, float h, View v) {
        AbsListView.LayoutParams para = new AbsListView.LayoutParams((int) w, (int) h);
        v.setLayoutParams(para);
    }

    private void setRadius(int color, float r, View v) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(r);
        v.setBackground(d);
    }

    private float refitText(String text) {
        float rtc = 0;
        if (text != null && text.equals("") && text.length() > 0) {
            Paint paint = new Paint();
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, 1, rect);
            rtc = rect.width();
        }
        return rtc;
    }

    /**
     * pos must be within the list. A null item returns early, leaving a recycled row showing its
     * previous contents.
     */
    private void SetItemView(int pos, ViewHolde vd) {
        lxIpc mip = mItemList.get(pos);
        if (mip == null) return;

        // The thumbnail file is decoded again on every bind and stored on the item. When no file
        // exists, a fixed preview image is used instead, and a recycled row's old thumbnail is cleared.
        String p = mip.getDevThumPath();
        if (LgFile.IsExists(p)) {
            mip.mThumBitmap = BitmapFactory.decodeFile(p);
            vd.xxhImg.setImageBitmap(mip.mThumBitmap);
        } else {
            vd.xxhImg.setImageBitmap(null);
            vd.xxhImg.setBackgroundResource(R.mipmap.alarm_msg_day_preview);
        }
        String name = mip.getName();
        vd.Title.setText(name);

        // Disconnected items are drawn at half opacity and lose clickability on the image area,
        // play button and VodBtn. The click handler checks IsCnted as well.
        boolean IsCnted = mip.IsCnted();  //是否连网
        vd.PlyBtn.setClickable(IsCnted);
        vd.ImgView.setAlpha(IsCnted ? 1.0f : 0.5f);
        vd.ImgView.setClickable(IsCnted);
        vd.Title.setAlpha(IsCnted ? 1.0f : 0.5f);
        vd.StImg.setAlpha(IsCnted ? 1.0f : 0.5f);
        vd.EleImg.setAlpha(IsCnted ? 1.0f : 0.5f);
        vd.WiFiImg.setAlpha(IsCnted ? 1.0f : 0.5f);
        vd.VodBtn.setAlpha(IsCnted ? 1.0f : 0.5f);
        vd.VodBtn.setClickable(IsCnted);

        vd.StImg.setImageResource(IsCnted ? R.mipmap.home_icon_online : R.mipmap.home_icon_off);

        // Both branches are needed because a recycled row may switch between the connected and
        // offline states.
        if (IsCnted)
            vd.PlyBtn.setSel(false);
        else
            vd.PlyBtn.setBackgroundResource(R.mipmap.home_icon_play_offline);
    }


    /**
     * Rebinds one row without a full refresh; off-screen positions are skipped because they have
     * no child view. The child index is pos minus the first visible position, so pos 7 with first
     * visible 5 is child 2.
     */
    public void updataView(int pos, ListView listView) {
        int visibleFirstPosi = listView.getFirstVisiblePosition();
        int visibleLastPosi = listView.getLastVisiblePosition();

        if (pos >= visibleFirstPosi && pos <= visibleLastPosi) {
            //得到要更新的View对象
            View view = listView.getChildAt(pos - visibleFirstPosi);
            //调用适配器，对View进行更新
            ViewHolde vd = (ViewHolde) view.getTag();
            SetItemView(pos, vd);
        }
    }

    /**
     * Caches the row's views so recycling skips findViewById; setBtnTag gives all five clickable
     * views the same position.
     */
    static class ViewHolde {
        private View BgView;
        private FrameLayout ImgView;
        private lgRoundedImgView BgImg;
        private ImageView xxhImg;
        private TextView Title;
        private lxBtn PlyBtn;
        private TextView StText;
        private ImageView StImg;
        private ImageView EleImg;
        private ImageView WiFiImg;
        private ImageView DelBtn;
        private ImageView VodBtn;
        private ImageView SetBtn;
        public void setBtnTag(Object tag) {
            ImgView.setTag(tag);
            PlyBtn.setTag(tag);
            DelBtn.setTag(tag);
            SetBtn.setTag(tag);
            VodBtn.setTag(tag);
        }
    }
}
