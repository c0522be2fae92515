/*
 * Author row variant that shows the author's books as a vertical list through BookListAdapter. The
 * adapter is created after the base constructor returns and is bound to the nested rv_books list,
 * so it exists before any setContent or refreshBook call.
 */
package com.torbetia.alexandrov.library.adapters.holders.author;

import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.BookListAdapter;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;

public class AuthorViewHolderV0  extends AuthorViewHolder
{
  public AuthorViewHolderV0(ListFragment fragment, View v, Typeface typeface, ListFragment.IBookListListener listener)
  {
    super(fragment, v, typeface, listener);

    m_adapter = new BookListAdapter(fragment, listener, -1);

    RecyclerView rv_books = v.findViewById(R.id.rv_books);
    // Vertical orientation, not reversed, so books appear top to bottom in adapter order.
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragment.getContext(),
                                                                LinearLayoutManager.VERTICAL,
                                                                false);
    rv_books.setLayoutManager(linearLayoutManager);
    rv_books.setAdapter(m_adapter);
  }
}
