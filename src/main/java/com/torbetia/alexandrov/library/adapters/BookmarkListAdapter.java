/*
 * Feeds a list view with rows for the entries of a BookmarkArray, each row showing the bookmark
 * text and its book title in two typefaces taken from StyleManager once, at construction. getView
 * inflates item_bookmark only when no recycled row is given, and it keeps a BookmarkViewHolder in
 * the row's tag so recycled rows reuse the views already found. Row clicks travel from the holder
 * to the single IBookmarksListener set by setBookmarksListener, and removeBookmark edits the array
 * and then redraws the list.
 */
package com.torbetia.alexandrov.library.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.BookmarkViewHolder;
import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;

public class BookmarkListAdapter extends BaseAdapter {

    public interface IBookmarksListener {
        void onBookmarkClick(Bookmark bookmark);
        boolean onBookmarkLongClick(Bookmark bookmark);
    }

    private Context m_context;
    /**
     * Held by reference, so removeBookmark acts on the same BookmarkArray object the caller passed
     * in.
     */
    private BookmarkArray m_bookmarks;
    private IBookmarksListener m_listener = null;
    private Typeface mTypeface;
    private  Typeface mBookTypeface;

    public BookmarkListAdapter(Context context, BookmarkArray bookmarks) {
        m_context = context;
        m_bookmarks = bookmarks;
        mTypeface = StyleManager.getInstance(context).getTypeface(StyleManager.FONT_ID_BOOKMARK_TEXT);
        mBookTypeface = StyleManager.getInstance(context).getTypeface(StyleManager.FONT_ID_BOOKMARK_TITLE);

    }

    @Override
    public int getCount() {
        return m_bookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        return m_bookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0, so rows carry no distinct ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookmarkViewHolder viewholder;
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(m_context);
            convertView = inflater.inflate(R.layout.item_bookmark, parent, false);
            viewholder = new BookmarkViewHolder(convertView);
            convertView.setTag(viewholder);
        } else {
            viewholder = (BookmarkViewHolder)convertView.getTag();
        }

        // Set again on every bind because holders are reused; m_listener is read when the click
        // happens, so a listener set after the rows exist still receives clicks.
        viewholder.setOnClickListener(new BookmarkViewHolder.OnClickListener() {
            @Override
            public void onClick(BookmarkViewHolder viewholder) {
                if(m_listener != null) {
                    m_listener.onBookmarkClick(viewholder.getBookmark());
                }
            }

            @Override
            public boolean onLongClick(BookmarkViewHolder viewholder) {
                // Without a listener the long click returns false and is left unconsumed.
                return (m_listener != null) && m_listener.onBookmarkLongClick(viewholder.getBookmark());
            }
        });

        Bookmark bookmark = m_bookmarks.get(position);
        viewholder.setBookmark(m_context, position, bookmark, mTypeface, mBookTypeface);

        return convertView;
    }

    public void setBookmarksListener(IBookmarksListener listener) {
        m_listener = listener;
    }

    public void removeBookmark(Bookmark bookmark) {
        m_bookmarks.remove(bookmark);
        notifyDataSetChanged();
    }

}
