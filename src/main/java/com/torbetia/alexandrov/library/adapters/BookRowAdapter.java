/*
 * RecyclerView adapter that packs books into rows sized to the RecyclerView's width, with each row
 * bound as one item to a BookRowViewHolderV1. The number of books per row is unknown until the
 * first layout, so getItemCount reports zero until then. A one-shot layout listener measures the
 * inner width, computes how many book cells fit, re-splits any books already set and posts a full
 * refresh. setBooks and every sort rebuild m_bookRows from m_books in its current order.
 */
package com.torbetia.alexandrov.library.adapters;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.LibraryViewHolder;
import com.torbetia.alexandrov.library.adapters.holders.book.BookRowViewHolderV1;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.util.ArrayList;

public class BookRowAdapter extends LibraryAdapter<BookRowViewHolderV1> {

    //region Fields
    private static final int MIN_ITEMS_IN_ROW = 2;

    private BookInfoArray m_books;
    private ArrayList<BookInfoArray> m_bookRows = new ArrayList<>();

    /**
     * -1 means the RecyclerView has not been measured yet; getItemCount returns 0 while it stays
     * negative.
     */
    private int m_rowWidth = -1;
    private int m_itemsInRow = MIN_ITEMS_IN_ROW;
    //endregion

    //region Init
    public BookRowAdapter(ListFragment fragment, ListFragment.IBookListListener listener) {
        super(fragment, listener);
    }
    //endregion

    //region Adapter
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself, so the width and count per row are fixed at the
                // first layout and later resizes do not recompute them.
                v.removeOnLayoutChangeListener(this);
                // Inner width excludes padding: for right 1080, left 0 and 16 px padding on each
                // side it is 1048.
                m_rowWidth = right - left - v.getPaddingLeft() - v.getPaddingRight();
                calculateItemsInRow();
                // Books set before this first layout were split at the default count.
                if (m_books != null)
                    splitIntoRows();

                // Posting delays the refresh until after the current layout pass has finished.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return m_rowWidth >= 0 ? m_bookRows.size() : 0;
    }

    @Override
    public BookRowViewHolderV1 onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(m_fragment.getContext());
        View view = inflater.inflate(R.layout.item_book_row_v1, parent, false);
        // Each holder receives the row width and count per row that are current at creation time.
        return new BookRowViewHolderV1(view, m_fragment, m_listener, m_rowWidth, m_itemsInRow);
    }

    @Override
    public void onBindViewHolder(BookRowViewHolderV1 holder, int position) {
        super.onBindViewHolder(holder, position);
        bindViewHolder(position, holder);
    }

    @Override
    void bindViewHolder(int position, LibraryViewHolder holder) {
        // Positions beyond the row list are skipped, leaving the holder's previous content.
        if (position < m_bookRows.size())
            ((BookRowViewHolderV1)holder).setContent(m_bookRows.get(position));
    }
    //endregion

    //region LibraryAdapter
    @Override
    public void setBooks(BookInfoArray books) {
        m_books = books;
        splitIntoRows();
        super.setBooks(books);
    }
    //endregion

    //region Set params
    public void sortByDate(boolean asc) {
        m_books.sortByDate(asc);
        splitIntoRows();
        notifyDataSetChanged();
    }

    public void sortByTitle(boolean asc) {
        m_books.sortByTitle(asc);
        splitIntoRows();
        notifyDataSetChanged();
    }

    public void sortByDownloading(boolean asc) {
        m_books.sortByDownloading(asc);
        splitIntoRows();
        notifyDataSetChanged();
    }

    public void sortByOpening(boolean asc) {
        m_books.sortByOpening(asc);
        splitIntoRows();
        notifyDataSetChanged();
    }

    private void splitIntoRows() {
        m_bookRows.clear();
        // Books are taken in order in steps of m_itemsInRow: 7 books at 3 per row give [0,1,2],
        // [3,4,5] and [6]. The break leaves the last row short.
        for (int i = 0; i < m_books.size(); i += m_itemsInRow) {
            BookInfoArray row = new BookInfoArray();
            for (int j = 0; j < m_itemsInRow; j++) {
                int index = i + j;
                if (index >= m_books.size())
                    break;
                row.add(m_books.get(index));
            }
            m_bookRows.add(row);
        }
    }

    private void calculateItemsInRow() {
        int imageWidth = m_fragment.getContext().getResources().getDimensionPixelSize(R.dimen.itemBookWidth);
        int dividerWidth = m_fragment.getContext().getResources().getDimensionPixelSize(R.dimen.listDividerBooksInRow);
        // Integer division floors the count: a 1000 px row with 300 px cells and 20 px dividers
        // fits 1000 / 320 = 3. A 500 px row gives 1, which is raised to the minimum of 2.
        m_itemsInRow = m_rowWidth / (imageWidth + dividerWidth);
        if (m_itemsInRow < MIN_ITEMS_IN_ROW)
            m_itemsInRow = MIN_ITEMS_IN_ROW;
    }
    //endregion
}
