/*
 * Cycle row that shows the cycle's books through a BookRowAdapter in a vertical, non-reversed
 * RecyclerView. The adapter is created after the base constructor has wired the title and the
 * click toggle, and it fills m_adapter, which the base class's setContent and refreshBook depend
 * on.
 */
package com.torbetia.alexandrov.library.adapters.holders.cycle;

import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.BookRowAdapter;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;

public class CycleViewHolderV1 extends CycleViewHolder
{
    public CycleViewHolderV1(   ListFragment fragment,
                                View view,
                                Typeface typeface,
                                ListFragment.IBookListListener listener)
    {
        super(fragment, view, typeface, listener);

        // This must be set before the holder is bound, because setContent calls setBooks on
        // m_adapter directly.
        m_adapter = new BookRowAdapter(fragment, listener);

        RecyclerView rvBooks = view.findViewById(R.id.rv_books);

        LinearLayoutManager layoutManager = new LinearLayoutManager( fragment.getContext(),
                                                                     LinearLayoutManager.VERTICAL,
                                                                     false);
        rvBooks.setLayoutManager(layoutManager);

        rvBooks.setAdapter(m_adapter);
    }
}
