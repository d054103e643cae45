package com.garriDor.lxGridLib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter for sghGridView: consecutive items with the same header id form one section, shown
 * under the header view of its first item.
 */
public interface sghSimpleAdapter extends ListAdapter
{
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
