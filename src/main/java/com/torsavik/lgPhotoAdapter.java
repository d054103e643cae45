package com.torsavik;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One page per picture path: a local file or an http URL, loaded with Glide.
 */
public class lgPhotoAdapter extends PagerAdapter
{
    private static final String TAG = "lgPhotoAdapter";

    private Context Cntx = null;
    private final List<String> mList = new ArrayList<>();
    /**
     * Folder of downloaded copies; a page shows the copy named like its path when there is one.
     */
    private String SaveFolder = null;

    public lgPhotoAdapter(Context ctx)
    {
        Cntx = ctx;
    }

    /**
     * The list is copied, so a fixed-size list (Arrays.asList) can be passed.
     */
    public void setList(List<String> list, String saveFolder)
    {
        mList.clear();
        mList.addAll(list);
        SaveFolder = saveFolder;
        notifyDataSetChanged();
    }
    public List<String> getList() { return mList; }
    public int getIndex(String path) { return mList.indexOf(path); }
    public String GetItem(int index) { return mList.get(index); }

    /**
     * Removes the entry; a local file is deleted from the disk as well (a URL is left to the
     * server).
     */
    public void delItem(int index)
    {
        String path = mList.remove(index);
        File f = new File(path);
        if(f.isFile()) { f.delete(); }
        notifyDataSetChanged();
    }

    private String showPath(String path)
    {
        if(SaveFolder != null)
        {
            File f = new File(SaveFolder, new File(path).getName());
            if(f.isFile()) { return f.getPath(); }
        }
        return path;
    }

    @Override
    public int getCount() { return mList.size(); }

    @Override
    public boolean isViewFromObject(View view, Object object) { return view == object; }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView iv = new ImageView(Cntx);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(Cntx).load(showPath(mList.get(position))).into(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View)object);
    }

    /**
     * After a delete every page is rebuilt.
     */
    @Override
    public int getItemPosition(Object object) { return POSITION_NONE; }
}
