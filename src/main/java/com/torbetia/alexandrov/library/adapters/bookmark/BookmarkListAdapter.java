/*
 * Extends the bookmark list adapter with long-click support. A new row is inflated and given a
 * BookmarkListViewHolder whose long click is routed to the adapter's listener, and then the base
 * class binds the bookmark. Only listeners that also handle long clicks are accepted.
 */
package com.torbetia.alexandrov.library.adapters.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;

public class BookmarkListAdapter extends BookmarksAdapter
{
	public interface IBookmarkListListener extends IBookmarksListener
	{
		boolean onBookmarkLongClick(Bookmark bookmark);
	}
	
	public BookmarkListAdapter(Context context, BookmarkArray bookmarks)
	{
		super(context, bookmarks);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only fresh rows get a holder, because a recycled convertView already carries one in its
		// tag. The tag must be set before super.getView, which reads it.
		if (convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(m_context);
			convertView = inflater.inflate(R.layout.item_bookmark, parent, false);

			BookmarkListViewHolder viewHolder = new BookmarkListViewHolder(convertView, mTypeface, mBookTypeface);
			viewHolder.setOnLongClickListener(new BookmarkListViewHolder.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(BookmarkListViewHolder viewHolder)
				{
					// Returning false when no listener is set, or when the listener declines,
					// leaves the long press unconsumed. The cast relies on setListener admitting
					// only IBookmarkListListener instances.
					return m_listener != null
							&& ((IBookmarkListListener)m_listener).onBookmarkLongClick(viewHolder.getBookmark());
				}
			});
			convertView.setTag(viewHolder);
		}
		
		return super.getView(position, convertView, parent);
	}

	@Override
	public void setListener(BookmarksAdapter.IBookmarksListener listener)
	{
		// Any other listener, null included, is ignored and the previous one stays in place.
		if (listener instanceof BookmarkListAdapter.IBookmarkListListener)
			super.setListener(listener);
	}
}
