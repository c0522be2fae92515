/*
 * Shows one series as a collapsible row whose body holds either a list of cycles or a flat list of
 * books. setContent passes the same series books to both adapters, then isShowCycles decides which
 * of the two RecyclerViews is visible. That choice uses the show-cycles setting and whether any
 * cycle produced by the cycle adapter has a non-empty name. Tapping the row briefly shows a pushed
 * colour and toggles llItems, the container of both lists. refreshBook forwards each change to
 * both adapters.
 */
package com.torbetia.alexandrov.library.adapters.holders.series;

import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryDefines;
import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.BookRowAdapter;
import com.torbetia.alexandrov.library.adapters.CycleListAdapter;
import com.torbetia.alexandrov.library.adapters.holders.LibraryViewHolder;
import com.torbetia.alexandrov.library.adapters.holders.cycle.CycleViewHolder;
import com.torbetia.alexandrov.library.content.LibrarySettingsManager;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;
import com.torbetia.alexandrov.library.utils.WidgetUtils;

public class SeriesViewHolder extends LibraryViewHolder {

    /**
     * Groups books under a series name. As with Cycle, equality, hash and ordering use only the
     * name, so two objects with the same name are the same key whatever books they carry.
     */
    public static class Series implements Comparable<Object> {

        public String          name;
        public BookInfoArray   bookInfos = new BookInfoArray();

        public Series(String name)
        {
            this.name = name;
        }

        @Override
        public boolean equals(Object other) {

            boolean result = false;

            if (other instanceof Series) {
                Series that = (Series) other;

                result = this.name.equals(that.name);
            }
            return result;
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public int compareTo(@NonNull Object o)
        {
            // The cast is unchecked, so a non-Series argument throws ClassCastException; the order
            // is case-sensitive String order.
            return this.name.compareTo(((Series) o).name);
        }
    }

    private Series m_series;

    /**
     * Both adapters are created in this class's constructor, so unlike CycleViewHolder no subclass
     * has to supply them.
     */
    protected CycleListAdapter          m_cycleAdapter;
    protected BookRowAdapter            m_bookAdapter;

    private LinearLayout        llItem;
    private TextView            tvName;
    private ImageView           ivArrow;
    /**
     * Parent of both rvCycles and rvBooks; its visibility alone marks the row as expanded or
     * collapsed.
     */
    private LinearLayout        llItems;
    private RecyclerView        rvCycles;
    private RecyclerView        rvBooks;

    public SeriesViewHolder(   ListFragment fragment,
                        View view,
                        Typeface typeface,
                        ListFragment.IBookListListener listener)
    {
        super(view);

        llItem = view.findViewById(R.id.ll_item);
        tvName = view.findViewById(R.id.tv_name);
        ivArrow = view.findViewById(R.id.iv_arrow);
        llItems = view.findViewById(R.id.ll_items);

        // Each list gets its own vertical, non-reversed layout manager, because a LayoutManager
        // can be attached to only one RecyclerView.
        rvCycles = view.findViewById(R.id.rv_cycles);
        LinearLayoutManager cyclesLayoutManager = new LinearLayoutManager(  fragment.getContext(),
                                                                            LinearLayoutManager.VERTICAL,
                                                                            false);
        rvCycles.setLayoutManager(cyclesLayoutManager);

        rvBooks = view.findViewById(R.id.rv_books);
        LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getContext(),
                                                                    LinearLayoutManager.VERTICAL,
                                                                    false);
        rvBooks.setLayoutManager(layoutManager);

        tvName.setTypeface(typeface);

        m_cycleAdapter = new CycleListAdapter(fragment, listener);
        rvCycles.setAdapter(m_cycleAdapter);

        m_bookAdapter = new BookRowAdapter(fragment, listener);
        rvBooks.setAdapter(m_bookAdapter);

        // Read once at construction, so the delayed restore returns the row to its original colour
        // even after repeated taps.
        final int colorBack = WidgetUtils.getBackgroundColor(llItem);

        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //  The click effect.
                llItem.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.itemBackPushedV0));
                // The Handler binds to the UI thread that runs the click; the runnable restores
                // the colour after TIME_PUSH_DISPLAY_MS.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        llItem.setBackgroundColor(colorBack);
                    }
                }, LibraryDefines.TIME_PUSH_DISPLAY_MS);

                // The state comes from llItems' visibility: VISIBLE collapses the row, and GONE or
                // INVISIBLE expands it.
                if (isExpanded())
                    collapseBookList();
                else
                    expandBookList();
            }
        });
    }

    @Override
    public void refreshBook(BookInfo book)
    {
        // Both adapters get the update, so the list that is hidden at the moment is not left
        // stale.
        m_bookAdapter.refreshBook(book);
        m_cycleAdapter.refreshBook(book);
    }

    public void setContent(Series series)
    {
        m_series = series;

        tvName.setText(m_series.name);
        tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvName.setSingleLine(true);
        tvName.setMarqueeRepeatLimit(-1);
        tvName.setSelected(true);

        // The cycle adapter must receive the books before isShowCycles runs, because that check
        // reads getCycles() from this adapter.
        m_cycleAdapter.setBooks(m_series.bookInfos);
        m_bookAdapter.setBooks(m_series.bookInfos);

        // Only one list is shown at a time; the other is GONE so it takes no space inside llItems.
        if (isShowCycles()) {
            rvCycles.setVisibility(View.VISIBLE);
            rvBooks.setVisibility(View.GONE);
        } else {
            rvCycles.setVisibility(View.GONE);
            rvBooks.setVisibility(View.VISIBLE);
        }

        // A reused holder always starts collapsed for the new series.
        collapseBookList();
    }

    private boolean isExpanded()
    {
        return (llItems.getVisibility() == View.VISIBLE);
    }

    private void expandBookList()
    {
        ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_down_white_36dp);

        llItems.setVisibility(View.VISIBLE);
    }

    private void collapseBookList()
    {
        llItems.setVisibility(View.GONE);

        ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_right_white_36dp);
    }

    private boolean isShowCycles()
    {
        // The setting is read on every bind, so a change takes effect the next time a row is
        // bound.
        LibrarySettingsManager sm = LibraryApplication.getInstance().getSettingsManager();

        boolean showCycles = sm.get(LibrarySettingsManager.SETTINGS_NAME_SHOW_CYCLES_LIBRARY);

        if (showCycles)
        {
            // Example: with the setting on, if the only cycle the adapter yields has the name "",
            // the loop finds no non-empty name and the flat book list is shown; one cycle named
            // "A" is enough to show the cycle list.
            for (CycleViewHolder.Cycle cycle : m_cycleAdapter.getCycles())
            {
                if (!cycle.name.isEmpty())
                {
                    return true;
                }
            }
        }
        // Reached when the setting is off, or when the adapter yields no cycles or only empty
        // names.
        return false;
    }
}
