/*
 * Shows a sghSimpleAdapter in a grid with a header row before each section. setAdapter wraps it in
 * SectionApt, which maps every grid cell to a kind and a position in the caller's adapter; any
 * other adapter passes through unchanged. The map is rebuilt when the caller's data changes,
 * through a registered observer, and when the column count changes. Header cells measure as wide
 * as the grid, and fill cells finish the header's row and pad short item rows. Item clicks are
 * translated back through the map, and header clicks reach OnHeaderClickListener with the
 * section's header id.
 */
package com.garriDor.lxGridLib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with section headers. A sghSimpleAdapter is shown through an inner adapter that puts a
 * full-width header row before each section and empty cells to fill rows; item clicks get the
 * position in the caller's adapter. Header views are real children, so their buttons take clicks.
 */
public class sghGridView extends GridView
{
    private static final String TAG = "sghGridView";
    ///////////////////////////////////////////////////////////////////////////
    //public
    public interface OnHeaderClickListener
    {
        void onHeaderClick(AdapterView<?> parent, View view, long id);
    }
    ///////////////////////////////////////////////////////////////////////////
    //private
    // No initializers: setNumColumns already runs inside the GridView constructor.
    private int Cols;
    private SectionApt mSectionApt;
    private OnHeaderClickListener HeaderListener;
    ///////////////////////////////////////////////////////////////////////////
    //function
    public sghGridView(Context context)
    {
        super(context);
    }
    public sghGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public sghGridView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setNumColumns(int numColumns)
    {
        super.setNumColumns(numColumns);
        Cols = numColumns;
        // Cell placement depends on the column count, so the map is rebuilt.
        if(mSectionApt != null) { mSectionApt.notifyDataSetChanged(); }
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // Stops the previous wrapper from following its adapter's changes.
        if(mSectionApt != null) { mSectionApt.release(); }
        // Only a sghSimpleAdapter is wrapped. With any other adapter mSectionApt is null and
        // positions pass through as they are.
        mSectionApt = adapter instanceof sghSimpleAdapter ? new SectionApt((sghSimpleAdapter)adapter) : null;
        super.setAdapter(mSectionApt != null ? mSectionApt : adapter);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener)
    {
        HeaderListener = listener;
    }

    /**
     * The listener gets the caller's adapter position.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener)
    {
        if(listener == null)
        {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Turns the grid position into the caller's position. Only item cells are enabled,
                // so clicks come from cells whose Pos is a real position.
                if(mSectionApt != null) { position = mSectionApt.Pos.get(position); }
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    private static final int ITEM = 0, HEADER = 1, FILL_HEADER = 2, FILL_ITEM = 3;

    /**
     * Measures as wide as the grid, so the header spans the row it starts.
     */
    private class HeaderCell extends FrameLayout
    {
        /**
         * Caller's position of the section's first item, read by the header click.
         */
        int Pos = -1;
        HeaderCell(Context context) { super(context); }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // Grid width inside its padding. Before the grid has a width, the size from the given
            // spec is used.
            int w = sghGridView.this.getWidth() - sghGridView.this.getPaddingLeft() - sghGridView.this.getPaddingRight();
            if(w <= 0) { w = MeasureSpec.getSize(widthMeasureSpec); }
            super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightMeasureSpec);
            // Kept for the fill cells after the header; one value serves every header.
            mSectionApt.HeaderH = getMeasuredHeight();
        }
    }

    private class SectionApt extends BaseAdapter implements View.OnClickListener
    {
        private final sghSimpleAdapter Apt;
        /**
         * For each cell: its kind and the caller's position (-1 for fill cells of item rows).
         */
        final List<Integer> Kind = new ArrayList<>();
        final List<Integer> Pos = new ArrayList<>();
        /**
         * Heights given to fill cells. HeaderH comes from the last measured header. ItemH comes
         * from the last item view with a fixed layout height and is 0 until one is seen.
         */
        int HeaderH = 0;
        int ItemH = 0;
        /**
         * Forwards the caller's changes to this adapter; onChanged goes through the override below
         * and rebuilds the map.
         */
        private final DataSetObserver Observer = new DataSetObserver()
        {
            @Override
            public void onChanged() { notifyDataSetChanged(); }
            @Override
            public void onInvalidated() { notifyDataSetInvalidated(); }
        };

        SectionApt(sghSimpleAdapter apt)
        {
            Apt = apt;
            Apt.registerDataSetObserver(Observer);
            build();
        }
        void release() { Apt.unregisterDataSetObserver(Observer); }

        /**
         * For example 3 columns and header ids A A A A B: header A + 2 fills, 3 items, 1 item + 2
         * fills, header B + 2 fills, 1 item.
         */
        private void build()
        {
            Kind.clear();
            Pos.clear();
            // A count of 0 or less, such as GridView.AUTO_FIT (-1), is treated as one column,
            // which needs no fill cells.
            int cols = Math.max(1, Cols);
            int n = Apt.getCount();
            for(int i = 0; i < n; i++)
            {
                // A new section starts at the first item and wherever the header id differs from
                // the item before it.
                if(i == 0 || Apt.getHeaderId(i) != Apt.getHeaderId(i - 1))
                {
                    // Pads the last item row so the header begins at column 0. On the first item
                    // the list is empty and nothing is added.
                    while(Kind.size() % cols != 0) { add(FILL_ITEM, -1); }
                    add(HEADER, i);
                    // Fill cells after the header complete its row and carry the header's
                    // position.
                    for(int c = 1; c < cols; c++) { add(FILL_HEADER, i); }
                }
                add(ITEM, i);
            }
        }
        private void add(int kind, int pos)
        {
            Kind.add(kind);
            Pos.add(pos);
        }
        @Override
        public void notifyDataSetChanged()
        {
            // The map is rebuilt before observers are told, so getCount already gives the new
            // size.
            build();
            super.notifyDataSetChanged();
        }
        @Override
        public int getCount() { return Kind.size(); }
        @Override
        public Object getItem(int position)
        {
            return Kind.get(position) == ITEM ? Apt.getItem(Pos.get(position)) : null;
        }
        @Override
        public long getItemId(int position)
        {
            return Kind.get(position) == ITEM ? Apt.getItemId(Pos.get(position)) : -1;
        }
        /**
         * Two extra types come after the caller's: one for headers and one shared by both fill
         * kinds.
         */
        @Override
        public int getViewTypeCount() { return Apt.getViewTypeCount() + 2; }
        @Override
        public int getItemViewType(int position)
        {
            int kind = Kind.get(position);
            if(kind == ITEM) { return Apt.getItemViewType(Pos.get(position)); }
            // The header type is Apt.getViewTypeCount() and the fill type is one more. For
            // example, a caller with 1 type gives headers type 1 and fills type 2.
            return Apt.getViewTypeCount() + (kind == HEADER ? 0 : 1);
        }
        /**
         * Header and fill cells are disabled, so the grid must ask isEnabled per cell.
         */
        @Override
        public boolean areAllItemsEnabled() { return false; }
        @Override
        public boolean isEnabled(int position)
        {
            return Kind.get(position) == ITEM && Apt.isEnabled(Pos.get(position));
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            int kind = Kind.get(position);
            int pos = Pos.get(position);
            if(kind == ITEM)
            {
                View v = Apt.getView(pos, convertView, sghGridView.this);
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                // Only a positive fixed height is taken; wrap or match heights leave ItemH at its
                // last value.
                if(lp != null && lp.height > 0) { ItemH = lp.height; }
                return v;
            }
            if(kind == HEADER)
            {
                // Views of the header type are made only here, as HeaderCells, so a recycled one
                // can be cast.
                HeaderCell cell = convertView != null ? (HeaderCell)convertView : new HeaderCell(getContext());
                View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                // The old header view is offered back to the caller and is swapped out only when
                // the caller returns a different view.
                View hv = Apt.getHeaderView(pos, old, sghGridView.this);
                if(hv != old)
                {
                    cell.removeAllViews();
                    cell.addView(hv);
                }
                // Pos is set on every bind, since a recycled cell may have shown another section.
                cell.Pos = pos;
                cell.setOnClickListener(this);
                return cell;
            }
            // Fill cells take the height of their row, because the grid places the next row
            // under the last cell of this one.
            View fill = convertView != null ? convertView : new View(getContext());
            // Layout params are set on every bind because one recycled fill view can serve both a
            // header row and an item row.
            fill.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    kind == FILL_HEADER ? HeaderH : ItemH));
            return fill;
        }
        @Override
        public void onClick(View v)
        {
            // Only header cells get this listener, so the cast holds.
            HeaderCell cell = (HeaderCell)v;
            if(HeaderListener != null && cell.getChildCount() > 0)
            {
                // Passes the caller's header view and the header id of the section's first item.
                HeaderListener.onHeaderClick(sghGridView.this, cell.getChildAt(0), Apt.getHeaderId(cell.Pos));
            }
        }
    }
}
