/*
 * Holds the text views of one bookmark row, applies the typefaces once, and fills the views from a
 * Bookmark: its text, its book's title and a page label. It keeps the bound bookmark so that a tap
 * on the item layout can be reported with it through the single OnClickListener.
 */
package com.torbetia.alexandrov.library.adapters.bookmark;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.Book;
import com.torbetia.alexandrov.library.model.Bookmark;
import com.torbetia.alexandrov.library.utils.BookUtils;

public class BookmarksViewHolder
{
	public interface OnClickListener
	{
		void onClick(BookmarksViewHolder viewHolder);
	}

	private Bookmark 	m_bookmark = null;
	private OnClickListener m_listener = null;
	private TextView tvText;
	private TextView tvBookTitle;
	private TextView tvPages;

	public BookmarksViewHolder(View view, Typeface typeface, Typeface typefaceTitle)
	{
		tvText = view.findViewById(R.id.tv_text);
		tvBookTitle = view.findViewById(R.id.tv_book_title);
		tvPages = view.findViewById(R.id.tv_pages);
		tvText.setTypeface(typeface);
		tvBookTitle.setTypeface(typefaceTitle);
		tvPages.setTypeface(typefaceTitle);

		LinearLayout llItem = view.findViewById(R.id.ll_item);
		llItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Taps made before a listener is set are dropped.
				if (m_listener != null)
					m_listener.onClick(BookmarksViewHolder.this);
			}
		});
	}
	
	public void setOnClickListener(OnClickListener listener)
	{
		m_listener = listener;
	}
	
	public Bookmark getBookmark()
	{
		return m_bookmark;
	}
	
	public void setBookmark(Context context, Bookmark bookmark)
	{
		m_bookmark = bookmark;
		tvText.setText(m_bookmark.getText());
		tvBookTitle.setText(m_bookmark.getBookInfo().title);
		// The page label is 1-based. For example, an offset that getPageNumber places at page
		// index 0 of a 120-page book fills the format string with 1 and then 120.
		Book book = BookUtils.getBook(m_bookmark.getBookInfo());
		String pagesText =
				String.format(
						context.getString(R.string.bookmark_pages_format),
						book.getPageNumber(bookmark.getOffset()) + 1,
						book.getPagesCount());
		tvPages.setText(pagesText);
	}
}
