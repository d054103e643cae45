/*
 * Supplies a ViewPager with pages from an ordered fragment list that callers edit through Add, Del
 * and Clean. Because getItemPosition always returns POSITION_NONE, every notifyDataSetChanged
 * makes the pager rebuild all of its pages. Page ids come from each fragment's hashCode rather
 * than its position.
 */
package com.ralrira;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class FrgmPagerAdp extends FragmentPagerAdapter {
    private FragmentManager Fm = null;
    private final ArrayList<Fragment> FrgmList = new ArrayList<>();
    public AlbumEvenCbk EvenCbk = null;

    public FrgmPagerAdp(FragmentManager fm) {
        super(fm);
        Fm = fm;
    }

    public void Clean() {
        FrgmList.clear();
    }

    public void Add(Fragment frgm) {
        if (frgm == null)
            return;
        FrgmList.add(frgm);
    }

    public void Del(Fragment frgm) {
        if (frgm == null)
            return;
        FrgmList.remove(frgm);
    }

    /**
     * Returns the live list, so edits made through it change the pages just as Add and Del do.
     */
    public ArrayList<Fragment> getList(){
        return FrgmList;
    }

    @Override
    public int getCount() {
        return FrgmList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // An out-of-range position yields null instead of throwing.
        return (position < 0 || position >= FrgmList.size()) ? null : FrgmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each fragment gets its own id, so a page added in place of another is a new page.
        return FrgmList.get(position).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as gone, so the pager fetches the current list again after
        // each change.
        return PagerAdapter.POSITION_NONE;
    }
}
