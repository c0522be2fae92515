/*
 * Groups books by their series string and shows one row per series in a RecyclerView. setBooks
 * rebuilds the groups and then lets the base adapter rebind the rows on screen and notify the
 * view. sort orders the series and the books within each. Unlike the cycle list, it has a single
 * row layout.
 */
package com.torbetia.alexandrov.library.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.LibraryViewHolder;
import com.torbetia.alexandrov.library.adapters.holders.series.SeriesViewHolder;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.util.ArrayList;
import java.util.Collections;

public class SeriesListAdapter extends LibraryAdapter<SeriesViewHolder> {

    private Typeface m_typeface;
    /**
     * Series are kept in order of first appearance. A book joins a group when indexOf finds an
     * equal Series, so matching follows Series' equals.
     */
    private ArrayList<SeriesViewHolder.Series> m_series = new ArrayList<>();

    public SeriesListAdapter(ListFragment fragment, ListFragment.IBookListListener listener) {
        super(fragment, listener);
        // FONT_ID_AUTHOR_TITLE is the same font CycleListAdapter uses.
        m_typeface = StyleManager.getInstance(m_fragment.getContext()).getTypeface(StyleManager.FONT_ID_AUTHOR_TITLE);
    }

    @Override
    public int getItemCount() {
        return m_series.size();
    }

    @Override
    public SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = LayoutInflater.from(this.m_fragment.getContext());
        View v = vi.inflate(R.layout.item_series, parent, false);
        return new SeriesViewHolder(m_fragment, v, m_typeface, m_listener);
    }

    @Override
    public void onBindViewHolder(SeriesViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        bindViewHolder(position, holder);
    }

    @Override
    void bindViewHolder(int position, LibraryViewHolder vh) {
        // Guards against an index past the end of the rebuilt list when live holders are rebound.
        if(position < m_series.size()) {
            ((SeriesViewHolder)vh).setContent(m_series.get(position));
        }
    }

    @Override
    public void setBooks(BookInfoArray books) {
        this.m_series.clear();
        for(BookInfo bi : books) {
            SeriesViewHolder.Series series = new SeriesViewHolder.Series(bi.series);
            int i = m_series.indexOf(series);
            if (i>=0) {
                m_series.get(i).bookInfos.add(bi);
            } else {
                series.bookInfos.add(bi);
                m_series.add(series);
            }
        }
        // Called last, since the base rebinds visible holders through bindViewHolder, which reads
        // m_series.
        super.setBooks(books);
    }

    public void sort(boolean ascending) {
        // Descending is the natural order reversed, and the books inside each series are sorted by
        // cycle in the same direction.
        Collections.sort(m_series);
        if(!ascending)Collections.reverse(m_series);
        for(SeriesViewHolder.Series s : m_series) {
            s.bookInfos.sortByCycle(ascending);
        }
        notifyDataSetChanged();
    }
}
