/*
 * Caches the three views of a bookmark row and binds a Bookmark to them, keeping the bound
 * bookmark and its list position. The row's click and long-click handlers are attached once in the
 * constructor and forward to a replaceable OnClickListener, so the adapter can swap the listener
 * on each bind without touching the views.
 */
package com.torbetia.alexandrov.library.adapters.holders;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.Bookmark;

public class BookmarkViewHolder {

    public interface OnClickListener {
        void onClick(BookmarkViewHolder viewholder);
        boolean onLongClick(BookmarkViewHolder viewholder);
    }

    private LinearLayout llItem;
    private TextView tvText;
    private TextView tvBookTitle;

    /**
     * Stays -1 until setBookmark is first called.
     */
    private int m_position = -1;
    private Bookmark m_bookmark = null;

    private OnClickListener m_listener = null;

    public BookmarkViewHolder(View view) {
        llItem = view.findViewById(R.id.ll_item);
        tvText = view.findViewById(R.id.tv_text);
        tvBookTitle = view.findViewById(R.id.tv_book_title);

        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(m_listener != null) {
                    m_listener.onClick(BookmarkViewHolder.this);
                }
            }
        });
        llItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // With no listener set, the long click reports false and leaves the event
                // unconsumed.
                return (m_listener != null) && m_listener.onLongClick(BookmarkViewHolder.this);
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        m_listener = listener;
    }

    public int getPosition() {
        return m_position;
    }

    public Bookmark getBookmark() {
        return m_bookmark;
    }

    /**
     * Stores the position and bookmark before filling the texts, so a click that arrives
     * afterwards reports this bookmark; the title comes from the bookmark's getBookInfo().
     */
    public void setBookmark(Context context, int position, Bookmark bookmark, Typeface typeface, Typeface typefaceTitle) {
        m_position = position;
        m_bookmark = bookmark;
        tvText.setText(m_bookmark.getText());
        tvText.setTypeface(typeface);
        tvBookTitle.setText(m_bookmark.getBookInfo().title);
        tvBookTitle.setTypeface(typefaceTitle);
    }
}
