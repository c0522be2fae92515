/*
 * Groups a flat list of books into cycles and shows one row per group in a RecyclerView. setBooks
 * rebuilds the groups, keying each book by its cycle string or, when that is empty, by its series
 * string. It then hands over to the base adapter, which rebinds the rows on screen and notifies
 * the view. sort reorders the groups and the books inside each one.
 */
package com.torbetia.alexandrov.library.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.LibraryViewHolder;
import com.torbetia.alexandrov.library.adapters.holders.cycle.CycleViewHolder;
import com.torbetia.alexandrov.library.adapters.holders.cycle.CycleViewHolderV1;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.util.ArrayList;
import java.util.Collections;

public class CycleListAdapter extends LibraryAdapter<CycleViewHolder> {

    /**
     * Groups are kept in order of first appearance. A book joins an existing group when indexOf
     * finds an equal Cycle, so matching follows Cycle's equals.
     */
    private ArrayList<CycleViewHolder.Cycle> m_cycles =new ArrayList<>();
    private Typeface m_typeface;

    public CycleListAdapter(ListFragment fragment, ListFragment.IBookListListener listener) {
        super(fragment, listener);
        m_typeface = StyleManager.getInstance(m_fragment.getContext()).getTypeface(StyleManager.FONT_ID_AUTHOR_TITLE);
    }

    @Override
    public int getItemCount() {
        return m_cycles.size();
    }

    @Override
    public CycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = LayoutInflater.from(this.m_fragment.getContext());
        View v;
        // m_showCycle is fixed by the base constructor, so every row of one adapter uses the same
        // layout.
        if(m_showCycle) {
            v = vi.inflate(R.layout.item_cycle_v1_s, parent, false);
        } else {
            v = vi.inflate(R.layout.item_cycle_v1, parent, false);
        }
        return new CycleViewHolderV1(m_fragment, v, m_typeface, m_listener);
    }

    @Override
    public void onBindViewHolder(CycleViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        bindViewHolder(position, holder);
    }

    @Override
    void bindViewHolder(int position, LibraryViewHolder vh) {
        // Skips any index past the end of the group list, which can happen when live holders are
        // rebound after the list has shrunk.
        if(position < m_cycles.size()) {
            ((CycleViewHolder)vh).setContent(m_cycles.get(position));
        }
    }

    @Override
    public void setBooks(BookInfoArray books) {
        this.m_cycles.clear();
        for(BookInfo bi : books) {
            String s_cycle = bi.cycle;
            // Example: a book with an empty cycle and series "X" is filed under the key "X".
            if(s_cycle.isEmpty())s_cycle = bi.series;
            CycleViewHolder.Cycle cycle = new CycleViewHolder.Cycle(s_cycle);

            int i = m_cycles.indexOf(cycle);
            if (i>=0) {
                m_cycles.get(i).bookInfos.add(bi);
            } else {
                cycle.bookInfos.add(bi);
                m_cycles.add(cycle);
            }
        }
        // Must come after the groups are rebuilt, because the base rebinds visible holders through
        // bindViewHolder, which reads m_cycles.
        super.setBooks(books);
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<CycleViewHolder.Cycle> getCycles() {
        return m_cycles;
    }

    public void sort(boolean ascending) {
        // Descending order is ascending order reversed, and the books in each group are then
        // sorted in the same direction.
        Collections.sort(m_cycles);
        if(!ascending)Collections.reverse(m_cycles);
        for(CycleViewHolder.Cycle c : m_cycles) {
            c.bookInfos.sortByCycle(ascending);
        }
        notifyDataSetChanged();
    }
}
