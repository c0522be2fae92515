/*
 * Base class for a single book cell. The constructor looks up the shared views, applies the
 * adapter's typefaces and wires a click that runs the subclass's push feedback before telling the
 * listener. setContent binds a BookInfo: it applies the width, gets view flags from the adapter,
 * then calls setCover and setFlags. It then loads the Book on a background AsyncTask to fill in
 * the page progress. refreshBook re-applies flags and progress for the bound book, so setContent
 * must have run first. Subclasses supply the cover, the flag visuals and the press feedback.
 */
package com.torbetia.alexandrov.library.adapters.holders.book;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.BookListAdapter;
import com.torbetia.alexandrov.library.adapters.holders.LibraryViewHolder;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.data.BookInfo;
import com.torbetia.alexandrov.library.utils.BookUtils;

public abstract class BookViewHolder extends LibraryViewHolder {

    public static interface IBookListener {
        void onBookSelected(BookViewHolder holder);
        void onBookMenuOpen(View menuHandler, BookViewHolder holder);
    }

    protected BookListAdapter m_adapter;
    protected BookInfo m_bookInfo = null;
    protected BookViewFlags m_bookViewflags = new BookViewFlags();
    protected FrameLayout flItem;
    protected ImageView ivCover;
    protected ImageView ivNew;
    protected TextView tvTitle;
    protected TextView tvAuthors;
    protected TextView tvPages;
    protected AsyncTask m_setContentAsyncTask = null;
    protected IBookListener m_listener = null;

    public BookViewHolder(View v, final BookListAdapter adapter) {
        super(v);

        m_adapter = adapter;

        flItem = v.findViewById(R.id.fl_item);

        // Press feedback runs before the listener, so any visual change starts even if the
        // listener moves to another screen.
        flItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                push(v.getContext());

                if (m_listener != null)
                    m_listener.onBookSelected(BookViewHolder.this);
            }
        });

        ivCover = v.findViewById(R.id.iv_cover);
        ivNew = v.findViewById(R.id.iv_new);

        tvTitle = v.findViewById(R.id.tv_title);
        tvAuthors = v.findViewById(R.id.tv_authors);
        tvPages = v.findViewById(R.id.tv_pages);

        tvTitle.setTypeface(m_adapter.m_typefaceTitle);

        tvAuthors.setTypeface(m_adapter.m_typefaceText);

        tvPages.setTypeface(m_adapter.m_typefaceText);
    }

    @Override
    public void refreshBook(BookInfo bookInfo) {
        // A null argument means refresh whatever is bound. A different book is ignored, so this
        // holder can be handed updates for any book. For a matching book its new params are copied
        // in before flags and progress are recomputed, and progress is loaded synchronously here.
        if (bookInfo == null || m_bookInfo.equals(bookInfo)) {
            if (bookInfo != null)
                m_bookInfo.copyParams(bookInfo);
            m_adapter.fillViewFlags(m_bookInfo, m_bookViewflags);
            setFlags();
            setProgress(BookUtils.getBook(m_bookInfo));
        }
    }

    public void setBookListener(IBookListener listener) {
        m_listener = listener;
    }

    public BookInfo getBookInfo() {
        return m_bookInfo;
    }

    public void setContent(final Context context, BookInfo bookInfo, int width) {
        m_bookInfo = bookInfo;
        
        // A width of zero or less keeps the width from the layout.
        if (width > 0)
        	itemView.getLayoutParams().width = width;

        m_adapter.fillViewFlags(m_bookInfo, m_bookViewflags);

        setCover(context);
        setFlags();

        tvTitle.setText(m_bookInfo.title);

        // cancel(false) does not interrupt a running load, but a cancelled AsyncTask skips
        // onPostExecute. A recycled holder therefore does not get the previous book's progress
        // written over the new one.
        if (m_setContentAsyncTask != null)
            m_setContentAsyncTask.
                cancel(false);
        m_setContentAsyncTask = new AsyncTask<BookInfo, Void, Book>() {

            @Override
            protected Book doInBackground(BookInfo... params) {
                return BookUtils.getBook(m_bookInfo);
            }

            @Override
            protected void onPostExecute(Book book) {
                super.onPostExecute(book);
                // Cleared before delivering, so a later setContent does not cancel a task that has
                // already finished.
                m_setContentAsyncTask = null;
                setContentAsync(book);
            }
        }.execute(bookInfo);
    }

    /**
     * Hook run on the UI thread once the background load is done; by default it only shows
     * progress.
     */
    protected void setContentAsync(Book book) {
        setProgress(book);
    }

    protected void setProgress(Book book) {
        if (book != null) {
            String format = LibraryApplication.getInstance().getResources().getString(R.string.book_pages_format);
            // getPageNumber's result has 1 added before display. Example: if it returns 4 and the
            // book has 120 pages, the values 5 and 120 go into the format string. A null Book
            // hides the label with GONE.
            String pages = String.format(format, book.getPageNumber(book.getStartOffset()) + 1, book.getPagesCount());
            tvPages.setText(pages);
            tvPages.setVisibility(View.VISIBLE);
        } else
            tvPages.setVisibility(View.GONE);
    }

    protected abstract void push(Context context);
    protected abstract void setCover(Context context);
    protected abstract void setFlags();

}
