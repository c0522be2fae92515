/*
 * Author row variant that shows the author's books through BookRowAdapter. The adapter is created
 * after the base constructor, which leaves m_adapter null, and is attached to the nested rv_books
 * list before the holder can be bound.
 */
package com.torbetia.alexandrov.library.adapters.holders.author;

import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.BookRowAdapter;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;

public class AuthorViewHolderV1  extends AuthorViewHolder
{
  public AuthorViewHolderV1(ListFragment fragment, View v, Typeface typeface, ListFragment.IBookListListener listener)
  {
    super(fragment, v, typeface, listener);

    m_adapter = new BookRowAdapter(fragment, listener);

    RecyclerView rv_books = v.findViewById(R.id.rv_books);
    // The layout is vertical and not reversed, so rows stack top to bottom in adapter order.
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragment.getContext(),
                                                                LinearLayoutManager.VERTICAL,
                                                                false);
    rv_books.setLayoutManager(linearLayoutManager);
    rv_books.setAdapter(m_adapter);
  }
}
