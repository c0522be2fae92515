/*
 * RecyclerView adapter that shows a BookInfoArray with one book per item, using the cycle or plain
 * layout depending on m_showCycle. Each bind installs a listener that turns holder clicks and menu
 * requests into calls on the fragment's book listener, passing the holder's BookInfo.
 * fillViewFlags lets holders ask the same listener which flags to display. The sort methods
 * reorder m_books and redraw the list.
 */
package com.torbetia.alexandrov.library.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewHolder;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewHolderV1;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

public class BookListAdapter extends LibraryAdapter<BookViewHolder> {

    //region Fields
    public BookInfoArray m_books = new BookInfoArray();

    /**
     * Public typefaces, and each BookViewHolderV1 is built with this adapter itself.
     */
    public Typeface m_typefaceTitle;
    public Typeface m_typefaceText;
    private int m_itemWidth = 0;
    //endregion

    //region Init
    public BookListAdapter(ListFragment fragment, ListFragment.IBookListListener listener, int itemWidth) {
        super(fragment, listener);

        Context context = fragment.getContext();
        m_typefaceTitle = StyleManager.getInstance(context).getTypeface(StyleManager.FONT_ID_BOOK_TITLE);
        m_typefaceText = StyleManager.getInstance(context).getTypeface(StyleManager.FONT_ID_BOOK_AUTHOR);
        // The width is sent to every holder on each bind through setContent.
        m_itemWidth = itemWidth;
    }
    //endregion

    //region Adapter
    @Override
    public int getItemCount() {
        return m_books.size();
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(m_fragment.getContext());
        View view;
        if (m_showCycle)
            view = li.inflate(R.layout.item_book_v1_s, parent, false);
        else
            view = li.inflate(R.layout.item_book_v1, parent, false);
        return new BookViewHolderV1(view, this);
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The listener is replaced on each bind, and m_listener is checked at call time, so a null
        // listener drops clicks and menu requests.
        holder.setBookListener(new BookViewHolder.IBookListener() {
            @Override
            public void onBookSelected(BookViewHolder holder) {
                if (m_listener != null)
                    m_listener.onBookSelected(holder.getBookInfo());
            }

            @Override
            public void onBookMenuOpen(View v, BookViewHolder holder) {
                if (m_listener != null)
                    m_listener.onBookMenuOpen(v, holder.getBookInfo());
            }
        });
        BookInfo bookInfo = m_books.get(position);
        holder.setContent(m_fragment.getContext(), bookInfo, m_itemWidth);
    }
    //endregion

    //region View flags
    public void fillViewFlags(BookInfo bookInfo, BookViewFlags viewFlags) {
        // Without a listener the flags object is left untouched.
        if (m_listener != null)
            m_listener.fillViewFlags(m_fragment, bookInfo, viewFlags);
    }
    //endregion

    //region Set params
    @Override
    public void setBooks(BookInfoArray books) {
        m_books = books;
        notifyDataSetChanged();
    }

    public void sortByDate(boolean asc) {
        m_books.sortByDate(asc);
        notifyDataSetChanged();
    }

    public void sortByTitle(boolean asc) {
        m_books.sortByTitle(asc);
        notifyDataSetChanged();
    }

    public void sortByDownloading(boolean asc) {
        m_books.sortByDownloading(asc);
        notifyDataSetChanged();
    }

    public void sortByOpening(boolean asc) {
        m_books.sortByOpening(asc);
        notifyDataSetChanged();
    }
    //endregion
}
