/*
 * Builds one horizontal row of book cells: a RecyclerView with its own BookListAdapter, a
 * horizontal LinearLayoutManager and an item decoration. The constructor first works out a cell
 * width that fits itemsInRow cells into rowWidth. It then spreads the leftover width as equal
 * spacing around each cell and passes the width on to the adapter. setContent hands a row's books
 * to the adapter, and refreshBook forwards single-book updates to it.
 */
package com.torbetia.alexandrov.library.adapters.holders.book;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.BookListAdapter;
import com.torbetia.alexandrov.library.adapters.holders.LibraryViewHolder;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

public class BookRowViewHolderV1 extends LibraryViewHolder {

	private int m_colHalfSpacing;
	private int m_rowSpacing;
	
    public BookListAdapter m_adapter;

    public BookRowViewHolderV1(View v, final ListFragment fragment, ListFragment.IBookListListener bookListListener, int rowWidth, int itemsInRow) {
        super(v);

        final Context context = fragment.getContext();
        int itemWidth = calculateItemWidth(context, rowWidth, itemsInRow);
        // Integer division, so any remainder is dropped. Example: rowWidth 1000, 3 items of 300
        // gives (1000-900)/3/2 = 33/2 = 16 px per side. itemsInRow must be positive, since it is a
        // divisor here and in calculateItemWidth.
        m_colHalfSpacing = (rowWidth - itemWidth * itemsInRow) / itemsInRow / 2;
        m_rowSpacing = context.getResources().getDimensionPixelSize(R.dimen.listDividerBookRowsInList);
        
    	final RecyclerView rvBookRow = (RecyclerView) v;
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvBookRow.setLayoutManager(layoutManager);
        
        // Each cell gets half the column spacing on both sides, so neighbours end up a full
        // spacing apart and the row edges get half. The bottom offset spaces rows vertically.
        rvBookRow.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				outRect.left = m_colHalfSpacing;
				outRect.right = m_colHalfSpacing;
				outRect.bottom = m_rowSpacing;
			}
		});
        
        m_adapter = new BookListAdapter(fragment, bookListListener, itemWidth);
        
        rvBookRow.setAdapter(m_adapter);
    }

    @Override
    public void refreshBook(BookInfo bookInfo) {
        m_adapter.refreshBook(bookInfo);
    }

    public void setContent(BookInfoArray booksInRow) {
        m_adapter.setBooks(booksInRow);
    }

    /**
     * Uses the itemBookWidth dimension when itemsInRow copies of it fit in rowWidth. Otherwise it
     * shrinks each cell to an equal share minus the minimum divider. Example: 400 px dimension, 3
     * items, rowWidth 1000 overflows (1200), so the width becomes 333 minus the divider.
     */
    private int calculateItemWidth(Context context, int rowWidth, int itemsInRow) {
        int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.itemBookWidth);
        
        int totalWidth = itemWidth * itemsInRow;
        if (totalWidth > rowWidth) {
        	itemWidth = rowWidth / itemsInRow - context.getResources().getDimensionPixelSize(R.dimen.listDividerBooksInRowMin);
        }

        return itemWidth;
    }

}
