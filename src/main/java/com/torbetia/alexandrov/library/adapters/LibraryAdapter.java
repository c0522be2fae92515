/*
 * Base for the book list adapters. It keeps weak references to the bound view holders so that book
 * changes can be pushed straight to the rows on screen. onBindViewHolder records a holder and
 * onViewRecycled drops it, and references whose holders were collected are pruned before each
 * walk. refreshBook and setBooks walk the live holders, and setBooks also notifies the
 * RecyclerView.
 */
package com.torbetia.alexandrov.library.adapters;

import android.support.v7.widget.RecyclerView;

import com.torbetia.alexandrov.library.adapters.holders.LibraryViewHolder;
import com.torbetia.alexandrov.library.adapters.holders.book.BookViewFlags;
import com.torbetia.alexandrov.library.fragments.book.ListFragment;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.model.data.BookInfoArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class LibraryAdapter<T extends LibraryViewHolder> extends RecyclerView.Adapter<T> {

    protected ListFragment m_fragment;
    /**
     * Weak references keep this list from holding a discarded holder alive, and each holder
     * appears at most once.
     */
    private ArrayList<WeakReference<LibraryViewHolder>> m_holders = new ArrayList<>();
    protected ListFragment.IBookListListener m_listener = null;
    protected boolean m_showCycle = false;

    protected LibraryAdapter(ListFragment fragment, ListFragment.IBookListListener listener) {
        this.m_fragment = fragment;
        this.m_listener = listener;
        if(m_listener != null) {
            BookViewFlags flags = new BookViewFlags();
            // Evaluated only at construction; with no listener m_showCycle stays false.
            flags = m_listener.fillViewFlags(fragment, null, flags);
            m_showCycle = flags.is(BookViewFlags.F.ShowCycle);
        }
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        addLibraryViewHolder(holder);
    }

    @Override
    public void onViewRecycled(T holder) {
        super.onViewRecycled(holder);
        removeLibraryViewHolder(holder);
    }

    private void addLibraryViewHolder(LibraryViewHolder holder) {
        checkAliveHolders();
        // Compared by identity, so binding an already tracked holder to a new position adds
        // nothing.
        for(WeakReference<LibraryViewHolder> h : m_holders)
            if(h.get() == holder)return;
        m_holders.add(new WeakReference<LibraryViewHolder>(holder));
    }

    private void removeLibraryViewHolder(LibraryViewHolder holder) {
        checkAliveHolders();
        for(WeakReference<LibraryViewHolder> h : m_holders)
            if(h.get() == holder) {
                // Stopping right after the removal keeps the for-each loop from touching the
                // modified list.
                m_holders.remove(h);
                break;
            }
    }

    protected void enumerateViewHolders(final ViewHolderEnumerateCallback callback) {
        checkAliveHolders();
        // The position handed to the callback is the holder's index in this list, which is not its
        // adapter position.
        for(int i =0; i< m_holders.size(); i++) {
            LibraryViewHolder h = m_holders.get(i).get();
            if(h != null)callback.enumerate(i, h);
        }
    }

    private void checkAliveHolders() {
        for(int i =0; i< m_holders.size(); i++) {
            WeakReference<LibraryViewHolder> h = m_holders.get(i);
            if(h.get() == null) {
                m_holders.remove(h);
                // Removing shifts the next entry into index i, so step back to check it.
                i--;
            }
        }
    }

    public void refreshBook(final BookInfo bookInfo) {
        enumerateViewHolders(new ViewHolderEnumerateCallback() {
            @Override
            public void enumerate(int position, LibraryViewHolder holder) {
                holder.refreshBook(bookInfo);
            }
        });
    }

    public void setBooks(final BookInfoArray books) {

        enumerateViewHolders(new ViewHolderEnumerateCallback() {
            @Override
            public void enumerate(int position, LibraryViewHolder holder) {
                bindViewHolder(position, holder);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * No-op here; subclasses override it to fill a holder from their own data.
     */
    void bindViewHolder(int position, LibraryViewHolder vh) {}

    protected abstract class  ViewHolderEnumerateCallback {
        public abstract void enumerate(int position, LibraryViewHolder holder);
    }
}
