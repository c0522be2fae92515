/*
 * ListView adapter over a book's table of contents, read with book.getContents(true) at
 * construction and again on refresh. Each row reuses the ContentViewHolder stored in its view's
 * tag. Clicks are forwarded as the holder's ContentMark to the listener set through
 * setContentsListener. getItem casts every entry to ContentMark, so the array must hold only that
 * type.
 */
package com.torbetia.alexandrov.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.adapters.holders.ContentViewHolder;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.ContentMark;
import com.torbetia.alexandrov.library.model.TextMarkArray;

public class ContentsAdapter extends BaseAdapter {

    //region Fields
    private Context m_context;
    /**
     * Null until setContentsListener is called; clicks made before that are dropped.
     */
    private IContentsListener m_listener = null;
    private TextMarkArray m_contents;
    //endregion

    //region Init
    public ContentsAdapter(Context context, Book book) {
        m_context = context;
        m_contents = book.getContents(true);
    }
    //endregion

    //region Adapter
    @Override
    public int getCount() {
        return m_contents.size();
    }

    @Override
    public ContentMark getItem(int position) {
        return (ContentMark) m_contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // creates or reuses the View for an item referenced by the Adapter
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ContentViewHolder holder;

        // A new view gets its holder stored in the tag; a recycled view returns that same holder.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(m_context);
            view = inflater.inflate(R.layout.item_content, parent, false);
            holder = new ContentViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ContentViewHolder) view.getTag();
        }

        holder.setOnClickListener(new ContentViewHolder.OnClickListener() {
            @Override
            public void onClick(ContentViewHolder holder) {
                if (m_listener != null)
                    m_listener.onContentSelected(holder.getContentMark());
            }
        });
        // The holder is given the row position along with the mark it displays.
        holder.setContent(m_context, position, getItem(position));

        return view;
    }
    //endregion

    //region Set params
    public void setContentsListener(IContentsListener listener) {
        m_listener = listener;
    }

    /**
     * The contents are read again from the book, and every row is redrawn.
     */
    public void refresh(Book book) {
        m_contents = book.getContents(true);
        notifyDataSetChanged();
    }
    //endregion

    //region IContentsListener
    public interface IContentsListener {
        public void onContentSelected(ContentMark contentMark);
    }
    //endregion
}
