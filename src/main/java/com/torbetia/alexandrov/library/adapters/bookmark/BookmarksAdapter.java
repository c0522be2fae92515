/*
 * Base list adapter for bookmarks: it serves items from a BookmarkArray and binds each row by
 * taking the BookmarksViewHolder stored in the row's tag, attaching the shared click handler and
 * filling it with the bookmark at that position. Subclasses create the rows and holders, and the
 * two typefaces are loaded once here and passed on to them. Clicks travel from the holder to the
 * adapter and then to the listener set through setListener.
 */
package com.torbetia.alexandrov.library.adapters.bookmark;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torbetia.alexandrov.library.manager.StyleManager;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.model.BookmarkArray;

public abstract class BookmarksAdapter extends BaseAdapter
{
	public interface IBookmarksListener
	{
		void onBookmarkClick(Bookmark bookmark);
	}
	
	protected Context	m_context;
	protected BookmarkArray	m_bookmarks;
	protected IBookmarksListener 	m_listener = null;
	protected Typeface	mTypeface;
	protected Typeface	mBookTypeface;

	public BookmarksAdapter(Context context, BookmarkArray bookmarks)
	{
		m_context = context;
		m_bookmarks = bookmarks;
		// mTypeface is used for the bookmark text, mBookTypeface for the title and pages.
		mTypeface = StyleManager.getInstance(context).getTypeface(StyleManager.FONT_ID_BOOKMARK_TEXT);
		mBookTypeface = StyleManager.getInstance(context).getTypeface(StyleManager.FONT_ID_BOOKMARK_TITLE);
	}
	
	@Override
	public int getCount()
	{
		return m_bookmarks.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_bookmarks.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	/**
	 * One handler is shared by all rows and reads m_listener only when the click happens, so a
	 * listener set after rows were bound still receives clicks. Nothing is sent while it is null.
	 */
	private BookmarksViewHolder.OnClickListener m_onClickListener = new BookmarksViewHolder.OnClickListener()
	{
		@Override
		public void onClick(BookmarksViewHolder viewHolder)
		{
			if (m_listener != null)
				m_listener.onBookmarkClick(viewHolder.getBookmark());
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Precondition: convertView is non-null and tagged with a holder, which the subclass
		// getView ensures before calling here.
		BookmarksViewHolder viewHolder = (BookmarksViewHolder) convertView.getTag();

		viewHolder.setOnClickListener(m_onClickListener);
		
		Bookmark bookmark = m_bookmarks.get(position);
		viewHolder.setBookmark(m_context, bookmark);

		return convertView;
	}
	
	public void setListener(IBookmarksListener listener)
	{
		m_listener = listener;
	}
}
