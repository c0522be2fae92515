/*
 * RecyclerView adapter that regroups a flat book list into one item per author, each holding the
 * books that list that author. setBooks rebuilds the grouping before passing the books to
 * LibraryAdapter. sort orders the authors and then each author's books by cycle. When holders are
 * created, m_showCycle selects the layout with or without the cycle variant.
 */
package com.torbetia.alexandrov.library.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.LibraryViewHolder;
import com.torbetia.alexandrov.library.adapters.holders.author.AuthorViewHolder;
import com.torbetia.alexandrov.library.adapters.holders.author.AuthorViewHolderV1;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.util.ArrayList;
import java.util.Collections;

public class AuthorListAdapter extends LibraryAdapter<AuthorViewHolder> {

    //region Fields
    private ArrayList<AuthorViewHolder.Author> m_authors = new ArrayList<>();

    private Typeface m_typeface;
    //endregion

    //region Init
    public AuthorListAdapter(ListFragment fragment, ListFragment.IBookListListener listener) {
        super(fragment, listener);
        m_typeface = StyleManager.getInstance(m_fragment.getContext())
                .getTypeface(StyleManager.FONT_ID_AUTHOR_TITLE);
    }
    //endregion

    //region Adapter
    @Override
    public int getItemCount() {
        return m_authors.size();
    }

    @Override
    public AuthorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(m_fragment.getContext());
        View view;
        if (m_showCycle)
            view = inflater.inflate(R.layout.item_author_v1_s, parent, false);
        else
            view = inflater.inflate(R.layout.item_author_v1, parent, false);
        return new AuthorViewHolderV1(m_fragment, view, m_typeface, m_listener);
    }

    @Override
    public void onBindViewHolder(AuthorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        bindViewHolder(position, holder);
    }

    @Override
    void bindViewHolder(int position, LibraryViewHolder holder) {
        // Positions beyond the author list are skipped, so the holder keeps whatever it showed
        // before.
        if (position < m_authors.size())
            ((AuthorViewHolder)holder).setContent(m_authors.get(position));
    }
    //endregion

    //region LibraryAdapter
    @Override
    public void setBooks(BookInfoArray books) {
        m_authors.clear();
        for (BookInfo bookInfo : books) {
            // Author fields are split on commas and trimmed, so "Ann Lee, Bob Ray" gives "Ann Lee"
            // and "Bob Ray", and a book with two authors is listed under both.
            String[] authors = bookInfo.authors.split(",");
            for (String author : authors) {
                AuthorViewHolder.Author search =
                        new AuthorViewHolder.Author(author.trim(), new BookInfoArray());
                // indexOf matches through Author's equality and scans the whole list on each
                // lookup, so grouping cost grows with authors times author mentions.
                int index = m_authors.indexOf(search);
                if (index >= 0)
                    m_authors.get(index).bookInfos.add(bookInfo);
                else {
                    search.bookInfos.add(bookInfo);
                    m_authors.add(search);
                }
            }
        }

        // The base setBooks is called only after m_authors has been rebuilt for the new books.
        super.setBooks(books);
    }
    //endregion

    //region Set params
    public void sort(boolean asc) {
        // Descending order is produced by sorting in Author's natural order and then reversing the
        // list.
        Collections.sort(m_authors);
        if (!asc)
            Collections.reverse(m_authors);

        for (AuthorViewHolder.Author author : m_authors) {
            author.bookInfos.sortByCycle(asc);
        }

        notifyDataSetChanged();
    }

    //endregion
}
