/*
 * Cycle row that lists the cycle's books in a vertical, non-reversed RecyclerView backed by a
 * BookListAdapter. It runs the base constructor first and only then fills m_adapter, which the
 * base class needs before setContent or refreshBook is called.
 */
package com.torbetia.alexandrov.library.adapters.holders.cycle;

import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.BookListAdapter;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;

public class CycleViewHolderV0 extends CycleViewHolder
{
    public CycleViewHolderV0(   ListFragment fragment,
                                View view,
                                Typeface typeface,
                                ListFragment.IBookListListener listener)
    {
        super(fragment, view, typeface, listener);

        // This must be assigned in the constructor, since the base class reads m_adapter in
        // setContent and refreshBook without a null check.
        m_adapter = new BookListAdapter(fragment, listener, 0);

        RecyclerView rvBooks = view.findViewById(R.id.rv_books);

        LinearLayoutManager layoutManager = new LinearLayoutManager( fragment.getContext(),
                LinearLayoutManager.VERTICAL,
                false);
        rvBooks.setLayoutManager(layoutManager);

        rvBooks.setAdapter(m_adapter);
    }
}
